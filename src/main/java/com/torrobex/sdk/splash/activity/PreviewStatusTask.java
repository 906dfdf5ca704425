/*
 * Polls the preview load state on the preview activity's handler while its previewMode is true.
 * Each status reported by the EventTracker either dismisses the progress dialog, ends preview
 * mode, or reposts this task 1000 ms later.
 */
package com.torrobex.sdk.splash.activity;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.ProfileTracker;
import com.torrobex.sdk.model.LoadState;

class PreviewStatusTask implements Runnable {

	final PreviewAdActivity previewActivity;

	PreviewStatusTask(final PreviewAdActivity activity) {
		this.previewActivity = activity;
	}

	@Override
	public void run() {
		if ( this.previewActivity.previewMode ) {

            LoadState status = EventTracker.getInstance(this.previewActivity.activity).getPreviewStatus();
            Logger.debug("check preview status[%s]", status);

			// NONE, GETTING_ASSETS and COMPLETE_ASSETS reach a plain break, so they neither act
			// nor reschedule. Only statuses without a case of their own reach the default branch
			// that polls again.
			switch (status) {
				case NONE:
				case GETTING_ASSETS:
				case COMPLETE_ASSETS:
					break;

				// The ad list arriving only hides the dialog. Preview mode stays on, so onDestroy
				// will still kill the process.
				case COMPLETE_ADLIST:
					this.previewActivity.dismissProgress();
					ProfileTracker.trackAdListFetched(this.previewActivity.activity);
					break;

				// Both error branches end preview mode, which clears the flag, hides the dialog
				// and tells the tracker, and then record the failure.
				case NETWORK_ERROR:
					this.previewActivity.endPreviewMode();
					ProfileTracker.trackNetworkError(this.previewActivity.activity);
					break;

				case ERROR:
					this.previewActivity.endPreviewMode();
					ProfileTracker.trackError(this.previewActivity.activity);
					break;

                default:
					this.previewActivity.handler.postDelayed(this.previewActivity.checkStatusTask, 1000);
					break;
			}
		}
	}
}
