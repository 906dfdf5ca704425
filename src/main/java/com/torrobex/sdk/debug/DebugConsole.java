package com.torrobex.sdk.debug;

import android.content.Context;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdRecord;
import com.torrobex.sdk.model.FrequencyCaps;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceInfo;
import com.torrobex.sdk.util.DeviceUtil;
import com.torrobex.sdk.util.Logger;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A debug link to the server named in the serving config, over a websocket with the "torrobex"
 * protocol. It sends a login and events, and answers the server's "command" messages.
 */
public class DebugConsole implements AsyncHttpClient.WebSocketConnectCallback, WebSocket.PongCallback, WebSocket.StringCallback {

	private boolean connecting = false;
	private WebSocket socket = null;
	private ExecutorService executor = null;
	private Context context = null;
	private AdDataStore dataStore = null;
	private TaskScheduler scheduler = null;
	private String deviceId = null;
	private Object lock = null;

	public DebugConsole(Context context, AdDataStore dataStore, TaskScheduler scheduler) {
		this.context = context;
		this.dataStore = dataStore;
		this.scheduler = scheduler;
		this.deviceId = this.dataStore.getDeviceId();
		this.lock = new Object();
		// A single thread runs connect and every send one at a time, in the order they are queued.
		executor = Executors.newSingleThreadExecutor();
	}

