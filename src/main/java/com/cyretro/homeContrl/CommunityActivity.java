/*
 * Shows the community-service screen: four tiles each open a service activity, and a text line
 * shows the newest bulletin title. onCreate and onRestart both start a "YZQueryBulletin" request
 * for one item from index 0, and the shared handler parses its result. That handler reads the
 * response from the static handleUrlThread, so each new request replaces the one it reads.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.service.BulletinActivity;
import com.activity.service.HeartActivity;
import com.activity.service.ProServActivity;
import com.activity.service.RequestActivity;
import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommunityActivity extends Activity {

	TextView bulletinText;
	/**
	 * Kept across refreshes; a response that cannot be used leaves the previously shown title in
	 * place.
	 */
	String gonggao = "暂无公告";

	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	public static CHandleUrlForSmartCommunityThread handleUrlThreadWeb;
	ChandleException handleException = new ChandleException(this);
	private Capp app;
	Handler handler;
	Handler webHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shequ);
		app = (Capp) getApplicationContext();
		String username = app.getUsername();
		bulletinText = (TextView) findViewById(R.id.textViewgonggao);
		LinearLayout bulletin = (LinearLayout) findViewById(R.id.imageViewb);
		bulletin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(CommunityActivity.this, BulletinActivity.class);
				startActivity(it);

			}
		});
		LinearLayout request = (LinearLayout) findViewById(R.id.imageViewq);
		request.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(CommunityActivity.this, RequestActivity.class);
				startActivity(it);

			}
		});
		LinearLayout heart = (LinearLayout) findViewById(R.id.imageViewx);
		heart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(CommunityActivity.this, HeartActivity.class);
				startActivity(it);

			}
		});
		LinearLayout jiaofei = (LinearLayout) findViewById(R.id.imageViewjf);
		jiaofei.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(CommunityActivity.this, ProServActivity.class);				
				startActivity(it);

			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//成功之后进程
				if (msg.what == 1) {
					//获取服务器信息
					String strResult = handleUrlThread.getStrResult();
					//判断是否返回不错信息
					if (strResult.contains("true")||strResult.contains("null")) {
						try {
							CjsonResult result = new CjsonHandler()
							.parseJsonMulti(strResult, "bulletin");
							ArrayList<String> list=result.List;
							if(list.size()==0){
								handleException.toastText("暂无公告信息");
								// Returning here skips setText, so the label keeps whatever it
								// showed before.
								return;
							}else{
								String[] arr=GetParam(list,"title");
								// Only the first title is used, matching the request for one
								// bulletin.
								gonggao=arr[0];
							}
						} catch (JSONException e) {
							// A parse failure resets the shown text to the default.
							gonggao="暂无公告";
							e.printStackTrace();
							
						}
						
					}
					
					bulletinText.setText(gonggao);
				}else{
					//连接服务器失败，返回服务器繁忙
					handleException.toastText("网络不给力！");
				}
				
			}
		};
		//开启异步加载
		handleUrlThread = new CHandleUrlForSmartCommunityThread(CommunityActivity.this, handler,
				"YZQueryBulletin",username,"&startIndex=0&number=1");
		handleUrlThread.start();
		
	}
	/**
	 * Pulls one string field from each JSON object item, keeping list order. For example, an item
	 * with title "停水通知" gives that title for name "title". A missing key throws JSONException.
	 */
	public String[] GetParam(ArrayList<String> items,String name)throws org.json.JSONException {
		String[] ob=new String[items.size()];
		String[] item = items.toArray(new String[0]);  
		for (int i = 0; i < item.length; i++) { 
			JSONTokener jsonParser = new JSONTokener(item[i]);
			// 此时还未读取任何json文本，直接读取就是一个JsonObject对象。
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue(); 
			ob[i] = jsonobj.getString(name);
		} 	
		return ob;
		}
	/**
	 * onCreate does not run again on restart, so this refetches the bulletin with the existing
	 * handler. Coming back from a service screen therefore refreshes the title.
	 */
	protected void onRestart() {
		super.onRestart();
		String username = app.getUsername();
		handleUrlThread = new CHandleUrlForSmartCommunityThread(CommunityActivity.this, handler,
				"YZQueryBulletin",username,"&startIndex=0&number=1");
		handleUrlThread.start();
	}
}
