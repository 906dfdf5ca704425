package com.torrobex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// The ad server stand-in the SDK tests share (SdkConfig reads its address once), and a wait on the main looper
public class StandIn {

	private static AdServer server;

	/**
	 * One server for the whole test run, started on first use. It is synchronized so that two
	 * callers cannot start two servers.
	 */
	public static synchronized AdServer server() throws Exception {
		if (server == null) {
			server = AdServer.start();
		}
		return server;
	}

	public static boolean await(BooleanSupplier done) throws Exception {
		// At most 150 rounds. Each round advances the main looper 100 ms so posted work runs, then
		// sleeps 100 ms of real time for other threads: about 15 s in all.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		// The result is the condition's own value after the last round, so a timeout returns
		// false.
		return done.getAsBoolean();
	}

	/**
	 * request is a prefix such as "POST /kinesis/events ". The trailing space ends the path, so
	 * longer paths do not match.
	 */
	public static boolean received(String request, String content) throws Exception {
		for (String r : server().getReceived()) {
			if (r.startsWith(request) && r.contains(content)) {
				return true;
			}
		}
		return false;
	}

	// the app's start as FirstActivity makes it: a session and the splash request, until the ad is loaded
	public static boolean startAndLoad(Context context) throws Exception {
		final boolean[] loaded = { false };
		// init, then resume, then the request: the order of a real start.
		I2WAPI.init(context);
		I2WAPI.onActivityResume(context);
		I2WAPI.requesSingleOfferAD(context, "OPEN_SPLASH").setListener(new SplashAD.SplashAdListener() {
			public void onLoaded() {
				loaded[0] = true;
			}

			public void onLoadFailed() {
			}

			public void onClosed() {
			}
		});
		return await(() -> loaded[0]);
	}
}
