/*
 * Loads an image from a URL for an ImageView and remembers each bitmap in a process-wide map. A
 * cached bitmap is returned at once and the view is left to the caller. Otherwise a thread
 * downloads the image, caches it and posts to the main thread, which saves it with ImageFileCache
 * and sets it on the view.
 */
package com.cyretro.homeContrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.java.util.ImageFileCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
 * 异步加载网络图片：有内存缓存的直接返回，否则在后台线程下载，
 * 下载完成后存入文件缓存，并在主线程把图片设置到ImageView上
 */
public class AsynImageLoader {
	/**
	 * Static and shared by every loader, keyed by URL, and accessed only inside synchronized
	 * blocks.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns null while a download runs; two calls for the same URL before the first finishes
	 * each start a download.
	 */
	public Bitmap loadDrawableFromNet(final ImageView view, final String url) {
		synchronized (memoryCache) {
			if (memoryCache.containsKey(url))
				return memoryCache.get(url);
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the view and both caches untouched.
				if (bitmap == null)
					return;
				synchronized (memoryCache) {
					memoryCache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						new ImageFileCache().saveBitmap(bitmap, url);
						view.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
		return null;
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 seconds to connect and 20 seconds to read; a timeout ends in the
			// catch and returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
