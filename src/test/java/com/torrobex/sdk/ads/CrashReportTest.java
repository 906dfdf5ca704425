package com.torrobex.sdk.ads;

import static org.junit.Assert.assertTrue;

import com.torrobex.sdk.StandIn;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's crash reports: ACRA hands them to CrashReporter, which posts them to the crash url
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void aCrashReportReachesTheStandIn() throws Exception {
		// The server must be up before the report is sent, so that it receives the post.
		StandIn.server();
		// the path of an uncaught error, short of ending the process
		ACRA.getErrorReporter().handleException(new IllegalStateException("lost the game state"));
		// The report is posted asynchronously, and the message text identifies it among the
		// received requests.
		assertTrue(StandIn.await(() -> {
			try {
				return StandIn.received("POST /api/1/CrashReports ", "lost the game state");
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
