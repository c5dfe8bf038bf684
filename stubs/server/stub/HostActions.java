/* Stand-in server actions: binding hosts, their sub-users, security mode, sensors, key fobs, alarm contacts and logs (see StubServer). */
package stub;

import static stub.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class HostActions {
	/** Log lines per page of queryHostlogForPh. */
	static final int PAGE = 5;
	/** The security modes by hostStatus code, as the log names them. */
	static final String[] MODES = { "撤防", "布防", "半布防", "报警" };
	static final String[] OPERATES = { "protect", "halfprotect", "unprotect", "alarm" };

	static boolean has(JSONArray a, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(value))
				return true;
		}
		return false;
	}

	/** Whether the user owns the host or is one of its sub-users. */
	static boolean usedBy(JSONObject h, String username) throws Exception {
		return h.getString("owner").equals(username) || has(h.getJSONArray("pusers"), username);
	}

	/** The request's host (hostID) when the user owns it or is one of its sub-users, else null. */
	static JSONObject host(Req r) throws Exception {
		JSONObject h = find("hosts", "hostId", r.p("hostID"));
		return h == null || !usedBy(h, r.p("username")) ? null : h;
	}

	static void log(String hostId, String text) throws Exception {
		list("hostlogs").put(new JSONObject().put("hostId", hostId)
				.put("text", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text));
	}

	static void register() {
		on("hostAdd", r -> {
			String msg = null;
			if (find("doorplates", "id", r.p("doorplateID")) == null)
				msg = "门牌号不存在";
			else if (find("hosts", "hostId", r.p("host_ID")) != null)
				msg = "主机已被绑定";
			if (msg != null)
				return new JSONObject().put("status", false).put("msg", msg).put("hostID", r.p("host_ID"));
			list("hosts").put(new JSONObject().put("hostId", r.p("host_ID")).put("owner", r.p("username"))
					.put("sim", r.p("sim")).put("powerState", "1").put("power", "100").put("signal", "5")
					.put("islive", "false").put("hostStatus", "0").put("pusers", new JSONArray())
					.put("doorplateId", r.p("doorplateID")));
			return new JSONObject().put("status", true).put("msg", "添加成功").put("hostID", r.p("host_ID"));
		});
		on("hostDel", r -> {
			JSONObject h = find("hosts", "hostId", r.p("host_ID"));
			if (h == null || !h.getString("owner").equals(r.p("username")))
				return status(false);
			remove("hosts", h);
			return status(true);
		});
		on("getOthersHostInfos", r -> {
			JSONArray hosts = list("hosts"), out = new JSONArray();
			for (int i = 0; i < hosts.length(); i++) {
				if (has(hosts.getJSONObject(i).getJSONArray("pusers"), r.p("username")))
					out.put(HomeActions.hostCsv(hosts.getJSONObject(i)));
			}
			return new JSONObject().put("result", out);
		});
		on("queryPUser", r -> {
			JSONObject h = find("hosts", "hostId", r.p("hostID")), users = new JSONObject();
			JSONArray p = h == null ? new JSONArray() : h.getJSONArray("pusers");
			for (int i = 0; i < 3; i++)
				users.put("puser" + (i + 1), i < p.length() ? p.get(i) : JSONObject.NULL);
			return new JSONObject().put("usernames", users);
		});
		on("addPUser", r -> {
			JSONObject h = find("hosts", "hostId", r.p("hostID"));
			if (h == null || !h.getString("owner").equals(r.p("username")))
				return fail("不是主机的主用户");
			JSONArray p = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				String name = r.p("puser" + i).trim();
				if (name.isEmpty())
					continue;
				if (find("users", "username", name) == null || name.equals(r.p("username")))
					return fail("用户不存在：" + name);
				p.put(name);
			}
			h.put("pusers", p);
			return status(true);
		});
		on("setHostStatus", r -> {
			JSONObject h = host(r);
			String s = r.p("hostStatus");
			if (h == null || !h.getString("islive").equals("true") || !s.matches("[0-3]"))
				return status(false);
			h.put("hostStatus", s);
			log(h.getString("hostId"), MODES[Integer.parseInt(s)] + "（" + r.p("username") + "）");
			return status(true);
		});
		on("addTest", r -> {
			JSONObject h = host(r);
			if (h == null || !h.getString("islive").equals("true") || r.p("dev_name").isEmpty()
					|| !r.p("dev_area").matches("[1-3]"))
				return status(false);
			JSONArray sensors = where("sensors", "hostId", h.getString("hostId"));
			for (int i = 0; i < sensors.length(); i++) {
				if (sensors.getJSONObject(i).getString("name").equals(r.p("dev_name")))
					return status(false);
			}
			list("sensors").put(new JSONObject().put("hostId", h.getString("hostId")).put("name", r.p("dev_name"))
					.put("area", r.p("dev_area")).put("level", r.p("level")));
			log(h.getString("hostId"), "添加设备" + r.p("dev_name"));
			return status(true);
		});
		on("studyController", r -> {
			JSONObject h = host(r);
			if (h == null || !h.getString("islive").equals("true") || !has(new JSONArray(OPERATES), r.p("operate")))
				return status(false);
			JSONArray keys = where("fobkeys", "hostId", h.getString("hostId"));
			for (int i = 0; i < keys.length(); i++) {
				if (keys.getJSONObject(i).getString("operate").equals(r.p("operate")))
					remove("fobkeys", keys.getJSONObject(i));
			}
			list("fobkeys").put(new JSONObject().put("hostId", h.getString("hostId")).put("operate", r.p("operate")));
			return status(true);
		});
		on("getContact", r -> {
			JSONObject c = find("contacts", "hostId", r.p("hostID"));
			JSONArray out = new JSONArray();
			for (int i = 1; i <= 3; i++)
				out.put(c == null || c.getString("contact" + i).isEmpty() ? JSONObject.NULL : c.getString("contact" + i));
			return new JSONObject().put("result", out);
		});
		on("setContact", r -> {
			JSONObject h = host(r);
			if (h == null)
				return status(false);
			JSONObject c = find("contacts", "hostId", h.getString("hostId"));
			if (c == null)
				list("contacts").put(c = new JSONObject().put("hostId", h.getString("hostId")));
			for (int i = 1; i <= 3; i++)
				c.put("contact" + i, r.p("contact" + i));
			return status(true);
		});
		on("queryHostlogForPh", r -> {
			JSONArray logs = where("hostlogs", "hostId", r.p("hostID")), out = new JSONArray();
			int page = Integer.parseInt(r.p("currentPage"));
			out.put(String.valueOf(Math.max(1, (logs.length() + PAGE - 1) / PAGE)));
			// Newest first.
			for (int i = logs.length() - 1 - (page - 1) * PAGE; i >= 0 && i > logs.length() - 1 - page * PAGE; i--)
				out.put(logs.getJSONObject(i).getString("text"));
			return new JSONObject().put("result", out);
		});
	}
}
