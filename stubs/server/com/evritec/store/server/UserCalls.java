// Stand-in for the app's shop server: the user, SMS code, points, red packet and address calls.
package com.evritec.store.server;

import static com.evritec.store.server.ShopServer.ok;
import static com.evritec.store.server.ShopState.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserCalls {

	private static final Random RANDOM = new Random();
	private static final long DAY = 24L * 3600 * 1000;

	private UserCalls() {
	}

	// ---------- 用户 ----------

	static JSONObject login(Map<String, String> p) throws Exception {
		JSONObject user = find(users, "phone", need(p, "userPhone", "手机号不能为空"));
		if (user == null) {
			throw new Refused("用户不存在");
		}
		if (!user.getString("pwd").equals(arg(p, "userPwd"))) {
			throw new Refused("密码错误");
		}
		JSONObject data = copy(user, "userId", "phone", "enroll_time", "img", "level", "username");
		data.put("integral", user.getInt("point"));
		data.put("myMoney", money(user.getDouble("myMoney")));
		JSONObject home = find(all(addresses, "member_id", user.getString("userId")), "status", "2");
		data.put("m_location_name", home == null ? "" : home.getString("user_name"));
		data.put("m_location_phone", home == null ? "" : home.getString("user_phone"));
		data.put("m_location_region", home == null ? "" : home.getString("detail_region"));
		data.put("redpacket_count", unused(user).size());
		return ok("登录成功", data);
	}

	static JSONObject register(Map<String, String> p) throws Exception {
		String phone = phone(arg(p, "userPhone"));
		if (find(users, "phone", phone) != null) {
			throw new Refused("该手机号已注册");
		}
		if (!need(p, "usercode", "验证码不能为空").equals(smsCodes.get(phone))) {
			throw new Refused("验证码错误");
		}
		JSONObject user = new JSONObject();
		int id = nextId(users, "userId");
		user.put("userId", id).put("phone", phone).put("pwd", need(p, "userPwd", "密码不能为空")).put("username", phone);
		user.put("enroll_time", now()).put("img", "http://api.store.example/img/user" + id + ".png").put("level", "1").put("gender", "0");
		user.put("point", 0).put("myMoney", 0.0);
		users.add(user);
		smsCodes.remove(phone);
		verified.remove(phone);
		return ok("注册成功", "");
	}

	/** The SMS gateway stand-in: a new 4-digit code for the phone, kept and printed. */
	static JSONObject sendCode(Map<String, String> p) throws Exception {
		String phone = phone(arg(p, "userphone"));
		String code = String.format("%04d", RANDOM.nextInt(10000));
		smsCodes.put(phone, code);
		verified.remove(phone);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("验证码已发送", "");
	}

	static JSONObject checkCode(Map<String, String> p) throws Exception {
		String phone = arg(p, "userphone"), last = smsCodes.get(phone);
		if (last == null) {
			throw new Refused("请先获取验证码");
		}
		if (!last.equals(arg(p, "usercode"))) {
			throw new Refused("验证码错误");
		}
		verified.add(phone);
		return ok("验证成功", "");
	}

	/** The server's own call for tests: the last code sent to the phone. */
	static JSONObject lastCode(Map<String, String> p) throws Exception {
		String code = smsCodes.get(arg(p, "userphone"));
		if (code == null) {
			throw new Refused("没有发给该手机号的验证码");
		}
		return ok("查询成功", code);
	}

	static JSONObject findPwd(Map<String, String> p) throws Exception {
		String phone = arg(p, "phone");
		JSONObject user = find(users, "phone", phone);
		if (user == null) {
			throw new Refused("用户不存在");
		}
		if (!verified.contains(phone)) {
			throw new Refused("请先验证手机号");
		}
		user.put("pwd", need(p, "new_pwd", "新密码不能为空"));
		verified.remove(phone);
		return ok("密码重置成功", "");
	}

	static JSONObject updatePwd(Map<String, String> p) throws Exception {
		JSONObject user = find(users, "phone", arg(p, "phone"));
		if (user == null) {
			throw new Refused("用户不存在");
		}
		if (!user.getString("pwd").equals(arg(p, "once_pwd"))) {
			throw new Refused("原密码错误");
		}
		user.put("pwd", need(p, "new_pwd", "新密码不能为空"));
		return ok("密码修改成功", "");
	}

	static JSONObject updateName(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "user_Id"));
		user.put("username", need(p, "userName", "昵称不能为空"));
		return ok("修改成功", "");
	}

	static JSONObject myMessage(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "user_id"));
		JSONObject data = wallet(user);
		data.put("redpacket_count", unused(user).size());
		data.put("add_time", user.getString("enroll_time"));
		data.put("hphone", user.getString("phone"));
		data.put("gender", user.getString("gender"));
		return ok("查询成功", data);
	}

	static JSONObject myPoint(Map<String, String> p) throws Exception {
		return ok("查询成功", wallet(user(arg(p, "user_Id"))));
	}

	/** {myMoney, point} of a user. */
	static JSONObject wallet(JSONObject user) throws Exception {
		JSONObject data = new JSONObject();
		data.put("myMoney", money(user.getDouble("myMoney")));
		data.put("point", String.valueOf(user.getInt("point")));
		return data;
	}

	private static String phone(String phone) throws Refused {
		if (!phone.matches("\\d{11}")) {
			throw new Refused("手机号码格式不正确");
		}
		return phone;
	}

	// ---------- 积分与红包 ----------

	static JSONObject exchange(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "user_Id"));
		int points = number(arg(p, "dh_point"), "兑换积分不正确");
		if (!Arrays.asList(1000, 2000, 5000, 10000).contains(points)) {
			throw new Refused("兑换积分不正确");
		}
		int left = user.getInt("point") - points;
		if (left < 0) {
			throw new Refused("积分不足");
		}
		user.put("point", left);
		give(user, points / 100, "积分兑换", "", 30);
		return ok("兑换成功", String.valueOf(left));
	}

	static JSONObject packets(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject packet : unused(user(arg(p, "user_Id")))) {
			JSONObject item = copy(packet, "typeName", "rob_time", "end_time");
			item.put("money", money(packet.getDouble("money")));
			data.put(item);
		}
		return ok("查询成功", data);
	}

	static JSONObject robCount(Map<String, String> p) throws Exception {
		if (grabbable(user(arg(p, "user_id"))) == null) {
			throw new Refused("红包已抢完");
		}
		return ok("有红包可抢", "");
	}

	static JSONObject rob(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "user_id"));
		JSONObject packet = grabbable(user);
		if (packet == null) {
			throw new Refused("红包已抢完");
		}
		pool.remove(packet);
		String money = money(packet.getDouble("money"));
		give(user, packet.getDouble("money"), packet.getString("typeName"), packet.getString("batch"), packet.getInt("days"));
		JSONObject data = new JSONObject();
		data.put("money", money);
		return ok("恭喜您抢到" + money + "元红包", data);
	}

	/** The first pool red packet of a batch the user has not grabbed from yet, or null. */
	private static JSONObject grabbable(JSONObject user) {
		List<JSONObject> own = all(packets, "user_id", user.optString("userId"));
		for (JSONObject packet : pool) {
			if (find(own, "batch", packet.optString("batch")) == null) {
				return packet;
			}
		}
		return null;
	}

	private static void give(JSONObject user, double money, String typeName, String batch, int days) throws Exception {
		JSONObject packet = new JSONObject();
		long now = System.currentTimeMillis();
		packet.put("id", nextId(packets, "id")).put("user_id", user.getInt("userId")).put("money", money);
		packet.put("typeName", typeName).put("batch", batch).put("used", false);
		packet.put("rob_time", time(now)).put("end_time", time(now + days * DAY));
		packets.add(packet);
	}

	static List<JSONObject> unused(JSONObject user) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject packet : all(packets, "user_id", user.optString("userId"))) {
			if (!packet.optBoolean("used")) {
				list.add(packet);
			}
		}
		return list;
	}

	// ---------- 收货地址 ----------

	static JSONObject addresses(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject address : all(addresses, "member_id", user(arg(p, "member_Id")).getString("userId"))) {
			list.put(copy(address, "id", "user_name", "user_phone", "detail_region", "status"));
		}
		JSONObject data = new JSONObject();
		data.put("list", list);
		return ok("查询成功", data);
	}

	static JSONObject addAddress(Map<String, String> p) throws Exception {
		JSONObject user = user(arg(p, "member_Id"));
		JSONObject address = new JSONObject();
		address.put("id", nextId(addresses, "id")).put("member_id", user.getInt("userId"));
		fill(address, p);
		// 用户的第一个地址成为默认地址
		address.put("status", all(addresses, "member_id", user.getString("userId")).isEmpty() ? "2" : "1");
		addresses.add(address);
		return ok("添加成功", "");
	}

	static JSONObject defaultAddress(Map<String, String> p) throws Exception {
		JSONObject address = own(arg(p, "id"), arg(p, "member_id"));
		for (JSONObject other : all(addresses, "member_id", address.getString("member_id"))) {
			other.put("status", "1");
		}
		address.put("status", "2");
		return ok("设置成功", "");
	}

	static JSONObject updateAddress(Map<String, String> p) throws Exception {
		fill(address(arg(p, "id")), p);
		return ok("修改成功", "");
	}

	static JSONObject deleteAddress(Map<String, String> p) throws Exception {
		JSONObject address = own(arg(p, "id"), arg(p, "user_Id"));
		addresses.remove(address);
		return ok("删除成功", "");
	}

	/** The address, refused when it is not this user's. */
	private static JSONObject own(String id, String userId) throws Refused {
		JSONObject address = address(id);
		if (!address.optString("member_id").equals(userId)) {
			throw new Refused("地址不存在");
		}
		return address;
	}

	private static void fill(JSONObject address, Map<String, String> p) throws Exception {
		address.put("user_name", need(p, "user_name", "收货人不能为空"));
		address.put("user_phone", need(p, "user_phone", "联系电话不能为空"));
		address.put("detail_region", need(p, "detail_region", "详细地址不能为空"));
	}

	// ---------- 其他 ----------

	static JSONObject cooperation(Map<String, String> p) throws Exception {
		JSONObject request = new JSONObject();
		request.put("detail", need(p, "detail", "合作内容不能为空"));
		request.put("city", need(p, "city", "所在城市不能为空"));
		request.put("phone", need(p, "phone", "联系电话不能为空"));
		request.put("add_time", now());
		requests.add(request);
		return ok("提交成功，我们会尽快与您联系", "");
	}
}
