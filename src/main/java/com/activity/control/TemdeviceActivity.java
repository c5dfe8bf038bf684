/*
 * Lists the user's devices of type 4 and opens a control screen for the one that is tapped.
 * onCreate starts a getDeviceV2 request whose thread reports to handler. On success the reply's
 * rows list is split into parallel arrays by GetParam, and createRows adds a row for each active
 * device. Each row's name view carries its row index as its view id, which Listener uses to pick
 * the device id passed to TemcontrolActivity.
 */
package com.activity.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TemdeviceActivity extends Activity{
	Capp app;
	/**
	 * handler reads the reply from this field, so it must still hold the request started in
	 * onCreate when the message arrives.
	 */
	public static CHandleUrlThread handleUrlThread;
	public static CHandleUrlThread handleUrlThread1;
	private Handler handler;
	Context context;
	public ChandleException handleException ;
	ArrayList<String> list;
	/**
	 * Parallel arrays filled by handler, where index i of each refers to the same row of the
	 * reply.
	 */
	String[] name,devID,room,activity,roomId,roomNo,roomName;
	LinearLayout rowsLayout;
	String temid = "";
	Boolean tem = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.temdev);
		 context = this;
		 rowsLayout = (LinearLayout)findViewById(R.id.irline);
		 app = (Capp) getApplicationContext();
		 handleException = new ChandleException(context);
		 handler= new Handler(){
			 @Override
			 public void handleMessage(Message msg){
				 super.handleMessage(msg);
				 // what == 1 is treated as a completed request and anything else as no network. An
				 // empty rows list only toasts. A row missing one of the keys makes GetParam
				 // throw, which toasts the cannot-fetch message; since createRows runs after all
				 // GetParam calls, no rows are added.
				 if(msg.what == 1){
					String strResult = handleUrlThread.getStrResult(); 
					try {
					CjsonResult jsonResult = new CjsonHandler().parseJsonMulti(strResult, "rows");
					list = jsonResult.List;
					if(list.size()==0)
						handleException.toastText("没有信息！");
					else{
						name = GetParam(list,"name");
						devID = GetParam(list,"devID");
						room = GetParam(list,"room");
						activity = GetParam(list,"activity");
						roomId =GetParam(list,"roomId");
						createRows(list);
					}
					} catch (JSONException e) {
						handleException.toastText("无法获取信息！");
					}
				 }else 
					 handleException.toastText("网络不给力！");
			
			 }
		 };
		 
		 String username = app.getUsername();
	 	 handleUrlThread = new CHandleUrlThread(TemdeviceActivity.this ,handler,"getDeviceV2",username,"&type=4");
	 	 handleUrlThread.start();
	}
	/**
	 * Only rows whose activity is exactly "1" get a view; the others toast that the device is
	 * inactive. Setting the name view's id to i lets Listener recover the index, so the third row
	 * gets id 2 and opens devID[2]. Inactive rows still use up an index, so the ids can skip
	 * numbers.
	 */
	private void createRows(ArrayList<String> list){
		for(int i=0;i<list.size();i++){
			if(activity[i].equals("1")){
				View childView = View.inflate(this, R.layout.temdeviceitem, null);
				TextView tdevname = (TextView) childView.findViewById(R.id.temnamess);
				TextView troomname = (TextView) childView.findViewById(R.id.roomnamess);
				tdevname.setId(i);
				tdevname.setText(name[i]);
				tdevname.setOnClickListener(new Listener());
				troomname.setText(room[i]);			
				rowsLayout.addView(childView);
			}else{
				Toast.makeText(this, "设备"+name[i]+"未激活", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	class Listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
	        int id=v.getId();
	        Intent it = new Intent();
			it.putExtra("id", devID[id]);
			it.setClass(TemdeviceActivity.this, TemcontrolActivity.class);
			startActivity(it);
		}
		
	}
	/**
	 * Parses each row string as its own JSON object and collects the value under key, keeping row
	 * order so the result lines up with list. A row that lacks the key throws JSONException, which
	 * handler catches.
	 */
	public String[] GetParam(ArrayList<String> List,String key) throws JSONException{
		String[] values = new String[List.size()];
		 String[] rows = List.toArray(new String[]{});
			for(int i=0;i<rows.length;i++){
			    JSONTokener jsonParser = new JSONTokener(rows[i]); 
			    JSONObject result = (JSONObject) jsonParser.nextValue();
			    values[i] = result.getString(key);
			}
			return values;
		
	}
}
