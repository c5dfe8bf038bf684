/* Stand-in server actions: adding, deleting, learning, editing and switching the current host's devices (see StubServer). */
package stub;

import static stub.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

class ControlActions {
	/** The current host's devices with this devId (and this number, unless number is null). */
	static JSONArray devices(Req r, String number) throws Exception {
		JSONArray all = where("devices", "hostId", r.p("hostID")), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			if (d.getString("devID").equals(r.p("devId")) && (number == null || d.getString("number").equals(number)))
				out.put(d);
		}
		return out;
	}

	static void register() {
		// The ID's first digit gives the type (as getDeviceV2's codes: 1 light, 2 curtain, 3 IR, 4 thermostat).
		on("addDevice", r -> {
			if (find("hosts", "hostId", r.p("hostID")) == null)
				return fail("无此主机");
			if (find("devices", "devID", r.p("devId")) != null)
				return fail("已有该设备");
			String type = HomeActions.TYPES[r.p("devId").charAt(0) - '0'];
			list("devices").put(new JSONObject().put("hostId", r.p("hostID")).put("devID", r.p("devId")).put("number", "1")
					.put("name", type).put("type", type).put("activity", "0").put("roomNo", ""));
			if (type.equals("温控"))
				data.getJSONObject("thermostats").put(r.p("devId"), ThermostatActions.fresh());
			return status(true);
		});
		on("deleteDev", r -> {
			JSONArray ds = devices(r, null);
			for (int i = 0; i < ds.length(); i++)
				remove("devices", ds.getJSONObject(i));
			if (ds.length() > 0)
				data.getJSONObject("thermostats").remove(r.p("devId"));
			return status(ds.length() > 0);
		});
		on("studyDev", r -> {
			JSONArray ds = devices(r, r.p("number"));
			if (ds.length() > 0)
				ds.getJSONObject(0).put("activity", "1");
			return status(ds.length() > 0);
		});
		on("alterDevice", r -> {
			JSONArray ds = devices(r, r.p("number"));
			if (ds.length() > 0)
				ds.getJSONObject(0).put("name", r.p("devName")).put("roomNo", r.p("roomId"));
			return status(ds.length() > 0);
		});
		// Switches one device (devId and number given) or all of the type (getDeviceV2's code) on or off.
		on("controlDev", r -> {
			String type = HomeActions.TYPES[Integer.parseInt(r.p("type"))];
			JSONArray ds = r.p("devId").isEmpty() ? where("devices", "hostId", r.p("hostID")) : devices(r, r.p("number"));
			int n = 0;
			for (int i = 0; i < ds.length(); i++) {
				if (ds.getJSONObject(i).getString("type").equals(type)) {
					ds.getJSONObject(i).put("state", r.p("state"));
					n++;
				}
			}
			return status(n > 0);
		});
	}
}
