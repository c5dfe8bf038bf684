/* Stand-in server actions: accounts, login, registration, push client ids (see StubServer). */
package stub;

import static stub.StubServer.*;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountActions {
	private static final Random random = new Random();

	static JSONObject user(Req r) throws Exception {
		return find("users", "username", r.p("username"));
	}

	static void register() {
		on("YZLogin", r -> {
			JSONObject u = user(r);
			return new JSONObject().put("result", u != null && u.getString("password").equals(r.p("password")));
		});
		on("YZGetRandomCode", r -> {
			String code = String.valueOf(100000 + random.nextInt(900000));
			String serial = String.valueOf(1 + data.getJSONObject("codes").length());
			data.getJSONObject("codes").put(r.p("phoneNumber"), code);
			return new JSONObject().put("result", true).put("validationCode", code).put("sNumber", serial);
		});
		on("YZRegister", r -> {
			if (user(r) != null)
				return new JSONObject().put("result", "sameUsername");
			if (r.p("username").isEmpty() || r.p("password").isEmpty() || !data.getJSONObject("codes").has(r.p("phoneNumber")))
				return new JSONObject().put("result", "dataFalse");
			list("users").put(newUser(r.p("username"), r.p("password"), r.p("phoneNumber"), r.p("email")));
			return new JSONObject().put("result", true);
		});
		on("findPassword", r -> {
			JSONObject u = user(r);
			if (u == null)
				return fail("用户不存在");
			if (!u.getString("email").equals(r.p("email")) || !u.getString("phone").equals(r.p("mobile")))
				return fail("邮箱或手机号与注册信息不符");
			return status(true);
		});
		on("getClientID", r -> {
			if (user(r) == null)
				return status(false);
			user(r).put("clientID", r.p("clientID"));
			return status(true);
		});
		on("YZQueryUserInfo", r -> {
			JSONObject u = user(r);
			if (u == null)
				return new JSONObject().put("result", false);
			JSONObject info = new JSONObject();
			for (Iterator<String> k = u.keys(); k.hasNext();) {
				String key = k.next();
				if (!key.equals("password"))
					info.put(key, u.get(key));
			}
			info.put("phoneNumber", u.optString("phone"));
			return new JSONObject().put("result", true).put("userInfo", new JSONArray().put(info));
		});
		on("registerForPh", r -> {
			JSONArray out = new JSONArray(), buildings = list("buildings");
			for (int i = 0; i < buildings.length(); i++) {
				JSONObject b = buildings.getJSONObject(i);
				JSONObject c = find("communities", "id", b.getString("communityId"));
				out.put(c.getString("id") + "," + c.getString("name") + "," + b.getString("id") + "," + b.getString("name"));
			}
			return new JSONObject().put("result", out);
		});
		on("doRegister", r -> {
			JSONObject host = find("hosts", "hostId", r.p("hostID"));
			if (user(r) != null)
				return new JSONObject().put("result", new JSONArray().put("nameFalse"));
			if (host == null || r.p("pwd").isEmpty())
				return new JSONObject().put("result", new JSONArray().put("false"));
			JSONObject u = newUser(r.p("username"), r.p("pwd"), r.p("contact"), r.p("email"));
			JSONObject c = find("communities", "id", r.p("community"));
			if (c != null)
				u.put("SScommunityId", c.getString("id")).put("SSCommunity", c.getString("name"));
			list("users").put(u);
			if (host.optString("owner").isEmpty())
				host.put("owner", r.p("username"));
			else
				host.getJSONArray("pusers").put(r.p("username"));
			return new JSONObject().put("result", new JSONArray().put("true"));
		});
	}

	static JSONObject newUser(String username, String password, String phone, String email) throws Exception {
		return new JSONObject().put("username", username).put("password", password).put("phone", phone)
				.put("email", email).put("GZCommunityId", "null").put("GZCommunity", "null").put("SSCommunity", "")
				.put("SScommunityId", "").put("match", "false").put("isBaned", "false").put("role", "游客");
	}
}
