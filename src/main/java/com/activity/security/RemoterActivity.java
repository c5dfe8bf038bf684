/*
 * Walks the user through teaching the device four actions in a fixed order (protect, half protect,
 * unprotect, alarm), tracked by current_position from 1 to 4. setStatus makes only the current
 * step's frame clickable and highlights its icon. Clicking that frame flips the ViewFlipper to a
 * waiting page, starts a 30-second countdown and sends a "studyController" request with the
 * matching operate parameter. A Handler reply, the countdown's onFinish or the back key flips
 * back; only a successful reply advances the step, and passing the fourth step toasts and closes
 * the screen.
 */
package com.activity.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

/**
 * 遥控器
 * 
 * @ClassName: RemoterActivity
 * 
 */
public class RemoterActivity extends Activity {
	/* 监听线程 */
	CHandleUrlThread handleUrlThread;
	Handler handler;
	ChandleException handleException=new ChandleException(this);
	private MyCount mc;
	private String username;
	private TextView countview;
	LinearLayout protectfram;
	LinearLayout half_protectionfram;
	LinearLayout alarmefram;
	LinearLayout removalfram;
	private ViewFlipper mViewFlipper;
	private ImageView cancel;
	private ImageView protect;
	private ImageView halfprotect;
	private ImageView remove;
	private ImageView alarm;
	ProgressBar progressBar;
	/**
	 * Step being learned, 1 to 4; it increases only on a successful reply, and any value above 4
	 * makes setStatus finish the activity.
	 */
	private int current_position=1;
	/**
	 * True while the step-selection page is shown and false while the waiting page is up;
	 * onBackPressed uses it to choose between flipping back and leaving.
	 */
	private boolean isFirst = true;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remoter);
		Capp.getInstance().addActivity(this);
		initView();
		// Runs when the request thread reports; mc.cancel() stops the countdown so its onFinish
		// cannot flip back a second time after this reply has already done so.
		handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (isSuccess(strResult)) {
						handleException.toastText("学习成功！");
						// For example, success on step 2 moves current_position to 3, so the
						// back() call below enables only the unprotect frame.
						current_position=current_position+1;
					} else {
						handleException.toastText("学习失败！");
					}
				} else {
					handleException.toastText("网络不给力！");
				}
				mc.cancel();
				back(current_position);
			}
		};
		// setStatus has to follow initView, because setOnClickListener makes each frame clickable
		// again and would undo the disabled steps.
		setStatus(current_position);
	}
	
	private void initView() {
		cancel = (ImageView) findViewById(R.id.remoteCancel);
		progressBar = (ProgressBar) findViewById(R.id.remoteprogressBar);
		mViewFlipper = (ViewFlipper) this.findViewById(R.id.remoteFlipper);
		countview = (TextView) findViewById(R.id.remoteCountTextView);
		protect = (ImageView) findViewById(R.id.remoteProtImg);
		halfprotect = (ImageView) findViewById(R.id.remoteHalfProtImg);
		remove = (ImageView) findViewById(R.id.remoteRemovetImg);
		alarm = (ImageView) findViewById(R.id.remoteAlamImg);
		protectfram = (LinearLayout) findViewById(R.id.remoteprotectfram);
		half_protectionfram = (LinearLayout) findViewById(R.id.remotehalf_protectionfram);
		alarmefram = (LinearLayout) findViewById(R.id.remotealarmfram);
		removalfram = (LinearLayout) findViewById(R.id.remoteremovalfram);
		//监听
		protectfram.setOnClickListener(new MyOnclickListener());
		half_protectionfram.setOnClickListener(new MyOnclickListener());
		alarmefram.setOnClickListener(new MyOnclickListener());
		removalfram.setOnClickListener(new MyOnclickListener());
		cancel.setOnClickListener(new MyOnclickListener());
	}
	
	/**
	 * 解析json，判断是否成功
	 * @param strResult
	 * @return
	 */
	private boolean isSuccess(String strResult) {
		CjsonResult jsonResult = null;
		jsonResult = new CjsonHandler().parseJson(strResult);
		System.out.println("结果：" + strResult);
		// The result's status flag alone decides success; the raw reply is also printed to
		// standard output.
		if(jsonResult.status){	
			return true;
		}else{
			return false;
		}
	}
	
	private void getUrl(View v) {
		String parameter;
		// Maps the clicked frame to its operate value by view id; any view other than the first
		// three, here the alarm frame, falls through to "&operate=alarm".
		if (v.getId()==protectfram.getId()) {
			parameter= "&operate=protect";
		}else if(v.getId()==half_protectionfram.getId()){
			parameter="&operate=halfprotect";
		}else if(v.getId()==removalfram.getId()){
			parameter="&operate=unprotect";
		}else{
			parameter="&operate=alarm";
		}
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		// The username comes from the "SP" preferences key "username" and is empty when never
		// stored; it is sent with the parameter to the thread, which reports back through handler.
		username = sp.getString("username", "");
		handleUrlThread = new CHandleUrlThread(RemoterActivity.this, handler,"studyController",username,
				parameter);
		handleUrlThread.start();
	}
	
	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId()==cancel.getId()) {
				finish();
			}else{
				mViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
				mViewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ALL_CACHES);
				mViewFlipper.setFlipInterval(1000);
				mViewFlipper.showNext();
				// Countdown of 30000 ms ticking every 1000 ms, started before the request so the
				// waiting page shows its timer at once.
				mc = new MyCount(30000,1000);
				mc.start();
				getUrl(v);
				isFirst=false;
			}
		}
	}
		
	/**
	 * Shared return path for a reply and a timeout: flips back to the selection page, marks it as
	 * shown and reapplies the step's clickable state and icons.
	 */
	private void back(int position){
		mViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
		mViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
		mViewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ALL_CACHES);
        mViewFlipper.setFlipInterval(1000);
        mViewFlipper.showPrevious();
        isFirst=true;
		setStatus(position);
	}
	
	private void setStatus(int position){
		if(position==1){
			protectfram.setClickable(true);
			half_protectionfram.setClickable(false);
			removalfram.setClickable(false);
			alarmefram.setClickable(false);
			protect.setImageResource(R.drawable.protection1);
			halfprotect.setImageResource(R.drawable.half_protection);
			remove.setImageResource(R.drawable.removal);
			alarm.setImageResource(R.drawable.alarme_old_school);
		}else if(position==2){
			protectfram.setClickable(false);
			half_protectionfram.setClickable(true);
			removalfram.setClickable(false);
			alarmefram.setClickable(false);
			protect.setImageResource(R.drawable.protection);
			halfprotect.setImageResource(R.drawable.half_protection1);
			remove.setImageResource(R.drawable.removal);
			alarm.setImageResource(R.drawable.alarme_old_school);
		}else if(position==3){
			protectfram.setClickable(false);
			half_protectionfram.setClickable(false);
			removalfram.setClickable(true);
			alarmefram.setClickable(false);
			protect.setImageResource(R.drawable.protection);
			halfprotect.setImageResource(R.drawable.half_protection);
			remove.setImageResource(R.drawable.removal1);
			alarm.setImageResource(R.drawable.alarme_old_school);
		}else if(position==4){
			protectfram.setClickable(false);
			half_protectionfram.setClickable(false);
			removalfram.setClickable(false);
			alarmefram.setClickable(true);
			protect.setImageResource(R.drawable.protection);
			halfprotect.setImageResource(R.drawable.half_protection);
			remove.setImageResource(R.drawable.removal);
			alarm.setImageResource(R.drawable.alarme_old_school1);
		}else{
			// Any position other than 1 to 4, in practice 5 after the alarm step succeeds,
			// disables every frame and ends the activity.
			protectfram.setClickable(false);
			half_protectionfram.setClickable(false);
			removalfram.setClickable(false);
			alarmefram.setClickable(false);
			protect.setImageResource(R.drawable.protection);
			halfprotect.setImageResource(R.drawable.half_protection);
			remove.setImageResource(R.drawable.removal);
			alarm.setImageResource(R.drawable.alarme_old_school);
			//跳回主页面
			finishAllLearned();
		}
	}
	
	private void finishAllLearned() {
		handleException.toastText("所有已学习完!");
		finish();
	}
	
	// 计时器
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Timing out drops the late answer and flips back without advancing, so the same step
			// can be retried.
			handleUrlThread.destroy();
			countview.setText("finish");
			handleException.toastText("没有找到设备！");
			back(current_position);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division; for example, 29500 ms left displays
			// 29.
			countview.setText("正在寻找设备(" + millisUntilFinished / 1000 + ")......");
		}
	}
	
	@Override
	public void onBackPressed() {
		// While waiting, back stops the request thread and the countdown and flips to the
		// selection page without calling setStatus, so the step and its clickable state stay
		// unchanged; mc is set whenever isFirst is false, because the click creates it before
		// clearing the flag.
		if(!isFirst){
			if (handleUrlThread != null){
				handleUrlThread.destroy();
			}
			mc.cancel();
			mViewFlipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
			mViewFlipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
			mViewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ALL_CACHES);
	        mViewFlipper.setFlipInterval(1000);
	        mViewFlipper.showPrevious();
	        isFirst=true;
		}else{
			super.onBackPressed();
		}
	}
}
