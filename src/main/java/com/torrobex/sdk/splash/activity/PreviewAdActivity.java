/*
 * Runs a full-screen, portrait, black screen that waits for a preview load. onCreate puts the
 * shared EventTracker into preview mode and posts a progress dialog and the first status check
 * onto one Handler. PreviewStatusTask then reads previewMode, activity and handler from here, and
 * calls dismissProgress or endPreviewMode as the load state changes. A back press ends preview
 * mode before finishing. Destroying the screen while preview mode is still on kills the whole
 * process.
 */
package com.torrobex.sdk.splash.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.util.Logger;

public class PreviewAdActivity implements SplashAdActivity.IAdActivity {

	/**
	 * Created in onCreate, and both showProgress and startStatusCheck dereference it, so neither
	 * may run before onCreate.
	 */
	Handler handler = null;
	private ProgressDialog progressDialog = null;
	FragmentActivity activity = null;
	/**
	 * True from onCreate until endPreviewMode. PreviewStatusTask acts only while it is true, and
	 * onDestroy kills the process if it is still true.
	 */
	boolean previewMode = false;

	public PreviewAdActivity(final FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.handler = new Handler();

		this.previewMode = true;
		EventTracker.getInstance(activity).enterPreviewMode();

		// Both tasks are posted rather than run, so they execute after onCreate returns and the
		// content view below is in place.
		showProgress();
		startStatusCheck();

		// the actual root layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rootLayout = new RelativeLayout(this.activity);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setLayoutParams(params);

        activity.setContentView(rootLayout);
	}

	@Override
	public void onStart() { }

	@Override
	public void onPause() { }

	@Override
	public void onResume() { }

	@Override
	public void onSaveInstanceState(Bundle outState) { }

	@Override
	public void onBackPressed() {
		// Clearing preview mode here keeps onDestroy from killing the process after an ordinary
		// back press.
		if (this.previewMode) {
			endPreviewMode();
		}
		this.activity.finish();
	}

	@Override
	public void onDestroy() {
		this.activity = null;
		if (SdkConfig.isDevelopment) {
            Logger.debug("preview mode on destroy previewMode[" + this.previewMode + "]");
        }

		// Still true means neither a back press nor an error status ended preview mode, so the
		// process is killed instead of only the activity.
		if (this.previewMode) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

    /**
     * Builds the dialog on its first run and reuses it after that. It shows the dialog only when
     * hidden, so repeated posts never stack dialogs.
     */
    private Runnable showDialogTask = new Runnable() {
    	@Override
    	public void run() {
    		if ( null == progressDialog ) {
    			progressDialog = new ProgressDialog( activity );
    			progressDialog.setMessage("Processing");
    		}

    		if ( !progressDialog.isShowing() ) {
    			progressDialog.show();
    		}
    	}
    };

    private void showProgress() {
    	// Removing before posting keeps at most one pending copy of the task on the handler.
    	this.handler.removeCallbacks(this.showDialogTask);
    	this.handler.post(this.showDialogTask);
    }

    /**
     * Shared with PreviewStatusTask, which reposts this same instance to keep polling.
     */
    Runnable checkStatusTask = new PreviewStatusTask(this);

    private void startStatusCheck() {
    	this.handler.removeCallbacks(this.checkStatusTask);
    	this.handler.post(this.checkStatusTask);
    }

    final void dismissProgress() {
    	if ( null != progressDialog ) {
    		if ( progressDialog.isShowing() ) {
    			progressDialog.dismiss();
    		}
    	}
    }

    /**
     * The flag is cleared first, so a status check already queued on the handler sees preview mode
     * off and does nothing.
     */
    final void endPreviewMode() {
    	this.previewMode = false;
    	dismissProgress();
        EventTracker.getInstance(activity).exitPreviewMode();
    }
}
