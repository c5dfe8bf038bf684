/* Stand-in server actions: the person tab's head picture, personal data, followed community and app update (see StubServer). */
package stub;

import static stub.StubServer.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class PersonActions {
	/** A plain square PNG, the seed users' head pictures. */
	static byte[] picture(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void register() {
		try {
			JSONArray users = list("users");
			for (int i = 0; i < users.length(); i++) {
				if (!users.getJSONObject(i).optString("headPic").isEmpty())
					files.put(users.getJSONObject(i).getString("headPic"), picture(0x3366CC + i * 0x2020));
			}
			byte[] apk = new byte[50000];
			for (int i = 0; i < apk.length; i++)
				apk[i] = (byte) i;
			files.put(new URI(data.getJSONObject("person").getString("downloadUrl")).getPath(), apk);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		on("YZQueryHeadPicUrl", r -> {
			JSONObject u = find("users", "username", r.p("username"));
			return new JSONObject().put("result", u == null ? "" : u.optString("headPic"));
		});
		on("YZUploadPic", r -> {
			// The file part of the multipart body, stored under a new path.
			String s = new String(r.body, StandardCharsets.ISO_8859_1);
			int from = s.indexOf("\r\n\r\n") + 4, to = s.lastIndexOf("\r\n--");
			String path = "/SmartCommunity/upload/" + System.nanoTime() + ".png";
			files.put(path, Arrays.copyOfRange(r.body, from, Math.max(from, to)));
			// A head picture (type tx) becomes the user's; request and post pictures stay unowned.
			JSONObject u = find("users", "username", r.p("username"));
			if (r.p("uploadtype").equals("tx") && u != null)
				u.put("headPic", path);
			// The screen cuts the path out of the text, so its slashes stay unescaped.
			return new JSONObject().put("picUrl", path).put("status", true).toString().replace("\\/", "/");
		});
		on("YZChangeInfo", r -> {
			JSONObject u = find("users", "username", r.p("userName"));
			if (u == null || !u.getString("password").equals(r.p("oldPassword")))
				return new JSONObject().put("result", false);
			if (!r.p("newPassword").isEmpty())
				u.put("password", r.p("newPassword"));
			if (!r.p("phoneNumber").isEmpty())
				u.put("phone", r.p("phoneNumber"));
			if (!r.p("email").isEmpty())
				u.put("email", r.p("email"));
			JSONObject door = find("doorplates", "id", r.p("doorPlateId"));
			if (door != null) {
				JSONObject c = find("communities", "id", find("buildings", "id", door.getString("buildingId"))
						.getString("communityId"));
				u.put("doorPlateId", door.getString("id")).put("SScommunityId", c.getString("id"))
						.put("SSCommunity", c.getString("name")).put("role", "业主");
			}
			return new JSONObject().put("result", true);
		});
		on("queryCommunityByCID", r -> {
			JSONArray cs = where("communities", "id", r.p("id")), out = new JSONArray();
			for (int i = 0; i < cs.length(); i++)
				out.put(new JSONObject().put("communityId", cs.getJSONObject(i).getString("id")).put("communityName",
						cs.getJSONObject(i).getString("name")));
			return new JSONObject().put("communityMap", out);
		});
		on("YZQueryNearCommunity", r -> {
			// The communities of the county of the user's own community, or all when it has none.
			JSONObject u = find("users", "username", r.p("username"));
			JSONObject own = u == null ? null : find("communities", "id", u.optString("SScommunityId"));
			return RegionActions.rows("communities", own == null ? null : "countyId",
					own == null ? null : own.getString("countyId"), "community", "communityId", "communityName");
		});
		on("YZChangeGZCommunity", r -> {
			JSONObject u = find("users", "username", r.p("username"));
			JSONObject c = find("communities", "id", r.p("GZCommunityId"));
			if (u == null || c == null)
				return new JSONObject().put("result", false);
			u.put("GZCommunityId", c.getString("id")).put("GZCommunity", c.getString("name"));
			return new JSONObject().put("result", true);
		});
		on("checkNewVersion", r -> {
			JSONObject v = data.getJSONObject("person");
			boolean newer = v.getString("appName").equals(r.p("appName")) && !v.getString("version").equals(r.p("myVersion"));
			return new JSONObject().put("downloadUrl", newer ? v.getString("downloadUrl") : "")
					.put("reason", newer ? v.getString("reason") : "已是最新版本").put("status", newer);
		});
	}
}
