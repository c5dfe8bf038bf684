/*
 * PNG file cache for bitmaps under the "images" subdirectory of the app cache directory, keyed by
 * URL. Capp.getInstance() must already be set when the constructor runs.
 */
package com.java.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.java.app.Capp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 图片的文件缓存，以图片的URL为键，存放在应用的缓存目录下
 */
public class ImageFileCache {
	private final File dir;

	public ImageFileCache() {
		dir = new File(Capp.getInstance().getCacheDir(), "images");
	}

	private File fileOf(String url) {
		// The name is the hex hashCode plus the length; for example, the URL "a" (hash 97) maps to
		// "61_1".
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	// 从缓存中取图片，没有或不能解码时返回null
	public Bitmap getImage(String url) {
		File file = fileOf(url);
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void saveBitmap(Bitmap bm, String url) {
		// Creates the directory on first save. getImage needs no such step, since a missing
		// directory just means no file exists.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(fileOf(url));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
