/* Stand-in server actions: the region drill-down province → city → county → community → building → door plate (see StubServer). */
package stub;

import static stub.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

class RegionActions {
	/** {"result":true, key:[{idKey:id, nameKey:name}, ...]} from the section's rows whose parent field matches. */
	static JSONObject rows(String section, String parentField, String parent, String key, String idKey, String nameKey)
			throws Exception {
		JSONArray rows = parentField == null ? list(section) : where(section, parentField, parent), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			out.put(new JSONObject().put(idKey, rows.getJSONObject(i).getString("id")).put(nameKey,
					rows.getJSONObject(i).getString("name")));
		return new JSONObject().put("result", true).put(key, out);
	}

	static void register() {
		on("YZQueryProvince", r -> rows("provinces", null, null, "province", "provinceId", "provinceName"));
		on("YZQueryCity", r -> rows("cities", "provinceId", r.p("provinceId"), "city", "cityId", "cityName"));
		on("YZQueryCounty", r -> rows("counties", "cityId", r.p("cityId"), "county", "countyId", "countyName"));
		on("YZQueryCommunityByCounty", r -> rows("communities", "countyId", r.p("countyId"), "community", "communityId",
				"communityName"));
		on("YZGetCommunityInfo", r -> rows("buildings", "communityId", r.p("communityId"), "communityInfo", "buildingId",
				"buildingName"));
		on("YZGetBuildingInfo", r -> rows("doorplates", "buildingId", r.p("buildingId"), "buildingInfo", "doorPlateId",
				"doorPlateName"));
	}
}
