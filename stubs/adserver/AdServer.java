package adserver;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's servers (metadata, ad server, crash and preview api, Kinesis): a small HTTP
 * server on the loopback serving, from the files of its data folder (stubs/adserver/data), the serving
 * config (GET /adcfg), the placement groups (GET /ph), the ad list (GET /api/adlist/{device}/{version}),
 * the creatives (GET /creatives/{file}) and the UI resource pack (GET /res/pack.zip, a zip of res/).
 * "{server}" in the data files becomes its own address. It keeps each request it receives (with crash
 * reports, preview requests, tracking records and calls) in getReceived(). Its port is the system property torrobex.port,
 * else a free one; start() points the SDK at it through the system property torrobex.server. The system property
 * adserver.formats (or setFormats), a comma-separated list of ad formats, keeps in the ad list only the ads of those
 * formats in each group that has one of them; the other groups keep all their ads.
 * The debug console is androidasync's websocket server (protocol "torrobex") on a port of its own, "{console}" in the
 * data files: command(...) sends the connected SDK a command, getReplies() keeps each message the SDK sends.
 */
public class AdServer {

	public static final File DATA = new File("stubs/adserver/data");

	private HttpServer server;
	private File data;
	private String url;
	private List<String> received = new ArrayList<String>();
	private String formats = System.getProperty("adserver.formats");
	private AsyncHttpServer console;
	private String consoleUrl;
	private volatile WebSocket consoleSocket;
	private List<String> replies = new ArrayList<String>();

	public AdServer(File data) {
		this.data = data;
	}

	public static AdServer start() throws Exception {
		AdServer s = new AdServer(DATA);
		s.start(Integer.getInteger("torrobex.port", 0));
		return s;
	}

	public void start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		console = new AsyncHttpServer();
		console.websocket("/debug", "torrobex", new AsyncHttpServer.WebSocketRequestCallback() {
			@Override
			public void onConnected(WebSocket socket, AsyncHttpServerRequest request) {
				consoleSocket = socket;
				socket.setStringCallback(new WebSocket.StringCallback() {
					@Override
					public void onStringAvailable(String message) {
						synchronized (AdServer.this) {
							replies.add(message);
						}
					}
				});
			}
		});
		consoleUrl = "http://127.0.0.1:" + AsyncServer.getDefault()
				.listen(InetAddress.getLoopbackAddress(), 0, console.getListenCallback()).getLocalPort() + "/debug";
		System.setProperty("torrobex.server", url);
	}

	public void stop() {
		server.stop(0);
		console.stop();
	}

	// serves from another data folder
	public void setData(File data) {
		this.data = data;
	}

	public void setFormats(String formats) {
		this.formats = formats;
	}

	public String getUrl() {
		return url;
	}

	public synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}

	public synchronized List<String> getReplies() {
		return new ArrayList<String>(replies);
	}

	// sends the connected SDK a console command; false when none is connected
	public boolean command(String message, String replyTo) {
		if (consoleSocket == null) {
			return false;
		}
		consoleSocket.send(String.format("{\"type\":\"command\",\"message\":\"%s\",\"replyTo\":\"%s\"}", message, replyTo));
		return true;
	}

	private void serve(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			synchronized (this) {
				received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ new String(readAll(exchange.getRequestBody()), "UTF-8"));
			}
			if (exchange.getRequestMethod().equals("POST")) {
				body = "{}".getBytes("UTF-8");
			} else if (path.equals("/adcfg")) {
				body = json("serving_cfg.json");
			} else if (path.equals("/ph")) {
				body = json("ph_cfg.json");
			} else if (path.startsWith("/api/adlist/") || path.startsWith("/api/1/AdPreview/")) {
				body = adList();
			} else if (path.startsWith("/creatives/")) {
				File file = new File(data, "creatives/" + new File(path).getName());
				body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			} else if (path.equals("/res/pack.zip")) {
				body = pack();
			} else {
				body = new byte[0];
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private byte[] json(String name) throws Exception {
		String text = new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
		return text.replace("{server}", url).replace("{console}", consoleUrl).getBytes("UTF-8");
	}

	private byte[] adList() throws Exception {
		JSONObject list = new JSONObject(new String(json("adlist.json"), "UTF-8"));
		if (formats == null || formats.isEmpty()) {
			return list.toString().getBytes("UTF-8");
		}
		List<String> kept = Arrays.asList(formats.split(","));
		JSONArray items = list.getJSONArray("items");
		Set<String> groups = new HashSet<String>();
		for (int i = 0; i < items.length(); i++) {
			if (kept.contains(items.getJSONObject(i).getString("format"))) {
				groups.add(items.getJSONObject(i).getString("group"));
			}
		}
		JSONArray served = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (!groups.contains(item.getString("group")) || kept.contains(item.getString("format"))) {
				served.put(item);
			}
		}
		list.put("items", served).put("count", served.length());
		return list.toString().getBytes("UTF-8");
	}

	private byte[] pack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = new File(data, "res").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			zip.putNextEntry(new ZipEntry(files[i].getName()));
			zip.write(Files.readAllBytes(files[i].toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
