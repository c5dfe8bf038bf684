/* Stand-in server actions: the user's hosts, rooms and devices, shared by many screens (see StubServer). */
package stub;

import static stub.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeActions {
	/** The device type codes of getDeviceV2's "type". */
	static final String[] TYPES = { "", "电灯", "窗帘", "红外", "温控" };

	/** A host as the app's comma string: hostId,sim,power_state,power,signal,islive,hostStatus. */
	static String hostCsv(JSONObject h) throws Exception {
		return h.getString("hostId") + "," + h.getString("sim") + "," + h.getString("powerState") + ","
				+ h.getString("power") + "," + h.getString("signal") + "," + h.getString("islive") + ","
				+ h.getString("hostStatus");
	}

	/** A device row with the room's name and id. */
	static JSONObject deviceRow(JSONObject d) throws Exception {
		JSONObject room = null;
		JSONArray rooms = where("rooms", "hostId", d.getString("hostId"));
		for (int i = 0; i < rooms.length(); i++) {
			if (rooms.getJSONObject(i).getString("roomNo").equals(d.getString("roomNo")))
				room = rooms.getJSONObject(i);
		}
		return new JSONObject().put("devID", d.getString("devID")).put("number", d.getString("number"))
				.put("name", d.getString("name")).put("type", d.getString("type"))
				.put("activity", d.getString("activity")).put("roomId", d.getString("roomNo"))
				.put("state", d.optString("state", "off"))
				.put("room", room == null ? "" : room.getString("roomName"));
	}

	static JSONArray deviceRows(Req r, String type) throws Exception {
		JSONArray devices = where("devices", "hostId", r.p("hostID")), out = new JSONArray();
		for (int i = 0; i < devices.length(); i++) {
			if (type == null || type.equals(devices.getJSONObject(i).getString("type")))
				out.put(deviceRow(devices.getJSONObject(i)));
		}
		return out;
	}

	static void register() {
		on("init", r -> {
			// The hosts the user owns and those shared with the user as a sub-user.
			JSONArray hosts = list("hosts"), out = new JSONArray();
			for (int i = 0; i < hosts.length(); i++) {
				if (HostActions.usedBy(hosts.getJSONObject(i), r.p("username")))
					out.put(hostCsv(hosts.getJSONObject(i)));
			}
			return new JSONObject().put("result", out);
		});
		on("getHostInfo", r -> {
			JSONObject h = find("hosts", "hostId", r.p("hostID"));
			JSONArray out = new JSONArray();
			if (h != null)
				out.put(hostCsv(h));
			return new JSONObject().put("result", out);
		});
		on("getAllDevices", r -> new JSONObject().put("result", deviceRows(r, null)));
		on("getDeviceV2", r -> {
			String t = r.p("type");
			return new JSONObject().put("rows", deviceRows(r, t.equals("all") ? null : TYPES[Integer.parseInt(t)]));
		});
		on("getRoom", r -> {
			JSONArray rooms = where("rooms", "hostId", r.p("hostID")), out = new JSONArray();
			for (int i = 0; i < rooms.length(); i++)
				out.put(new JSONObject().put("roomNo", rooms.getJSONObject(i).getString("roomNo"))
						.put("roomName", rooms.getJSONObject(i).getString("roomName")));
			return new JSONObject().put("rooms", out);
		});
	}
}
