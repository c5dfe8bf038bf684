/*
 * Fills a list with advertisement rows from ADStruct items and opens TotalADActivity for a tapped
 * row. Each getView call inflates a fresh row and fills a ListItemView with the row's views and
 * its raw strings. It stores that holder as the row tag and attaches one shared click listener,
 * which reads the tag back and copies the strings into intent extras.
 */
package com.java;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.TotalADActivity;
import com.java.util.ImageFileCache;
import com.cyretro.homeContrl.AsynImageLoader;
import com.cyretro.homeContrl.R;

import java.util.List;

public class ADAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<ADStruct> listItems;
	private String adcontent,adtitle;

	private Context context;
	private Intent intent=new Intent();
	public ADAdapter(Context context,List<ADStruct> listItems){
		
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.listItems=listItems;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty and gives zero rows.
		return listItems!= null ?listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}	
	/**
	 * Holder kept in the row tag. The String fields carry what the click listener forwards,
	 * because the listener only receives the clicked view.
	 */
	public final class ListItemView{
		public TextView title;
		public TextView contact;
		public TextView address;
		public String Stitle,content,Sadress,Stel,img,url;
		public TextView adContent;
		public ImageView image;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView=new ListItemView();
		convertView=inflater.inflate(R.layout.adlistitem, null);	   
        listItemView.title=(TextView) convertView.findViewById(R.id.itemText_title);
        listItemView.contact=(TextView) convertView.findViewById(R.id.itemText_contact);
        listItemView.address=(TextView) convertView.findViewById(R.id.itemText_address);
        listItemView.image=(ImageView) convertView.findViewById(R.id.itemimg);
        listItemView.adContent=(TextView) convertView.findViewById(R.id.itemText_content);
		convertView.setTag(listItemView);	
		
		Bitmap result=null;
		ImageFileCache fileCache=new ImageFileCache();
		// The item's picture path is appended to a fixed server prefix. The same string is stored
		// in img so that the detail screen requests the same image.
		String url="http://my.portal.example/SmartManage"+listItems.get(position).getpic();
		result = fileCache.getImage(url);
		// The network loader runs only when the file cache returns null.
		if (result == null) {
			AsynImageLoader loader = new AsynImageLoader();
			
			result = loader.loadDrawableFromNet(listItemView.image,url);
		}
        listItemView.Stitle=listItems.get(position).getTitle();
        adtitle=listItemView.Stitle;
        listItemView.title.setText(listItems.get(position).getTitle());	
        listItemView.adContent.setText(listItems.get(position).getcontent());
		listItemView.contact.setText(listItems.get(position).getContact());
		listItemView.address.setText(listItems.get(position).getAddress());
		listItemView.content=listItems.get(position).getcontent();
		listItemView.Sadress=listItems.get(position).getAddress();
		listItemView.Stel=listItems.get(position).getContact();
		listItemView.image.setImageBitmap(result);
		listItemView.img="http://my.portal.example/SmartManage"+listItems.get(position).getpic();
		adcontent=listItemView.content;
		convertView.setOnClickListener(listener);
        return convertView;
	}
	/**
	 * One listener and one Intent serve every row. Each click overwrites all five extras (content,
	 * title, img, tel, adress) before starting the activity, so no value from an earlier click
	 * survives.
	 */
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View clicked) {
			ListItemView v=(ListItemView)clicked.getTag();
			intent.putExtra("content", v.content);
			intent.putExtra("title", v.Stitle);
			intent.putExtra("img",v.img);
			intent.putExtra("tel",v.Stel);
			intent.putExtra("adress", v.Sadress);
			System.out.println(v.content);
			System.out.println(v.Stitle);
			System.out.println(v.img);
		intent.setClass(context, TotalADActivity.class);
	    context.startActivity(intent);
			
		}
		
	};
	
}
