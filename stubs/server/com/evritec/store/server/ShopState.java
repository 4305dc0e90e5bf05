// Stand-in for the app's shop server: its state in memory, seeded from shop-data.json on the class path.
package com.evritec.store.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The tables are lists of JSON records named as the answers name their fields; callers hold the class lock. */
final class ShopState {

	static List<JSONObject> users, addresses, packets, pool, ads, stores, orders;
	static final List<JSONObject> requests = new ArrayList<>();	// 合作申请
	static final Map<String, String> smsCodes = new HashMap<>();	// 手机号 -> 最后发送的验证码
	static final Set<String> verified = new HashSet<>();	// 最后的验证码已通过 code.php 的手机号

	private ShopState() {
	}

	/** A refusal: the answer gets this code and reason (and data when given). */
	static final class Refused extends Exception {
		final int code;
		final Object data;

		Refused(String reason) {
			this(1, reason, null);
		}

		Refused(int code, String reason, Object data) {
			super(reason);
			this.code = code;
			this.data = data;
		}
	}

	/** Drops every change and loads the seed again. */
	static void reset() throws Exception {
		InputStream in = ShopState.class.getClassLoader().getResourceAsStream("shop-data.json");
		if (in == null) {
			throw new IllegalStateException("shop-data.json is not on the class path");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		users = table(seed, "users");
		addresses = table(seed, "addresses");
		packets = table(seed, "packets");
		pool = table(seed, "pool");
		ads = table(seed, "ads");
		stores = table(seed, "stores");
		orders = table(seed, "orders");
		requests.clear();
		smsCodes.clear();
		verified.clear();
		// 种子订单只写了 "商品id:数量"，商品明细与金额按店里的价格算出
		for (JSONObject order : orders) {
			JSONObject store = store(order.getString("market_id"));
			JSONArray lines = OrderCalls.lines(store, order.getString("goods"));
			order.put("goods", lines);
			order.put("order_amount", round(OrderCalls.total(lines) - order.optDouble("bonus", 0)));
			for (String key : new String[] { "pay_time", "shipping_time", "confirm_time", "cancel_time", "refund_time" }) {
				order.put(key, order.optString(key));
			}
		}
	}

	private static List<JSONObject> table(JSONObject seed, String name) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = seed.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	static JSONObject find(List<JSONObject> table, String key, String value) {
		for (JSONObject record : table) {
			if (record.optString(key).equals(value)) {
				return record;
			}
		}
		return null;
	}

	static List<JSONObject> all(List<JSONObject> table, String key, String value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject record : table) {
			if (record.optString(key).equals(value)) {
				list.add(record);
			}
		}
		return list;
	}

	static JSONObject user(String userId) throws Refused {
		return found(find(users, "userId", userId), "用户不存在");
	}

	static JSONObject store(String marketId) throws Refused {
		return found(find(stores, "market_id", marketId), "商家不存在");
	}

	static JSONObject address(String id) throws Refused {
		return found(find(addresses, "id", id), "地址不存在");
	}

	private static JSONObject found(JSONObject record, String reason) throws Refused {
		if (record == null) {
			throw new Refused(reason);
		}
		return record;
	}

	static int nextId(List<JSONObject> table, String key) {
		int max = 0;
		for (JSONObject record : table) {
			max = Math.max(max, record.optInt(key));
		}
		return max + 1;
	}

	/** A parameter, "" when it is missing. */
	static String arg(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value;
	}

	/** A parameter that must not be blank. */
	static String need(Map<String, String> p, String name, String reason) throws Refused {
		String value = arg(p, name);
		if (value.trim().isEmpty()) {
			throw new Refused(reason);
		}
		return value;
	}

	static int number(String value, String reason) throws Refused {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Refused(reason);
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	/** Money as the app shows it: 88.5, 12, 0.35. */
	static String money(double amount) {
		BigDecimal value = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return value.signum() == 0 ? "0" : value.toPlainString();
	}

	/** Great-circle distance in whole metres. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** A new record with the named fields of another. */
	static JSONObject copy(JSONObject from, String... keys) throws Exception {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			Object value = from.opt(key);
			to.put(key, value == null ? "" : value);
		}
		return to;
	}
}
