/*
 * Lists six shop entries, each an image and a name, and on a tap opens webadActivity with the
 * matching address in the "url" extra. Three parallel arrays hold the data, and a row's position
 * picks the same index in each.
 */
package com.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempActivity extends Activity {

	/**
	 * name, url and img are read at the same index, so each must keep at least name.length
	 * entries, in the same order.
	 */
	String[] name={"Demo Shop 1","Demo Shop 2","Demo Shop 3","Demo Shop 4","Demo Shop 5","Demo Shop 6"};
	String[] url=new String [] {"http://shop1.example/index.htm",
			"http://shop1.example/shop/view_shop.htm?shop_id=1",
			"http://shop2.example/shop/view_shop.htm?shop_id=2",
			"http://shop3.example/shop/view_shop.htm?shop_id=3",
			"http://shop4.example/shop/view_shop.htm?shop_id=4",
			"http://shop5.example/shop/view_shop.htm?shop_id=5"
	};
	int img[]={R.drawable.tao1,R.drawable.tao2,R.drawable.tao3,R.drawable.tao4,
			R.drawable.tao5,R.drawable.tao6};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adlist);

		// Each map keys the row data by "pic" and "name", which the adapter below binds to
		// imageViewad1 and textViewad1 in the temp layout.
		List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();  
		for (int i = 0; i < name.length ; i++) {  
			Map<String, Object> listitem = new HashMap<String, Object>();  
			listitem.put("pic", img[i]);      
			listitem.put("name", name[i]);                       
			listitems.add(listitem);  
		}  
		SimpleAdapter sim=new SimpleAdapter(this,listitems,R.layout.temp,
				new String[]{"pic","name"},
				new int[]{R.id.imageViewad1,R.id.textViewad1});
		
		ListView list=(ListView) findViewById(R.id.adlist);
        list.setAdapter(sim);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as the url index; tapping the third row (position
				// 2) sends url[2].
				android.content.Intent it=new Intent();
				it.putExtra("url",url[position]);
				it.setClass(TempActivity.this, webadActivity.class);
				TempActivity.this.startActivity(it);
			}		
        });
	}
}
