// Stand-in for the app's shop server: answers GET /port/<name>.php on port 80 of the address the hosts file gives
// its names (127.0.0.1 in stubs/hosts), from the state in ShopState.
package com.evritec.store.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every answer is {code, error, data}; code 0 is done. Besides the app's calls it has three of its own for tests and
 * runs: sms_code.php?userphone= (the last SMS code sent to that phone), reset.php (back to the seed) and
 * fail.php?call= (that call answers HTTP 500 the next time it comes, as a failing server would).
 * /img/... answers a small plain PNG, /ad/<n>.html the banner's page.
 */
public final class ShopServer {

	interface Call {
		JSONObject run(Map<String, String> p) throws Exception;
	}

	private static final Map<String, Call> CALLS = new HashMap<>();
	/** Calls whose data is an array: a refusal gets an empty one. */
	private static final Set<String> LISTS = new HashSet<>(Arrays.asList("home_ad", "user_rim_market",
			"category_goods_list", "r_unconfirmedHongbao", "user_order_list"));
	/** Calls that answer HTTP 500 the next time they come. */
	private static final Set<String> FAILING = new HashSet<>();
	private static HttpServer server;

	static {
		CALLS.put("userLogin_port", UserCalls::login);
		CALLS.put("userRegister_port", UserCalls::register);
		CALLS.put("user_update_phone_send", UserCalls::sendCode);
		CALLS.put("code", UserCalls::checkCode);
		CALLS.put("user_find_pwd", UserCalls::findPwd);
		CALLS.put("user_update_pwd", UserCalls::updatePwd);
		CALLS.put("user_updateName", UserCalls::updateName);
		CALLS.put("myMessage", UserCalls::myMessage);
		CALLS.put("myPoint", UserCalls::myPoint);
		CALLS.put("user_jifen_duihuan", UserCalls::exchange);
		CALLS.put("r_unconfirmedHongbao", UserCalls::packets);
		CALLS.put("robHongbao_count", UserCalls::robCount);
		CALLS.put("robHongbao", UserCalls::rob);
		CALLS.put("user_location_select", UserCalls::addresses);
		CALLS.put("user_addLocation", UserCalls::addAddress);
		CALLS.put("user_location_defaultUpdate", UserCalls::defaultAddress);
		CALLS.put("user_location_update", UserCalls::updateAddress);
		CALLS.put("user_location_delete", UserCalls::deleteAddress);
		CALLS.put("Cooperation", UserCalls::cooperation);
		CALLS.put("home_ad", StoreCalls::ads);
		CALLS.put("user_rim_market", StoreCalls::nearby);
		CALLS.put("store_detailMessage", StoreCalls::detail);
		CALLS.put("category_goods_list", StoreCalls::goods);
		CALLS.put("user_order_insert", OrderCalls::insert);
		CALLS.put("user_order_list", OrderCalls::list);
		CALLS.put("user_order_update", OrderCalls::update);
		CALLS.put("user_comment_insert", OrderCalls::comment);
		// 测试用：短信网关替身收到的最后一个验证码；重新载入种子数据
		CALLS.put("sms_code", UserCalls::lastCode);
		CALLS.put("fail", p -> {
			FAILING.add(p.get("call"));
			return ok("", "");
		});
		CALLS.put("reset", p -> {
			ShopState.reset();
			FAILING.clear();
			return ok("已重置", "");
		});
	}

	private ShopServer() {
	}

	/** Starts the server once; when port 80 is taken, one is running already (another class loader's) and it returns. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			synchronized (ShopState.class) {
				ShopState.reset();
			}
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.store.example"), 80), 0);
			s.createContext("/", ShopServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "shop-server");
				thread.setDaemon(true);
				return thread;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			// 端口已被占用：服务已在运行
		} catch (Exception e) {
			throw new IllegalStateException("shop server did not start", e);
		}
	}

	static JSONObject ok(String message, Object data) throws Exception {
		return answer(0, message, data);
	}

	static JSONObject answer(int code, String error, Object data) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("error", error);
		answer.put("data", data);
		return answer;
	}

	private static JSONObject run(String name, Map<String, String> p) throws Exception {
		Call call = CALLS.get(name);
		if (call == null) {
			return answer(404, "接口不存在", "");
		}
		synchronized (ShopState.class) {
			if (FAILING.remove(name)) {
				throw new IllegalStateException("服务器出错");
			}
			try {
				return call.run(p);
			} catch (ShopState.Refused r) {
				Object data = r.data != null ? r.data : LISTS.contains(name) ? new JSONArray() : new JSONObject();
				return answer(r.code, r.getMessage(), data);
			}
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/port/") && path.endsWith(".php")) {
				String name = path.substring("/port/".length(), path.length() - ".php".length());
				JSONObject answer = run(name, query(exchange.getRequestURI().getRawQuery()));
				status = CALLS.containsKey(name) ? 200 : 404;
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/img/")) {
				type = "image/png";
				body = image(path);
			} else {
				type = "text/html; charset=utf-8";
				body = page(path).getBytes(StandardCharsets.UTF_8);
				status = body.length > 0 ? 200 : 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's parameters, URL-decoded as UTF-8. */
	static Map<String, String> query(String raw) {
		Map<String, String> p = new HashMap<>();
		if (raw == null) {
			return p;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				p.put(key, value);
			}
		}
		return p;
	}

	/** A plain square in a colour of its own for each image path. */
	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.45f, 0.9f);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The banner entry's page, "" when no banner links to the path. */
	private static String page(String path) {
		synchronized (ShopState.class) {
			for (JSONObject ad : ShopState.ads) {
				if (URI.create(ad.optString("homHref")).getPath().equals(path)) {
					String title = ad.optString("title");
					return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
							+ "</h1></body></html>";
				}
			}
		}
		return "";
	}
}
