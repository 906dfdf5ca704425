/*
 * Shows a splash ad at launch, then opens the MicroEmulator activity and finishes. onCreate reads
 * a "Y"/"N" flag saying whether the main activity opened this screen. onStart sets up the ad SDK
 * and asks for one ad for the "OPEN_SPLASH" placement. The ad listener, or the lack of an ad, then
 * decides the outcome: if the main activity opened this screen it only finishes, otherwise it
 * launches the emulator first.
 */
package com.android.business_model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAD;

import org.pelbelix.android.MicroEmulator;

/**
 * App launched activity
 * 
 */
public class FirstActivity extends Activity {

	public static final String KEY_FROM_MAIN = "KEY_FROM_MAIN";
	/**
	 * Set only when the ad closes on the launch path; onResume reads it and onStop clears it.
	 */
	private boolean mSplashAdDisplayed = false;

	private boolean isCalledByMainActivity = false;

	private SplashAD mAd = null;

	Handler mHandler = null;

	private Class<MicroEmulator> mGameMainActivity = MicroEmulator.class;

	private String mPlacement = "OPEN_SPLASH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
        
		if (this.getIntent() != null) {
			Bundle b = FirstActivity.this.getIntent().getExtras();
			if (b != null) {
				String keyFromMain = b.getString(KEY_FROM_MAIN);
				// Any value other than "Y" leaves the flag false.
				if (keyFromMain != null)
					isCalledByMainActivity = keyFromMain.equals("Y") ? true
							: false;
                b.clear();
			}
		} else if (savedInstanceState != null) {
			String keyFromMainAvtivity = savedInstanceState
					.getString(KEY_FROM_MAIN);
			if (keyFromMainAvtivity != null
					&& keyFromMainAvtivity.equals("Y")) {
				isCalledByMainActivity = true;
			}
			savedInstanceState.clear();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();

		I2WAPI.init(this);
		I2WAPI.onActivityResume(this);

		// The null check limits the ad request to once per activity instance, although onStart
		// runs again after each stop.
		if (mAd == null) {
			mAd = I2WAPI.requesSingleOfferAD(FirstActivity.this, mPlacement);
			if (mAd != null) {
				mAd.setListener(new SplashAD.SplashAdListener() {

					@Override
					public void onLoaded() {
						mAd.show();
					}

					@Override
					public void onLoadFailed() {
						// The launch is posted to the handler rather than run inside this
						// callback.
						if (mHandler != null) {
							if (isCalledByMainActivity) {
								FirstActivity.this.finish();
							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										startGameMainActivity();
										FirstActivity.this.finish();
									}
								});
							}
						}
					}

					@Override
					public void onClosed() {
						if (isCalledByMainActivity) {
							FirstActivity.this.finish();
						} else {
							mSplashAdDisplayed = true;
							startGameMainActivity();
							FirstActivity.this.finish();
						}
					}
				});
			} else {
				if (isCalledByMainActivity) {
					this.finish();
				} else {
					startGameMainActivity();
					this.finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mSplashAdDisplayed) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					startGameMainActivity();
					FirstActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved as "Y" or "N" so the saved-state branch in onCreate can restore the flag.
		outState.putString(KEY_FROM_MAIN, isCalledByMainActivity ? "Y" : "N");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag keeps a later resume from starting the emulator again.
		mSplashAdDisplayed = false;

		I2WAPI.onActivityPause(this);
	}

	private void startGameMainActivity() {
		Intent intent = new Intent();
		intent.setClass(FirstActivity.this, mGameMainActivity);
		FirstActivity.this.startActivity(intent);
	}
}
