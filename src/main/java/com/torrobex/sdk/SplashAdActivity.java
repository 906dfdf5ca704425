package com.torrobex.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torrobex.sdk.splash.activity.PreviewAdActivity;
import com.torrobex.sdk.splash.activity.SingleOfferController;
import com.torrobex.sdk.splash.activity.SplashPagerController;

/**
 * Hosts a splash ad: the single-offer card, the multi-offer pages or the preview, by the ACTIVITY_TYPE extra.
 */
public class SplashAdActivity extends FragmentActivity {

	/**
	 * The controller that receives each lifecycle call this activity forwards to it.
	 */
	public interface IAdActivity {
		public void onCreate(Bundle savedInstanceState);
		public void onStart();
		public void onResume();
		public void onPause();
		public void onSaveInstanceState(Bundle outState);
		public void onBackPressed();
		public void onDestroy();
	}

	private IAdActivity impl = null;

	public IAdActivity getImpl() {
		return impl;
	}

	private IAdActivity createImpl(SplashAD.ActivityType type) {
		switch (type) {
			case SINGLE_OFFER:
				return new SingleOfferController(this);
			case MULTI_OFFER:
				return new SplashPagerController(this);
			default:
				return new PreviewAdActivity(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras the type is UNKNOWN, which createImpl sends to the default branch, the
		// preview.
		int type = (extras == null) ? SplashAD.ActivityType.UNKNOWN.ordinal() : extras.getInt("ACTIVITY_TYPE");
		impl = createImpl(SplashAD.ActivityType.values()[type]);
		if (impl == null) {
			finish();
			return;
		}
		impl.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (impl != null)
			impl.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (impl != null)
			impl.onResume();
	}

	@Override
	protected void onPause() {
		// The controller pauses, saves and is destroyed before the framework does. It starts and
		// resumes after it.
		if (impl != null)
			impl.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (impl != null)
			impl.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// With a controller, back is left entirely to it. super runs only without one, so the
		// controller decides whether the activity finishes.
		if (impl != null)
			impl.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (impl != null)
			impl.onDestroy();
		super.onDestroy();
	}
}
