/* Stand-in server actions: the ad server's ads by type, category and area, and their pictures (see StubServer). */
package stub;

import static stub.StubServer.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class AdActions {
	/** A small solid PNG, its colour from the path. */
	static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 24; x++)
			for (int y = 0; y < 24; y++)
				img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void register() {
		on("queryAdsForPhone", r -> {
			JSONArray ads = where("ads", "typeid", r.p("typeid")), rows = new JSONArray();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				if (ad.getString("cid").equals(r.p("cid")) && ad.getString("area").equals(r.p("area")))
					rows.put(ad);
			}
			return new JSONObject().put("rows", rows);
		});
		// Each ad's picture, where the app fetches it: the ad server's root plus its pic_url.
		try {
			for (int i = 0; i < list("ads").length(); i++) {
				String path = "/SmartManage" + list("ads").getJSONObject(i).getString("pic_url");
				files.put(path, png(path));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
