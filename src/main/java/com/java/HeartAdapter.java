/*
 * Binds a list of HeartStruct entries to rows that show an avatar, an optional picture, the text
 * fields and two vote counters. Each image is read from ImageFileCache first and fetched through
 * AsynImageLoader only on a cache miss. A click on either counter raises the shown number by one
 * and disables both counters. It then starts a CHandleUrlForSmartCommunityThread carrying the
 * entry id, which reports back to the adapter's handler. The handler reads its reply from the
 * static handleUrlThread that the click just replaced.
 */
package com.java;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.java.util.ImageFileCache;
import com.cyretro.homeContrl.AsynImageLoader;
import com.cyretro.homeContrl.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class HeartAdapter extends BaseAdapter {

	private Context context;
	private List<HeartStruct> listItems;
	private LayoutInflater inflater;
	private Intent intent = new Intent();
	private String heartid, heartstate;
	/**
	 * Static, so one slot is shared by every instance; each vote click overwrites it before
	 * starting the new thread.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	String username;
	Handler handler;

	/**
	 * Holds the views found in one inflated row; getView stores it as that row's tag.
	 */
	public final class ListItemView {
		// 自定义控件集合
		public String id, state;
		public TextView username;
		public TextView content;
		public TextView time;
		public TextView title;
		public TextView pro;
		public TextView con;
		public TextView opi;
		public ImageView head;
		public ImageView image;
	}

	public HeartAdapter(Context context, List<HeartStruct> listItems,
			String username) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;
		this.username = username;
	}

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = new ListItemView();
		// A fresh row is inflated on every call and the passed-in convertView is discarded, so
		// rows are never recycled.
		convertView = inflater.inflate(R.layout.heartitem2, null);
		listItemView.username = (TextView) convertView
				.findViewById(R.id.reusername);
		listItemView.title = (TextView) convertView.findViewById(R.id.retitle);
		listItemView.content = (TextView) convertView
				.findViewById(R.id.recontent);
		listItemView.time = (TextView) convertView.findViewById(R.id.retime);
		listItemView.pro = (TextView) convertView.findViewById(R.id.textViewpro);
		listItemView.con = (TextView) convertView.findViewById(R.id.textViewcon);
		listItemView.image = (ImageView) convertView.findViewById(R.id.reimg);
		listItemView.head = (ImageView) convertView.findViewById(R.id.imghead);
		listItemView.opi = (TextView) convertView.findViewById(R.id.reopin);
		convertView.setTag(listItemView);
		
		
		String imgurl = listItems.get(position).getimg();
		final String imgheadurl = listItems.get(position).gethead();
		// Double slashes in the stored path are collapsed before the server prefix is added, e.g.
		// "/up//a.png" becomes "/up/a.png".
		String imgheadurl_http = "http://my.smartcommunity.example"+ imgheadurl.replace("//", "/");
		ImageFileCache imgCache_head = new ImageFileCache();
		Bitmap bitmap_head = imgCache_head.getImage(imgheadurl_http);
		// Unlike the picture below, a downloaded avatar is not written back to the cache here.
		if (bitmap_head == null) {//如果本地图片不存在，则从网络获取图片
			AsynImageLoader loader = new AsynImageLoader();
			bitmap_head = loader.loadDrawableFromNet(listItemView.head,
					imgheadurl_http);// 异步调用远程数据
		}
		listItemView.head.setImageBitmap(bitmap_head);
		
		
		// A picture is shown only when its path is neither empty nor the literal text "null";
		// otherwise the ImageView is hidden with GONE and takes no space.
		if (!(imgurl.equals("")) && (!(imgurl.equals("null")))) {
			// 服务器地址
			imgurl = "http://my.smartcommunity.example" + imgurl.replace("//", "/");
			ImageFileCache imgCache = new ImageFileCache();
			Bitmap bitmap = imgCache.getImage(imgurl);
			if (bitmap == null) {// 如果本地图片不存在，则从网络获取图片
				AsynImageLoader loader = new AsynImageLoader();
				bitmap = loader
						.loadDrawableFromNet(listItemView.image, imgurl);// 异步调用远程数据
				// Only a non-null bitmap is cached, keyed by the full URL that was just looked up.
				if (bitmap != null)
					imgCache.saveBitmap(bitmap, imgurl);
			}// end if（证是否有本地图片）
			listItemView.image.setImageBitmap(bitmap);
		} else {
			listItemView.image.setVisibility(View.GONE);
		}
		listItemView.id = listItems.get(position).getid();
		listItemView.state = listItems.get(position).getstate();
		// These fields end up holding the values of whichever row was bound last, not of any
		// particular row.
		heartid = listItemView.id;
		heartstate = listItemView.state;
		listItemView.title.setText(listItems.get(position).getTitle());
		listItemView.content.setText(listItems.get(position).getcontent());
		listItemView.time.setText(listItems.get(position).gettime());
		// The entry id becomes the view id of both counters, and the click listeners read it back
		// with getId to build the heartfeltId parameter. A non-numeric id throws
		// NumberFormatException here.
		listItemView.pro.setId(Integer.parseInt(heartid));
		listItemView.pro.setText(listItems.get(position).getpro());
		listItemView.con.setId(Integer.parseInt(heartid));
		listItemView.con.setText(listItems.get(position).getcon());
		listItemView.username.setText(listItems.get(position).getusername());
		String opistr = listItems.get(position).getopi();
		if(opistr.equals("") )
			opistr = "暂无";
		listItemView.opi.setText(opistr);

		/*
		 * 结果处理
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// A message with what == 1 means the request thread has finished; its reply is
				// only printed, and the row keeps the locally raised count.
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					System.out.println("心声"+strResult);
					
				}
			}
		};
		// State "0" means voting is closed: both counters are greyed out and get no listeners. Any
		// other state wires each counter with a reference to the opposite one, so a single vote
		// disables both.
		if (!(heartstate.equals("0"))) {
			listItemView.pro.setOnClickListener(new heartpro(listItemView.con));
			listItemView.con.setOnClickListener(new heartcon(listItemView.pro));
		}else{
			listItemView.pro.setTextColor(context.getResources().getColor(R.color.beige));
			listItemView.con.setTextColor(context.getResources().getColor(R.color.beige));
		}
		
		return convertView;
	}
	//顶心声监听器
	public class heartpro implements View.OnClickListener {
		/**
		 * The opposite counter, disabled together with the clicked one.
		 */
		private TextView anotherV;
		public heartpro(TextView anotherV) {
			this.anotherV = anotherV;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View arg0) {
			
			anotherV.setClickable(false);
			TextView v = (TextView) arg0;
			v.setClickable(false);
			String num = v.getText().toString();
			// The counter's own text is the current count, e.g. "12" becomes "13"; text that is
			// not an integer makes parseInt throw.
			int n = Integer.parseInt(num);
			n++;
			num = String.valueOf(n);
			v.setText(num);
			v.setTextColor(context.getResources().getColor(R.color.beige));
			// The view id was set to the entry id in getView and is sent with action
			// "YZProHeartfelt".
			String value = arg0.getId() + "";
			handleUrlThread = new CHandleUrlForSmartCommunityThread(context,
					handler, "YZProHeartfelt", username, "&heartfeltId="
							+ value);
			handleUrlThread.start();

		}

	}
	//踩心声监听器
	public class heartcon implements View.OnClickListener {
		/**
		 * The opposite counter, here the up-vote one, disabled on click.
		 */
		private TextView anotherV;
		public heartcon(TextView anotherV) {
			this.anotherV = anotherV;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(final View arg0) {
			anotherV.setClickable(false);
			TextView v = (TextView) arg0;
			v.setClickable(false);
			String num = v.getText().toString();
			// Same local increment as in heartpro, applied to the down-vote count.
			int n = Integer.parseInt(num);
			n++;
			num = String.valueOf(n);
			v.setText(num);
			v.setTextColor(context.getResources().getColor(R.color.beige));
			// Sends the entry id with action "YZConHeartfelt"; the reply goes to whichever handler
			// getView created most recently.
			String value = arg0.getId() + "";
			handleUrlThread = new CHandleUrlForSmartCommunityThread(context,
					handler, "YZConHeartfelt", username, "&heartfeltId="
							+ value);
			handleUrlThread.start();

		}

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Prints heartid, which holds the id of the last bound row rather than that of the
			// clicked one.
			System.out.println(heartid);
		}
	};

}
