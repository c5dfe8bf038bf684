/* Stand-in server actions: community bulletins, service requests, heartfelt posts and their votes, property
 * notices, sent messages, and picture uploads (see StubServer). */
package stub;

import static stub.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CommunityActions {
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The rows newest first by the time field. */
	static List<JSONObject> newest(JSONArray rows, final String timeField) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++)
			out.add(rows.getJSONObject(i));
		Collections.sort(out, (a, b) -> b.optString(timeField).compareTo(a.optString(timeField)));
		return out;
	}

	/** One page (startIndex, number) as {"status":page not empty,"total":n, key:[...]}. */
	static JSONObject page(Req r, List<JSONObject> rows, String key) throws Exception {
		int start = Integer.parseInt(r.p("startIndex")), n = Integer.parseInt(r.p("number"));
		JSONArray out = new JSONArray();
		for (int i = start; i < rows.size() && i < start + n; i++)
			out.put(rows.get(i));
		return new JSONObject().put("status", out.length() > 0).put("total", rows.size()).put(key, out);
	}

	/** The bulletins of the community the user follows. */
	static List<JSONObject> bulletins(Req r) throws Exception {
		JSONObject u = AccountActions.user(r);
		return newest(where("bulletins", "communityId", u == null ? "" : u.getString("GZCommunityId")), "releaseTime");
	}

	static void register() {
		on("YZQueryBulletin", r -> page(r, bulletins(r), "bulletin"));
		on("YZQueryBulletinByTime", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject b : bulletins(r)) {
				String day = b.getString("releaseTime").substring(0, 10);
				if (day.compareTo(r.p("startTime")) >= 0 && day.compareTo(r.p("endTime")) <= 0)
					rows.add(b);
			}
			return page(r, rows, "bulletin");
		});
		on("YZQueryRequest", r -> page(r, newest(where("requests", "username", r.p("username")), "msgTime"), "request"));
		on("YZPublishRequest", r -> {
			if (AccountActions.user(r) == null || r.p("title").isEmpty() || r.p("content").isEmpty())
				return fail("标题和内容不能为空");
			list("requests").put(new JSONObject().put("id", nextId("requests", "id")).put("username", r.p("username"))
					.put("msgTime", now()).put("msgTitle", r.p("title")).put("msgContent", r.p("content")).put("state", "0")
					.put("evaluate", "").put("score", "null").put("opinion", "").put("picUrl", r.p("picUrl")));
			return status(true);
		});
		on("YZEvaluateRequestProcessing", r -> {
			JSONObject q = find("requests", "id", r.p("requestId"));
			if (q == null || !q.getString("username").equals(r.p("username")) || !q.getString("state").equals("2"))
				return fail("该请求不能评价");
			q.put("evaluate", r.p("evaluate")).put("score", r.p("score")).put("state", "3");
			return status(true);
		});
		on("YZQueryHeartfelt", r -> {
			JSONObject u = AccountActions.user(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject h : newest(where("heartfelts", "communityId", u == null ? "" : u.getString("GZCommunityId")), "time")) {
				JSONObject sender = find("users", "username", h.getString("sender"));
				rows.add(new JSONObject(h.toString()).put("headPicUrl", sender == null ? "" : sender.optString("headPic")));
			}
			return page(r, rows, "heartfelt");
		});
		on("YZPublishHeartfelt", r -> {
			JSONObject u = AccountActions.user(r);
			if (u == null || r.p("title").isEmpty() || r.p("content").isEmpty())
				return fail("标题和内容不能为空");
			list("heartfelts").put(new JSONObject().put("id", nextId("heartfelts", "id"))
					.put("communityId", u.getString("GZCommunityId")).put("sender", r.p("username")).put("time", now())
					.put("title", r.p("title")).put("content", r.p("content")).put("state", "1").put("picUrl", r.p("picUrl"))
					.put("pros", "0").put("cons", "0").put("opinion", ""));
			return status(true);
		});
		on("YZProHeartfelt", r -> vote(r, "pros"));
		on("YZConHeartfelt", r -> vote(r, "cons"));
		on("queryMessageForPh", r -> {
			List<JSONObject> rows = newest(where("notices", "username", r.p("username")), "time");
			int unread = 0, page = Integer.parseInt(r.p("currentPage"));
			for (JSONObject n : rows)
				unread += n.getString("read").equals("0") ? 1 : 0;
			JSONArray out = new JSONArray().put(Math.max(1, (rows.size() + 4) / 5)).put(unread);
			for (int i = (page - 1) * 5; i < rows.size() && i < page * 5; i++)
				out.put(rows.get(i).getString("read") + "[" + rows.get(i).getString("time") + "]" + rows.get(i).getString("msg"));
			return new JSONObject().put("resultForPhone", out);
		});
		on("readMsg", r -> {
			JSONArray rows = where("notices", "username", r.p("username"));
			for (int i = 0; i < rows.length(); i++)
				rows.getJSONObject(i).put("read", "1");
			return status(true);
		});
		on("queryUserSendMessage", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject m : newest(where("serviceMsgs", "username", r.p("userName")), "msgTime")) {
				String t = m.getString("msgTime");
				if (t.compareTo(r.p("startTime")) >= 0 && t.compareTo(r.p("endTime")) <= 0)
					out.put(m);
			}
			return new JSONObject().put("result", true).put("serviceMsg", out);
		});
		// multipart/form-data with one file part; the picture path comes first in the answer.
	}

	static JSONObject vote(Req r, String field) throws Exception {
		JSONObject h = find("heartfelts", "id", r.p("heartfeltId"));
		if (h == null || h.getString("state").equals("0"))
			return fail("不能投票");
		h.put(field, String.valueOf(Integer.parseInt(h.getString(field)) + 1));
		return status(true);
	}
}
