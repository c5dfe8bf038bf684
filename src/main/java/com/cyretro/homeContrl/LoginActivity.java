/*
 * Drives the login screen: it loads saved credentials from the "SP" preferences, auto-submits them
 * when both are present, and otherwise waits for the login button. Each attempt starts a
 * CHandleUrlForSmartCommunityThread with the "YZLogin" action, then shows a progress dialog. The
 * shared handler reads the thread's result and passes it to Check. If the result is true, login()
 * saves credentials, hands them to Capp and opens SMainAcitvity; otherwise the password box is
 * cleared. Two text watchers filter and cap both input boxes at 32 characters.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {

	EditText usernameEdit, passwordEdit;// 用户和密码框
	Button subbutton, cancellbutton;// 登陆和和取消按钮
	CheckBox remempass;// 添加记住密码框
	TextView findPassword;// 忘记密码
	ImageView register;// 注册图标
	SharedPreferences sp;// 用试存储密码
	Handler handler;
	CshowDialog showDialog;
	/**
	 * Hold the credentials of the last attempt, set from preferences or the text boxes; login()
	 * stores and publishes these values, not the current box contents.
	 */
	private String password = "",username = "";
	int length = 0;
	ChandleException handleException = new ChandleException(this);
	/**
	 * Static, so the handler reads the result of whichever thread was started most recently, by
	 * auto-login or by the button.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog = new CshowDialog(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		// Relaxes the thread policy so disk and network operations on the main thread are not
		// flagged; this applies only above SDK 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		// Must exist before initText runs, because auto-login passes it to the thread; what == 1
		// means a result string is available, and any other value is reported as a network
		// problem.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1){
					String strResult = handleUrlThread.getStrResult();
					if (Check(strResult)){
						login();
					}else{
						handleException.toastText("登陆失败！");
						passwordEdit.setText("");
					}
				}else{
					handleException.toastText("网络不给力！");
				}
				// Runs on both branches, so the dialog shown at submission always closes once a
				// message arrives.
				showDialog.cancel();
			}
		};

		// Runs after sp and handler are set, since it reads saved credentials and may start a
		// login thread.
		initText();
		usernameEdit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) { 
				cou = arg2 + arg3;
				String editable = usernameEdit.getText().toString();  
				// Keeps only Chinese characters, ASCII letters, digits, $ and _, so "ab c!"
				// becomes "abc"; setText then fires this watcher again with text that already
				// passes.
				String str = stringuserFilter(editable);  
				if(!editable.equals(str)){  
					usernameEdit.setText(str);  
					Toast.makeText(getApplicationContext(), "用户名不能包含特殊字符", Toast.LENGTH_SHORT).show();  
					
				} 
			    // Moves the cursor to the end and records the full length, so afterTextChanged
			    // judges the whole text rather than the inserted span.
			    usernameEdit.setSelection(usernameEdit.length());  
			    cou = usernameEdit.length();
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 

			}

			public void afterTextChanged(Editable s) {
				// Pasting 40 characters leaves cou at 40 and the cursor at 40, so delete(32, 40)
				// trims back to 32.
				if (cou > 32) {
					selectionEnd = usernameEdit.getSelectionEnd();
					s.delete(32, selectionEnd);
					Toast.makeText(getApplicationContext(), "用户名最长为32位", Toast.LENGTH_SHORT).show();
				}
			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) { 
				cou = arg2 + arg3;
				String editable = passwordEdit.getText().toString();  
			    // Only the Chinese character range is removed here; other symbols are kept.
			    String str = stringpwordFilter(editable);  
			    if(!editable.equals(str)){  
			        passwordEdit.setText(str);
					Toast.makeText(getApplicationContext(), "密码不能包含中文和特殊字符", Toast.LENGTH_SHORT).show();  
			    } 
			    passwordEdit.setSelection(passwordEdit.length());  
			    cou = passwordEdit.length();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 

			}

			public void afterTextChanged(Editable s) {
				if(cou > 32){
					selectionEnd = passwordEdit.getSelectionEnd();
					s.delete(32, selectionEnd);
					Toast.makeText(getApplicationContext(), "密码最长为32位", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void initText() {
		usernameEdit = (EditText) findViewById(R.id.loginUserText);
		passwordEdit = (EditText) findViewById(R.id.loginPassText);
		subbutton = (Button) findViewById(R.id.loginSubBut);
		cancellbutton = (Button) findViewById(R.id.loginCanBut);
		remempass = (CheckBox) findViewById(R.id.loginCheckBox);
		register = (ImageView) findViewById(R.id.loginRegister);
		register.setOnClickListener(new MyOnClickListener());

		subbutton.setOnClickListener(new MyOnClickListener());
		cancellbutton.setOnClickListener(new MyOnClickListener());
		remempass.setChecked(true);
		findPassword = (TextView) findViewById(R.id.findpw);
		findPassword.setOnClickListener(new MyOnClickListener());

		// Values are trimmed, so a stored blank string counts as empty and skips auto-login.
		username = sp.getString("username", "").trim();
		password = sp.getString("password", "").trim();
		usernameEdit.setText(username);
		passwordEdit.setText(password);
		if (!username.equals("") && !password.equals("")){
			handleUrlThread = new CHandleUrlForSmartCommunityThread(this,handler,"YZLogin",username,"&password="+CjsonHandler.encodeParam(password));
			handleUrlThread.start();
			showDialog.show();
		}
	}
	
    //解析json
    private boolean Check(String strResult){
        // The whole response must parse as a JSON object with a boolean "result"; on a parse error
        // or cast failure, the fresh CjsonResult's status is returned unchanged.
        JSONTokener jsonParser = new JSONTokener(strResult);
        CjsonResult jsonResult = new CjsonResult();
        try {
            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
            JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
            // 接下来的就是JSON对象的操作了
            boolean status = jsonPerson.getBoolean("result");

            jsonResult.status = status;
        } catch (JSONException e) {
          	System.out.println("11111111111");
            System.out.println("解析JSON串出错！");
        } catch (ClassCastException e) {
            System.out.println(e.toString());
        }
        return jsonResult.status;
    }
    
    //登陆
    private void login(){
		// 存数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		// 是否要保存密码
		if (remempass.isChecked()) {
			editor.putString("password", password);
		} else {
			editor.remove("password");
			System.out.println("没有保存密码！");
		}
		// Clearing this flag on each successful login lets other screens tell a deliberate log-off
		// apart from a normal start.
		editor.remove("isLogOff");
		editor.commit();
		handleException.toastText("登陆成功！");
		
		// Assumes the application class is Capp, otherwise the cast throws; the activity is
		// finished so back does not return to the login screen.
		Capp app = (Capp) getApplicationContext();

		app.setPassword(password);
		app.setUsername(username);

		Intent it = new Intent();
		it.setClass(LoginActivity.this, SMainAcitvity.class);
		startActivity(it);
		finish();
    }

	private boolean checkPhoneNum(String phoneNum) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4," + "\\D])|(18[0,5-9]))\\d{8}|\\d{7,8}$");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	private boolean checkEmail(String email) {
		Pattern p = Pattern
		.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}
	

	/**
	 * Replaces every character outside the allowed set with nothing, rather than rejecting the
	 * input.
	 */
	public static String stringuserFilter(String str) throws PatternSyntaxException {    
			String regEx = "[^一-龥A-Za-z0-9$_]";                           
			Pattern p = Pattern.compile(regEx);    
			Matcher m = p.matcher(str);    
			return m.replaceAll("");    
	}
	
	/**
	 * Removes only characters in the Chinese range; the input is otherwise returned unchanged.
	 */
	public static String stringpwordFilter(String str) throws PatternSyntaxException {    
			String regEx = "[一-龥]";                           
			Pattern p = Pattern.compile(regEx);    
			Matcher m = p.matcher(str);    
			return m.replaceAll("");    
	}
	
	/**
	 * One instance per view, dispatching on view id; blank trimmed fields are reported before any
	 * thread starts.
	 */
	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.getId() == subbutton.getId()) {
				username = usernameEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				if(username.equals("")){
					handleException.toastText("用户名不能为空，请输入用户名！");
				}
				else if(password.equals("")){
					handleException.toastText("密码不能为空，请输入密码！");
				}
				else{
					// The password is passed through CjsonHandler.encodeParam before being
					// appended as a query fragment; the username is passed separately.
					handleUrlThread = new CHandleUrlForSmartCommunityThread(LoginActivity.this,handler,"YZLogin",username,"&password="+CjsonHandler.encodeParam(password));
					handleUrlThread.start();	
					showDialog.show();
				}
			} else if (v.getId() == cancellbutton.getId()) {
				// Asks for confirmation; only "是" finishes the activity.
				new AlertDialog.Builder(LoginActivity.this)
						.setTitle("退出！")
						.setMessage("确定退出吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setNegativeButton("否", null).show();
			} else if (v.getId() == register.getId()) {
				Intent it = new Intent();
				it.setClass(LoginActivity.this, NewRegisterActivity.class);
				startActivity(it);
			} else if (v.getId() == findPassword.getId()) {
				Intent it = new Intent();
				it.setClass(LoginActivity.this, FindpwdActivity.class);
				startActivity(it);

			}
		}
	}

}
