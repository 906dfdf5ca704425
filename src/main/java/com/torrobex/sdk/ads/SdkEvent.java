package com.torrobex.sdk.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's event bus: a Bundle whose "type" holds the EventType ordinal goes to each listener subscribed to it.
 */
public class SdkEvent {

    public enum EventType {
        SDK_INIT,
        SDK_FINI,
        SESSION_START,
        SESSION_END,
        DATA_ADLIST_CHANGED,
        DATA_SERVING_CFG_CHANGED,
        DATA_PH_CFG_CHANGED,
        DATA_ASSET_READY,
        ACTIVE_PLACEMENT,
        TASK_BACKGROUND_FETCH,
        TASK_ADPREVIEW,
        TASK_SNAPSHOT,
        TASK_DOWNLOAD_PREVIEW_OK,
        TASK_UNLOCK_REQUEST_POOL,
        DOWNLOAD_STRATEGY_CHANGED,
        AD_EVENT,
        AD_REQUEST,
        AD_REMOVE,
        VIDEO_VIEW,
        NETWORK_CHANGED,
        EVENT_TRACKING
    }

    public interface EventListener {
        public void onEvent(Bundle data);
        public List<EventType> getSubscribedEvents();
    }

    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public synchronized void register(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Bundle data) {
        // "type" must hold an EventType ordinal, as create writes it.
        EventType type = EventType.values()[data.getInt("type")];
        List<EventListener> targets;
        synchronized (this) {
            // Listeners run on a copy, outside the lock, so one can unregister itself during
            // dispatch. A listener removed meanwhile still gets the current event.
            targets = new ArrayList<EventListener>(listeners);
        }
        for (EventListener l : targets) {
            // getSubscribedEvents is asked on every dispatch, so a listener's subscriptions can
            // change between events.
            if (l.getSubscribedEvents().contains(type)) {
                l.onEvent(data);
            }
        }
    }

    public static Bundle create(EventType type) {
        Bundle data = new Bundle();
        data.putInt("type", type.ordinal());
        return data;
    }
}
