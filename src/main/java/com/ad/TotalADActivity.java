/*
 * Shows one advertisement in detail from the title, HTML content, image address, telephone and
 * address extras set by ADAdapter's click listener. The image comes from the file cache when
 * present and is otherwise requested through AsynImageLoader, which is handed the target
 * ImageView.
 */
package com.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.java.util.ImageFileCache;
import com.cyretro.homeContrl.AsynImageLoader;
import com.cyretro.homeContrl.R;

public class TotalADActivity extends Activity {
	ImageView pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.totalad);
		pic=(ImageView) findViewById(R.id.imageViewadtpic);
		Intent in=getIntent();
		final TextView t=(TextView) findViewById(R.id.adt);
		TextView c=(TextView) findViewById(R.id.adc);
	    t.setText(in.getStringExtra("title"));
		String html=in.getStringExtra("content");
		// content is rendered as HTML, so tags in it format the text instead of showing as markup.
		c.setText(Html.fromHtml(html));
		String imgUrl=in.getStringExtra("img");
		TextView tel=(TextView) findViewById(R.id.totaladtel);
		tel.setText(in.getStringExtra("tel"));
		TextView a=(TextView) findViewById(R.id.totaladadress);
		a.setText(in.getStringExtra("adress"));
		
		Bitmap result=null;
		ImageFileCache fileCache=new ImageFileCache();
		// The cache is tried first, and only a null from it starts the network loader.
		result = fileCache.getImage(imgUrl);
		if (result == null) {
			AsynImageLoader loader = new AsynImageLoader();
			
			result = loader.loadDrawableFromNet(pic,imgUrl);
		}
		
		pic.setImageBitmap(result);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
	}

}
