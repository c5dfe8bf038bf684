/*
 * Guides the user through adding a security device, moving a ViewFlipper forward as a device type
 * is chosen and then as the name and zone are submitted. initView builds the whole screen and a
 * fresh CaddDevice, and back() calls it again after each attempt, so every reply or timeout
 * returns to an empty form. On submit, a CHandleUrlThread sends the request while a 30-second
 * MyCount shows the search. The thread's message reaches handler on the main thread. Either path
 * ends by rebuilding the form, and the handler also cancels the timer.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.java.CaddDevice;
import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

@SuppressLint("HandlerLeak") 
public class AddDeviceActivity extends Activity {

	private ViewFlipper mViewFlipper;
	private ArrayAdapter<String> adapter;	
	CHandleUrlThread handleUrlThread;
	private Spinner areaSpinner;
	
	private TextView adddevtitle;
	private Button addBeforBut;//上一步按钮
	private ImageView smoke;//烟感
	private ImageView magnetic;//磁感
	private ImageView infrared;//红外
	private ImageView remoter;//遥控
	private EditText deviceNameEdit;//设备名输入框
	private ImageView imgBack;//返回按钮
	private Button submit;//提交信息按钮
	/**
	 * Created only on submit; the reply handler and onDestroy cancel it.
	 */
	private MyCount mc;//计时器
	private TextView countview;
	private boolean isFirst = true;
	
	private TextView protecthint;
	/**
	 * Spinner position i is stored as zone i+1, so these two entries give zones "1" and "2"; smoke
	 * devices skip the spinner and get zone "3".
	 */
	private static final String[] area = new String[] { "全布防区", "半布防区"};	
	private String username = "";
	private String parameter="";
	CaddDevice addDevice;
	
	ChandleException handleException = new ChandleException(this);
	private Handler handler;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Capp.getInstance().addActivity(this);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}
	/**
	 * 初始化视图
	 */
	public void initView(){
		// Re-inflating the layout replaces every view and listener and starts a new CaddDevice,
		// which is how back() discards the previous type, name and zone.
		this.setContentView(R.layout.adddevice);
		addDevice = new CaddDevice();
		mViewFlipper = (ViewFlipper)findViewById(R.id.details);
		adddevtitle = (TextView)findViewById(R.id.adddevtitle);
		smoke = (ImageView)findViewById(R.id.addSmoke);
		infrared = (ImageView)findViewById(R.id.addInfrared);
		magnetic = (ImageView)findViewById(R.id.addMagnetic);
		remoter = (ImageView)findViewById(R.id.addRemoter);
		imgBack = (ImageView)findViewById(R.id.addBackBut);
		protecthint = (TextView)findViewById(R.id.protecthint);
				
		areaSpinner = (Spinner)findViewById(R.id.addDeviceArea);
		submit = (Button)findViewById(R.id.addSubmitBut);
		deviceNameEdit = (EditText)findViewById(R.id.addDeName);
		addBeforBut = (Button)findViewById(R.id.addBeforBut);
		countview=(TextView)findViewById(R.id.addCountTextView);
		addBeforBut.setOnClickListener(new MyonClickListner());
		smoke.setOnClickListener(new deviceTypeOnClickListener());		
		magnetic.setOnClickListener(new deviceTypeOnClickListener());
		infrared.setOnClickListener(new deviceTypeOnClickListener());
		remoter.setOnClickListener(new deviceTypeOnClickListener());
		submit.setOnClickListener(new MyonClickListner());
		imgBack.setOnClickListener(new MyonClickListner());
		
		adapter = new ArrayAdapter<String>(
				this, R.layout.myspinner,area);
		//设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将adapter 添加到spinner中
		areaSpinner.setAdapter(adapter);
		//添加事件Spinner事件监听  
		areaSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		areaSpinner.setVisibility(View.VISIBLE); //显示防区选择
		
		// Runs on the main thread when CHandleUrlThread posts; what 1 means a reply arrived, and
		// any other value is reported as a network failure.
		handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what==1){
					String strResult = handleUrlThread.getStrResult();
					if(isSuccess(strResult)){
						handleException.toastText("添加成功！");
					}else{
						handleException.toastText("添加失败！");
					}
				}else{
					handleException.toastText("网络不给力！");
				}
				// Cancelling first stops the countdown from later reporting that no device was
				// found after a reply has already come; both outcomes then rebuild the form.
				mc.cancel();
				back();
			}
		};
	}
	/**
	 * Success depends only on the status flag that CjsonHandler parses out of the raw reply; the
	 * reply is also printed to standard output.
	 */
	private boolean isSuccess(String strResult) {
		boolean flag;
		CjsonHandler jsonHandler = new CjsonHandler();
		CjsonResult jsonResult = jsonHandler.parseJson(strResult);
		System.out.println("结果："+strResult);
		if (jsonResult.status == true) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 添加设备类型到adddevice对象中
	 * @param devType
	 */
	private void setDevType(String devType){
		//提示所选类型
		handleException.toastText("选择"+devType);
		// The type is recorded before the flip; the left-push animations mark forward movement,
		// opposite to the right-push ones used by the previous-step button.
		addDevice.setDeviceType(devType);
		
		mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);  
		mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);  
		mViewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ALL_CACHES);  
		mViewFlipper.setFlipInterval(1000);
		mViewFlipper.showNext();		
	}
	
	/**
	 * 重新初始化视图
	 */
	public void back(){
		initView();
	}
	
	/**
	 * 自定义计时器类
	 *
	 */
	class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Reached when no reply ended the search within the 30 seconds set on submit; the form is
		 * rebuilt as it is after a reply.
		 */
		public void onFinish() {
			countview.setText("finish");
			handleException.toastText("没有找到设备！");
			back();
		}

		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds left, e.g. 29500 ms remaining displays 29.
			countview.setText("正在寻找设备("+millisUntilFinished/1000+")......");
		}
	}
	
	/**
	 * 点击事件监听器
	 *
	 */
	class MyonClickListner implements View.OnClickListener {
		public void onClick(View v) {
			if(v.getId()==imgBack.getId()){
				finish();
			}else if(v.getId() == submit.getId()){
				String dev_name = deviceNameEdit.getText().toString().trim();
				String dev_area = addDevice.getDeviceArea();
				// Checks run in order: blank name, then a trimmed name of 50 or more characters,
				// which is also cleared, then an empty zone.
				if(dev_name.equals("")){
					handleException.toastText("请输入设备名！");
				}else if(dev_name.trim().length()>=50){
					handleException.toastText("设备名超过限制！");
					deviceNameEdit.setText("");
				}else if(dev_area.equals("")){
					handleException.toastText("未选择防区！");
				}else{		
					// username comes from the private "SP" preferences and is empty when the key
					// is absent.
					SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
					username = sp.getString("username", "");					
					addDevice.setDeviceName(dev_name);
					// Name and zone are concatenated as typed; e.g. name door in zone 2 gives
					// &dev_name=door&dev_area=2&level=1.
					parameter = "&dev_name="+dev_name+"&dev_area="+dev_area+"&level=1";
					// Moves to the search page, then starts the 30 s countdown, ticking each
					// second, alongside the "addTest" request.
					mViewFlipper.showNext();	
					mc=new MyCount(30000, 1000);
					mc.start();
					handleUrlThread = new CHandleUrlThread(AddDeviceActivity.this, handler, "addTest", username, parameter);
					handleUrlThread.start();
				}
			}else if(v.getId()==addBeforBut.getId()){
				mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);  
				mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);  
				mViewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ALL_CACHES);
				mViewFlipper.setFlipInterval(1000);
				mViewFlipper.showPrevious(); 
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A search still counting down stops with the screen.
		if(mc!=null)
			mc.cancel();
	}
	
	/**
	 * 防区选择监听器
	 *
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		/**
		 * The first entry stores "1" and the second "2".
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			addDevice.setDeviceArea(""+(position+1));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}		
	}
	
	/**
	 * 设备类型选择监听器
	 *
	 */
	@SuppressLint("NewApi")
	class deviceTypeOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			// The remote control type opens RemoterActivity instead of flipping pages.
			if(v.getId() == remoter.getId()){
				Intent it = new Intent();
				it.setClass( AddDeviceActivity.this, RemoterActivity.class);
				startActivity(it);
			}else{
				String devType;
				isFirst = false;
				// Seeds the zone from the current spinner choice; the smoke branch below replaces
				// it.
				addDevice.setDeviceArea(""+(areaSpinner.getSelectedItemPosition()+1));
				if(v.getId() == smoke.getId()){
					devType = "烟感";
					adddevtitle.setText("烟感设备");
					areaSpinner.clearFocus();
					areaSpinner.setClickable(false);
					areaSpinner.setVisibility(View.GONE);
					protecthint.setVisibility(View.VISIBLE);
					// Smoke devices always get zone "3", which the spinner cannot produce, and
					// protecthint replaces the hidden spinner.
					addDevice.setDeviceArea("3");			
				}else if(v.getId() == infrared.getId()){
					devType = "红外";
					adddevtitle.setText("红外设备");
					areaSpinner.clearFocus();
					areaSpinner.setClickable(true);
					areaSpinner.setVisibility(View.VISIBLE);
					protecthint.setVisibility(View.GONE);
				}else{
					devType = "门磁";
					adddevtitle.setText("门磁设备");
					areaSpinner.clearFocus();
					areaSpinner.setClickable(true);
					areaSpinner.setVisibility(View.VISIBLE);
					protecthint.setVisibility(View.GONE);
				}			
				setDevType(devType);
				
			}
		}
	}
}
