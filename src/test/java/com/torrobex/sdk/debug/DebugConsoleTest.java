package com.torrobex.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.ads.EventTracker;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The debug console: once the serving config names it, the SDK logs in and answers each command
@RunWith(RobolectricTestRunner.class)
public class DebugConsoleTest {

	private AdServer server;

	/**
	 * Returns the first client-reply to the given command id, or null if none has come yet.
	 */
	private JSONObject reply(String replyTo) throws Exception {
		for (String message : server.getReplies()) {
			JSONObject json = new JSONObject(message);
			if (json.getString("type").equals("client-reply") && json.getString("replyTo").equals(replyTo)) {
				return json;
			}
		}
		return null;
	}

	private JSONObject awaitReply(String replyTo) throws Exception {
		StandIn.await(() -> {
			try {
				return reply(replyTo) != null;
			} catch (Exception e) {
				// A message without type or replyTo makes getString throw. It counts as no reply
				// yet.
				return false;
			}
		});
		return reply(replyTo);
	}

	@Test
	public void eachCommandGetsItsReplyAndCleanupEndsTheSdk() throws Exception {
		server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(StandIn.startAndLoad(app));
		// The first command is retried until the console accepts it, which needs the SDK logged
		// in.
		assertTrue(StandIn.await(() -> server.command("database", "1")));
		server.command("storage", "2");
		server.command("request_history", "3");
		server.command("configuration", "4");
		// The SDK announced itself with a login message before replying.
		assertTrue(server.getReplies().stream().anyMatch(m -> m.contains("\"type\":\"login\"")));
		assertTrue(awaitReply("1").getJSONArray("message").toString().contains("\"adid\":101,"));
		assertTrue(awaitReply("2").getJSONArray("message").length() > 0);
		assertTrue(awaitReply("3").getJSONObject("message").has("pending"));
		JSONObject configuration = awaitReply("4").getJSONObject("message");
		assertEquals(server.getUrl() + "/ph", configuration.getJSONObject("serving_cfg")
				.getJSONObject("placement_hierarchy").getString("url"));
		assertTrue(configuration.getJSONObject("ad_list").has("items"));
		EventTracker sdk = EventTracker.getInstance(app);
		server.command("cleanup", "5");
		// After cleanup, getInstance hands out a new instance.
		assertTrue(StandIn.await(() -> EventTracker.getInstance(app) != sdk));
	}
}
