/*
 * Collects a new account's details, asks the server for a verification code for the phone number,
 * and submits the registration once local checks pass. Both buttons start a
 * CHandleUrlForSmartCommunityThread, store it in the shared static handleUrlThread and give it the
 * one handler. When message 1 arrives, the handler reads that thread's result and tells a code
 * reply from a registration reply by whether it contains "validationCode". A code reply fills
 * checkcode, which the submit path compares against, so a code must be fetched before registration
 * can succeed.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.ParameterCheck;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewRegisterActivity extends Activity {
	ChandleException handleException = new ChandleException(this);
	Button getcheck;
	Button sub;
	EditText usernameEdit;
	EditText passwordEdit;
	EditText repeatPasswordEdit;
	EditText emailEdit;
	EditText tel;
	EditText check;
	TextView num;
	TextView tvnum;
	Handler handler;
	String checkcode;
	String sortcode;
	String username;
	private Capp app;
	/**
	 * Static, so it holds the most recently started request; the handler reads whichever thread
	 * was started last, even if an earlier one is the one replying.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newregister);
		app=(Capp) this.getApplicationContext();
		username=app.getUsername();

		usernameEdit = (EditText) findViewById(R.id.rusername);
		passwordEdit = (EditText) findViewById(R.id.rpass);
		repeatPasswordEdit = (EditText) findViewById(R.id.rspass);
		emailEdit = (EditText) findViewById(R.id.remail);
		tel = (EditText) findViewById(R.id.rtel);
		check = (EditText) findViewById(R.id.rcheck);
		getcheck = (Button) findViewById(R.id.getrc);
		sub = (Button) findViewById(R.id.regsub);
		num=(TextView) findViewById(R.id.rnum1);
		tvnum=(TextView) findViewById(R.id.tvnum);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 means the thread has a reply; the checks test substrings of the raw
				// text, so any reply containing "true" counts as success before the error markers
				// are looked at, and a reply with none of the markers is ignored.
				if(msg.what==1)
				{
					String strResult = handleUrlThread.getStrResult();
					if(strResult.contains("true"))
					{
						// A success reply carrying "validationCode" answers the code request; any
						// other success answers the registration request and closes the screen.
						if(strResult.contains("validationCode"))
						{
							JSONTokener jsonParser=new JSONTokener(strResult);
							try {
								JSONObject result=(JSONObject) jsonParser.nextValue();
							   checkcode=result.getString("validationCode");
							   sortcode=result.getString("sNumber");
							   // The two number labels become visible only after a code reply has
							   // been parsed.
							   num.setVisibility(View.VISIBLE);
							   num.setText(sortcode);
							   tvnum.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						else
						{
							handleException.toastText("注册成功！！！");
							finish();
						}
					}
					else if(strResult.contains("sameUsername"))
					{
						handleException.toastText("该用户名已存在，请重新注册！！！");
					}else if(strResult.contains("dataFalse"))
					{
						handleException.toastText("您的输入有误，请重新检查！！！");
					}
				}else if(msg.what==2)
				{
					handleException.toastText("网络不给力，请稍后再试！");
					finish();
				}
			}
		};
	
	Handler getCheckCodeHandler = new Handler();
	Runnable mRunnable = new Runnable() {

		// Runs through the button's postDelayed, on the UI thread, so it can touch the view
		// directly.
		public void run() {
				// 10秒后恢复按钮
				getcheck.setEnabled(true);
				getcheck.setBackgroundResource(R.drawable.rbutton);
		}
	};

		getcheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tel.getText().toString().equals(""))
				{
					handleException.toastText("请填写手机号");
				}
				else if(!ParameterCheck.checkPhoneNum(tel.getText().toString()))
				{
					handleException.toastText("手机号码有误");
				}
				else {
					getcheck.setEnabled(false);
					getcheck.setBackgroundResource(R.drawable.rbutton2);
					//让执行按钮背景限制10秒
					getcheck.postDelayed(mRunnable, 10000);	

					// The code request is sent under the username held in Capp, not the one typed
					// in the form; the phone number goes as an extra query fragment.
					handleUrlThread = new CHandleUrlForSmartCommunityThread(
							NewRegisterActivity.this,handler, "YZGetRandomCode",username, "&phoneNumber=" + tel.getText().toString());
					handleUrlThread.start();
				}
			}
		});
		sub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (usernameEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals("")
						|| repeatPasswordEdit.getText().toString().equals("") || emailEdit.getText().toString().equals("")
						|| tel.getText().toString().equals("") ||check.getText().toString().equals("")) {
					handleException.toastText("请完善信息");
				}
				else if(usernameEdit.getText().toString().length()<6||usernameEdit.getText().toString().length()>10)
				{
					handleException.toastText("用户名长度不在指定范围内");
				}
				else if(!ParameterCheck.checkUsername(usernameEdit.getText().toString()))
					handleException.toastText("用户名格式不正确,格式：数字、字母、下划线组合,下划线不能在开头和结尾");
				else if (!passwordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString())) {
					handleException.toastText("两次密码输入不同");
				}
				else if (passwordEdit.getText().toString().length()>32||passwordEdit.getText().toString().length()<6)
				{
					handleException.toastText("您输入的密码长度不在指定范围内（6--32个字符）");
				}
				else if(ParameterCheck.checkHanzi(passwordEdit.getText().toString()))
				{
					handleException.toastText("密码不能包含汉字");
				}
				else if(!check.getText().toString().toLowerCase().equals(checkcode)) {
					handleException.toastText("验证码错误");
				}	
				else if(!checkPhoneNum(tel.getText().toString())) {
					handleException.toastText("手机信息填写有误！");
				}
				else if(!checkEmail(emailEdit.getText().toString())) {
					handleException.toastText("邮件地址填写有误！");
				}
				else{
					// Only the password goes through CjsonHandler.encodeParam; the phone number
					// and email are appended to the query as typed.
					handleUrlThread = new CHandleUrlForSmartCommunityThread(
							NewRegisterActivity.this,handler, "YZRegister",usernameEdit.getText().toString(), "&phoneNumber=" + tel.getText().toString()
							+"&password="+ CjsonHandler.encodeParam(passwordEdit.getText().toString())+ "&email="+emailEdit.getText().toString());
					handleUrlThread.start();
				}
				
			}
		});

	}
	private boolean checkPhoneNum(String phoneNum) {

		// The whole string must be either a number starting with one of the 13, 15 or 18 prefixes
		// followed by 8 digits, or any 7 or 8 digits. So "13812345678" and "1234567" pass, and
		// "15412345678" fails because 4 is excluded after 15.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}|\\d{7,8}$");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	private boolean checkEmail(String email) {

		Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
