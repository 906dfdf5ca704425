package com.torrobex.sdk;

import android.os.Handler;

public class AppStateHelper {

  private Handler handler = null;
  private int resumeCount = 0;
  private long sessionStartTime = 0;
  private AppLifeCycleCallback callback = null;

  public AppStateHelper(AppLifeCycleCallback callback) {
    handler = new Handler();
    this.callback = callback;
  }

  public void onActivityResume() {
    if (resumeCount++ == 0) {
      // The app goes to foreground state
      if (sessionStartTime == 0) {
        // Opens a new app session when the previous one just closed
        if (null != callback) {
          callback.onSessionOpen();
        }

        handler.removeCallbacks(closeSessionTask);
        sessionStartTime = System.currentTimeMillis();
      }
    }
  }

  public void onActivityPause() {
    if (--resumeCount == 0) {
      handler.removeCallbacks(closeSessionTask);
      handler.postDelayed(closeSessionTask, 2000);
    }
  }

  private Runnable closeSessionTask = new Runnable() {
    @Override
    public void run() {
      if (resumeCount == 0) {
        // If current resume count is still 0, it means the app remains in background state
        if (null != callback) {
          callback.onSessionClose((int) (System.currentTimeMillis() - sessionStartTime));
        }

        sessionStartTime = 0;
      }
    }
  };

  public interface AppLifeCycleCallback {
    public void onSessionOpen();
    public void onSessionClose(int sessionLength);
  }
}
