/*
 * Runs a two-page registration screen. On creation it asks the server for the community and
 * building list and fills two linked spinners. It then checks a host id and phone number on the
 * first page, and a user name and password on the second, before sending a registration request.
 * Both requests run on a CHandleUrlThread that reports back through one Handler, and the
 * isGetCommu flag tells that handler whether a reply is the community list or the registration
 * result. A registration reply cancels a 30-second countdown; if the countdown ends first, the
 * screen shows a failure and closes.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.java.CcommunityResult;
import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RegisterActivity extends Activity {

	private ViewFlipper mViewFlipper;//动画容器
	private Button back;//返回按钮
	private Button before;//返回上一页按钮
	private Button next;//下一页按钮
	private Button register;//注册按钮
	private TextView countView;//计数显示控件
	/**
	 * Static and replaced by each request, so the Handler always reads the result of the most
	 * recently started thread.
	 */
	public static CHandleUrlThread handleUrlThread;//网络连接线程
	private ChandleException handleException;//错误提示类
	private Handler handler;//消息处理对象
	private CshowDialog showDialog;//等待提示框
	private String hostId = "";//页面输入控件的值
	private String userName = "";
	private String passWord = "";
	private String checkPwd = "";
	private String community = "";
	private String building = "";
	private String contact = "";
	private String email = "";
	/**
	 * Set to true in getCommunityUrl and to false in submit, which decides how the Handler treats
	 * the next reply.
	 */
	private boolean isGetCommu = false;//判断获取的是小区信息还是服务器的注册状态
	/**
	 * Kept index-aligned with the community spinner positions; index 0 holds the placeholder name
	 * and a blank id.
	 */
	private ArrayList<String> commuNameList = new ArrayList<String>();//保存小区名字列表
	private ArrayList<String> commuIdList = new ArrayList<String>();//保存小区Id列表
	private ArrayList<String> buildNameList = new ArrayList<String>();//保存根据小区楼房名字列表
	private ArrayList<String> buildIdList = new ArrayList<String>();//保存根据小区楼房Id列表
	private HashMap<String, String> commuNames = new HashMap<String, String>();//保存小区名字和Id
	/**
	 * Maps a community id to that community's building id-to-name map; filled in getCommunity and
	 * read when a community is picked.
	 */
	private HashMap<String, HashMap<String, String>> commuBuildings = new HashMap<String,HashMap<String, String>>();//保存楼房名字和Id
	private MyCount mc;//计时器内部类
	private EditText hostIdEt;//页面控件
	private EditText userNameEt;
	private EditText passWordEt;
	private EditText checkPwdEt;
	private Spinner communitySpinner;//显示小区信息的下拉列表
	private Spinner buildingSpinner;//显示楼房信息的下拉列表
	private ArrayAdapter<String> commuAdapter;//小区下拉列表的数据集合对象
	private ArrayAdapter<String> buildAdapter;//楼房下拉列表的数据集合对象
	private EditText contactEt;
	
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		Capp.getInstance().addActivity(this);
		initView();//初始化页面
		handleException = new ChandleException(this);
		showDialog = new CshowDialog(this,"正在获取信息");
		
		//实例化消息处理对象
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what of 1 means the thread has a result ready; a what of 2 is treated as a
				// network failure and closes the screen.
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();//连接返回的结果
					if (isGetCommu) {
						getCommunity(strResult);
					} else {
						// The reply has arrived, so the countdown must stop, or its onFinish would
						// still show a failure and close the screen.
						mc.cancel();	
						// An empty or unparseable reply gives "", which falls through to the
						// generic failure branch.
						String status = isSuccess(strResult);
						if (status.equals("true")) {
							handleException.toastText("注册成功！");
							finish();
						}else if (status.equals("nameFalse")) {
							handleException.toastText("用户名已存在，请重新命名！");
							mViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
							mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
							mViewFlipper.setPersistentDrawingCache(mViewFlipper.PERSISTENT_ALL_CACHES);
							mViewFlipper.setFlipInterval(1000);
							// Steps back one page, undoing the showNext done when register was
							// clicked, so the user can change the name.
							mViewFlipper.showPrevious();
						} else {
							handleException.toastText("注册失败，请稍后再试！");
							finish();
						}
					}
				}else if (msg.what == 2) {
					handleException.toastText("网络不给力，请稍后再试！");
					finish();
				}
				// Runs for every message, so the waiting dialog opened in getCommunityUrl is
				// closed whatever the outcome.
				showDialog.cancel();
			}
		};
		getCommunityUrl();//获取小区信息
	}
	
	//初始化页面
	private void initView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.registerFlipper);
		hostIdEt = (EditText) findViewById(R.id.regHostId);
		userNameEt = (EditText) findViewById(R.id.regUserName);
		passWordEt = (EditText) findViewById(R.id.regPassword);
		checkPwdEt = (EditText) findViewById(R.id.regCheckPassword);
		communitySpinner = (Spinner) findViewById(R.id.regCommuity);
		buildingSpinner = (Spinner) findViewById(R.id.regBuilding);
		contactEt = (EditText) findViewById(R.id.regUserPhone);
		before = (Button) findViewById(R.id.regBefor);
		next = (Button) findViewById(R.id.regNext);
		back = (Button) findViewById(R.id.regBack);
		register = (Button) findViewById(R.id.regRister);
		back.setOnClickListener(new MyOnClickListener());
		register.setOnClickListener(new MyOnClickListener());
		before.setOnClickListener(new MyOnClickListener());
		next.setOnClickListener(new MyOnClickListener());
		countView = (TextView) findViewById(R.id.regCountView);
	}
	
	//调整页面按钮监听事件类
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are told apart by id because one listener class serves all four buttons.
			if (v.getId() == back.getId()) {
				finish();
			} else if (v.getId() == next.getId()) {
				if (checkfFirstPage()) {
					mViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					mViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					mViewFlipper.setPersistentDrawingCache(mViewFlipper.PERSISTENT_ALL_CACHES);
					mViewFlipper.setFlipInterval(1000);
					mViewFlipper.showNext();
				}
			} else if (v.getId() == before.getId()) {
				mViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
				mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
				mViewFlipper.setPersistentDrawingCache(mViewFlipper.PERSISTENT_ALL_CACHES);
				mViewFlipper.setFlipInterval(1000);
				mViewFlipper.showPrevious();
			} else if (v.getId() == register.getId()) {
				// submit starts the request and the countdown before the flipper moves past the
				// form.
				if (checkfSecondPage()) {
					submit();
					mViewFlipper.showNext();
				}
			}
		}
	}
	
	//判断注册第一页信息是否合理
	private boolean checkfFirstPage() {
		// community and building are not read from widgets here; the spinner listener writes them,
		// and a building placeholder leaves building blank, so this check fails.
		boolean flag = true;
		contact = contactEt.getText().toString().trim();
		hostId = hostIdEt.getText().toString().trim();
		if (hostId.equals("") || contact.equals("") || community.equals("") || building.equals("")) {
			handleException.toastText("请把信息填写完整！");
			flag = false;
		} else {
			if (!checkPhoneNum(contact)){
				handleException.toastText("手机信息填写有误！");
				flag = false;
			}
		}
		return flag;
	}
		
	//判断注册第二页信息是否合理
	private boolean checkfSecondPage() {
		// Starts false, so the short-password branch returns false without setting it.
		boolean flag = false;
		userName = userNameEt.getText().toString().trim();
		passWord = passWordEt.getText().toString().trim();
		checkPwd = checkPwdEt.getText().toString().trim();
		if (userName.equals("") || passWord.equals("") || checkPwd.equals("")) {
			handleException.toastText("请把信息填写完整！");
			flag = false;
		} else {
			if (!passWord.equals(checkPwd)) {
				handleException.toastText("密码前后不一致，请重新输入！");
				passWordEt.setText("");
				passWordEt.setFocusable(true);
				checkPwdEt.setText("");
				flag = false;
			} else {
				char[] passWordChar = passWord.toCharArray();
				// Counts chars, e.g. "12345" gives 5 and is rejected, with both password fields
				// cleared.
				if (passWordChar.length < 6) {
					handleException.toastText("密码太短，长度至少不小于六位！");
					passWordEt.setText("");
					passWordEt.setFocusable(true);
					checkPwdEt.setText("");
				}else {
					flag = true;
				}
			}
		}
		return flag;
	}
	
	//判断是否为手机号码或电话号码的正则表达式
	private boolean checkPhoneNum(String phoneNum) {
		// Accepts an 11-digit mobile number starting 13x, 15x except 154, 180 or 185–189, e.g.
		// "13812345678", or a 7–8 digit number such as "6123456".
		String num = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}|\\d{7,8}$";
		Pattern pattern = Pattern.compile(num);
		Matcher matcher = pattern.matcher(phoneNum);
		return matcher.matches();
	}
	
	//将页面获取的信息包装成字符串传递给服务器
	private void submit() {
		// Only the password goes through encodeParam; the user name is passed to the thread as a
		// separate argument.
		String parameter = "&pwd=" + CjsonHandler.encodeParam(passWord) + "&community=" + community + "&building=" + building + "&contact=" + contact + "&email=" + email;
		CjsonHandler cjsonHandler = new CjsonHandler();
		cjsonHandler.setHostId(hostId);
		handleUrlThread = new CHandleUrlThread(RegisterActivity.this, handler, "doRegister", userName, parameter);
		handleUrlThread.start();
		// 30000 ms with 1000 ms ticks gives a 30-second limit shown as a per-second countdown.
		mc = new MyCount(30000, 1000);
		mc.start();
		// Marks the next Handler reply as the registration result.
		isGetCommu = false;
	}
	
	//判定访问服务器后注册是否成功的方法
	private String isSuccess(String strResult) {
		String status = "";
		if (!strResult.equals("")) {
			CjsonHandler cjsonHandler;
			try {
				cjsonHandler = new CjsonHandler();
				ArrayList<String> list = cjsonHandler.parseJsonMulti(strResult).List;
				if (list.size() > 0) {
					status = list.get(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	//获取小区信息并添加到页面控件中的方法
	@SuppressWarnings("unchecked")
	private void getCommunity(String strResult) {
		// The placeholder at index 0, with id " ", keeps both lists aligned with spinner
		// positions, so position n maps to commuIdList.get(n).
		commuNameList.add("--选择小区--");
		commuIdList.add(" ");
		try {
			CjsonHandler cjsonHandler = new CjsonHandler();
			ArrayList<String> list = cjsonHandler.parseJsonMulti(strResult).List;
			// Returns before any adapter is set, so the community spinner is left without data.
			if (list.size() == 0) {
				handleException.toastText("没有小区信息，无法添加！");
				return;
			}
			// Each row holds one community and building pair; rows sharing a community id merge
			// into one building map, e.g. rows (c1,b1) and (c1,b2) give c1 → {b1, b2}.
			for (int i = 0; i < list.size(); i++) {
				CcommunityResult communityResult = new CcommunityResult(list.get(i));
				HashMap<String, String> hm = new HashMap<String, String>();
				String commuName = communityResult.getCommuName();
				String commuId = communityResult.getCommuId();
				String buildId = communityResult.getBuildId();
				String buildName = communityResult.getBuildName();
				commuNames.put(commuId, commuName);
				hm.put(buildId, buildName);
				if (commuBuildings.containsKey(commuId)) {
					commuBuildings.get(commuId).put(buildId, buildName);
				} else {
					commuBuildings.put(commuId, hm);
				}
			}
			// HashMap iteration order is unspecified, so the spinner need not follow the server's
			// order; ids and names are added together to stay aligned.
			Set<String> set = commuNames.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = commuNames.get(key);
				commuIdList.add(key);
				commuNameList.add(value);
			}
		} catch (JSONException e) {
			handleException.toastText("没有获取小区信息！");
		}
		// Also reached after a JSONException, in which case the spinner shows only the
		// placeholder.
		commuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, commuNameList);
		commuAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
		communitySpinner.setAdapter(commuAdapter);
		communitySpinner.setOnItemSelectedListener(new SpinnerSelectedListener("commu"));
		communitySpinner.setVisibility(View.VISIBLE);
	}
	
	//下拉列表选择类
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		
		/**
		 * Either "commu" or "build"; selects which spinner's choice this listener handles.
		 */
		String str = "";

		public SpinnerSelectedListener(String str) {
			this.str = str;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (str.equals("commu")) {
				// New lists on every community change, so buildings from an earlier community are
				// not kept.
				buildNameList = new ArrayList<String>();
				buildIdList = new ArrayList<String>();
				buildNameList.add("--选择楼栋--");
				buildIdList.add(" ");
				// Position 0 is the placeholder: community is left unchanged and the building list
				// holds only its own placeholder.
				if (position > 0) {
					community = commuIdList.get(position).trim();
					HashMap<String, String> map = commuBuildings.get(community);
					Set<String> set = map.keySet();
					Iterator<String> it = set.iterator();
					while (it.hasNext()) {
						String key = it.next();
						String value = map.get(key);
						buildIdList.add(key);
						buildNameList.add(value);
					}
				}
				buildAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item, buildNameList);
				buildAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
				buildingSpinner.setAdapter(buildAdapter);
				// A fresh listener tagged "build" is attached each time, so building picks write
				// to the building field.
				buildingSpinner.setOnItemSelectedListener(new SpinnerSelectedListener("build"));
				buildingSpinner.setVisibility(View.VISIBLE);
			} else {
				// Index 0 yields " ", trimmed to "", which checkfFirstPage rejects as incomplete.
				building = buildIdList.get(position).trim();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	//访问网络获取小区信息的方法
	private void getCommunityUrl() {
		// Fetches the community list while userName is still empty; isGetCommu routes the reply to
		// getCommunity.
		handleUrlThread = new CHandleUrlThread(RegisterActivity.this, handler, "registerForPh", userName, null);
		handleUrlThread.start();
		isGetCommu = true;
		showDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running would toast and finish after the screen has gone.
		if (mc != null)
			mc.cancel();
	}

	//计时器内部类
	class MyCount extends CountDownTimer {   
		public MyCount(long millisInFuture, long countDownInterval) {   
			super(millisInFuture, countDownInterval);
		}
		@Override   
		public void onFinish() {   
			// Reached only if the Handler did not cancel the countdown within 30 seconds.
			countView.setText("finish"); 
			handleException.toastText("匹配失败！");
			finish();
		}   
		@Override   
		public void onTick(long millisUntilFinished) {    
			// Integer division drops the remainder, e.g. 29400 ms left shows 29.
			countView.setText("正在匹配主机(" + millisUntilFinished / 1000 +")...");
		}   
	}   
	
}
