/*
 * Lets the signed-in user edit their phone, email and door plate, or change their password, on one
 * screen whose two halves are switched by a pair of radio buttons. onCreate binds the views,
 * builds two handlers and starts a "YZQueryUserInfo" request; handler1 then fills the account,
 * phone and email fields from the reply. Each save button checks its input locally, then starts a
 * "YZChangeInfo" request whose reply goes to handler, which updates the Capp state and closes the
 * screen on success. A door plate chosen in another activity comes back through onActivityResult
 * and is sent with the next save. Every request is stored in the static handleUrlThread, and the
 * handlers read their result from it, so each handler sees the most recently started request.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.ParameterCheck;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ModifeDataActivity extends Activity {
	RadioButton accountRadio;
	 /**
	  * Filled only by the door plate picker. Both this and sscommunityid stay empty until then,
	  * and handler copies them into the app only when both are non-empty.
	  */
	 private String sscommunityName="";
	 private String sscommunityid="";
	RadioButton passwordRadio;
	 LinearLayout doorLayout;
	 LinearLayout emailLayout;
	 LinearLayout telLayout;
	LinearLayout passLayout;
	LinearLayout account;
	LinearLayout loldp;
	LinearLayout lnewp;
	LinearLayout lsenewp;
	 Button saveInfoButton;
	 Button savePasswordButton;
	 /**
	  * Sent with every save. It stays empty unless a plate was picked, so a save made without
	  * picking one sends an empty doorPlateId.
	  */
	 String doorPlateId = "";
	 String doorname="";
	 ChandleException handleException = new ChandleException(this);
	 EditText name;
	 EditText tel;
	 EditText email;
	 EditText door;
	 EditText pass;
	 EditText oldp;
	 EditText newp;
	 EditText senewp;
	 Capp app;
	 Handler handler;
	 Handler handler1;
	 /**
	  * Static and reassigned by each request; the handlers call getStrResult on whatever thread
	  * was stored here last.
	  */
	 public static CHandleUrlForSmartCommunityThread handleUrlThread;
    private EditText account1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mddata);
		app=(Capp)getApplicationContext();
		account1=(EditText)findViewById(R.id.account1);
		email=(EditText)findViewById(R.id.editTextmodemail);
		door=(EditText)findViewById(R.id.editTextmoddoor);
		door.setHint("请点击选择");
		pass=(EditText)findViewById(R.id.commitpass);
		tel=(EditText)findViewById(R.id.editTextmodtel);
		oldp=(EditText)findViewById(R.id.editTextmodold);
		newp=(EditText)findViewById(R.id.editTextmodnew);
		senewp=(EditText)findViewById(R.id.editTextsemodnew);
		accountRadio = (RadioButton) this.findViewById(R.id.radio0);
		passwordRadio = (RadioButton) this.findViewById(R.id.radio1);
		saveInfoButton = (Button) this.findViewById(R.id.moddoor);
		savePasswordButton = (Button) this.findViewById(R.id.passsubmit);
		account=(LinearLayout)this.findViewById(R.id.account);
		emailLayout = (LinearLayout) this.findViewById(R.id.le);
		doorLayout = (LinearLayout) this.findViewById(R.id.ld);
		telLayout = (LinearLayout) this.findViewById(R.id.lt);
		passLayout = (LinearLayout) this.findViewById(R.id.lp);
		loldp=(LinearLayout)findViewById(R.id.loldp);
		lnewp=(LinearLayout)findViewById(R.id.lnewp);
		lsenewp=(LinearLayout)findViewById(R.id.lsenewp);
		// The account half starts selected, but only its background is set here; the text colours
		// of both radios are first set on the first click.
		accountRadio.setChecked(true);
		accountRadio.setBackgroundResource(R.drawable.selectbtn);
		passwordRadio.setChecked(false);
		accountRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The other radio is unchecked by hand so the two behave as a pair; the branch
				// below then styles whichever one ends up checked.
				passwordRadio.setChecked(false);
				
				if (accountRadio.isChecked()) {
					passwordRadio.setTextColor(0xFF5E7788);
					accountRadio.setTextColor(0xFF007AF6);
					accountRadio.setBackgroundResource(R.drawable.selectbtn);
					passwordRadio.setBackgroundResource(R.drawable.secondbar);
				}else{
					accountRadio.setTextColor(0xFF5E7788);
					passwordRadio.setTextColor(0xFF007AF6);
					accountRadio.setBackgroundResource(R.drawable.secondbar);
					passwordRadio.setBackgroundResource(R.drawable.selectbtn);
				}
				// The account half shows the profile rows, the password-confirmation field and the
				// save-info button, and hides the three password-change rows and their button.
				account.setVisibility(View.VISIBLE);
				emailLayout.setVisibility(View.VISIBLE);
				doorLayout.setVisibility(View.VISIBLE);
				telLayout.setVisibility(View.VISIBLE);
				passLayout.setVisibility(View.VISIBLE);
				pass.setVisibility(View.VISIBLE);
				saveInfoButton.setVisibility(View.VISIBLE);
				loldp.setVisibility(View.GONE);
				lnewp.setVisibility(View.GONE);
				lsenewp.setVisibility(View.GONE);
				savePasswordButton.setVisibility(View.GONE);
			}
		});

		passwordRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountRadio.setChecked(false);
				if (passwordRadio.isChecked()) {
					accountRadio.setTextColor(0xFF5E7788);
					passwordRadio.setTextColor(0xFF007AF6);
					passwordRadio.setBackgroundResource(R.drawable.selectbtn);
					accountRadio.setBackgroundResource(R.drawable.secondbar);
				}else{
					passwordRadio.setTextColor(0xFF5E7788);
					accountRadio.setTextColor(0xFF007AF6);
					passwordRadio.setBackgroundResource(R.drawable.secondbar);
					accountRadio.setBackgroundResource(R.drawable.selectbtn);
				}
				  // The mirror of the account listener: profile rows and the save-info button are
				  // hidden, and the password-change rows and their button are shown.
				  account.setVisibility(View.GONE);
				  emailLayout.setVisibility(View.GONE);
				  doorLayout.setVisibility(View.GONE);
				  telLayout.setVisibility(View.GONE); 
				  passLayout.setVisibility(View.GONE); 
				  pass.setVisibility(View.GONE); 
				  saveInfoButton.setVisibility(View.GONE); 
				  loldp.setVisibility(View.VISIBLE);
				  lnewp.setVisibility(View.VISIBLE);
				  lsenewp.setVisibility(View.VISIBLE);
				  savePasswordButton.setVisibility(View.VISIBLE); }
				  
		});
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
                   
						// Success is a substring test, so any reply that contains the text "true"
						// counts as a successful change.
						if (handleUrlThread.getStrResult().contains("true"))
						{
							  handleException.toastText("修改成功！");
							  app.setRole("业主");
							  // The community is updated only when the picker returned both a name
							  // and an id.
							  if(!sscommunityName.equals("")&& !sscommunityid.equals("")){
								  app.setSSCommunity(sscommunityName);
								  app.setSScommunityId(sscommunityid);
							  }
							  // A new password is the one to check and to log in with from now on.
							  if (passwordRadio.isChecked()) {
								  app.setPassword(newp.getText().toString());
								  // The saved copy is rewritten only when a "password" entry
								  // already exists in the "SP" preferences; otherwise nothing is
								  // written.
								  if (getSharedPreferences("SP", MODE_PRIVATE).contains("password"))
									  getSharedPreferences("SP", MODE_PRIVATE).edit().putString("password", app.getPassword()).commit();
							  }
							  // The screen closes only on success; a failed change leaves it open
							  // so the user can retry.
							  finish();
						}else{
							handleException.toastText("修改失败！");
						}
					
				} else {
					handleException.toastText("网络不给力！");
				}

			}
		};
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if (msg.what == 1) {
					String StrResult = handleUrlThread.getStrResult();
					try{
						// Parses the "userInfo" array into a list of JSON object strings.
						ArrayList<String>list=new CjsonHandler().parseJsonMulti(StrResult, "userInfo").List;
							if(list.size()==0){
								handleException.toastText("暂无用户信息");
							}else{
								// Only the first entry is shown, which is why the list is checked
								// for being empty first.
								String[] username=GetParam(list,"username");
								String[] phoneNumber=GetParam(list,"phoneNumber");
								String[] email1=GetParam(list,"email");
								account1.setText(username[0]);
								tel.setText(phoneNumber[0]);
								email.setText(email1[0]);
							}
						
						
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		saveInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// Checks run in this order: email, phone, password equal to the app's stored password,
			// then no Chinese characters. The first check that fails shows its toast, and nothing
			// is sent.
			if(!ParameterCheck.checkEmail(email.getText().toString())){
					handleException.toastText("提示：邮箱地址有误。");
				}else if(!ParameterCheck.checkPhoneNum(tel.getText().toString())){
					handleException.toastText("提示：电话号格式有误。");
				}else if(!app.getPassword().equals(pass.getText().toString())){
					handleException.toastText("提示：输入密码错误，不能提交。");
				}else if(ParameterCheck.checkHanzi(pass.getText().toString())){
					handleException.toastText("密码不能包含汉字");
				}else{
					String username= app.getUsername();
						// newPassword is sent empty here. The same action name serves both saves,
						// and they differ only in the password values.
						handleUrlThread = new CHandleUrlForSmartCommunityThread(
								ModifeDataActivity.this, handler,"YZChangeInfo", username, "&userName="
										+ CjsonHandler.encodeParam(username) + "&oldPassword="
										+ CjsonHandler.encodeParam(pass.getText().toString())
										+ "&newPassword="
										+"&phoneNumber="
										+CjsonHandler.encodeParam(tel.getText().toString())
										+"&email="
										+CjsonHandler.encodeParam(email.getText().toString())
										+"&doorPlateId="
										+CjsonHandler.encodeParam(doorPlateId));
						handleUrlThread.start();
				}
			}

		});

		savePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String password=newp.getText().toString();
				ParameterCheck.checkHanzi(password);
				// Checks run in this order: old password matches the stored one, both new entries
				// are equal, length is 6 to 32 inclusive (5 characters is rejected, 32 is
				// accepted), then no Chinese characters.
				if (!app.getPassword().equals(oldp.getText().toString())) {
					handleException.toastText("提示：输入旧密码错误，不能提交。");
				}else if (!newp.getText().toString().equals(senewp.getText().toString())){
					handleException.toastText("新密码输入不一致");
				}else if (newp.getText().toString().length()<6||newp.getText().toString().length()>32){
					handleException.toastText("密码长度不在指定范围内"+"（6--32个字符）");
				}else if(ParameterCheck.checkHanzi(newp.getText().toString())){
					handleException.toastText("密码不能包含汉字");
				}else{
					String npassword=newp.getText().toString();
					String username= app.getUsername();
						// The current phone, email and door plate values are sent too, so edits in
						// the hidden account half are submitted along with the new password.
						handleUrlThread = new CHandleUrlForSmartCommunityThread(
								ModifeDataActivity.this, handler,"YZChangeInfo", username,
								"&userName="
										+ CjsonHandler.encodeParam(username) + "&oldPassword="
										+ CjsonHandler.encodeParam(oldp.getText().toString())
										+ "&newPassword="
										+CjsonHandler.encodeParam(npassword)
										+"&phoneNumber="
										+CjsonHandler.encodeParam(tel.getText().toString())
										+"&email="
										+CjsonHandler.encodeParam(email.getText().toString())
										+"&doorPlateId="
										+CjsonHandler.encodeParam(doorPlateId));
						handleUrlThread.start();
				}
				

			}

		});
		door.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifeDataActivity.this,SelectDoorplateforModActivity.class);
				// The request code 100 is never checked; onActivityResult acts only on the result
				// code.
				startActivityForResult(intent, 100);
			}
		});
		// The query starts last, after handler1 has been assigned, so the reply always has a
		// handler to reach.
		String username= app.getUsername();
		handleUrlThread = new CHandleUrlForSmartCommunityThread(
				ModifeDataActivity.this, handler1,"YZQueryUserInfo", username, null);
		handleUrlThread.start();
	}
	
	/**
	 * Parses each string in the list as a JSON object and reads key s as a string. The returned
	 * array has the same length and order as the list; for example, two user objects give two
	 * emails. A missing key throws JSONException.
	 */
	public String[] GetParam(ArrayList<String>List,String s) throws JSONException {
		String name[]=new String[List.size()];
		String[] tt = List.toArray(new String[0]);
		for (int i = 0; i < tt.length; i++) {
			JSONTokener jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i]=result.getString(s);
		}
		return name;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Result code 20 marks a chosen plate; any other result keeps the previous choice and the
        // door field's text.
        if (20 == resultCode) {  
        	doorPlateId=data.getExtras().getString("id");
        	doorname=data.getExtras().getString("name");
        	sscommunityName= data.getExtras().getString("sscommunityName");
        	sscommunityid= data.getExtras().getString("sscommunityid");
            door.setText(doorname);
        }  
        super.onActivityResult(requestCode, resultCode, data);  
    }
	
	
}
