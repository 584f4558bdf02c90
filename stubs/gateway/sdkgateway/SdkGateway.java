/*
 * Unlike the order server it imitates, which hands out order numbers for a later payment notice,
 * this keeps only the request list and a counter. Every answer is worked out from the request
 * alone, the order number is a timestamp followed by that counter, and the notify URL it returns
 * points to a path that answer() does not know, so the path gets a 404.
 */
package sdkgateway;

import cn.belrira.kysdanysdk.KysdAnySDKBaseUser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK gateway, the SDK maker's sign-in and order server, which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the paths of KysdAnySDKBaseUser's KYSD_ANYSDK_* fields
 * with JSON worked out from what it got, and keeps every request for the tests and the example to read.
 */
public class SdkGateway {

	/** One request that the gateway got, and the status that it answered. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final String cookie;
		public int status;

		Request(String path, Map<String, String> params, String cookie) {
			this.path = path;
			this.params = params;
			this.cookie = cookie;
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final AtomicInteger counter = new AtomicInteger();
	private final HttpServer server;

	public SdkGateway() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the KYSD_ANYSDK_* fields at this gateway. */
	public void use() {
		KysdAnySDKBaseUser.KYSD_ANYSDK_EXIT_V2 = here(KysdAnySDKBaseUser.KYSD_ANYSDK_EXIT_V2);
		KysdAnySDKBaseUser.KYSD_ANYSDK_CLIENGETTOKENANDSERVERS_V2 = here(KysdAnySDKBaseUser.KYSD_ANYSDK_CLIENGETTOKENANDSERVERS_V2);
		KysdAnySDKBaseUser.KYSD_ANYSDK_GETORDER_V2 = here(KysdAnySDKBaseUser.KYSD_ANYSDK_GETORDER_V2);
		KysdAnySDKBaseUser.KYSD_ANYSDK_GET_USER_PHONEINFO = here(KysdAnySDKBaseUser.KYSD_ANYSDK_GET_USER_PHONEINFO);
		KysdAnySDKBaseUser.KYSD_ANYSDK_UPLOADER_EXCEPTION_EINFO = here(KysdAnySDKBaseUser.KYSD_ANYSDK_UPLOADER_EXCEPTION_EINFO);
	}

	/** The same path on this gateway, for the https URL as given or as an earlier gateway left it. */
	private String here(String url) {
		return url.replaceFirst("^(https://[^/]+|http://127\\.0\\.0\\.1:[0-9]+)", url());
	}

	public void stop() {
		server.stop(0);
	}

	/** The first request whose path ends with name, waiting up to five seconds for it; null if none came. */
	public Request await(String name) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (Request request : requests) {
				if (request.path.endsWith(name)) {
					return request;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (post) {
			try (InputStream in = exchange.getRequestBody()) {
				query = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			}
		}
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(path, params, exchange.getRequestHeaders().getFirst("Cookie"));
		requests.add(request);
		JSONObject answer;
		try {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (request.cookie == null) {
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + counter.incrementAndGet() + "; Path=/");
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		request.status = answer == null ? 0 : answer.optInt("status");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String name, Map<String, String> params) throws JSONException {
		switch (name) {
		case "ClientLoginForGetTokenAndServers":
			return login(params);
		case "CreateAnySdkOrder":
			return order(params);
		case "OpenGameMobileInformation":
			Map<String, String> signed = new TreeMap<String, String>();
			for (String key : new String[] { "channelId", "gameId", "guid", "sign" }) {
				signed.put(key, params.get(key));
			}
			return signed(signed, "sign_key", "YOUR_PHONE_INFO_SIGN_KEY") ? status(1, "success") : status(3, "sign error");
		case "Logout":
		case "RecordGameException":
			return status(1, "success");
		default:
			return null;
		}
	}

	private JSONObject login(Map<String, String> params) throws JSONException {
		Map<String, String> signed = new TreeMap<String, String>(params);
		String channelData = new String(Base64.getDecoder().decode(params.getOrDefault("channelData", "")), StandardCharsets.UTF_8);
		signed.put("channelData", channelData);
		Map<String, String> channel = new TreeMap<String, String>();
		for (String pair : channelData.split("\\|")) {
			String[] kv = pair.split("=", 2);
			channel.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String missing = missing(signed, "channelId", "gameId", "gameServerId", "guid", "sign");
		missing = missing != null ? missing : missing(channel, "uid", "token");
		if (missing != null) {
			return status(2, "missing " + missing);
		}
		if (!signed(signed, "sign_key", "ANYSDK_CLIENT_GET_TOKEN_SERVERS")) {
			return status(3, "sign error");
		}
		return status(1, "success").put("data", new JSONObject()
				.put("accessToken", md5(channel.get("uid") + ":" + channel.get("token"))).put("channelData", channelData)
				.put("userLastServer", params.get("gameServerId")).put("userServers", params.get("gameServerId"))
				.put("userLastTime", String.valueOf(System.currentTimeMillis())));
	}

	private JSONObject order(Map<String, String> params) throws JSONException {
		String missing = missing(params, "channelId", "gameId", "amount", "productId", "guid", "channelUserId", "sign");
		if (missing != null) {
			return status(2, "missing " + missing);
		}
		if (!signed(new TreeMap<String, String>(params), "key", "YOUR_ORDER_SIGN_KEY")) {
			return status(3, "sign error");
		}
		if (!params.get("amount").matches("[1-9][0-9]*")) {
			return status(4, "bad amount " + params.get("amount"));
		}
		return status(1, "success").put("anySdkorderNo", "KY" + System.currentTimeMillis() + counter.incrementAndGet())
				.put("channelData", "notifyurl=" + url() + "/Orderv2/Notify");
	}

	private static String missing(Map<String, String> params, String... names) {
		for (String name : names) {
			if (params.get(name) == null || params.get(name).isEmpty()) {
				return name;
			}
		}
		return null;
	}

	/** Whether sign is the MD5 of the other parameters and key=value, sorted, as k=v&k=v, lowercased. */
	private static boolean signed(Map<String, String> params, String key, String value) {
		String sign = params.remove("sign");
		params.put(key, value);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return md5(text.toString().toLowerCase()).equals(sign);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject status(int status, String msgCode) throws JSONException {
		return new JSONObject().put("status", status).put("msgCode", msgCode);
	}
}
