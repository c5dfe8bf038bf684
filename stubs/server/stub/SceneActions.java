/* Stand-in server actions: scenes, IR remotes, learned IR keys and the remote type/brand/model catalogue (see StubServer). */
package stub;

import static stub.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

class SceneActions {
	/** The first object of the host's part of a section whose fields equal the values, or null. */
	static JSONObject ofHost(Req r, String section, String... fieldValue) throws Exception {
		JSONArray a = where(section, "hostId", r.p("hostID"));
		for (int i = 0; i < a.length(); i++) {
			boolean ok = true;
			for (int k = 0; k < fieldValue.length; k += 2)
				ok &= fieldValue[k + 1].equals(a.getJSONObject(i).optString(fieldValue[k]));
			if (ok)
				return a.getJSONObject(i);
		}
		return null;
	}

	static void register() {
		// SceneActivity reads "scenes" objects, ProfilesActivity reads "result" strings "sceneNo,sceneName".
		on("getScene", r -> {
			JSONArray a = where("scenes", "hostId", r.p("hostID")), scenes = new JSONArray(), result = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				JSONObject s = a.getJSONObject(i);
				scenes.put(new JSONObject().put("sceneNo", s.get("sceneNo")).put("sceneName", s.get("sceneName"))
						.put("timing", s.get("timing")).put("beginTime", s.get("beginTime"))
						.put("endTime", s.get("endTime")).put("execValue", s.get("execValue")));
				result.put(s.getString("sceneNo") + "," + s.getString("sceneName"));
			}
			return new JSONObject().put("scenes", scenes).put("result", result);
		});
		on("execSceneMode", r -> {
			JSONObject s = ofHost(r, "scenes", "sceneNo", r.p("sence"));
			if (s == null)
				return fail("情景模式不存在");
			s.put("runs", s.getInt("runs") + 1);
			return status(true);
		});
		on("deleteSceneMode", r -> {
			JSONObject s = ofHost(r, "scenes", "sceneNo", r.p("sceneId"));
			if (s == null)
				return fail("情景模式不存在");
			remove("scenes", s);
			return status(true);
		});
		on("timingScene", r -> {
			JSONObject s = ofHost(r, "scenes", "sceneNo", r.p("sceneId"));
			if (s == null)
				return fail("情景模式不存在");
			s.put("timing", String.valueOf(r.p("timing").equals("on"))).put("beginTime", r.p("beginTime"))
					.put("endTime", r.p("endTime")).put("execValue", r.p("execValue"));
			return status(true);
		});
		// AddSceneActivity counts a reply holding "success" as saved.
		on("saveSceneMode", r -> {
			String name = r.p("sceneName");
			if (name.isEmpty() || ofHost(r, "scenes", "sceneName", name) != null)
				return fail("情景模式已存在");
			list("scenes").put(new JSONObject().put("hostId", r.p("hostID")).put("sceneNo", nextId("scenes", "sceneNo"))
					.put("sceneName", name).put("sceneValue", r.p("sceneValue")).put("timing", "false")
					.put("beginTime", JSONObject.NULL).put("endTime", JSONObject.NULL).put("execValue", JSONObject.NULL)
					.put("runs", 0));
			return new JSONObject().put("result", "success");
		});

		on("queryRCByRoom", r -> {
			JSONArray a = where("remotes", "hostId", r.p("hostID")), rows = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				JSONObject rc = a.getJSONObject(i);
				if (rc.getString("roomNo").equals(r.p("roomId")))
					rows.put(new JSONObject().put("RCName", rc.get("RCName")).put("RCType", rc.get("RCType"))
							.put("devID", rc.get("devID")).put("tid", rc.get("tid")));
			}
			return new JSONObject().put("rows", rows);
		});
		// With a tid: a key of that remote (an air conditioner, KT=Y, also sets and answers its state).
		// Without: a key learned on the IR device with studyIR.
		on("sendIR", r -> {
			if (r.p("tid").isEmpty()) {
				JSONObject key = ofHost(r, "learnedKeys", "devId", r.p("devId"), "valueName", r.p("valueName"));
				if (key == null)
					return fail("该按键未学习");
				key.put("sent", key.getInt("sent") + 1);
				return status(true);
			}
			JSONObject rc = ofHost(r, "remotes", "devID", r.p("devId"), "tid", r.p("tid"));
			if (rc == null)
				return fail("遥控器不存在");
			rc.put("lastKey", r.p("valueName"));
			if (!r.p("KT").equals("Y"))
				return status(true);
			JSONObject state = new JSONObject().put("TE", r.p("T")).put("VS", r.p("VS")).put("HS", r.p("HS"))
					.put("MO", r.p("M")).put("PO", r.p("P")).put("WV", r.p("WV"));
			rc.put("state", state);
			return new JSONObject(state.toString()).put("status", true);
		});
		on("studyIR", r -> {
			if (ofHost(r, "devices", "devID", r.p("devId"), "type", "红外") == null)
				return fail("红外设备不存在");
			if (ofHost(r, "learnedKeys", "devId", r.p("devId"), "valueName", r.p("valueName")) == null)
				list("learnedKeys").put(new JSONObject().put("hostId", r.p("hostID")).put("devId", r.p("devId"))
						.put("valueName", r.p("valueName")).put("sent", 0));
			return status(true);
		});
		on("delRCByName", r -> {
			JSONObject rc = ofHost(r, "remotes", "RCName", r.p("RCname"), "devID", r.p("devId"));
			if (rc == null)
				return fail("遥控器不存在");
			remove("remotes", rc);
			return status(true);
		});

		on("queryRCType", r -> new JSONObject().put("result", list("rcTypes")));
		on("queryRCBrand", r -> {
			JSONArray brands = list("rcBrands"), out = new JSONArray();
			for (int i = 0; i < brands.length(); i++) {
				JSONArray models = where("rcModels", "brand", brands.getJSONObject(i).getString("Brand"));
				for (int k = 0; k < models.length(); k++) {
					if (models.getJSONObject(k).getString("typeId").equals(r.p("typeId"))) {
						out.put(brands.getJSONObject(i));
						break;
					}
				}
			}
			return new JSONObject().put("result", out);
		});
		on("queryRCModel", r -> {
			JSONArray models = where("rcModels", "typeId", r.p("typeId")), out = new JSONArray();
			for (int i = 0; i < models.length(); i++) {
				JSONObject m = models.getJSONObject(i);
				if (m.getString("brand").equals(r.p("brand")))
					out.put(new JSONObject().put("ID", m.get("ID")).put("Model", m.get("Model")));
			}
			return new JSONObject().put("result", out);
		});
		// The new remote goes on the host's active IR device, with the model's type as its RCType.
		on("selectRC", r -> {
			JSONObject model = find("rcModels", "ID", r.p("tid"));
			JSONObject ir = ofHost(r, "devices", "type", "红外", "activity", "1");
			if (model == null || ir == null || ofHost(r, "rooms", "roomNo", r.p("roomId")) == null)
				return fail("添加失败");
			if (ofHost(r, "remotes", "RCName", r.p("RcName"), "devID", ir.getString("devID")) != null)
				return fail("遥控器名称已存在");
			list("remotes").put(new JSONObject().put("hostId", r.p("hostID")).put("roomNo", r.p("roomId"))
					.put("RCName", r.p("RcName")).put("RCType", model.getString("typeId"))
					.put("devID", ir.getString("devID")).put("tid", model.getString("ID")));
			return status(true);
		});
	}
}
