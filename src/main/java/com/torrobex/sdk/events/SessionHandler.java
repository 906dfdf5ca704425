/*
 * Responds to session start, session end and background-fetch messages from the task scheduler. A
 * session start marks the app foreground and reports the open. It also starts a five-second loop
 * that dispatches TASK_UNLOCK_REQUEST_POOL and arms a repeating wake-up alarm for
 * ScheduleReceiver. It then reruns the SDK lifecycle check or downloads the ad list. A session end
 * marks the app background, reports the duration, stops the loop and the prefetcher, and clears
 * placement state. A background fetch first deletes expired cached ad files on a new thread, then
 * repeats the check or download, but only while backgrounded and only when every fetch-policy
 * constraint passes.
 */
package com.torrobex.sdk.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.ScheduleReceiver;
import com.torrobex.sdk.config.BackgroundFetchPolicy;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.ads.JsonHttpHelper;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceInfo;
import com.torrobex.sdk.util.DeviceUtil;
import com.torrobex.sdk.util.IoUtils;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.StringUtils;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.AdList;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class SessionHandler implements TaskScheduler.MessageHandler {

    private TaskScheduler manager = null;

    /**
     * Posts itself again 5 s after each dispatch, so once started it keeps running until
     * cancelFetch removes it; removal works because this one Runnable instance is the only one
     * ever posted.
     */
    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            if (manager != null) {
                Bundle data = new Bundle();

                data.putInt("type", SdkEvent.EventType.TASK_UNLOCK_REQUEST_POOL.ordinal());
                manager.getEventBus().dispatch(data);
                manager.getHandler().postDelayed(fetchTask, 5 * 1000L);
            }
        }
    };

    public SessionHandler(TaskScheduler manager) {
        this.manager = manager;
    }

    private void scheduleFetch() {
        if (manager == null) {
            return;
        }

        // Removing before posting keeps at most one pending copy, so repeated session starts do
        // not run several loops in parallel.
        manager.getHandler().removeCallbacks(fetchTask);
        manager.getHandler().postDelayed(fetchTask, 5 * 1000L);
    }

    private void cancelFetch() {
        if (manager == null) {
            return;
        }

        manager.getHandler().removeCallbacks(fetchTask);
    }

    @Override
    public void handle(Message msg) {
        Bundle bundle = msg.getData();
        // The ordinal defaults to 0 when absent; types not listed below are ignored.
        SdkEvent.EventType eventType = SdkEvent.EventType.values()[bundle.getInt("type", 0)];

        switch (eventType) {
            case TASK_BACKGROUND_FETCH:
                handleBackgroundFetch(bundle);
                break;
            case SESSION_START:
                handleForeground(bundle);
                break;
            case SESSION_END:
                handleBackground(bundle);
                break;
        }
    }

    private void handleForeground(Bundle bundle) {
        this.manager.getAppState().setVisibility(
                TaskScheduler.AppState.Visibility.FOREGROUND
        );
        this.manager.getAdReporter().trackOpen();
        scheduleFetch();
        scheduleAlarm();

        // When the config reports that an SDK check is due, the lifecycle is restarted instead of
        // fetching the ad list directly.
        if (manager.getConfig().needsSdkCheck()) {
            this.manager.initLifecycle();

        } else {
            updateAdList();
        }
    }

    private void handleBackground(Bundle bundle) {
        this.manager.getAppState().setVisibility(
                TaskScheduler.AppState.Visibility.BACKGROUND
        );

        // Session length from the "duration" key, 0 if absent.
        int duration = bundle.getInt("duration");

        this.manager.getAdReporter().trackClose(duration);
        this.manager.getDownloadQueue().clearPending();
        cancelFetch();
        // Both placements are reset to empty strings, so nothing from the ended session carries
        // into the next one.
        this.manager.getAppState().setLastPlacement("");
        this.manager.getAppState().setCurrentPlacement("");

        this.manager.getPrefetcher().stop();
    }

    private void handleBackgroundFetch(Bundle bundle) {
        // Cleanup starts on its own thread before any check, so it runs even when the fetch itself
        // is then skipped.
        cleanupExpiredFiles();

        if (this.manager.getAppState().getVisibility() !=
                TaskScheduler.AppState.Visibility.BACKGROUND) {
            return;
        }

        AdDataStore config = this.manager.getConfig();

        // Without a serving config or a fetch policy there is no background fetch.
        if (config.getServingConfig() == null || config.getServingConfig().getFetchPolicy() == null) {
            return;
        }

        BackgroundFetchPolicy policy = config.getServingConfig().getFetchPolicy();

        // check battery

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver for the sticky battery broadcast returns its last value
        // without subscribing to updates.
        Intent battery = this.manager.getContext().registerReceiver(null, intentFilter);

        if (SdkConfig.isDevelopment && this.manager.getDebugConsole() != null) {
            this.manager.getDebugConsole().sendEvent("Start compare background fetch constraints :");
        }

        // Constraints are checked in list order and the first one that fails ends the method;
        // constraint types not handled here pass.
        for (BackgroundFetchPolicy.ConstraintType constraint : policy.getConstraints()) {
            switch (constraint) {
                case DISABLED:
                    if (SdkConfig.isDevelopment && this.manager.getDebugConsole() != null) {
                        this.manager.getDebugConsole().sendEvent("Disable background for constraint : DISABLED");
                    }
                    return;
                case WIFI_ONLY:
                    // Any network type other than 2 stops the fetch.
                    if (this.manager.getAppState().getNetworkType() != 2) {
                        if (SdkConfig.isDevelopment && this.manager.getDebugConsole() != null) {
                            this.manager.getDebugConsole().sendEvent("Disable background for constraint : WIFI_ONLY");
                        }
                        return;
                    }
                    break;
                case HIGH_BATTERY_LEVEL:
                    int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL;

                    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // Level as a whole percentage, rounded down: level 45 on scale 100 gives 45,
                    // and level 179 on scale 200 gives 89.
                    int batteryLevel = (int) Math.floor(100.0f * level / scale);

                    // Fails only when the battery is neither charging nor full and below the
                    // threshold; with threshold 50, a level of 45 stops the fetch and a level of
                    // 50 passes.
                    if (!isCharging && batteryLevel < policy.getBatteryThreshold()) {
                        if (SdkConfig.isDevelopment && this.manager.getDebugConsole() != null) {
                            this.manager.getDebugConsole().sendEvent("Disable background for constraint : HIGH_BATTERY_LEVEL");
                        }
                        return;
                    }
                    break;
            }
        }

        if (config.needsSdkCheck()) {
            if (SdkConfig.isDevelopment && this.manager.getDebugConsole() != null) {
                this.manager.getDebugConsole().sendEvent("background for checkSDK");
            }

            this.manager.initLifecycle();

        } else {
            if (SdkConfig.isDevelopment && this.manager.getDebugConsole() != null) {
                this.manager.getDebugConsole().sendEvent("background for updateAdList");
            }

            updateAdList();
        }
    }

    /**
     * Each ad's cache age is stored in a file named <id>.time holding a millisecond timestamp, and
     * its data files are named <id>_<suffix> in the same directory. An expired id has its data
     * files deleted, then its .time file, and is then removed from the config and announced.
     */
    private void cleanupExpiredFiles() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String cachePath = CachePaths.getCacheDir();

                        // Default TTL of six hours (21,600,000 ms), replaced by the serving
                        // config's TTL when one is available.
                        long cacheTtl = 6 * 60 * 60 * 1000L;

                        if (manager != null
                                && manager.getConfig() != null
                                && manager.getConfig().getServingConfig() != null) {
                            cacheTtl = manager.getConfig().getServingConfig().getCacheTtlMillis();
                        }

                        File cacheDir = new File(cachePath);

                        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                            return;
                        }

                        File[] files = cacheDir.listFiles(
                                new FilenameFilter() {
                                    @Override
                                    public boolean accept(File file, String s) {
                                        // Requires at least one character before ".time", so a
                                        // file named exactly ".time" is skipped.
                                        return s.length() > ".time".length()
                                                && s.endsWith(".time");
                                    }
                                }
                        );

                        // no timestamp files
                        if (files == null || files.length == 0) {
                            return;
                        }

                        Set<String> outdatedIds = new HashSet<String>();

                        // find out expired files
                        for (File file : files) {
                            try {
                                String timestampString = IoUtils.read(file.getAbsolutePath());

                                // Empty files are skipped; content that does not parse as a long
                                // throws, is logged in development builds, and leaves that id
                                // untouched.
                                if (StringUtils.isEmpty(timestampString)) {
                                    continue;
                                }

                                long timestamp = Long.parseLong(timestampString);
                                long now = manager.getConfig().getCurrentTime();

                                // The comparison is strict: with the default TTL, a timestamp 7
                                // hours old is expired, while one exactly 6 hours old is not.
                                if (now - timestamp > cacheTtl) {
                                    String fileName = file.getName();
                                    // For "123.time" the id is "123".
                                    String adId = fileName.substring(0, fileName.indexOf(".time"));

                                    outdatedIds.add(adId);
                                }

                            } catch (Exception e) {
                                if (SdkConfig.isDevelopment) {
                                    Logger.error(e);
                                }
                            }
                        }

                        // no files need to be removed
                        if (outdatedIds.size() <= 0) {
                            return;
                        }

                        // remove cached data files
                        File[] deleteFiles = cacheDir.listFiles(
                                new FilenameFilter() {
                                    @Override
                                    public boolean accept(File file, String s) {
                                        // Accepts names with an underscore after at least one
                                        // character; the text before the first underscore is taken
                                        // as the id.
                                        return s.indexOf("_") > 0;
                                    }
                                }
                        );

                        if (deleteFiles != null && deleteFiles.length > 0) {
                            for (File deleteFile : deleteFiles) {
                                String[] parts = deleteFile.getName().split("_");

                                // For example "123_video" is deleted when id 123 expired; a failed
                                // delete is ignored.
                                if (outdatedIds.contains(parts[0]) && deleteFile.delete()) {
                                    if (SdkConfig.isDevelopment) {
                                        Logger.debug("remove file [%s]", deleteFile.getName());
                                    }
                                }
                            }
                        }

                        // remove .time file for outdated id
                        for (String outdateId : outdatedIds) {
                            // Built by plain concatenation, which relies on the cache path ending
                            // in a separator so that it names the listed .time file.
                            File deleteFile = new File(String.format(
                                    "%s%s%s",
                                    cachePath,
                                    outdateId,
                                    ".time"
                            ));

                            // Only ids whose .time file is actually deleted go on to config
                            // removal and announcement; otherwise the file stays and the id is
                            // found expired again on a later cleanup.
                            if (deleteFile == null || !deleteFile.exists() || !deleteFile.delete()) {
                                continue;
                            }

                            if (SdkConfig.isDevelopment) {
                                Logger.debug("remove file [%s]", deleteFile.getName());
                            }

                            if (manager == null) {
                                continue;
                            }

                            // Ids come from file names, so a non-numeric id throws here, outside
                            // any catch, and ends the loop for the remaining ids.
                            int adid = Integer.parseInt(outdateId);

                            if (manager.getConfig() != null) {
                                manager.getConfig().removeAd(adid);
                            }

                            if (manager.getEventBus() == null) {
                                continue;
                            }

                            // Dispatched with the same "type" and "adid" keys that
                            // AdEventHandler.handleAdRemove reads.
                            Bundle bundle = new Bundle();

                            bundle.putInt("type", SdkEvent.EventType.AD_REMOVE.ordinal());
                            bundle.putInt("adid", adid);

                            manager.getEventBus().dispatch(bundle);
                        }
                    }
                }
        ).start();
    }

    /**
     * Skips the request when the serving config disables updates, but a missing serving config
     * does not block it. Without a configured server, the prefetcher is stopped instead of
     * requesting.
     */
    public void updateAdList() {
        AdDataStore config = this.manager.getConfig();

        if (config != null && config.getServingConfig() != null) {
            if (!config.getServingConfig().isUpdateEnabled()) {
                return;
            }
        }

        if (!this.manager.getConfig().isServerConfigured()) {
            this.manager.getPrefetcher().stop();
            return;
        }

        // build request url

        String deviceKey = this.manager.getConfig() != null
                ? this.manager.getConfig().getDeviceId()
                : DeviceInfo.getDeviceId(this.manager.getContext());

        String endpoint = this.manager.getConfig().getServerUrl();

        if (endpoint != null) {
            // Endpoint E, device key K and version code 42 give E/adlist/K/42.
            String url = String.format(
                    "%s/adlist/%s/%s",
                    endpoint,
                    deviceKey,
                    DeviceUtil.getVersionCode()
            );

            this.manager.getHttpHelper().requestJson(
                    url,
                    null,
                    new JsonHttpHelper.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                AdDataStore config = manager.getConfig();
                                JSONObject filteredResult = result;
                                // Installed apps are filtered out only when a serving config
                                // exists; otherwise the raw result is saved. Errors are logged
                                // only in development builds.
                                if (config != null && config.getServingConfig() != null) {
                                    filteredResult = AdList.filterInstalled(manager.getContext(), manager.getDebugConsole(), result);
                                }
                                manager.getConfig().saveAdList(filteredResult);
                            } catch (Exception e) {
                                if (SdkConfig.isDevelopment) {
                                    Logger.error(e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            // Failures are only logged; no retry happens until the next session
                            // start or background fetch.
                            Logger.debug(String.format("Failed to update ad list[%d]", statusCode));
                        }
                    }
            );
        }
    }


    /**
     * Arms a repeating RTC_WAKEUP alarm that broadcasts to ScheduleReceiver, firing first at the
     * current time and then every fetch-policy interval. Cancelling with a matching PendingIntent
     * (same receiver, request code 0) first means an alarm from an earlier session is replaced
     * rather than joined by a second.
     */
    public void scheduleAlarm() {
        AdDataStore config = this.manager.getConfig();

        if (config.getServingConfig() == null || config.getServingConfig().getFetchPolicy() == null) {
            return;
        }

        long interval = config.getServingConfig().getFetchPolicy().getIntervalMillis();

        Intent intent = new Intent(this.manager.getContext(), ScheduleReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(
                this.manager.getContext(),
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
        AlarmManager alarm = (AlarmManager) this.manager.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pi);

        alarm.setRepeating(
                AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis(),
                interval,
                pi
        );

    }
}
