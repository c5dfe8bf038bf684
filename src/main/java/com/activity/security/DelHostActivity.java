/*
 * Lists the host IDs passed in the intent's "list" extra, one row each with a delete button, and
 * deletes a host on the server after confirmation. A button's index links it to its host ID. The
 * clicked ID is kept in delid for the dialog callback, which resets the stored current host if it
 * matches and then starts a hostDel request. The handler toasts the outcome when the reply
 * arrives.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

public class DelHostActivity extends Activity {
	CHandleUrlThread handleUrlThread;
	ChandleException handleException;
	Capp app;
	String username;//用户名
	Handler handler;
    Button delButtons[];
    private String[] hostId;
    String delid;
    ArrayList<String> IDlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.delhost);
		// The caller must supply this extra, because the button array and the rows are sized from
		// it.
		IDlist=getIntent().getStringArrayListExtra("list");
		TableLayout t=(TableLayout)findViewById(R.id.deltable);
		delButtons=new Button[IDlist.size()];
		LinearLayout layout=(LinearLayout)findViewById(R.id.delHostLayout);
		for(int i=0;i<IDlist.size();i++){
			TableRow tr =new TableRow(this);
			TableRow.LayoutParams tp=new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tp.weight=1;
			tr.setLayoutParams(tp);
			TextView idText=new TextView(this);
			idText.setText("主机号"+IDlist.get(i));
			idText.setPadding(15, 15, 80, 15);
			idText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tr.addView(idText);
			delButtons[i]=new Button(this);
			// Each button's view ID is its list index, which the listener uses to find the host.
			delButtons[i].setId(i);
			delButtons[i].setBackgroundResource(R.drawable.delhostbtn);
			delButtons[i].setOnClickListener(new DelHostListener());
			tr.addView(delButtons[i]);
			t.addView(tr);
		}
		handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// 连接成功
					String strResult = handleUrlThread.getStrResult();
					// Any reply text containing "true" counts as a successful delete.
					if (strResult.contains("true")) {
						handleException.toastText("删除主机成功");
					} else {
						handleException.toastText("删除主机失败");
					}
				} else {
					// 链接失败
					handleException.toastText("网络不给力！");
				}
			}
		};
      		 
	}
	class DelHostListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// The index is found by comparing view IDs. Since each ID equals its index, clicking
			// the button with index 2 gives IDlist entry 2.
			int index = 0;
			for(int i=0;i<delButtons.length;i++){
				if(v.getId()==delButtons[i].getId()){
					index = i;
					break;
				}
			}
			delid=IDlist.get(index);
			System.out.println("删除主机"+IDlist.get(index));
			//创建并显示确认对话框
			new AlertDialog.Builder(DelHostActivity.this)
			.setTitle("信息！")
			.setMessage("确定删除该主机？")
			.setPositiveButton("取消", null)
			.setNegativeButton("删除", new DialogInterface.OnClickListener() {
				        // Deletion is wired to the negative slot labelled 删除. The positive slot
				        // carries the cancel label with no listener, so it only dismisses the
				        // dialog.
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	SharedPreferences sp=getSharedPreferences("SP", Context.MODE_PRIVATE);
				        	//判断当前主机号是不是要删除，是就转换成0；
				        	String hostId=sp.getString("HostID", "");
				    		// If the host being deleted is the stored current host, HostID becomes
				    		// "0" before the request is sent, whatever the server later replies.
				    		if(hostId.equals(delid)){
				    			SharedPreferences.Editor editor=sp.edit();
				    			editor.putString("HostID", "0");
				    			editor.commit();
				    		}
				            app=(Capp)getApplicationContext();
				            username=app.getUsername();
				        	handleUrlThread=new CHandleUrlThread(DelHostActivity.this, handler,"hostDel", 
				      			 username,"&host_ID="+delid);
				        	handleUrlThread.start();
				        	// This is where handleException is first set. The handler reads it
				        	// when the reply is handled on the main thread, after this callback
				        	// returns.
				        	handleException=new ChandleException(DelHostActivity.this);
				        }
				    })
			.show();
		}			
	}	
}
