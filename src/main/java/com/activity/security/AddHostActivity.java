/*
 * Registers an alarm host under the doorplate given by the launching Intent's "id" and "name"
 * extras. The host number is checked while typing, when the SIM fields are shown only for numbers
 * starting with 11. It is checked again on confirm, where a valid number starts a CHandleUrlThread
 * "hostAdd" request. The reply comes back to handler on the main thread, which reports success,
 * the server's message or a network error, and makes the confirm button clickable.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AddHostActivity extends Activity {
	Button con,next,back;
	EditText hostnum;
	EditText etel;
	TextView door,ttel;
	/**
	 * doorplateId and name come from the Intent; sim is read again on each confirm click.
	 */
	String doorplateId,username,name,sim;
	/**
	 * Assigned only when a request starts; handler uses it to show results.
	 */
	ChandleException handleException;
	CHandleUrlThread handleUrlThread;
	Capp app;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.addhost);
		con = (Button)findViewById(R.id.addhostconfirm);
		next = (Button)findViewById(R.id.addhostcontinue);
		back = (Button)findViewById(R.id.addhostback);
		hostnum = (EditText)findViewById(R.id.addhostnum);
		door = (TextView)findViewById(R.id.textViewaddname);
		ttel = (TextView)findViewById(R.id.textViewtel);
		etel = (EditText)findViewById(R.id.addhosttel);
		Intent in = getIntent();
		doorplateId = in.getStringExtra("id");
		name = in.getStringExtra("name");
		door.setText(name);
		handler = new Handler(){
			@SuppressLint("HandlerLeak") 
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// what 1 means the worker got a reply; any reply containing the text true counts
				// as success, and any other reply shows the extracted message.
				if(msg.what==1){
					String strResult = handleUrlThread.getStrResult();
					// Takes the third colon-separated field up to its first comma, with quotes
					// removed. For example, {"status":false,"msg":"bad",...} gives bad. A reply
					// with fewer than two colons gives 添加主机失败.
					String[] fields=strResult.split(":");
					String errorMsg=fields.length>2?fields[2].split(",")[0].replaceAll("\"", ""):"添加主机失败";
					if(strResult.contains("true")){
						handleException.toastText("添加主机成功");
						con.setClickable(true);
					}else{
						handleException.toastText(errorMsg);
						con.setClickable(true);
					}					
				}else{
					handleException.toastText("网络不给力！");
					con.setClickable(true);
				}
			}
		};
		hostnum.addTextChangedListener(new TextWatcher(){
			int cou = 0;  
			int selectionEnd = 0; 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field rather than s. An empty value shows a toast, and fewer than two
				// characters hides the SIM fields. The SIM fields are shown only for a 11 prefix,
				// e.g. 11 shows them and 10 hides them.
				String num = hostnum.getText().toString();
				if(num.equals("")){
					Toast.makeText(getApplicationContext(), "新增号码不能为空", Toast.LENGTH_SHORT).show();
				}else if (num.length()<2) {
					ttel.setVisibility(View.GONE);
					etel.setVisibility(View.GONE);
				}else if (num.length()>=2) {
					String head =num.substring(0, 2);
					if(head.equals("11")){
						ttel.setVisibility(View.VISIBLE);
						etel.setVisibility(View.VISIBLE);
					}else {
						ttel.setVisibility(View.GONE);
						etel.setVisibility(View.GONE);
					}
				}
			}
			
		});
		con.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String num = hostnum.getText().toString();
				sim = etel.getText().toString(); 
				if(num.equals("")){
					Toast.makeText(getApplicationContext(), "新增主机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if (num.length() != 8) {
					Toast.makeText(getApplicationContext(), "主机号长度应为8位", Toast.LENGTH_SHORT).show();
				}else{
					String hostId;
					String prefix;
					if(num.length() == 8){
						hostId = hostnum.getText().toString().substring(2,hostnum.length());
						prefix = hostnum.getText().toString().substring(0,2);
						  // E.g. 11A3F0C2 splits into prefix 11 and id A3F0C2 and passes; 12A3F0C2
						  // or 10A3F0CZ is rejected.
						  Pattern p = Pattern.compile("[A-F0-9a-f]{6}");
					        Matcher m = p.matcher(hostId);
					        boolean validId = m.matches();
					        if(!validId || !(prefix.equals("10") || prefix.equals("11"))){
					        	Toast.makeText(getApplicationContext(), "主机号输入错误，请重新输入", Toast.LENGTH_SHORT).show();
					        }else{
					        	// Prefix 11 also needs an 11-character SIM number; prefix 10 sends
					        	// whatever the SIM field holds, even empty.
					        	if(prefix.equals("11")){
					        		if(sim.equals("")){
					        			Toast.makeText(getApplicationContext(), "SIM卡号不能为空", Toast.LENGTH_SHORT).show();
									}else if(sim.length() != 11){
										Toast.makeText(getApplicationContext(), "SIM卡号长度应为11位", Toast.LENGTH_SHORT).show();
									}else{
										app = (Capp)getApplicationContext();
										username = app.getUsername();
										handleUrlThread = new CHandleUrlThread(AddHostActivity.this, handler, "hostAdd", username, "&host_ID="+hostId+"&sim="+sim+"&doorplateID="+doorplateId);
										handleUrlThread.start();
										// Created after start(), but the reply is handled on the
										// main thread only after this click returns, so handler
										// finds it set.
										handleException = new ChandleException(AddHostActivity.this);
									}
					        	}else{
					        		app = (Capp)getApplicationContext();
									username = app.getUsername();
									handleUrlThread = new CHandleUrlThread(AddHostActivity.this, handler, "hostAdd", username, "&host_ID="+hostId+"&sim="+sim+"&doorplateID="+doorplateId);
									handleUrlThread.start();
									handleException = new ChandleException(AddHostActivity.this);
					        	}
					        }
					}else{
			        		Toast.makeText(getApplicationContext(), "主机号长度应为8位，请重新输入", Toast.LENGTH_SHORT).show();
			        	}
				}
			}});
		next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing the number also fires afterTextChanged, which shows the empty-number
				// toast and leaves the SIM fields as they were.
				hostnum.setText("");
			}});
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				  // Returns to HostIdActivity and finishes this screen so it does not stay on the
				  // back stack.
				  Intent it = new Intent();
				  it.setClass(AddHostActivity.this, HostIdActivity.class);
				  startActivity(it);
				  AddHostActivity.this.finish();			
			}});
	}
	/**
	 * Deletes every character other than digits, uppercase A to F and the dollar sign, e.g. a1-B2$
	 * becomes 1B2$; lowercase hex letters are removed too.
	 */
	public static String stringhostFilter(String str)throws PatternSyntaxException {   
        String regEx = "[^0-9A-F$]";   
        Pattern p = Pattern.compile(regEx);   
        Matcher m = p.matcher(str);   
        return m.replaceAll("");   
}
}
