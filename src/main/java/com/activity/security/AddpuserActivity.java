/*
 * Shows up to three secondary user numbers for one host and lets the user edit and resubmit them.
 * On creation it starts a background query for the host ID taken from the "extra" intent string,
 * and showUsers parses the reply into the three boxes. Each delete button only clears its own box
 * on screen. The confirm button sends all three box values with the host ID in a second request,
 * and a second Handler toasts whether that request succeeded.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddpuserActivity extends Activity {
	EditText puser01,puser02,puser03;
	Button con,del1,del2,del3;
	Handler handler;
	CHandleUrlThread handleUrlThread;
	CHandleUrlThread submitThread;//提交从用户的线程
	ChandleException handleException;
	String num1,num2,num3;
	private CshowDialog showDialog;
	Capp app;
	String username;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	//去掉标题
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.addpuser);
	con=(Button) findViewById(R.id.con);
	del1=(Button) findViewById(R.id.del1);
	del2=(Button) findViewById(R.id.del2);
	del3=(Button) findViewById(R.id.del3);
	puser01=(EditText) findViewById(R.id.editText1);
	puser02=(EditText) findViewById(R.id.editText2);
	puser03=(EditText) findViewById(R.id.editText3);
	/*加载主机号和用户名*/
	Intent intent1= getIntent();
	//获取传递过来的主机号
	final String hostid=intent1.getStringExtra("extra");
	// The user name comes from the application object and is sent with both the query and the
	// submit request.
	app=(Capp)getApplicationContext();
	username=app.getUsername();
	handleException=new ChandleException(this);
	 //查询已有从用户
	 Log.i("test", "01");
	 // A what value of 1 means a reply was received, and any other value is treated as a
	 // connection failure. The submit handler below follows the same convention.
	 handler=new Handler(){
		 @SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				String strResult =handleUrlThread.getStrResult();
				showUsers(strResult, null);
			}
			else
			{
				//链接失败
				handleException.toastText("网络不给力！");	
			}			
		}		 
	 };	
	//初始化Thread，查询该主机已有的从用户
	 handleUrlThread=new CHandleUrlThread(AddpuserActivity.this, handler,"queryPUser", 
			 username,"&hostID="+hostid);
	 // handleUrlThread was built with this first Handler object. The field is reassigned below,
	 // and only the submit thread is given the second one.
	 handleUrlThread.start();
	 
	 
	 
	 /*按删除按钮，清空对应的文本框*/
	 del1.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			puser01.setText("");
		}
	});
	del2.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			puser02.setText("");
		}
	});
	del3.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			puser03.setText("");
		}
	});
	 	 
	 
	 
	 
	 
	 
	 
   //完成按钮功能：把三个输入框中的号码提交给服务器。
	  handler=new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any reply text containing "true" anywhere counts as success.
				if(msg.what==1){
					//连接成功
					String strResult =submitThread.getStrResult();
					if(strResult.contains("true")){
						handleException.toastText("添加从用户成功");
					}
					else{
						handleException.toastText("添加从用户失败");
					}
				}
				else
				{
					//链接失败
					handleException.toastText("网络不给力！");	
				}
					
			}		 
		 };	
			
	 con.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
				// Empty boxes are still sent. With only the first box set to 138 and host 7, the
				// parameters become &puser1=138&puser2=&puser3=&hostID=7.
				num1=puser01.getText().toString();
				num2=puser02.getText().toString();
				num3=puser03.getText().toString();
				//传主机的ID给服务器
				submitThread=new CHandleUrlThread(AddpuserActivity.this, 
						handler,"addPUser"
						, username, 
						"&puser1="+num1+"&puser2="+num2+"&puser3="+num3+"&hostID="+hostid);
				submitThread.start();
				handleException=new ChandleException(AddpuserActivity.this);	
			}
		});
	        
}
  //解析从服务器获得的从用户，并填入对应的输入框
	private void showUsers(String strResult,String keyStr) {
	        String user1;
	        String user2;
	        String user3;
			try {
				// The reply is nested JSON: its "usernames" value is read as a string and parsed
				// again as an object holding puser1, puser2 and puser3.
				JSONObject jsonObject = new JSONObject(strResult);
				String allStr = jsonObject.getString("usernames");
				JSONObject jsonObjectp1 = new JSONObject(allStr);
				 user1=jsonObjectp1.getString("puser1");
				 user2=jsonObjectp1.getString("puser2");
				 user3=jsonObjectp1.getString("puser3");
				 // A slot holding the text "null" is shown as an empty box rather than as the word
				 // itself.
				 if(user1==null||user1.equals("null"))
				 {
					 puser01.setText("");
				 }
				 else{
					 puser01.setText(jsonObjectp1.getString("puser1"));
				 }
				 if(user2==null||user2.equals("null"))
				 {
					 puser02.setText("");
				 }
				 else{
					 puser02.setText(jsonObjectp1.getString("puser2"));
				 }
				 if(user3==null||user3.equals("null"))
				 {
					 puser03.setText("");
				 }
				 else{
					 puser03.setText(jsonObjectp1.getString("puser3"));
				 }			 
				
	        } catch (JSONException e) {
	            // A malformed reply or a missing key leaves the fields as they are and says so.
	            e.printStackTrace();
	            handleException.toastText("获取从用户失败");
	        }
	}
	 
	
}
