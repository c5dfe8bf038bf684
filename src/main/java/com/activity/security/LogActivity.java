/*
 * Shows host log entries page by page. connectUrl reads the username from the "SP" preferences and
 * starts CHandleUrlThread with action queryHostlogForPh and the current page number, showing a
 * progress dialog. The handler gives the result to showLog, which takes the first entry as the
 * total page count and rebuilds the list from the rest. Refresh goes back to page 1; the more
 * button moves forward until currentPage equals totalPage. Each load replaces the shown entries
 * rather than adding to them.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

@SuppressLint("ShowToast")
public class LogActivity extends Activity{
	//========================组建管理==================
	FrameLayout back;
	FrameLayout refresh;
	FrameLayout moreMsg;
	TextView moreText;
	ListView mesListView;
	/**
	 * Stays 0 until a response sets it. Until then, currentPage == totalPage is false, so the more
	 * button always requests the next page.
	 */
	int totalPage = 0;
	int currentPage = 1;
	String username = "";
	//========= 定义SharePreferences ========
	SharedPreferences sp;
	//======= 操作的类 ==========
	CshowDialog showDialog;
	CHandleUrlThread handleUrlThread;
	/**
	 * Created at field initialisation with this activity, for showing toast messages.
	 */
	ChandleException handleException = new ChandleException(this);
	//============== 定义Handler =============
	private Handler handler;
	//==============重写onCreate方法================
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log);
		showDialog = new CshowDialog(this);
		initView();//操作上文定义的变量
		// Created before connectUrl so the thread receives it. The progress dialog is cancelled
		// after both success and failure.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					String strResult = handleUrlThread.getStrResult();
					if(!showLog(strResult)){
						handleException.toastText("获取失败！");
					}
				}
				else{
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};
		connectUrl("queryHostlogForPh",null);
	}
	private void initView(){
		mesListView = (ListView)findViewById(R.id.logMeslistView);
		back = (FrameLayout)findViewById(R.id.logBack);
		refresh = (FrameLayout)findViewById(R.id.logRefresh);
		moreMsg = (FrameLayout)findViewById(R.id.logMore);
		moreText = (TextView)findViewById(R.id.logMoreText);
		back.setOnClickListener(new onClickListener());
		refresh.setOnClickListener(new onClickListener());
		moreMsg.setOnClickListener(new onClickListener());
	}
	/**
	 * The first entry is the total page count and is removed before display. For ["3","a","b"],
	 * totalPage becomes 3 and rows "a" and "b" are shown. Returns false only when a JSONException
	 * occurs.
	 */
	private boolean showLog(String strResult){
		boolean success = false;
		try {
			CjsonResult jsonResult = new CjsonHandler().parseJsonMulti(strResult);
			ArrayList<String> list = jsonResult.List;
			if(!list.isEmpty()){
				totalPage = Integer.parseInt(list.get(0).trim());
				list.remove(0);
			}	
			creatListView(list);
			success = true;
			System.out.println("结果："+strResult);
		} catch (JSONException e) {
		}		
		return success;
	}
	/**
	 * Reads the preferences again on every call and sends only the page number as
	 * "&currentPage=N". The thread field is replaced each time, so the handler reads the latest
	 * request's result.
	 */
	private void connectUrl(String actionName,String parameter){
		sp = getSharedPreferences("SP", MODE_PRIVATE);
		username = sp.getString("username", "");
		String s = "&currentPage="+currentPage;
		//开启线程执行操作
		handleUrlThread = new CHandleUrlThread(LogActivity.this, handler,actionName,username, s);
		handleUrlThread.start();
		showDialog.show();
	}
	/**
	 * Builds a new SimpleAdapter on every load, mapping each entry's "recv" value to logShowMes.
	 * setSelection with the item count scrolls to the end of the list.
	 */
	private boolean creatListView(ArrayList<String> list){
		 //生成动态数组，并且转入数据
		  ArrayList<HashMap<String, Object>> listItems =  getListItem(list);//存放文字
		  //生成适配器的Item和动态数组对应的元素
		  SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItems,//数据源 
		      R.layout.logmes,//listItem的XML实现
		      new String[] {"recv"},  
		      new int[] {R.id.logShowMes}//xml里的控件
		  );
		 listItemAdapter.notifyDataSetChanged();
		 mesListView.setAdapter(listItemAdapter);
		 mesListView.setSelection(listItemAdapter.getCount());
		return true;
	}

	private ArrayList<HashMap<String, Object>> getListItem(ArrayList<String> list){
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<list.size();i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("recv", list.get(i));
			listItems.add(map);
		}
		return listItems;
	}
	
	//==================下面是Onclick类部分===================
	class onClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// All three frames share this listener, so the clicked view's id selects the action.
			if(v.getId() == back.getId()){
				finish();
			}else if(v.getId() == refresh.getId()){
				// Refresh goes back to the first page and re-enables the more button, which may
				// have been greyed out at the last page.
				currentPage = 1;
				moreText.setTextColor(Color.WHITE);
				moreMsg.setClickable(true);
				connectUrl("queryHostlogForPh",null);
			}else if(v.getId() == moreMsg.getId()){
				// With totalPage 3, taps move from page 1 to 2 to 3. The next tap greys out the
				// button, disables it and shows a toast.
				if(currentPage == totalPage){
					moreText.setTextColor(Color.GRAY);
					moreMsg.setClickable(false);
					Toast.makeText(LogActivity.this, "已经到最后一页了 ！", Toast.LENGTH_LONG).show();
				}else{
					currentPage = currentPage+1;
					connectUrl("queryHostlogForPh",null);
				}
			}
		}
		
	}
	
}
