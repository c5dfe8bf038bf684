/*
 * Loads three contact phone numbers for the logged-in user from the server and lets the user
 * validate and save new ones. onCreate starts a getContact request. The single Handler routes each
 * reply by the label field: the first reply fills the boxes, and every later reply is read as the
 * result of a setContact save. Both requests go through connectUrl, which always uses the same
 * handler and replaces handleUrlThread, so the handler reads the result of the latest thread.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ContactActivity extends Activity{
	EditText telOne;
	EditText telTwo;
	EditText telThree;
	Button submit;
	Button cancell;
	ChandleException handleException=new ChandleException(this);//错误处理
	String username;//用户名
	SharedPreferences sp;//用于获取用户名
	CHandleUrlThread handleUrlThread;//连接对象
	private Handler handler;//连接处理对象
	/**
	 * This stays 1 until the first reply is handled and is 2 from then on. It switches even when
	 * that first fetch fails, so all later replies are treated as save results.
	 */
	int label=1;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact);
		Capp.getInstance().addActivity(this);
		//找控件
		telOne=(EditText)findViewById(R.id.contactTelone);
		telTwo=(EditText)findViewById(R.id.contactTeltwo);
		telThree=(EditText)findViewById(R.id.contactTelthree);
		submit=(Button)findViewById(R.id.contactSubmit);
		cancell=(Button)findViewById(R.id.contactCancell);
		//注册监听事件
		submit.setOnClickListener(new MyOnclickListener());
		cancell.setOnClickListener(new MyOnclickListener());
		
		handler= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					String strResult=handleUrlThread.getStrResult();
					if(label==1){//说明是第一次连接，是获取联系人
						if(getContact(strResult)){//获取成功
							
						}
						else{
							handleException.toastText("获取联系人失败！");
						}
						label=2;
					}
					else{//不是第一次就是修改，因为可以多次修改联系人
						if(isSaved(strResult)){//调用设置联系人方法，返回成功
							handleException.toastText("添加成功！");
						}
						else{
							handleException.toastText("添加失败！");
						}
					}
				}
				else{
					handleException.toastText("网络不给力！");
				}
			}
			
		};
		connectUrl("getContact",null);//初始化进行第一次连接，获取联系人。
	}

	
       /*
        * 3.解析设置联系人后服务器返回的结果
        */
		private boolean isSaved(String strResult) {
			boolean flag=false;
			CjsonHandler jsonHandler=new CjsonHandler();
			// The save outcome is the status flag of the parsed reply.
			flag=jsonHandler.parseJson(strResult).status;
			return flag;
		}
    
		/*
		 * 2.连接服务器方法
		 */
	private void connectUrl(String actionName,String parameter) {	
		// The user name is reread from the private "SP" preferences on every call and defaults to
		// an empty string.
		sp=getSharedPreferences("SP", Context.MODE_PRIVATE);
		username=sp.getString("username", "");		
		handleUrlThread=new CHandleUrlThread(this, handler, actionName, username, parameter);
		handleUrlThread.start();
	}
    
	/*
	 * 1.获取联系人，解析从服务器获取的联系人号码并填入输入框
	 */
	private boolean getContact(String strResult) {
		boolean flag=false;
		CjsonHandler jsonHandler=new CjsonHandler();
		try{
		// Expects at least three entries in order. A JSONException leaves flag false, so the
		// caller toasts a failure.
		ArrayList<String> arrayList=jsonHandler.parseJsonMulti(strResult).List;
		String conOne=arrayList.get(0);
		String conTwo=arrayList.get(1);
		String conThree=arrayList.get(2);
		// The text "null" means no contact and is shown as an empty box.
		if(conOne.equals("null")){
			telOne.setText("");
		}
		else{
			telOne.setText(conOne);
		}
		if(conTwo.equals("null")){
			telTwo.setText("");
		}
		else{
			telTwo.setText(conTwo);
		}
		if(conThree.equals("null")){
			telThree.setText("");
		}
		else{
			telThree.setText(conThree);
		}
		flag=true;
		}
		catch(JSONException e){
			
		}
		return flag;
  }
	
	class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//提交
			if(v.getId()==submit.getId()){
				//判断输入号码是否有效
				String teltwo=telTwo.getText().toString().trim();
				String telone=telOne.getText().toString().trim();
				String telthree=telThree.getText().toString().trim();
				// Checking stops at the first invalid box, which is cleared while the others keep
				// their text. Empty boxes pass and are sent as empty values; only all three empty
				// is refused.
				if(telone.equals("")&&teltwo.equals("")&&telthree.equals("")){
					handleException.toastText("未输入联系人！");
				}
				else if(!telone.equals("")&&!checkPhoneNum(telone)){
					//清空输入框，方便重输
					telOne.setText("");
					handleException.toastText("请输入有效的手机号码！");
				}
				else if(!teltwo.equals("")&&!checkPhoneNum(teltwo)){
					telTwo.setText("");
					handleException.toastText("请输入有效的手机号码！");
				}
				else if(!telthree.equals("")&&!checkPhoneNum(telthree)){
					telThree.setText("");
					handleException.toastText("请输入有效的手机号码！");
				}
				else{
					String parameter1="&contact1="+telone;
					String parameter2="&contact2="+teltwo;
					String parameter3="&contact3="+telthree;
					String parameter=parameter1+parameter2+parameter3;
					connectUrl("setContact",parameter);
				}
				
			}
			else{//取消
				// Any click other than submit, which here is the cancel button, closes the
				// activity.
				finish();
			}
		}
		/*
		 * 判断电话号码格式是否有效
		 */
		private boolean checkPhoneNum(String inputStr) {
			// matches() needs the whole input to fit one branch. The first branch takes 11 digits
			// starting 13, 15 or 18 with an allowed third digit, such as 13912345678 (13, then 9,
			// then eight digits). The second takes any 7 or 8 digits, such as 12345678.
			Pattern p=Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}|\\d{7,8}$");
			Matcher m=p.matcher(inputStr);
			return m.matches();
		}
		
	}

}
