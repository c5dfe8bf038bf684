/*
 * Lets the user change a device's four-digit privilege password. Three text fields are read when
 * the confirm button is pressed and checked locally in a fixed order. Only a new password that
 * passes every check is sent, for the device id received in the launching intent. The request runs
 * on a CHandleUrlThread held in a static field, and a main-thread Handler reads that thread's
 * reply text to report success, failure or a network error.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PermissionsPasswordSettingActivity extends Activity {
	private EditText qxmm_jmm; 					// 旧权限密码
	private EditText qxmm_xmm;  				// 新权限密码
	private EditText qxmm_cfxmm;				// 确认新权限密码
	private Button qxmm_buttoncon;				// 确认按钮
	
	private ImageView qxmm_imageViewback;		// 返回按钮
	private String devId;	// 设备ID
	private Capp app;		// 全局变量
	/**
	 * Static so the handler built in onCreate can read the reply of the latest request; each
	 * confirm that passes validation replaces it with a new thread.
	 */
	public static CHandleUrlThread handleUrlThread;						// 子线程对象
	private Handler handler;											// Handler处理
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_permissions_password_setting);
		// If the launching intent has no "devId" extra this is null, and string concatenation then
		// writes the text null into the request parameters.
		devId= getIntent().getStringExtra("devId"); 		// 获取上一个页面传过来的参数
		initialize();										// 组件初始化
		app=(Capp) getApplicationContext();
		
		// Created after initialize() has registered the click listeners. Clicks are only delivered
		// after onCreate returns, so this field is set before any request can start.
		handler=new Handler()	//子线程结束后返回显示结果
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Only what 1 counts as a finished request; any other value shows the network
				// error toast. Success means the reply text contains "true" anywhere; the reply is
				// not parsed.
				if(msg.what==1)//连接成功
				{
					String strResult= handleUrlThread.getStrResult();//获得Json结果
					System.out.println("返回的strResult="+strResult);
					if(strResult.contains("true"))
					{
						Toast.makeText(PermissionsPasswordSettingActivity.this, "修改成功",Toast.LENGTH_SHORT).show();
						qxmm_jmm.setText("");
						qxmm_xmm.setText("");
						qxmm_cfxmm.setText("");
						finish();
					}
					else
					{	
						Toast.makeText(PermissionsPasswordSettingActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
					}				
				}
				else//连接失败
				{
					Toast.makeText(PermissionsPasswordSettingActivity.this,"网络不给力！",Toast.LENGTH_SHORT).show();
				}
			}
		};
		
	}
	/*************设置点击监听***************/
	public class MyOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.qxmm_imageViewback:			//返回
				PermissionsPasswordSettingActivity.this.finish();
				break;
				case R.id.qxmm_buttoncon:			//确认
					String oldPwd=qxmm_jmm.getText().toString();
					String newPwd=qxmm_xmm.getText().toString();
					String confirmPwd=qxmm_cfxmm.getText().toString();
					// The empty check runs first, so a blank field never reaches the match or
					// format checks.
					if("".equals(oldPwd)||"".equals(newPwd)||"".equals(confirmPwd))
					{
						Toast.makeText(PermissionsPasswordSettingActivity.this, "输入不能为空",Toast.LENGTH_SHORT).show();
						return ;
					}
					else
					{
						if(newPwd.equals(confirmPwd))//验证两次密码是否一致
						{
							// Checks run as match, then length, then digits, then first digit. For
							// example, "12345" with a matching confirmation stops here, while
							// "1a23" passes the length check and fails the next one because the
							// filter returns "123".
							if(newPwd.length()!=4)//验证密码长度
							{
								Toast.makeText(PermissionsPasswordSettingActivity.this, "密码长度为4位",Toast.LENGTH_SHORT).show();
								return ;
							}
							String digitsOnly=stringpwordFilter(newPwd);
							if(!newPwd.equals(digitsOnly))//验证密码是否为数字
							{
								Toast.makeText(getApplicationContext(), "密码只能为数字",Toast.LENGTH_SHORT).show();
								return ;
							}
							// "3456" is rejected here, while "1234" or "2099" go on to the
							// request. The old password is checked only for being non-empty.
							if(!newPwd.subSequence(0, 1).equals("1")&&!newPwd.subSequence(0, 1).equals("2"))
							{
								Toast.makeText(PermissionsPasswordSettingActivity.this, "密码首位必须是1或2",Toast.LENGTH_SHORT).show();
								return ;
							}					
							else
							{
								// 子线程请求
								String parameter="&intent=privilegePwd"+"&devID="+devId+"&privilegeOldPwd="+oldPwd+"&privilegePwd="+newPwd;	//传递参数
								// The parameter is an '&'-prefixed fragment carrying intent
								// privilegePwd, the device id and both passwords exactly as typed.
								// The thread receives the activity, the handler to notify and the
								// user name from the application object.
								handleUrlThread=new CHandleUrlThread(PermissionsPasswordSettingActivity.this,handler,"tempControll",app.getUsername(),parameter);
								handleUrlThread.start();
							}
						}
						else
						{
							Toast.makeText(PermissionsPasswordSettingActivity.this, "新密码不一致",Toast.LENGTH_SHORT).show();
							return ;
						}
					}
					break;
			default:			
				break;
			}		
		}	
	}
	/*****************组件初始化****************/
	public void initialize()
	{
		// Both clickable views use MyOnClick, which chooses its action by switching on the clicked
		// view's id.
		qxmm_jmm=(EditText)findViewById(R.id.qxmm_jmm);
		qxmm_xmm=(EditText)findViewById(R.id.qxmm_xmm);
		qxmm_cfxmm=(EditText)findViewById(R.id.qxmm_cfxmm);
		qxmm_buttoncon=(Button)findViewById(R.id.qxmm_buttoncon);
		qxmm_imageViewback=(ImageView)findViewById(R.id.qxmm_imageViewback);	
		/*************设置点击监听******************/
		qxmm_buttoncon.setOnClickListener(new MyOnClick());
		qxmm_imageViewback.setOnClickListener(new MyOnClick());	
	}
	
	//对用户输入密码字符串过滤，只保留数字
	public static String stringpwordFilter(String str)throws PatternSyntaxException 
	{     
		 // 只允许数字       
		 String   regEx  =  "[^0-9]";                     
		 // Removes every character outside 0-9, so the result equals the input only when the input
		 // is all digits; for example, "12a3" becomes "123". The pattern is a constant, so the
		 // declared PatternSyntaxException does not come from it.
		 Pattern   p   =   Pattern.compile(regEx);       
		 Matcher   m   =   p.matcher(str);        
	     return   m.replaceAll("");   
	}
}
