/*
 * Shows a TV remote screen of 21 keys for one IR device and turns taps into server requests.
 * onCreate reads the name, irid and tid extras, gives each key a short-click listener that sends
 * the key's stored code and a long-click listener that asks the device to learn it, and puts the
 * delete button behind a yes/no dialog. Each request runs on a CHandleUrlThread kept in a static
 * field. The thread reports back through one of three Handlers, which read that same field for the
 * reply text and toast the outcome; the two key handlers also close the progress dialog opened
 * when the request began.
 */
package com.activity.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TV extends Activity{
	/**
	 * ir17 to ir21 are bound to layout ids out of numeric order (20, 23, 24, 21, 25). The
	 * listeners match on these fields, not on the layout ids, so the key each field stands for is
	 * fixed by the findViewById calls in onCreate together with the label chains in the two
	 * listeners.
	 */
	TextView ir1,ir2,ir3,ir4,ir5,ir6,ir7,ir8,ir9,ir10,ir11,ir12,ir13,ir14,ir15,ir16,ir17,ir18,ir19,ir20,ir21;
	Button del;
	Capp app;
	/**
	 * Shared by the send and learn paths, and each new key request replaces it. handler and
	 * longhandler read their reply from whatever thread this field holds when the message arrives.
	 */
	public static CHandleUrlThread handleUrlThread;
	/**
	 * Set only when a delete is confirmed, and read by delhandler for the reply text.
	 */
	public static CHandleUrlThread delThread;
	private Handler handler;
	private Handler longhandler;
	private Handler delhandler;
	/**
	 * Shown when a key request starts and cancelled by handler or longhandler on any reply,
	 * success or failure.
	 */
	CshowDialog showDialog;
	public ChandleException handleException = new ChandleException(this);
	String irid = "";
	String tid = "";
	/**
	 * Checked before each send or learn. When it is false, no request is made and a toast is shown
	 * instead.
	 */
	Boolean hasIrDevice = true;
	String name = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tv);
        
        app = (Capp) getApplicationContext();
        // The extras are read once. name and irid go into the delete query, and irid and tid go
        // into every key request. A missing extra leaves the field null, and string concatenation
        // then puts the text null into those queries.
        name = this.getIntent().getStringExtra("name");
        this.irid = this.getIntent().getStringExtra("irid");
        this.tid = this.getIntent().getStringExtra("tid");
        
        ir1 = (TextView)findViewById(R.id.irtvimageView1);
        ir2 = (TextView)findViewById(R.id.irtvimageView2);
        ir3 = (TextView)findViewById(R.id.irtvimageView3);
        ir4 = (TextView)findViewById(R.id.irtvimageView4);
        ir5 = (TextView)findViewById(R.id.irtvimageView5);
        ir6 = (TextView)findViewById(R.id.irtvimageView6);
        ir7 = (TextView)findViewById(R.id.irtvimageView7);
        ir8 = (TextView)findViewById(R.id.irtvimageView8);
        ir9 = (TextView)findViewById(R.id.irtvimageView9);
        ir10 = (TextView)findViewById(R.id.irtvimageView10);
        ir11 = (TextView)findViewById(R.id.irtvimageView11);
        ir12 = (TextView)findViewById(R.id.irtvimageView12);
        ir13 = (TextView)findViewById(R.id.irtvimageView13);
        ir14 = (TextView)findViewById(R.id.irtvimageView14);
        ir15 = (TextView)findViewById(R.id.irtvimageView15);
        ir16 = (TextView)findViewById(R.id.irtvimageView16);
        ir17 = (TextView)findViewById(R.id.irtvimageView20);
        ir18 = (TextView)findViewById(R.id.irtvimageView23);
        ir19 = (TextView)findViewById(R.id.irtvimageView24);
        ir20 = (TextView)findViewById(R.id.irtvimageView21);
        ir21 = (TextView)findViewById(R.id.irtvimageView25);
        
        
        // Both listener classes find the key by comparing view ids against the ir fields. A key
        // added to the layout must also be added to both if chains, or it is sent with an empty
        // valueName.
        ir1.setOnClickListener(new SendOnClicklistener());
        ir2.setOnClickListener(new SendOnClicklistener());
        ir3.setOnClickListener(new SendOnClicklistener());
        ir4.setOnClickListener(new SendOnClicklistener());
        ir5.setOnClickListener(new SendOnClicklistener());
        ir6.setOnClickListener(new SendOnClicklistener());
        ir7.setOnClickListener(new SendOnClicklistener());
        ir8.setOnClickListener(new SendOnClicklistener());
        ir9.setOnClickListener(new SendOnClicklistener());
        ir10.setOnClickListener(new SendOnClicklistener());
        ir11.setOnClickListener(new SendOnClicklistener());
        ir12.setOnClickListener(new SendOnClicklistener());
        ir13.setOnClickListener(new SendOnClicklistener());
        ir14.setOnClickListener(new SendOnClicklistener());
        ir15.setOnClickListener(new SendOnClicklistener());
        ir16.setOnClickListener(new SendOnClicklistener());
        ir17.setOnClickListener(new SendOnClicklistener());
        ir18.setOnClickListener(new SendOnClicklistener());
        ir19.setOnClickListener(new SendOnClicklistener());
        ir20.setOnClickListener(new SendOnClicklistener());
        ir21.setOnClickListener(new SendOnClicklistener());
        ir1.setOnLongClickListener(new LongOnClicklistener());
        ir2.setOnLongClickListener(new LongOnClicklistener());
        ir3.setOnLongClickListener(new LongOnClicklistener());
        ir4.setOnLongClickListener(new LongOnClicklistener());
        ir5.setOnLongClickListener(new LongOnClicklistener());
        ir6.setOnLongClickListener(new LongOnClicklistener());
        ir7.setOnLongClickListener(new LongOnClicklistener());
        ir8.setOnLongClickListener(new LongOnClicklistener());
        ir9.setOnLongClickListener(new LongOnClicklistener());
        ir10.setOnLongClickListener(new LongOnClicklistener());
        ir11.setOnLongClickListener(new LongOnClicklistener());
        ir12.setOnLongClickListener(new LongOnClicklistener());
        ir13.setOnLongClickListener(new LongOnClicklistener());
        ir14.setOnLongClickListener(new LongOnClicklistener());
        ir15.setOnLongClickListener(new LongOnClicklistener());
        ir16.setOnLongClickListener(new LongOnClicklistener());
        ir17.setOnLongClickListener(new LongOnClicklistener());
        ir18.setOnLongClickListener(new LongOnClicklistener());
        ir19.setOnLongClickListener(new LongOnClicklistener());
        ir20.setOnLongClickListener(new LongOnClicklistener());
        ir21.setOnLongClickListener(new LongOnClicklistener());
      
        del = (Button) findViewById(R.id.ircobutton3);
		// msg.what == 1 is treated as a completed request and any other value as no network. A
		// reply containing true anywhere counts as success and closes this screen; any other reply
		// only toasts a failure.
		delhandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					String tt = delThread.getStrResult();
					if (tt.contains("true")) {
						handleException.toastText("删除成功，返回上级界面。");
						finish();
					} else {
						handleException.toastText("删除失败。");
					}	
				}else{
					handleException.toastText("网络不给力！");
				}
			}
		};
		del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// show() comes first so that the custom dialog2 layout set on the window
						// afterwards is not replaced when the dialog installs its own content.
						final AlertDialog myDialog = new AlertDialog.Builder(
								TV.this).create();
						myDialog.show();
						Window window = myDialog.getWindow();
						window.setContentView(R.layout.dialog2);
						TextView title = (TextView) window
								.findViewById(R.id.title2);
						title.setText("删除");
						// The title is filled in but hidden, so only the confirmation message is
						// visible.
						title.setVisibility(View.GONE);
						TextView message = (TextView) window
								.findViewById(R.id.message2);
						message.setText("确认删除遥控器");
						message.setVisibility(View.VISIBLE);

						Button negativeButton2 = (Button) window
								.findViewById(R.id.negativeButton2);
						negativeButton2.setText("否");
						negativeButton2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
							});

						Button positiveBtn = (Button) window.findViewById(R.id.positiveButton2);
						positiveBtn.setText("是");
						positiveBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
											// The delete query carries the remote's name and
											// device id, and the thread reports to delhandler. The
											// dialog closes right away rather than waiting for the
											// reply.
											String username = app.getUsername();
											TV.delThread = new CHandleUrlThread(
													TV.this, delhandler,
													"delRCByName", username,
													"&RCname=" + name + "&devId="
															+ irid);
											delThread.start();
												myDialog.dismiss();
										}
							});
					}

				});
		
		showDialog = new CshowDialog(this);
        // Handles replies to short clicks (sendIR). A reply containing true toasts success;
        // otherwise the reply is parsed as JSON and its reason field is toasted. The progress
        // dialog is cancelled in every case.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		super.handleMessage(msg);
    			if(msg.what == 1){
    				String strResult = TV.handleUrlThread.getStrResult();
    				if(strResult.contains("true")){
    					handleException.toastText("操作成功！");	
    				}else{
    					// The reason cut from the first comma-separated part is never shown,
    					// because the parsed field replaces it. For example,
    					// {"reason":"busy","x":1} splits to {"reason":"busy", and after the quotes
    					// and {reason: are stripped it gives busy; the parser also yields busy.
    					String[] sourceStrArray = strResult.split(",");
    					String reason = sourceStrArray[0];
    					reason = reason.replaceAll("\"", "").replace("{reason:", "");
    					JSONTokener jsonParser = new JSONTokener(strResult);
    					try {
							// A reply that is not JSON, not an object or without "reason" only
							// prints a line and shows no toast.
							JSONObject result = (JSONObject) jsonParser.nextValue();
							reason = result.getString("reason");
							handleException.toastText(reason);
						} catch (JSONException | ClassCastException e) {
							System.out.println("解析JSON串出错！");
						}
    				}
    			}else{
    				handleException.toastText("网络不给力！");
    			}
    			// This runs for every message, so the dialog opened by a listener always closes
    			// once its thread reports back.
    			showDialog.cancel();
    		}
        };
        
        // Handles replies to learn requests (studyIR) started by long presses, using the same
        // success test, reason parsing and dialog cancel as handler.
        longhandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		super.handleMessage(msg);
    			if(msg.what == 1){
    				String strResult = TV.handleUrlThread.getStrResult();
    				if(strResult.contains("true")){
    					handleException.toastText("操作成功！");	
    				}else{
    					String[] sourceStrArray = strResult.split(",");
    					String reason = sourceStrArray[0];
    					reason = reason.replaceAll("\"", "").replace("{reason:", "");
    					JSONTokener jsonParser = new JSONTokener(strResult);
    					try {
							JSONObject result = (JSONObject) jsonParser.nextValue();
							reason = result.getString("reason");
							handleException.toastText(reason);
						} catch (JSONException | ClassCastException e) {
							System.out.println("解析JSON串出错！");
						}
    				}
    			}else{
    				handleException.toastText("网络不给力！");
    			}
    			showDialog.cancel();
    		}
        };
       
	}
	

	/**
	 * Maps the tapped view to a key label by comparing its id with each field in turn. The first
	 * match wins, and a view that matches none leaves the label empty. The label is sent as
	 * valueName in a sendIR request; for example, tapping ir5 sends
	 * &devId=<irid>&valueName=2&tid=<tid>.
	 */
	class SendOnClicklistener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			String click = "";
			if(ir1.getId()==v.getId()){
				click="电源";
			}else if(ir2.getId()==v.getId()){
				click="静音";
			}else if(ir3.getId()==v.getId()){
				click="静音";
			}else if(ir4.getId()==v.getId()){
				click="1";
			}else if(ir5.getId()==v.getId()){
				click="2";
			}else if(ir6.getId()==v.getId()){
				click="3";
			}else if(ir7.getId()==v.getId()){
				click="4";
			}else if(ir8.getId()==v.getId()){
				click="5";
			}else if(ir9.getId()==v.getId()){
				click="6";
			}else if(ir10.getId()==v.getId()){
				click="7";
			}else if(ir11.getId()==v.getId()){
				click="8";
			}else if(ir12.getId()==v.getId()){
				click="9";
			}else if(ir13.getId()==v.getId()){
				click="0";
			}else if(ir14.getId()==v.getId()){
				click="自定义1";
			}else if(ir15.getId()==v.getId()){
				click="自定义2";
			}else if(ir16.getId()==v.getId()){
				click="自定义3";
			}else if(ir17.getId()==v.getId()){
				click="音量加";
			}else if(ir18.getId()==v.getId()){
				click="信号源";
			}else if(ir19.getId()==v.getId()){
				click="节目加";
			}else if(ir20.getId()==v.getId()){
				click="音量减";
			}else if(ir21.getId()==v.getId()){
				click="节目减";
			}
			System.out.println(click);
			if(hasIrDevice){
				String username = app.getUsername();
				TV.handleUrlThread = new CHandleUrlThread(TV.this, handler, "sendIR", username, "&devId="+irid+"&valueName="+click+"&tid="+tid);
				handleUrlThread.start();
				// The progress dialog appears after the thread starts and stays up until handler
				// receives that thread's message.
				showDialog.show();
			}else{
				handleException.toastText("无红外设备，无法学习");
			}
		}
	}
	
	/**
	 * Uses the same id-to-label chain as SendOnClicklistener but sends studyIR, so the device
	 * records the key under that label. The two chains must stay in step, so that a key learns and
	 * sends under one label.
	 */
	class LongOnClicklistener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			String click = "";
			if(ir1.getId()==v.getId()){
				click="电源";
			}else if(ir2.getId()==v.getId()){
				click="静音";
			}else if(ir3.getId()==v.getId()){
				click="静音";
			}else if(ir4.getId()==v.getId()){
				click="1";
			}else if(ir5.getId()==v.getId()){
				click="2";
			}else if(ir6.getId()==v.getId()){
				click="3";
			}else if(ir7.getId()==v.getId()){
				click="4";
			}else if(ir8.getId()==v.getId()){
				click="5";
			}else if(ir9.getId()==v.getId()){
				click="6";
			}else if(ir10.getId()==v.getId()){
				click="7";
			}else if(ir11.getId()==v.getId()){
				click="8";
			}else if(ir12.getId()==v.getId()){
				click="9";
			}else if(ir13.getId()==v.getId()){
				click="0";
			}else if(ir14.getId()==v.getId()){
				click="自定义1";
			}else if(ir15.getId()==v.getId()){
				click="自定义2";
			}else if(ir16.getId()==v.getId()){
				click="自定义3";
			}else if(ir17.getId()==v.getId()){
				click="音量加";
			}else if(ir18.getId()==v.getId()){
				click="信号源";
			}else if(ir19.getId()==v.getId()){
				click="节目加";
			}else if(ir20.getId()==v.getId()){
				click="音量减";
			}else if(ir21.getId()==v.getId()){
				click="节目减";
			}
			System.out.println(click);
			if(hasIrDevice){
				// Toasts the label being learned before the request goes out; for example, a long
				// press on ir17 shows 学习"音量加"中.
				handleException.toastText("学习\""+click+"\"中");
				String username = app.getUsername();
				TV.handleUrlThread = new CHandleUrlThread(TV.this, longhandler, "studyIR", username, "&devId="+irid+"&valueName="+click+"&tid="+tid);
				handleUrlThread.start();
				showDialog.show();
			}else{
				handleException.toastText("无红外设备，无法学习");
			}
			// Returning true consumes the long press, so the key's click does not also send on release.
			return true;
		}
		
	}
}
