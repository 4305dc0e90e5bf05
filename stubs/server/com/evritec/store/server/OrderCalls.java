// Stand-in for the app's shop server: the order calls (place, list, change state, grade).
package com.evritec.store.server;

import static com.evritec.store.server.ShopServer.ok;
import static com.evritec.store.server.ShopState.*;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** type: 0 placed, 1 taken, 2 done, 3 refund asked, 4 cancelled, 5 deleted, 6 refunded; pay_id 1 cash, 2 online, 5 balance. */
final class OrderCalls {

	private OrderCalls() {
	}

	static JSONObject insert(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "user_Id")), store = store(arg(p, "market_id"));
		if (!store.getString("open").equals("0")) {
			throw new Refused("商家休息中，暂不接单");
		}
		JSONArray lines = lines(store, arg(p, "goods"));
		double amount = total(lines), least = store.getDouble("store_qs");
		if (amount < least) {
			throw new Refused("未达到起送价" + money(least) + "元，还差" + money(least - amount) + "元");
		}
		int pay = number(arg(p, "pay_id"), "请选择支付方式");
		if (pay != 1 && pay != 2 && pay != 5) {
			throw new Refused("请选择支付方式");
		}
		JSONObject order = new JSONObject();
		order.put("s_name", need(p, "s_name", "请填写收货人"));
		order.put("mobile", need(p, "mobile", "请填写联系电话"));
		order.put("address", need(p, "address", "请填写收货地址"));
		String now = now();
		if (pay == 5) {	// 余额支付：立即扣款
			double left = round(user.getDouble("myMoney") - amount);
			if (left < 0) {
				throw new Refused("余额不足");
			}
			user.put("myMoney", left);
		}
		int id = nextId(orders, "order_id");
		order.put("order_id", id).put("order_code", now.replaceAll("\\D", "") + id);
		order.put("user_id", user.getInt("userId")).put("market_id", store.getInt("market_id")).put("goods", lines);
		order.put("pay_id", pay).put("pay_status", pay == 5 ? 1 : 0).put("type", 0).put("bonus", 0).put("comment_yn", "0");
		order.put("remark", arg(p, "remark")).put("order_amount", amount).put("add_time", now).put("pay_time", pay == 5 ? now : "");
		order.put("shipping_time", "").put("confirm_time", "").put("cancel_time", "").put("refund_time", "");
		orders.add(order);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject goods = goods(store, lines.getJSONObject(i).getString("id"));
			goods.put("sales", goods.getInt("sales") + lines.getJSONObject(i).getInt("goods_num"));
		}
		JSONObject data = new JSONObject();
		data.put("order_id", id).put("order_code", order.getString("order_code"));
		data.put("order_amount", money(amount)).put("myMoney", money(user.getDouble("myMoney")));
		return ok("下单成功", data);
	}

	/** The order's goods from "id:num,id:num" at the store's prices. */
	static JSONArray lines(JSONObject store, String spec) throws Exception {
		JSONArray lines = new JSONArray();
		for (String part : spec.split(",")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			String[] pair = part.split(":");
			JSONObject goods = goods(store, pair[0].trim());
			if (goods == null) {
				throw new Refused("商品不存在");
			}
			int num = pair.length == 2 ? number(pair[1], "商品数量不正确") : -1;
			if (num < 0) {
				throw new Refused("商品数量不正确");
			}
			if (num > 0) {
				JSONObject line = copy(goods, "id", "good_name", "good_coverImg", "good_price");
				line.put("goods_num", num);
				lines.put(line);
			}
		}
		if (lines.length() == 0) {
			throw new Refused("购物车是空的");
		}
		return lines;
	}

	static double total(JSONArray lines) throws Exception {
		double sum = 0;
		for (int i = 0; i < lines.length(); i++) {
			sum += lines.getJSONObject(i).getDouble("good_price") * lines.getJSONObject(i).getInt("goods_num");
		}
		return round(sum);
	}

	private static JSONObject goods(JSONObject store, String id) throws Exception {
		JSONArray categories = store.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONArray goods = categories.getJSONObject(i).getJSONArray("goods");
			for (int j = 0; j < goods.length(); j++) {
				if (goods.getJSONObject(j).optString("id").equals(id)) {
					return goods.getJSONObject(j);
				}
			}
		}
		return null;
	}

	/** code 1: online orders waiting for payment; otherwise all of the user's orders; newest first. */
	static JSONObject list(Map<String, String> p) throws Exception {
		List<JSONObject> mine = all(orders, "user_id", user(arg(p, "user_Id")).getString("userId"));
		mine.sort(Comparator.comparing((JSONObject o) -> o.optString("add_time")).thenComparingInt(o -> o.optInt("order_id")).reversed());
		boolean unpaid = arg(p, "code").equals("1");
		JSONArray data = new JSONArray();
		for (JSONObject order : mine) {
			if (unpaid && !(order.getInt("type") == 0 && order.getInt("pay_id") == 2 && order.getInt("pay_status") == 0)) {
				continue;
			}
			JSONArray items = new JSONArray(), lines = order.getJSONArray("goods");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject item = copy(lines.getJSONObject(i), "good_coverImg", "good_name", "goods_num");
				item.put("good_price", money(lines.getJSONObject(i).getDouble("good_price")));
				items.put(item);
			}
			JSONObject summary = copy(order, "order_id", "order_code", "pay_id", "pay_status", "address", "s_name", "mobile",
					"add_time", "confirm_time", "pay_time", "shipping_time", "cancel_time", "refund_time", "rebate_content", "comment_yn", "type",
					"market_id");
			summary.put("bonus", money(order.optDouble("bonus", 0)));
			summary.put("order_amount", money(order.getDouble("order_amount")));
			JSONObject store = store(order.getString("market_id"));
			summary.put("market_name", store.getString("store_name")).put("market_img", store.getString("store_img"));
			summary.put("market_location", store.getString("store_location")).put("market_phone", store.getString("phone"));
			items.put(summary);
			data.put(items);
		}
		return ok("查询成功", data);
	}

	/** Changes the order's state; the answer always carries the user's {myMoney, point}. */
	static JSONObject update(Map<String, String> p) throws Exception {
		JSONObject order = find(orders, "order_id", arg(p, "order_id"));
		if (order == null) {
			throw new Refused("订单不存在");
		}
		JSONObject user = user(order.getString("user_id"));
		int type = order.getInt("type");
		boolean paid = order.getInt("pay_status") == 1;
		String now = now(), done;
		switch (arg(p, "type")) {
		case "2":	// 确认收货
			allow(type == 1, "该订单当前不能确认", user);
			order.put("type", 2).put("confirm_time", now).put("comment_yn", "1");
			done = "订单已确认";
			break;
		case "3":	// 申请退款
			allow(type == 1 || type == 0 && paid, "该订单当前不能申请退款", user);
			order.put("type", 3).put("refund_time", now).put("rebate_content", arg(p, "rebate_content"));
			done = "退款申请已提交";
			break;
		case "4":	// 取消：已付的钱退回余额，用过的红包退回
			allow(type == 0, "该订单当前不能取消", user);
			if (paid) {
				user.put("myMoney", round(user.getDouble("myMoney") + order.getDouble("order_amount")));
			}
			JSONObject packet = find(packets, "id", order.optString("packet_id"));
			if (packet != null) {
				packet.put("used", false);
			}
			order.put("type", 4).put("cancel_time", now);
			done = "订单已取消";
			break;
		case "5":	// 删除
			allow(type == 2 || type == 4, "该订单当前不能删除", user);
			order.put("type", 5);
			done = "订单已删除";
			break;
		case "12":	// 在线支付完成
			allow(type == 0 && order.getInt("pay_id") == 2 && !paid, "该订单当前不需要付款", user);
			order.put("pay_status", 1).put("pay_time", now);
			done = "支付成功";
			break;
		default:
			throw new Refused(1, "操作类型不正确", UserCalls.wallet(user));
		}
		return ok(done, UserCalls.wallet(user));
	}

	private static void allow(boolean allowed, String reason, JSONObject user) throws Exception {
		if (!allowed) {
			throw new Refused(500, reason, UserCalls.wallet(user));
		}
	}

	/** Grades a done, ungraded order: the store's pingfen becomes the mean of its scores. */
	static JSONObject comment(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "user_Id"));
		JSONObject order = find(orders, "order_id", arg(p, "order_id"));
		if (order == null || !order.getString("user_id").equals(user.getString("userId"))) {
			throw new Refused("订单不存在");
		}
		JSONObject store = store(arg(p, "store_id"));
		if (!order.getString("market_id").equals(store.getString("market_id"))) {
			throw new Refused("订单不是该商家的");
		}
		if (order.getInt("type") != 2 || !order.getString("comment_yn").equals("1")) {
			throw new Refused("该订单不能评分");
		}
		int score = number(arg(p, "goods_score"), "请为商家评分");
		if (score < 1 || score > 5) {
			throw new Refused("请为商家评分");
		}
		store.getJSONArray("scores").put(score);
		order.put("comment_yn", "0");
		return ok("评分成功", "");
	}
}
