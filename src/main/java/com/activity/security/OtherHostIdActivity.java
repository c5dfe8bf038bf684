/*
 * Fetches the other users' hosts for the logged-in username on a background CHandleUrlThread and
 * shows a loading dialog until its Handler receives the reply. The reply is parsed into
 * hostInfoList, and each host is listed with its online state and a single-choice checkbox. A
 * failed request (message what other than 1) toasts and closes the screen. Tapping a row opens a
 * dialog whose use button checks that row, stores the chosen host in CjsonHandler, the Capp
 * application object and the "SP" preferences, and closes the screen. The add and delete buttons
 * are wired up but set to GONE, so they cannot be pressed here.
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

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 主机设置
 * @ClassName: OtherHostIdActivity 
 *
 */
public class OtherHostIdActivity extends Activity{
    /**
     * Hosts parsed from the server reply, kept in reply order; row positions in the adapter and in
     * the item-click handler both index into this list.
     */
    ArrayList<ChostInfo> hostInfoList=new ArrayList<ChostInfo>(); 
    CHandleUrlThread handleUrlThread;
	Handler handler;
    ChandleException handleException;
    String username;
	private CshowDialog showDialog;
	ListView listView;
	MyAdapter adapter;
	private ArrayList<String> groups;
	Button addhost;
	Button delhost;
	/**
	 * Index into hostInfoList of the host currently in use. It is set in showHosts before the adapter
	 * is built, because MyAdapter copies it into checkedPosition when constructed.
	 */
	public static int currentPosition;
	Capp app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.hostid);
	    Capp.getInstance().addActivity(this);
	    TextView textView=(TextView) findViewById(R.id.hostIdTitle);
	    textView.setText("其他用户主机");
		listView=(ListView) findViewById(R.id.hostIdlist);
		addhost=(Button) findViewById(R.id.addhost);
		addhost.setVisibility(View.GONE);
		addhost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.setClass(OtherHostIdActivity.this, AddHostActivity.class);
				startActivity(it);
				finish();
			}		
		});
		//删除主机
		delhost=(Button) findViewById(R.id.delhost);
		delhost.setVisibility(View.GONE);
		delhost.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Collects every loaded host id in list order and passes the list to
				// DelHostActivity under the "list" extra before closing this screen.
				ArrayList<String> IDlist=new ArrayList<String>();
				for(int i=0;i<hostInfoList.size();i++){
					String id=hostInfoList.get(i).getHost_id();
					IDlist.add(id);
				}
				Intent it=new Intent();
				it.putExtra("list", IDlist);
				it.setClass(OtherHostIdActivity.this, DelHostActivity.class);
				startActivity(it);
				finish();
			}		
		});
		listView.setOnItemClickListener(new onListItemClick());
		// Runs on the main thread when the request thread posts back; the loading dialog is
		// cancelled in every case, what == 1 reads the body from getStrResult(), and any other
		// value toasts and closes the screen.
		handler=new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				 showDialog.cancel();
				if(msg.what==1){
					String  strResult=handleUrlThread.getStrResult();
					showHosts(strResult);
					}
				else{
					handleException.toastText("网络不给力！");
					finish();
			  	}	
			}	
		};
		app = (Capp)getApplicationContext();
		username = app.getUsername();
		handleUrlThread=new CHandleUrlThread(OtherHostIdActivity.this,handler,"getOthersHostInfos",username,null);
		handleUrlThread.start();
	    handleException=new ChandleException(this);
		showDialog=new CshowDialog(this);
		showDialog.show();
	}
	/**
	 * 解析
	 * @param strResult
	 */
	private void showHosts(String strResult) {
		CjsonResult  jsonResult=null;
		try {
			jsonResult = new CjsonHandler().parseJsonMulti(strResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse failure or a null result returns quietly: the dialog is already cancelled and no
		// adapter is set, so the list stays empty.
		if (jsonResult == null) {
			return;
		}
		ArrayList<String> list=jsonResult.List;
		for(int i=0;i<list.size();i++){
		    ChostInfo	hostInfo=new ChostInfo(list.get(i));
		    hostInfoList.add(hostInfo);
		}
		// If the stored host id matches no host, getPosition returns hostInfoList.size(), for
		// example 3 for three hosts, which equals no row index, so no checkbox starts checked.
		currentPosition=getPosition(new CjsonHandler().getHostId());
	    groups=getData();
	    adapter=new MyAdapter(OtherHostIdActivity.this,groups);
		listView.setAdapter(adapter);
		}
	
	/**
	 * 判断在线状态
	 * @param position
	 * @return
	 */
	private boolean checkStatus(int position){
		boolean isTrue=false;
		// Only the exact, case-sensitive string "true" counts as online; "TRUE" or any other value
		// shows the host as offline.
		if(hostInfoList.get(position).getIslive().equals("true")){
			isTrue=true;
		}else{
			isTrue=false;
		}
		return isTrue;
	}
	
	/**
	 * 加载数据
	 * @return
	 */
	private ArrayList<String> getData() {
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < hostInfoList.size(); i++) {
			ChostInfo host = hostInfoList.get(i);
			checkStatus(i);
			// Each row label is the word for host, two spaces, then the host id, one label per
			// host in hostInfoList order.
			String str = "主机" + "  " + host.getHost_id();
			arrayList.add(str);
		}
		return arrayList;
	}
	/**
	 * 找出用户当前所使用的主机序号
	 * @param hostId
	 * @return
	 */
	private int getPosition(String hostId){
		// Linear search over trimmed ids; when nothing matches, the loop runs out and i equals the
		// list size, so callers get an index one past the last row rather than -1.
		int i=0;
		for(i=0; i<hostInfoList.size(); i++){
			if(hostId.trim().equals(hostInfoList.get(i).getHost_id().trim())){
				break;
			}
		}
		return i;
	}
	/**
	 * 绑定adapter
	 * @ClassName: MyAdapter 
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<String> list;
		private Activity activity;
		/**
		 * Row whose checkbox is checked; it starts from currentPosition, and the listener moves it
		 * by unchecking the box found under the old position id before recording the new one.
		 */
		private int checkedPosition = currentPosition;

		public MyAdapter(Activity context, ArrayList<String> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view; the ViewHolder stored
				// as the tag lets recycled rows and the item-click handler reach the row's
				// widgets.
				convertView = inflater.inflate(R.layout.hostidmes, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.hostidmesNum);
				holder.cb = (CheckBox) convertView.findViewById(R.id.hostidmesCheckBox);
				holder.img = (ImageView) convertView.findViewById(R.id.hostidmesImageView);
				holder.tvOnLine = (TextView) convertView.findViewById(R.id.hostidmesOnline);
			    convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (checkStatus(position)) {
				holder.tvOnLine.setText("在线");
				holder.tvOnLine.setTextColor(Color.rgb(93, 162, 4));
				holder.img.setImageResource(R.drawable.idea);
			} else {
				holder.tvOnLine.setText("不在线");
				holder.tvOnLine.setTextColor(Color.BLACK);
				holder.img.setImageResource(R.drawable.idea1);
			}
			holder.tv.setText(list.get(position));
			// The checkbox view id is set to the row position so the listener can find the
			// previously checked box through activity.findViewById(checkedPosition).
			holder.cb.setId(position);
			// The listener is replaced on every bind and set before setChecked below, so the
			// programmatic check also runs it: checking swaps in the checkbox drawable and
			// unchecks the box with the old id, and unchecking removes the drawable.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						buttonView.setButtonDrawable(R.drawable.checkbox);
						if (checkedPosition != -1) {
							CheckBox previousBox = (CheckBox) activity.findViewById(checkedPosition);
							if (previousBox != null)
								previousBox.setChecked(false);
						}
						checkedPosition = buttonView.getId();
					} else {
						buttonView.setButtonDrawable(null);
					}
				}
			});
			// The checked state is restored from checkedPosition on every bind, because a recycled
			// row still holds the previous row's checkbox state.
			if (position == checkedPosition) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's four widgets on the row view's tag, so getView and the item-click handler can
	 * reach them by tag lookup.
	 */
	static class ViewHolder {
		CheckBox cb;
		TextView tv;
		ImageView img;
		TextView tvOnLine;
	}

	/**
	 * Listview事件
	 * @ClassName: onListItemClick 
	 *
	 */
	protected class onListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,final int position, long itemId) {
			// show() comes before setContentView so the dialog2 layout replaces the content the
			// dialog creates when shown; the title is blanked and hidden, leaving only the prompt
			// and two buttons.
			final AlertDialog myDialog = new AlertDialog.Builder(OtherHostIdActivity.this).create();
			myDialog.show();
			Window window = myDialog.getWindow();
			window.setContentView(R.layout.dialog2);
			TextView title = (TextView) window.findViewById(R.id.title2);
			title.setText("");
			title.setVisibility(android.view.View.GONE);
			TextView message = (TextView) window.findViewById(R.id.message2);
			message.setText("请选择操作");
			message.setVisibility(android.view.View.VISIBLE);
			Button negativeButton = (Button) window.findViewById(R.id.negativeButton2);
			negativeButton.setText("取消");
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			Button positiveBtn = (Button) window.findViewById(R.id.positiveButton2);
			positiveBtn.setText("使用");
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the tapped row through its ViewHolder, then records the choice in
					// turn as CjsonHandler's host id, as the Capp host info and as "HostID" in the
					// private "SP" preferences, written with commit() so it is stored before
					// finish().
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					viewHolder.cb.setChecked(true);
					new CjsonHandler().setHostId(hostInfoList.get(position).getHost_id());
					String hostID=hostInfoList.get(position).getHost_id();
					app.setHostInfo(hostInfoList.get(position));
					SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("HostID", hostID);
					editor.commit();
					finish();
					myDialog.dismiss();
				}
			});
		}
	}
}
