/*
 * Runs a remote-control screen that shows temperature, two swing settings, cooling or heating
 * mode, power and fan speed, and turns each button press into a server request through
 * CHandleUrlThread. A tap sends "sendIR" and a long press sends "studyIR", each with a query
 * string built from the current state with one setting changed. The Delete button asks for
 * confirmation, then sends "delRCByName". Replies reach Handlers that parse the JSON and pass the
 * new state to SetValue, which updates both the code fields and their labels. Init must run after
 * setContentView, because the starting state is read from the layout's text.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Condition extends Activity{
	Capp app;
	/**
	 * Static, so delhandler reads the result of whichever delete thread was stored here last.
	 */
	public static CHandleUrlThread delThread;
	private Handler delhandler;
	

	private Handler handler;
	private Handler longhandler;
	public ChandleException handleException = new ChandleException(this);
	CshowDialog showDialog;
	/**
	 * irid, tid and name are filled from intent extras in onCreate and are null if the caller did
	 * not supply them.
	 */
	String irid="";
	String tid="";
	Button del;
	/**
	 * Starts true and is not reassigned here, so both listeners always take the request path.
	 */
	Boolean hasIrDevice = true;
	String name="";
	/**
	 * Shared by handler and longhandler: each reads the result of the thread stored here most
	 * recently, so a second press before a reply replaces the thread whose result will be read.
	 */
	public static CHandleUrlThread handleUrlThread;
	TextView T_tp,T_vs,T_hs,T_mode,T_open,ir7,ir6,ir5,ir4;
	TextView ir1,ir3,ir2,T_WV;
	/**
	 * Temperature in degrees; only values from 17 to 30 are allowed through to a request.
	 */
	int tp;
	/**
	 * Single-letter codes used in query strings: HS, VS and open are Y or N, and mode is C
	 * (cooling) or W (heating); WV is AUTO, 1, 2 or 3.
	 */
	String HS,VS,mode,open,WV;
	int wvIndex=0;
	/**
	 * Fan-speed cycle order. wvIndex indexes into this array and must stay between 0 and 3.
	 */
	String wvSteps[]={"AUTO","1","2","3"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conditionir);
		app = (Capp)getApplicationContext();
		name=getIntent().getStringExtra("name");
		irid=getIntent().getStringExtra("irid");
		tid=getIntent().getStringExtra("tid");
		// Called before the listeners are attached, so every click sees state that has already
		// been read from the layout.
		Init();

		ir1=(TextView) this.findViewById(R.id.ircoimageView1);
        ir1.setOnClickListener(new SendOnClicklistener());
        ir2=(TextView) this.findViewById(R.id.ircoimageView2);
        ir2.setOnClickListener(new SendOnClicklistener());
        ir3=(TextView) this.findViewById(R.id.ircoimageView4);
        ir3.setOnClickListener(new SendOnClicklistener());
        ir4=(TextView) this.findViewById(R.id.ircoimageView6);
        ir4.setOnClickListener(new SendOnClicklistener());
        ir5=(TextView) this.findViewById(R.id.ircoimageView3);
        ir5.setOnClickListener(new SendOnClicklistener());
        ir6=(TextView) this.findViewById(R.id.ircoimageView5);
        ir6.setOnClickListener(new SendOnClicklistener());
        ir7=(TextView) this.findViewById(R.id.ircoimageView7);
        ir7.setOnClickListener(new SendOnClicklistener());
        ir1.setOnLongClickListener(new LongOnClicklistener());
        ir2.setOnLongClickListener(new LongOnClicklistener());
        ir3.setOnLongClickListener(new LongOnClicklistener());
        ir4.setOnLongClickListener(new LongOnClicklistener());
        ir5.setOnLongClickListener(new LongOnClicklistener());
        ir6.setOnLongClickListener(new LongOnClicklistener());
        ir7.setOnLongClickListener(new LongOnClicklistener());
        del=(Button)this.findViewById(R.id.ircobutton1);
        delhandler = new Handler(){
			@Override
			public void handleMessage(Message  msg){
				super.handleMessage(msg);
				// A what value of 1 means a reply arrived; any other value is shown as a network
				// failure.
				if(msg.what==1){
					// A substring test: any reply containing "true" counts as a successful delete,
					// and the screen closes.
					if(delThread.getStrResult().contains("true")){
						handleException.toastText("删除成功，返回上级界面。");
						Condition.this.finish();
					}else{
						handleException.toastText("删除失败!");
					}
				}else{
					handleException.toastText("网络不给力！");
				}
			}
        };
        del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    final AlertDialog myDialog = new AlertDialog.Builder(Condition.this)
		   	     .create();
		     myDialog.show();
             Window window = myDialog.getWindow();
             window.setContentView(R.layout.dialog2);
           //设置标题
             TextView title=(TextView)window.findViewById(R.id.title2);
             title.setText("删除");
             title.setVisibility(View.GONE);
             //设置核心消息
             TextView message=(TextView)window.findViewById(R.id.message2);
             message.setText("确认删除遥控器");
			 message.setVisibility(View.VISIBLE);
             //点击取消
		     Button negativeButton2 = (Button)window.findViewById(R.id.negativeButton2);
		     negativeButton2.setText("否");
		     negativeButton2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
		     });	
			//点击确认
		    Button positiveBtn = (Button)window.findViewById(R.id.positiveButton2);
		    positiveBtn.setText("是");
			positiveBtn.setOnClickListener(new View.OnClickListener() {
							
			    public void onClick(View v) {
								String username = app.getUsername();
									
								delThread = new CHandleUrlThread(Condition.this,delhandler,
										"delRCByName", username, "&RCname="+name+"&devId="+irid );
			   	        // The dialog closes as soon as the thread starts; the outcome arrives
			   	        // later through delhandler.
			   	        delThread.start();
			   	        
			   	        myDialog.dismiss();
			   	     }
			});
			}
		});
		showDialog = new CshowDialog(Condition.this);
		// Handles replies to sendIR. Local state changes only here, after the server confirms,
		// never at the moment a button is pressed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message  msg){
				super.handleMessage(msg);
				if(msg.what==1){
					String s = handleUrlThread.getStrResult();
					if(s.contains("true")){
						handleException.toastText("操作成功！");
						try {
							JSONObject jsonObjectp1 = new JSONObject(s);
							String TE = jsonObjectp1.getString("TE");
							String VS = jsonObjectp1.getString("VS");
							String HS = jsonObjectp1.getString("HS");
							String MO = jsonObjectp1.getString("MO");
							String PO = jsonObjectp1.getString("PO");
							// Passes the WV field rather than a value from the reply, so the fan
							// label and wvIndex keep the value set by the last fan tap.
							SetValue(TE, VS, HS, MO, PO, WV);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}else{
						String head = s.split(",")[0];
						head = head.replaceAll("\"", "");
						head.replace("{reason:", "");
						// On failure the reply is expected to be a JSON object with a "reason"
						// field, whose text is shown to the user.
						JSONTokener jsonParser = new JSONTokener(s);  
				        try {
							JSONObject person2 = (JSONObject) jsonParser.nextValue();
							String erro=person2.getString("reason");
							handleException.toastText(erro);
						} catch (JSONException | ClassCastException e) {
							System.out.println("解析JSON串出错！");
						}
					}
				}else{
					handleException.toastText("网络不给力！");
				}
				// Runs on every path, including network failure, so the progress dialog shown when
				// the request started is always closed.
				showDialog.cancel();
			}
		};
		// Handles replies to studyIR. It is the same as handler except for the fan value passed to
		// SetValue.
		longhandler = new Handler(){
			@Override
			public void handleMessage(Message  msg){
				super.handleMessage(msg);
				if(msg.what==1){
					String s = handleUrlThread.getStrResult();
					if(s.contains("true")){
						handleException.toastText("操作成功！");
						try {
							JSONObject jsonObjectp1 = new JSONObject(s);
							String TE = jsonObjectp1.getString("TE");
							String VS = jsonObjectp1.getString("VS");
							String HS = jsonObjectp1.getString("HS");
							String MO = jsonObjectp1.getString("MO");
							String PO = jsonObjectp1.getString("PO");
							// MO is passed as the fan value, so the fan label and wvIndex change only if
							// MO is one of AUTO, 1, 2 or 3.
							SetValue(TE, VS, HS, MO, PO, MO);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}else{
						String head = s.split(",")[0];
						head = head.replaceAll("\"", "");
						head.replace("{reason:", "");
						JSONTokener jsonParser = new JSONTokener(s);  
				        try {
							JSONObject person2 = (JSONObject) jsonParser.nextValue();
							String erro=person2.getString("reason");
							handleException.toastText(erro);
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
	 * Maps the layout's starting labels to codes: "开" (on) gives Y, any other label gives N; "制冷"
	 * (cooling) gives C, anything else W.
	 */
	public void Init(){
		T_tp = (TextView)this.findViewById(R.id.conditiont);
		T_hs = (TextView)this.findViewById(R.id.conditionhs);
		T_vs = (TextView)this.findViewById(R.id.conditionvs);
		T_mode = (TextView)this.findViewById(R.id.conditionmode);
		T_open = (TextView)this.findViewById(R.id.conditionopen);
		T_WV = (TextView)this.findViewById(R.id.conditionwv);
		// The temperature label must hold an integer, or parseInt throws NumberFormatException.
		tp=Integer.parseInt(T_tp.getText().toString());
		if (T_hs.getText().toString().equals("开"))	HS = "Y";else HS = "N";
		if(T_vs.getText().toString().equals("开")) 	VS = "Y";else VS = "N";
		if(T_mode.getText().toString().equals("制冷")) mode = "C";else mode = "W";
		// This test is reversed: only "关" (off) gives N, so any other label counts as powered on.
		if(T_open.getText().toString().equals("关")) open = "N";else open= "Y";
		WV = T_WV.getText().toString();
	}
	/**
	 * Stores the reported state in the code fields and rewrites each label to match. Any mode
	 * other than W is treated as C, and any flag other than Y as N.
	 */
	public void SetValue(String TE,String VS,String HS,String MO,String PO,String WV){
		// TE must be an integer string; a NumberFormatException here is not caught by the callers'
		// JSONException handlers.
		tp=Integer.parseInt(TE);
		
		T_tp.setText(TE);
		if(MO.equals("W")){
			mode="W";
			T_mode.setText("制热");
		}else{
			mode="C";
			T_mode.setText("制冷");
		}
		if(VS.equals("Y")){
			this.VS="Y";
			T_vs.setText("开");
		}else{
			this.VS="N";
			T_vs.setText("关");
		}
		if(HS.equals("Y")){
			this.HS="Y";
			T_hs.setText("开");
		}else{
			this.HS="N";
			T_hs.setText("关");
		}
		if(PO.equals("Y")){
			open="Y";
			T_open.setText("开");
		}else{
			open="N";
			T_open.setText("关");
		}
		// A WV value outside AUTO, 1, 2 and 3 leaves both the fan label and wvIndex unchanged.
		if(WV.equals("AUTO")){
			this.T_WV.setText("AUTO");
			wvIndex=0;
		}else if(WV.equals("1")){
			this.T_WV.setText("1");
			wvIndex=1;
		}else if(WV.equals("2")){
			this.T_WV.setText("2");
			wvIndex=2;
		}else if(WV.equals("3")){
			this.T_WV.setText("3");
			wvIndex=3;
		}
		
	}
	/**
	 * Long-press version of the buttons: it builds the same kind of target state but asks the
	 * server to learn a code, and its parameters carry no WV.
	 */
	class LongOnClicklistener  implements View.OnLongClickListener{

		
		public boolean onLongClick(View v) {
			String data = "";
			String data1 ="";
			// tmp stays at tp unless a temperature button changes it, so the range check further
			// down also covers presses that leave the temperature alone.
			int tmp=tp;
			if(ir1.getId()==v.getId()){//电源
				if(T_open.getText().toString().equals("关")) {
					data="电源-开";
					data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y";
				}else {
					data="电源-关";
					data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=N";
				}
			}else if(ir2.getId()==v.getId()){//制冷
				if(T_mode.getText().toString().equals("制冷")) {
					data=tp+"-W";
					data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M=W&P=Y";
				}else {
					data=tp+"-C";
					data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M=C&P=Y";
				}
			}else if(ir3.getId()==v.getId()){//增加
				// With tp=24 this sends valueName "25-C" (when mode is C) and T=25, while tp
				// itself stays 24 until the reply arrives.
				tmp=tp+1;
				data=tmp+"-"+mode;
				data1="&KT=Y&T="+tmp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y";
			}else if(ir4.getId()==v.getId()){//上下风
				if(T_hs.getText().toString().equals("开")) {
					data="上下风-关";
					data1="&KT=Y&T="+tp+"&VS=N&HS="+HS+"&M="+mode+"&P=Y";
				}else{
					data="上下风-开";
					data1="&KT=Y&T="+tp+"&VS=Y"+"&HS="+HS+"&M="+mode+"&P=Y";
				}
			}else if(ir5.getId()==v.getId()){//风量
				// data1 stays empty here, so the fan study request carries only the label "风速".
				data="风速";
			}else if(ir6.getId()==v.getId()){//减少
				tmp = tp-1;
				data=tmp+"-"+mode;
				data1="&KT=Y&T="+tmp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y";
			}else if(ir7.getId()==v.getId()){//左右风
				if(T_vs.getText().toString().equals("开")) {
					data="左右风-关";
					data1="&KT=Y&T="+tp+"&VS="+VS+"&HS=N&M="+mode+"&P=Y";
				}else{
					data="左右风-开";
					data1="&KT=Y&T="+tp+"&VS="+VS+"&HS=Y&M="+mode+"&P=Y";
				}
			}
			System.out.println(data);
			if(hasIrDevice){
				handleException.toastText("按键学习中");
				try {
					// Only the label is URL-encoded, because it contains Chinese text; data1 is
					// appended after encoding and uses plain ASCII codes.
					data=URLEncoder.encode(data,"utf-8"); 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}         
				// For example, tp=30 with the increase button gives tmp=31, which is rejected with
				// a toast and no request is sent.
				if(tmp<=30&&tmp>=17){
					String username = app.getUsername();
					
					handleUrlThread = new CHandleUrlThread(Condition.this,longhandler,
						"studyIR", username, "&devId="+irid+"&valueName="+data+data1 );
					
					handleUrlThread.start();
					showDialog.show();
				}else
					handleException.toastText("设置温度超出范围");
			}else{
				handleException.toastText("无红外设备，无法学习");
			}			
			// Returning true consumes the long press, so SendOnClicklistener does not also fire
			// for the same touch.
			return true;
		}
		
	}
	// 红外控制
		class SendOnClicklistener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				String data = "";
				String data1 ="";
				int tmp=tp;
				if(ir1.getId()==v.getId()){//电源
					// Power toggles according to the current label: when it shows "关" (off) the
					// request asks for P=Y, otherwise P=N.
					if(T_open.getText().toString().equals("关")) {
						data="电源-开";
						data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					}else {
						data="电源-关";
						data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=N&WV="+WV;
					}
				}else if(ir2.getId()==v.getId()){//制冷
					
					// Switches to the other mode and keeps the temperature: cooling becomes W, and
					// heating becomes C.
					if(T_mode.getText().toString().equals("制冷")) {
						data=tp+"-W";
						data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M=W&P=Y&WV="+WV;
					}else {
						data=tp+"-C";
						data1="&KT=Y&T="+tp+"&VS="+VS+"&HS="+HS+"&M=C&P=Y&WV="+WV;
					}
				}else if(ir3.getId()==v.getId()){//增加
					tmp=tp+1;
					data=tmp+"-"+mode;
					data1="&KT=Y&T="+tmp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					
				}else if(ir4.getId()==v.getId()){//上下风
					if(T_hs.getText().toString().equals("开")) {
						data="上下风-关";
						data1="&KT=Y&T="+tp+"&VS="+VS+"&HS=N&M="+mode+"&P=Y&WV="+WV;
					}else{
						data="上下风-开";
						data1="&KT=Y&T="+tp+"&VS="+VS+"&HS=Y&M="+mode+"&P=Y&WV="+WV;
					}
				}else if(ir5.getId()==v.getId()){//风量
					// Cycles wvIndex through wvSteps and wraps from the last entry back to 0,
					// e.g. wvIndex=3 gives wvIndex=0 and WV="AUTO".
					if(wvIndex<wvSteps.length-1  ) {
						// WV and wvIndex change here, before the request is sent, so the next tap
						// moves on from the new value whatever the reply is.
						wvIndex++;
						WV=wvSteps[wvIndex];
						data="风速"+WV;
						data1="&KT=Y&T="+tmp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					}
					else 
					{
						wvIndex=0;
						WV=wvSteps[wvIndex];
						data="风速"+WV;
						data1="&KT=Y&T="+tmp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					}
			     	
				}else if(ir6.getId()==v.getId()){//减少
					// With tp=17 this gives tmp=16, which fails the range check, so no request is
					// sent.
					tmp = tp-1;
					data=tmp+"-"+mode;
					data1="&KT=Y&T="+tmp+"&VS="+VS+"&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					
				}else if(ir7.getId()==v.getId()){//左右风
					if(T_vs.getText().toString().equals("开")) {
						data="左右风-关";
						data1="&KT=Y&T="+tp+"&VS=N&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					}else{
						data="左右风-开";
						data1="&KT=Y&T="+tp+"&VS=Y"+"&HS="+HS+"&M="+mode+"&P=Y&WV="+WV;
					}
				}
				System.out.println(data);
				if(hasIrDevice){
					try {
						data=URLEncoder.encode(data,"utf-8"); 
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}         
					// The same 17 to 30 check as for long presses; for the fan and swing buttons
					// tmp equals tp, so only the current temperature is checked.
					if(tmp<=30&&tmp>=17){
						String username = app.getUsername();
						
						// Unlike studyIR, this request also appends the tid taken from the intent.
						handleUrlThread = new CHandleUrlThread(Condition.this,handler,
							"sendIR", username, "&devId="+irid+"&valueName="+data+data1+"&tid="+tid );
						
						handleUrlThread.start();
						showDialog.show();
					}else
						handleException.toastText("设置温度超出范围");
				}else{
					handleException.toastText("无红外设备，无法学习");
				}
				
			}
		}
		
}
