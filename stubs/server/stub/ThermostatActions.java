/* Stand-in server actions: thermostats, each one's state kept per devID in the seed's "thermostats" (see StubServer). */
package stub;

import static stub.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

class ThermostatActions {
	static JSONObject tc(Req r) throws Exception {
		return data.getJSONObject("thermostats").optJSONObject(r.p("devID"));
	}

	/** A new thermostat's state: off, unlocked, no schedule, factory calibration and privilege password. */
	static JSONObject fresh() throws Exception {
		return new JSONObject().put("on", false).put("lock", false).put("mode", "N").put("targetTemp", "20")
				.put("nowTemp", "20.0").put("work", "0").put("clock", "").put("cx", new JSONObject())
				.put("tempProof", new JSONObject().put("temp_proof", "0").put("up_Restrict", "35").put("down_Restrict", "5")
						.put("tolerance", "1").put("freeze", "6"))
				.put("pwd", "1234");
	}

	/** Status "power" as the panel reads it: 0 off, 1 on and locked, 2 on and unlocked. */
	static JSONObject tcStatus(JSONObject t) throws Exception {
		boolean heating = t.getBoolean("on") && t.getString("work").equals("1")
				&& Double.parseDouble(t.getString("nowTemp")) < Integer.parseInt(t.getString("targetTemp"));
		return new JSONObject().put("nowTemp", t.getString("nowTemp"))
				.put("power", !t.getBoolean("on") ? "0" : t.getBoolean("lock") ? "1" : "2")
				.put("targetTemp", t.getString("targetTemp")).put("heating", heating ? "1" : "0")
				.put("work", t.getString("work")).put("workModel", t.getString("mode"));
	}

	static boolean inRange(String v, int min, int max) {
		try {
			return Integer.parseInt(v) >= min && Integer.parseInt(v) <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** One tempControll command: what it asks for changes the thermostat's state. */
	static JSONObject control(JSONObject t, Req r) throws Exception {
		String intent = r.p("intent");
		if (intent.equals("power")) {
			String p = r.p("power");
			if (p.equals("Y") || p.equals("N"))
				t.put("on", p.equals("Y"));
			else if (p.equals("L") || p.equals("UL"))
				t.put("lock", p.equals("L"));
			else
				return fail("无效的电源命令");
		} else if (intent.equals("temp")) {
			if (!inRange(r.p("targetTemp"), 4, 35))
				return fail("温度超出范围");
			t.put("targetTemp", r.p("targetTemp"));
		} else if (intent.equals("work")) {
			t.put("work", r.p("work").equals("Y") ? "1" : "0");
		} else if (intent.equals("model")) {
			if (!r.p("model").matches("[NDWS]"))
				return fail("无效的模式");
			t.put("mode", r.p("model"));
		} else if (intent.equals("checkTime")) {
			t.put("clock", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		} else if (intent.equals("circle")) {
			String c = r.p("circle");
			int i = c.indexOf(';');
			if (i < 0 || !c.substring(0, i).matches("C[0-7]"))
				return fail("日程格式错误");
			t.getJSONObject("cx").put(c.substring(0, i), c.substring(i + 1));
		} else if (intent.equals("tempProof")) {
			if (!inRange(r.p("tempProof"), -9, 9) || !inRange(r.p("upRestrict"), 2, 35) || !inRange(r.p("downRestrict"), 2, 35)
					|| !inRange(r.p("tolerance"), 0, 10) || !inRange(r.p("freeze"), 4, 15))
				return fail("校准值超出范围");
			if (Integer.parseInt(r.p("downRestrict")) > Integer.parseInt(r.p("upRestrict")))
				return fail("温度下限不能高于上限");
			t.put("tempProof", new JSONObject().put("temp_proof", r.p("tempProof")).put("up_Restrict", r.p("upRestrict"))
					.put("down_Restrict", r.p("downRestrict")).put("tolerance", r.p("tolerance"))
					.put("freeze", r.p("freeze")));
		} else if (intent.equals("privilegePwd")) {
			if (!t.getString("pwd").equals(r.p("privilegeOldPwd")))
				return fail("原权限密码错误");
			t.put("pwd", r.p("privilegePwd"));
		} else {
			return fail("未知命令");
		}
		return status(true);
	}

	static void register() {
		on("queryTempStatus", r -> tc(r) == null ? fail("设备不存在") : status(true).put("tcStatus", tcStatus(tc(r))));
		on("tempControll", r -> tc(r) == null ? fail("设备不存在") : control(tc(r), r));
		on("queryTempCX", r -> tc(r) == null ? fail("设备不存在")
				: status(true).put("cx", new JSONObject().put(r.p("CX"), tc(r).getJSONObject("cx").opt(r.p("CX")) == null
						? JSONObject.NULL : tc(r).getJSONObject("cx").get(r.p("CX")))));
		on("queryTempProof", r -> tc(r) == null ? fail("设备不存在") : status(true).put("tempProof", tc(r).getJSONObject("tempProof")));
	}
}
