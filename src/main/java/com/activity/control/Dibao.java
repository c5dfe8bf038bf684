/*
 * Shows a remote-control screen for a robot vacuum. Tapping a control image sends that control's
 * label, together with the infrared id and key id taken from the launching intent, to the server
 * action "sendIR" on a CHandleUrlThread, and keeps a progress dialog up until `handler` reacts.
 * The delete button asks for confirmation and then calls "delRCByName"; the screen closes when the
 * reply contains "true". Each Handler reads its reply from a static thread field, so that field
 * must be assigned before the thread starts.
 */
package com.activity.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述：扫地机遥控页面
 */
public class Dibao extends Activity {
	Button del;
	public ChandleException handleException = new ChandleException(this);
	ImageView up,down,left,right,pause,auto,jingsao,dingdian,chongdian,yanbian,feizou,dibaoCircle;
	Capp app;
	private Handler handler,delhandler,longhandler;
	/**
	 * Static and overwritten on every request, so a handler reads the result of whichever thread
	 * was started last; a second tap before the first reply makes `handler` read the newer thread.
	 */
	public static CHandleUrlThread handleUrlThread,delThread;
	/**
	 * irid, tid and name are filled from intent extras in onCreate; a missing extra leaves null,
	 * which string concatenation turns into the text "null" in the query.
	 */
	String irid="";//红外id
	String tid="";//键值id
	Boolean hasIrDevice=true;//是否有红外
	String name="";//遥控器名称
	CshowDialog showDialog;
	/*定义一个类，点击按钮实现效果*/
	class  SendOnClicklistener implements View.OnClickListener {
		 /**
		  * The checks are separate ifs, not else-ifs, so the last matching id decides the label;
		  * only the four arrows also animate dibaoCircle. Example: tapping the left arrow sends
		  * valueName=左 and plays R.anim.shake on the circle and on the arrow.
		  */
		 public void onClick(View v) {
			 //动画
			Animation shake = AnimationUtils.loadAnimation(Dibao.this, R.anim.shake);
			// Stays empty if the view matches none of the buttons, and the request then carries an
			// empty valueName.
			String click="";
			if(pause.getId()==v.getId())
			{	
				click="电源";
			}
			if(up.getId()==v.getId())
			{		
				click="上";
				//加载动画
				shake = AnimationUtils.loadAnimation(Dibao.this, R.anim.shakeup);
				//指定动画的组件
				dibaoCircle.startAnimation(shake);
			}
			if(down.getId()==v.getId())
			{		
				click="下";
				//加载动画
				shake = AnimationUtils.loadAnimation(Dibao.this, R.anim.shakeup);
				//指定动画的组件
				dibaoCircle.startAnimation(shake);
			}
			if(left.getId()==v.getId())
			{		
				click="左";
				//加载动画
				shake = AnimationUtils.loadAnimation(Dibao.this, R.anim.shake);
				//指定动画的组件
				dibaoCircle.startAnimation(shake);
			}
			if(right.getId()==v.getId())
			{		
				click="右";
				//加载动画
				shake = AnimationUtils.loadAnimation(Dibao.this, R.anim.shake);
				//指定动画的组件
				dibaoCircle.startAnimation(shake);
			}
			if(auto.getId()==v.getId())
			{	
				click="自动";
			}
			if(jingsao.getId()==v.getId())
			{	
				click="精扫模式";
			}
			if(dingdian.getId()==v.getId())
			{	
				click="定点模式";
			}
			if(chongdian.getId()==v.getId())
			{	
				click="返回充电模式";
			}
			if(yanbian.getId()==v.getId())
			{	
				click="沿边模式";
			}
			if(feizou.getId()==v.getId())
			{	
				click="飞走";
			}
			System.out.println(click);
			
			if(hasIrDevice){
				String username=app.getUsername();
				// Query shape is "&devId=<irid>&valueName=<label>&tid=<tid>"; the reply is read
				// later by `handler` through the static handleUrlThread.
				handleUrlThread=new CHandleUrlThread(Dibao.this, handler, "sendIR", username, "&devId="+irid+"&valueName="+click+"&tid="+tid);
				handleUrlThread.start();
				// Shown after the thread starts; `handler` cancels it on every reply, success or
				// not.
				showDialog.show();
			}else{
				handleException.toastText("无红外设备，无法学习");
			}
			// The tapped view animates whether or not a request was sent.
			v.startAnimation(shake);
		 }
	 }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dibao);
		app=(Capp)this.getApplicationContext();
        name=this.getIntent().getStringExtra("name");
        irid=this.getIntent().getStringExtra("irid");
        tid=this.getIntent().getStringExtra("tid");
        pause=(ImageView)findViewById(R.id.dibaopause);
        up=(ImageView)findViewById(R.id.dibaoup);
        down=(ImageView)findViewById(R.id.dibaodown);
        left=(ImageView)findViewById(R.id.dibaoleft);
        right=(ImageView)findViewById(R.id.dibaoright);
        auto=(ImageView)findViewById(R.id.auto);
        jingsao=(ImageView)findViewById(R.id.jingsao);
        dingdian=(ImageView)findViewById(R.id.dingdian);
        chongdian=(ImageView)findViewById(R.id.chongdian);
        yanbian=(ImageView)findViewById(R.id.yanbian);
        feizou=(ImageView)findViewById(R.id.feizou);
        dibaoCircle=(ImageView)findViewById(R.id.dibaocircle);
        up.setOnClickListener(new SendOnClicklistener());
 	    down.setOnClickListener(new SendOnClicklistener());
	    left.setOnClickListener(new SendOnClicklistener());
	    right.setOnClickListener(new SendOnClicklistener());
 	    pause.setOnClickListener(new SendOnClicklistener());
 	   jingsao.setOnClickListener(new SendOnClicklistener());
	    auto.setOnClickListener(new SendOnClicklistener());
	    dingdian.setOnClickListener(new SendOnClicklistener());
	    chongdian.setOnClickListener(new SendOnClicklistener());
	    yanbian.setOnClickListener(new SendOnClicklistener());
	    feizou.setOnClickListener(new SendOnClicklistener());
        del=(Button)findViewById(R.id.dibaodel);
        // A what value of 1 is treated as "reply available". Success is any reply containing the
        // substring "true"; any other reply is reported as a failed delete.
        delhandler =new Handler(){
			public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        if (msg.what == 1) {
		        	  if(delThread.getStrResult().contains("true")){
			        		handleException.toastText("删除成功，返回上级界面。");
			        		// Closes this remote's screen once the server confirms the delete.
			        		Dibao.this.finish();
			        	}else{
			        		handleException.toastText("删除失败。");
			        	}
		        }else {
		              handleException.toastText("网络不给力！");
		        }
		    }
		};
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// show() comes first so the AlertDialog's own layout is installed before the
				// window content is replaced with dialog2; setting the content before show() would
				// be overwritten.
				final AlertDialog myDialog = new AlertDialog.Builder(Dibao.this).create();
				myDialog.show();
		        Window window = myDialog.getWindow();
		        window.setContentView(R.layout.dialog2);
		        TextView title=(TextView)window.findViewById(R.id.title2);
		        title.setText("删除");
		        // Only the message line is visible in the confirmation dialog; the title text is
		        // set but hidden.
		        title.setVisibility(View.GONE);
		        TextView message=(TextView)window.findViewById(R.id.message2);
		        message.setText("确认删除遥控器");
		        message.setVisibility(View.VISIBLE);
		        Button negativeButton2=(Button)window.findViewById(R.id.negativeButton2);
		        negativeButton2.setText("否");
		        negativeButton2.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					 myDialog.dismiss();
				   }
				});
				Button positiveBtn=(Button)window.findViewById(R.id.positiveButton2);
				positiveBtn.setText("是");
				positiveBtn.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   	String username=app.getUsername();
						// Deletion identifies the remote by name and infrared device id; tid is
						// not sent.
						delThread=new CHandleUrlThread(Dibao.this, delhandler, "delRCByName", username, "&RCname="+name+"&devId="+irid);
						delThread.start();
						// The dialog closes immediately; the outcome arrives later in delhandler.
						myDialog.dismiss();
				   }
				});
			}	
		});
        showDialog=new CshowDialog(Dibao.this);
		// For a non-"true" reply, the whole reply is parsed as a JSON object and its "reason" is
		// toasted. Example: {"reason":"offline"} shows "offline". A reply that is not an object,
		// or has no "reason" key, is only logged. The progress dialog is cancelled on every path.
		handler =new Handler(){
			public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    if (msg.what == 1) {
		                String str = handleUrlThread.getStrResult();
		                if(str.contains("true")){//成功
			                handleException.toastText("操作成功！");
			            }else {
			            	String ar[],c0;
			            	ar=str.split(",");
			            	c0=ar[0].replaceAll("\"","").replace("{reason:","");
				            JSONTokener jsonParser = new JSONTokener(str);
				            try {
					                JSONObject man = (JSONObject) jsonParser.nextValue();
					                String reason = man.getString("reason");	
					                handleException.toastText(reason);		                	
							} catch (JSONException | ClassCastException e) {
								System.out.println("解析JSON串出错！");
							}
		            	} 		              
		                }else {  
		                    handleException.toastText("网络不给力！");     
		                }
				 showDialog.cancel();
	    	}
		};
		longhandler =new Handler(){
			public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    if (msg.what == 1) {
		                String str = handleUrlThread.getStrResult();
		                if(str.contains("true")){//成功
			                handleException.toastText("操作成功！");
			            }else {
			            	String ar[],c0;
			            	ar=str.split(",");
			            	c0=ar[0].replaceAll("\"","").replace("{reason:","");
				            JSONTokener jsonParser = new JSONTokener(str);
				            try {
					                JSONObject man = (JSONObject) jsonParser.nextValue();
					                String reason = man.getString("reason");	
					                handleException.toastText(reason);		                	
							} catch (JSONException | ClassCastException e) {
								System.out.println("解析JSON串出错！");
							}
		            	} 		              
		                }else {  
		                    handleException.toastText("网络不给力！");     
		                }
				 showDialog.cancel();
	    	}
		};
    }
}