	public void connect() {
		ServingConfig cfg = dataStore.getServingConfig();
		// Without a serving config or a debug URL there is no connection, and every send is
		// skipped.
		if (cfg == null || cfg.getDebugServerUrl() == null) {
			return;
		}

		final String url = cfg.getDebugServerUrl();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// isConnected waits out an attempt in progress, so a second connect does not open
				// a second socket.
				if (isConnected()) {
					return;
				}
				synchronized (lock) {
					// Set under the lock before the websocket call. onCompleted clears it and
					// wakes the threads waiting in isConnected.
					connecting = true;
					if (SdkConfig.isDevelopment) {
						Logger.debug(String.format("Connecting to debug server [%s][protocol = %s]",
								url, "torrobex"));
					}
					AsyncHttpClient.getDefaultInstance().websocket(new AsyncHttpGet(url),
							"torrobex", DebugConsole.this);
				}
			}
		});
	}

	public void disconnect() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public void onCompleted(Exception ex, WebSocket webSocket) {
		synchronized (lock) {
			connecting = false;
			// A failed attempt still wakes the waiters. socket stays null, so their sends are
			// skipped.
			if (ex != null) {
				Logger.error(ex);
				lock.notifyAll();
				return;
			}
			if (SdkConfig.isDevelopment) {
				Logger.debug("Debug server connected");
			}
			socket = webSocket;
			socket.setStringCallback(this);
			socket.setPongCallback(this);
			lock.notifyAll();
			// Only queues the login. It runs on the executor after this callback releases the
			// lock.
			sendLogin();
		}
	}

	// Waits for a pending connection attempt to finish before checking the socket.
	private boolean isConnected() {
		boolean connected = false;
		try {
			synchronized (lock) {
				if (connecting) {
					// wait gives up the lock until onCompleted calls notifyAll.
					lock.wait();
				}
			}
			// An interrupted wait ends in the catch below and reports not connected.
			connected = (socket != null);
		} catch (Exception e) {
		}
		return connected;
	}

	private void sendLogin() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A message is dropped, not held, when there is no connection.
				if (isConnected()) {
					try {
						JSONObject j = new JSONObject();
						j.put("device_id", deviceId);
						j.put("type", "login");
						j.put("ot", 0);
						j.put("level", DeviceUtil.getApiLevel());
						j.put("dpi", DeviceUtil.getDpi());
						j.put("screen_width", DeviceUtil.getScreenWidth());
						j.put("screen_height", DeviceUtil.getScreenHeight());
						j.put("cr", DeviceInfo.getCarrierName(context));
						j.put("dm", DeviceInfo.getDeviceModel());
						j.put("mf", DeviceInfo.getManufacturer());
						j.put("max_storage", CachePaths.getMaxStorage());
						j.put("asset_storage", CachePaths.getFolderSize(CachePaths.getResourceDir()));
						j.put("creative_storage", CachePaths.getFolderSize(CachePaths.getCacheDir()));
						socket.send(j.toString());
					} catch (Exception e) {
						if (SdkConfig.isDevelopment) {
							Logger.error(e);
						}
					}
				}
			}
		});
	}

	public void sendEvent(final String message) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					try {
						JSONObject j = new JSONObject();
						j.put("device_id", deviceId);
						j.put("type", "event");
						j.put("message", message);
						j.put("time", System.currentTimeMillis());
						socket.send(j.toString());
					} catch (Exception e) {
						if (SdkConfig.isDevelopment) {
							Logger.error(e);
						}
					}
				}
			}
		});
	}

	private void sendDatabaseReply(final String command, final String replyTo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					try {
						JSONObject j = new JSONObject();
						// Replies identify the device as "uid", while login and event messages use
						// "device_id".
						j.put("uid", deviceId);
						j.put("type", "client-reply");
						j.put("command", command);
						j.put("replyTo", replyTo);
						JSONArray entries = new JSONArray();
						List<AdRecord> result = dataStore.getAdRecords();
						if (result != null) {
							for (AdRecord i : result) {
								JSONObject e = new JSONObject();
								e.put("adid", i.getAdId());
								e.put("last_view", i.getLastView());
								e.put("impressions", i.getImpressions());
								// The state is stored as a ProfileStatus ordinal and sent by its
								// name.
								e.put("state", ADProfile.ProfileStatus.values()[i.getState()].toString());
								entries.put(e);
							}
						}
						j.put("message", entries);
						socket.send(j.toString());
					} catch (Exception e) {
						if (SdkConfig.isDevelopment) {
							Logger.error(e);
						}
					}
				}
			}
		});
	}

	private void sendStorageReply(final String command, final String replyTo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					try {
						JSONObject j = new JSONObject();
						j.put("uid", deviceId);
						j.put("type", "client-reply");
						j.put("command", command);
						j.put("replyTo", replyTo);
						JSONArray entries = new JSONArray();
						if (CachePaths.isStorageAvailable()) {
							File creativeFolder = new File(CachePaths.getCacheDir());
							if (creativeFolder.exists()) {
								File[] allFiles = creativeFolder.listFiles();
								for (File f : allFiles) {
									JSONObject file = new JSONObject();
									file.put("name", f.getName());
									file.put("size", f.length());
									file.put("updated_time", f.lastModified());
									entries.put(file);
								}
							}
						}
						j.put("message", entries);
						socket.send(j.toString());
					} catch (Exception e) {
						if (SdkConfig.isDevelopment) {
							Logger.error(e);
						}
					}
				}
			}
		});
	}

	private void sendRequestHistoryReply(final String command, final String replyTo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					try {
						JSONObject j = new JSONObject();
						j.put("uid", deviceId);
						j.put("type", "client-reply");
						j.put("command", command);
						j.put("replyTo", replyTo);
						JSONObject m = new JSONObject();
						FrequencyCaps fc = dataStore.getFrequencyCaps();
						if (fc != null) {
							m.put("stored", FrequencyCaps.toJson(fc));
						} else {
							m.put("stored", new JSONObject());
						}
						// The scheduler's show counts go out as "pending", beside the stored caps.
						Map<String, Integer> playCount = scheduler.getShowCounts();
						if (playCount != null) {
							JSONObject pendings = new JSONObject();
							Set<String> keys = playCount.keySet();
							for (String k : keys) {
								pendings.put(k, playCount.get(k));
							}
							m.put("pending", pendings);
						} else {
							m.put("pending", new JSONObject());
						}
						j.put("message", m);
						socket.send(j.toString());
					} catch (Exception e) {
						if (SdkConfig.isDevelopment) {
							Logger.error(e);
						}
					}
				}
			}
		});
	}

	private void sendConfigurationReply(final String command, final String replyTo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					try {
						JSONObject j = new JSONObject();
						j.put("uid", deviceId);
						j.put("type", "client-reply");
						j.put("command", command);
						j.put("replyTo", replyTo);
						JSONObject entries = new JSONObject();
						// Each file is raw JSON. A missing file leaves its key out; a file that
						// does not parse drops the whole reply in the catch.
						String serving = dataStore.loadCache(".serving_cfg");
						String placement = dataStore.loadCache(".ph_cfg");
						String adlist = dataStore.loadCache(".adlist");
						if (serving != null) {
							entries.put("serving_cfg", new JSONObject(serving));

						}
						if (placement != null) {
							entries.put("ph_cfg", new JSONObject(placement));
						}
						if (adlist != null) {
							entries.put("ad_list", new JSONObject(adlist));
						}
						j.put("message", entries);
						socket.send(j.toString());
					} catch (Exception e) {
						if (SdkConfig.isDevelopment) {
							Logger.error(e);
						}
					}
				}
			}
		});
	}

	@Override
	public void onStringAvailable(String string) {
		try {
			Logger.debug("String available : " + string);
			JSONObject o = new JSONObject(string);
			// getString throws on a missing key, so a message lacking "type", "message" or
			// "replyTo" is ignored whole.
			String type = o.getString("type");
			String message = o.getString("message");
			String replyTo = o.getString("replyTo");
			if (type.equals("command")) {
				if (message.equals("database")) {
					sendDatabaseReply(message, replyTo);
				} else if (message.equals("storage")) {
					sendStorageReply(message, replyTo);
				} else if (message.equals("request_history")) {
					sendRequestHistoryReply(message, replyTo);
				} else if (message.equals("configuration")) {
					sendConfigurationReply(message, replyTo);
				} else if (message.equals("cleanup")) {
					// Releases the SDK and sends no reply.
					I2WAPI.cleanUp(context);
				}
			}
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}
		}
	}

	@Override
	public void onPongReceived(String string) {
		if (SdkConfig.isDevelopment) {
			Logger.debug("Receive pong message : " + string);
		}
	}
}
