// Stand-in for the app's shop server: the banner, nearby store, store page and goods calls.
package com.evritec.store.server;

import static com.evritec.store.server.ShopServer.ok;
import static com.evritec.store.server.ShopState.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class StoreCalls {

	private StoreCalls() {
	}

	static JSONObject ads(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject ad : ads) {
			data.put(copy(ad, "homImg", "homHref"));
		}
		return ok("查询成功", data);
	}

	/** Stores of the city within juli_m of the user; the app sends the longitude as user_lat, the latitude as user_lng. */
	static JSONObject nearby(Map<String, String> p) throws Exception {
		double lat, lng;
		try {
			lng = Double.parseDouble(arg(p, "user_lat"));
			lat = Double.parseDouble(arg(p, "user_lng"));
		} catch (NumberFormatException e) {
			throw new Refused("定位失败");
		}
		int radius = radius(arg(p, "juli_m"));
		String seek = arg(p, "seek"), limit = arg(p, "limitNum");
		// cityCode 是区的 adCode（如 210202）：同一城市（前四位相同）的店都算
		String city = arg(p, "cityCode").trim();
		String prefix = city.length() >= 4 ? city.substring(0, 4) : city;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject store : stores) {
			int metres = distance(lat, lng, store.getDouble("x"), store.getDouble("y"));
			if (store.getString("adCode").startsWith(prefix) && metres <= radius) {
				JSONObject item = copy(store, "store_img", "store_name", "store_location", "market_id", "open");
				item.put("distance", metres);
				item.put("store_qs", money(store.getDouble("store_qs")));
				found.add(item);
			}
		}
		Comparator<JSONObject> nearest = Comparator.comparingInt(item -> item.optInt("distance"));
		if (seek.equals("1")) {	// 起送价最低
			found.sort(Comparator.<JSONObject>comparingDouble(item -> item.optDouble("store_qs")).thenComparing(nearest));
		} else if (seek.equals("2")) {	// 最近
			found.sort(nearest);
		} else {	// 智能：营业中的在前，再按距离
			found.sort(Comparator.<JSONObject>comparingInt(item -> item.optString("open").equals("0") ? 0 : 1).thenComparing(nearest));
		}
		int most = limit.isEmpty() ? found.size() : number(limit, "limitNum 不正确");
		return ok("查询成功", new JSONArray(found.subList(0, Math.max(0, Math.min(most, found.size())))));
	}

	/** "300m", "1000m", "2km" or "" (3000 m) in metres. */
	private static int radius(String juli) throws Refused {
		String value = juli.trim().toLowerCase();
		if (value.isEmpty()) {
			return 3000;
		}
		if (value.endsWith("km")) {
			return number(value.substring(0, value.length() - 2), "距离不正确") * 1000;
		}
		return number(value.endsWith("m") ? value.substring(0, value.length() - 1) : value, "距离不正确");
	}

	static JSONObject detail(Map<String, String> p) throws Exception {
		JSONObject store = store(arg(p, "store_id"));
		JSONObject list = copy(store, "open", "store_name", "store_open_time", "store_img", "store_location", "x", "y", "notice");
		list.put("pingfen", score(store));
		list.put("store_qs", money(store.getDouble("store_qs")));
		JSONObject data = new JSONObject();
		data.put("list", list);
		return ok("查询成功", data);
	}

	/** The mean of the store's scores to one decimal, e.g. "4.5". */
	static String score(JSONObject store) throws Exception {
		JSONArray scores = store.getJSONArray("scores");
		double sum = 0;
		for (int i = 0; i < scores.length(); i++) {
			sum += scores.getDouble(i);
		}
		return scores.length() == 0 ? "0" : String.valueOf(Math.round(sum * 10 / scores.length()) / 10.0);
	}

	/** One array per category: its goods and last {category_name}. Shop lists them back to front, so they go out reversed. */
	static JSONObject goods(Map<String, String> p) throws Exception {
		JSONArray categories = store(arg(p, "market_id")).getJSONArray("categories");
		JSONArray data = new JSONArray();
		for (int i = categories.length() - 1; i >= 0; i--) {
			JSONObject category = categories.getJSONObject(i);
			JSONArray goods = category.getJSONArray("goods"), items = new JSONArray();
			for (int j = 0; j < goods.length(); j++) {
				JSONObject item = copy(goods.getJSONObject(j), "id", "good_name", "good_coverImg", "sales");
				item.put("good_price", money(goods.getJSONObject(j).getDouble("good_price")));
				items.put(item);
			}
			if (items.length() > 0) {	// 没有商品的分类给空数组
				items.put(copy(category, "category_name"));
			}
			data.put(items);
		}
		return ok("查询成功", data);
	}
}
