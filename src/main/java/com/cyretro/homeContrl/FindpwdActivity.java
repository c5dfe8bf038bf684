/*
 * Password recovery screen. The submit button reads the user name, email and phone, then starts a
 * CHandleUrlThread for the findPassword request, and that thread reports back through the handler.
 * On what == 1 the handler reads the reply from the static thread field: a reply containing "true"
 * shows success, otherwise it parses a JSON object and toasts its reason field. Any other what
 * value shows a network message, and the handler finishes by cancelling showDialog.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 忘记密码
public class FindpwdActivity extends Activity {
	Capp app;
	EditText usernameEdit;
	EditText emailEdit;
	EditText phonenumEdit;
	Button submit;
	ImageView back;
	String username;
	String email;
	String phonenum;
	SharedPreferences sp;
	Handler handler;
	CshowDialog showDialog;
	ChandleException handleException = new ChandleException(this);
	public static CHandleUrlThread handleUrlThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog = new CshowDialog(FindpwdActivity.this);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwd);
		back = (ImageView) findViewById(R.id.imageViewback);
		submit = (Button) findViewById(R.id.buttoncon);
		usernameEdit = (EditText) findViewById(R.id.fusername);
		emailEdit = (EditText) findViewById(R.id.femail);
		phonenumEdit = (EditText) findViewById(R.id.fphone);
		// 点击返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(FindpwdActivity.this, LoginActivity.class);
				startActivity(it);
				FindpwdActivity.this.finish();
			}
		});

		// 对从子线程传来的json进行处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {// 如果返回1
					// handleUrlThread is static and replaced on each submit, so this reads the
					// result of the most recently started request.
					String strResult = handleUrlThread.getStrResult();// 取到json字符串
					// Success is decided by a substring test on the raw reply, before any JSON
					// parsing.
					if (strResult.contains("true")) {
						handleException.toastText("提交成功，请在邮箱里查看密码！");
					} else {
						JSONTokener jsonParser = new JSONTokener(strResult);
						String reason;
						try {
							JSONObject reply = (JSONObject) jsonParser
									.nextValue();
							reason = reply.getString("reason");
							handleException.toastText(reason);
						} catch (JSONException e) {
							// Malformed JSON or a missing reason key ends here: only a line is
							// printed, no toast appears, and the dialog is still cancelled below.
							System.out.println("解析JSON串出错！");
						}

					}
				} else {
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};

		// 处理密码
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = usernameEdit.getText().toString();
				phonenum = phonenumEdit.getText().toString();
				email = emailEdit.getText().toString();
				app = (Capp) getApplicationContext();
				// The fourth argument passes the user name on its own, and the fifth is the query
				// string, built as &username=…&email=…&mobile=… from the raw field text.
				handleUrlThread = new CHandleUrlThread(FindpwdActivity.this,
						handler, "findPassword", username, "&username="
								+ username + "&email=" + email + "&mobile="
								+ phonenum);
				handleUrlThread.start();
				handleException = new ChandleException(FindpwdActivity.this);
			}
		});

	}
}
