/*
 * Lists the user's hosts, fetched in the background, and lets the user choose one as the current
 * host. onCreate starts a CHandleUrlThread with action "init" and the username. Its handler passes
 * the thread's result string to showHosts, which parses it into ChostInfo records, finds the row
 * of the host id held by CjsonHandler and builds MyAdapter. Tapping a row opens a dialog: one
 * button opens AddpuserActivity for that host; the other checks the row's box, makes the host
 * current in CjsonHandler, the app object and SharedPreferences, then closes. hostInfoList is
 * shared by the adapter, the dialog buttons and the delete button, and holds data only after the
 * handler has run.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.ChostInfo;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.SelectDoorplateActivity;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class HostIdActivity extends Activity{
	ListView listView;
	private CshowDialog showDialog;
	ChandleException handleException;
	Handler handler;
	CHandleUrlThread handleUrlThread;
	Capp app;
	/**
	 * Filled only by showHosts, which appends to it without clearing. Until then the delete button
	 * sends an empty list and no row exists.
	 */
	ArrayList<ChostInfo> hostInfoList = new ArrayList<ChostInfo>();
	MyAdapter adapter;
	private ArrayList<String> groups;
	/**
	 * Static, so it is shared by every instance. MyAdapter copies it when constructed, so it must
	 * be set before the adapter is created.
	 */
	public static int currentPosition;
	String username;
	/**
	 * Set on each row tap and read by the dialog's add-sub-user button to pick the host.
	 */
	int clickedPosition = 0 ;//listview项的位置
	Button delhost,addhost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hostid);	
		Capp.getInstance().addActivity(this);
		listView = (ListView)findViewById(R.id.hostIdlist);
        addhost = (Button)findViewById(R.id.addhost);
        addhost.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(HostIdActivity.this,SelectDoorplateActivity.class);
				startActivity(it);
				finish();
			}
        });
        delhost = (Button)findViewById(R.id.delhost);
        delhost.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Collects every host id in list order and hands it to DelHostActivity as the
				// "list" extra. Unlike the add button, this activity is not finished.
				ArrayList<String> IDlist=new ArrayList<String>();
				for(int i = 0 ; i < hostInfoList.size() ;i++)
				{
        	
					String id = hostInfoList.get(i).getHost_id();
					IDlist.add(id);
        	
				}
				Intent it = new Intent();
				it.putExtra("list", IDlist);
				it.setClass(HostIdActivity.this,DelHostActivity.class);
				startActivity(it);
			
			}
        });
        listView.setOnItemClickListener(new onListItemClick());
		
        // ========== 定义一个Hander用于和后台交流 ========= 
		handler = new Handler(){
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showDialog.cancel();
				if(msg.what == 1){
					// The response text is read from the thread object, not carried in the
					// message.
					String strResult = handleUrlThread.getStrResult();
					showHosts(strResult);
							
				}else{
					handleException.toastText("网络不给力！");
					finish();
				}
			}
		};
		app = (Capp)getApplicationContext();
		username=app.getUsername();
		// The "init" request needs only the username, so the extra parameter is null.
		handleUrlThread  =  new CHandleUrlThread(this,handler,"init",username,null);
		System.out.println("username="+username);
		handleUrlThread.start();
		
		handleException = new ChandleException(this);//用来弹出异常消息
		showDialog = new CshowDialog(this);
		showDialog.show();
	}
	/**
	 * A JSONException is only printed, leaving jsonResult null, so the method returns without
	 * setting an adapter and the list stays empty. Each result string is handed whole to the
	 * ChostInfo constructor, so three strings give rows 0 to 2.
	 */
	private void showHosts(String strResult){
		CjsonResult jsonResult = null;
		try {
			jsonResult = new CjsonHandler().parseJsonMulti(strResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonResult == null){
			return;
		}
		ArrayList<String> list = jsonResult.List;
		for(int i=0;i<list.size();i++){
			ChostInfo hostInfo = new ChostInfo(list.get(i));
			hostInfoList.add(hostInfo);
		}
		// If no row matches, currentPosition is the list size, for example 3 with three hosts. No
		// row then equals checkedPosition, so no box starts checked.
		currentPosition=getPosition(new CjsonHandler().getHostId());//返回当前主机的位置
		groups = getData();
		adapter = new MyAdapter(HostIdActivity.this,groups);
		listView.setAdapter(adapter);
		
	}
	/**
	 * Only the exact text "true" counts as online, so "TRUE" or "1" shows as offline. position
	 * must be a valid index into hostInfoList.
	 */
	private boolean checkStatus(int position){
		boolean isTrue = false;
		if(hostInfoList.get(position).getIslive().equals("true")){
			isTrue = true;
		}
		return isTrue;
	}
	
	//生成动态数组
	private ArrayList<String> getData() {
		ArrayList<String> group = new ArrayList<String>();
		for (int i = 0; i < hostInfoList.size(); i++) {
			ChostInfo hostInfo = hostInfoList.get(i);
			if(checkStatus(i)){
				
			}
			String str = "主机  "+hostInfo.getHost_id();
			group.add(str);
		}
		return group;
	}
	/**
	 * Single-choice rows: checking one box unchecks the box checked before it, which is found by
	 * its view id.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<String> list;
		/**
		 * Position of the single checked row. It is copied from currentPosition when the adapter is
		 * built.
		 */
		private int checkedPosition = currentPosition;//currentPosition为0表示第一条
		private Activity activity;//声明activity，用具取得给定id的控件
		public MyAdapter(Activity context,ArrayList<String> list){
			activity = context;
			this.list = list;
			inflater = LayoutInflater.from(context);		
		}
		@Override
		public int getCount() {

			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Each row layout is inflated once and its child views are cached in the tag, so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hostidmes, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.hostidmesNum);
				holder.cb = (CheckBox) convertView.findViewById(R.id.hostidmesCheckBox);
				holder.img = (ImageView) convertView.findViewById(R.id.hostidmesImageView);
				holder.tvOnLine = (TextView)convertView.findViewById(R.id.hostidmesOnline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Online hosts get green text and one icon; offline hosts get black text and the other
			// icon.
			if(checkStatus(position)){
				holder.tvOnLine.setText("在线");
				holder.tvOnLine.setTextColor(Color.rgb(93, 162, 4));
				holder.img.setImageResource(R.drawable.idea);	}
			else	{
				holder.tvOnLine.setText("不在线");
				holder.tvOnLine.setTextColor(Color.BLACK);
				holder.img.setImageResource(R.drawable.idea1);}
			holder.tv.setText(list.get(position));
			// The checkbox id is the row position, so findViewById(checkedPosition) can find the box
			// checked before.
			holder.cb.setId(position);
			// A new listener replaces the old one on every bind. It only reacts to checking: if
			// row 0 is checked and the user checks row 2, it finds the box with id 0, unchecks it
			// and sets checkedPosition to 2. Unchecking a box leaves checkedPosition as it is.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						if(checkedPosition!=-1  ){
							CheckBox previousBox = (CheckBox)activity.findViewById(checkedPosition);
							if(previousBox!=null){
								previousBox.setChecked(false);
								
							}
						}
						 // The box id equals its row position, so this stores the row number.
						 checkedPosition = buttonView.getId();
						
					}		
				}
			});
			// Recycled boxes would keep their old row's state, so it is restored from checkedPosition
			// each time.
			if(position == checkedPosition)
				holder.cb.setChecked(true);
			else
				holder.cb.setChecked(false);
			return convertView;
		}	
	}
	class ViewHolder {
		TextView tv;
		CheckBox cb;
		ImageView img;
		TextView tvOnLine;
	}
	/**
	 * Scans hostInfoList comparing trimmed ids and returns the first match. With ids "A", "B", "C"
	 * and hostId " B", the result is 1.
	 */
	private int getPosition(String hostId){//用来取item的位置
		int i = 0;
		for(;i < hostInfoList.size();i++){
			if(hostId.trim().equals(hostInfoList.get(i).getHost_id().trim())){
				break;
			}
		}
		return i;
	}
	//================Listview的item点击事件===================
	protected class onListItemClick implements AdapterView.OnItemClickListener
	{
		@Override
	public void onItemClick(AdapterView<?> arg0, final View view,
				final int position, long arg3) {
		// The "use" button reads the final position parameter instead; both hold the same row for
		// this dialog.
		clickedPosition=position;
		
		 // The dialog is shown before its window content is replaced with the custom layout, whose
		 // title is hidden.
		 final AlertDialog myDialog = new AlertDialog.Builder(HostIdActivity.this).create();
		 myDialog.show();
		 Window window = myDialog.getWindow();
		 window.setContentView(R.layout.dialog2);
		 TextView title = (TextView) window.findViewById(R.id.title2);
		 title.setText("");
		 title.setVisibility(View.GONE);
         TextView message = (TextView) window.findViewById(R.id.message2);
		 message.setText("请选择操作");
		 message.setVisibility(View.VISIBLE);
		 Button negativeButton2 = (Button) window.findViewById(R.id.negativeButton2);
		 negativeButton2.setText("添加从用户");
		 negativeButton2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Makes the tapped host the global host id, then passes its id as "extra" to
				// AddpuserActivity. This activity stays open.
				new CjsonHandler().setHostId(hostInfoList.get(clickedPosition).getHost_id());//把主机ID全局化
				String hostId=hostInfoList.get(clickedPosition).getHost_id();
				Intent intent = new Intent();
				intent.putExtra("extra", hostId);
				intent.setClass(HostIdActivity.this, AddpuserActivity.class);
				startActivity(intent);
				myDialog.dismiss();
				
			}
		 });
		 Button positiveBtn = (Button) window.findViewById(R.id.positiveButton2);
		 positiveBtn.setText("使用");
		 positiveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The row's tag is the ViewHolder set in getView. Checking its box goes through
				// the adapter listener, which unchecks the previously checked box.
				ViewHolder viewHolder = (ViewHolder) (view.getTag());
				viewHolder.cb.setChecked(true);
	
			    new Capp().setOnline(checkStatus(position));
				String hostID = hostInfoList.get(position).getHost_id();
				new CjsonHandler().setHostId(hostID);
				app.setHostInfo(hostInfoList.get(position));
				// The chosen id is saved under "HostID" in the "SP" preferences with a synchronous
				// commit. LogActivity reads the username from the same file.
				SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);		
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("HostID", hostID);
				editor.commit();
				finish();
				myDialog.dismiss();
			
			}
		 });
			}}
}
