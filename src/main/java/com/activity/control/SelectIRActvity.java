/*
 * Lists the user's rooms as tappable tabs and opens the infrared remote screen for the chosen
 * room, but only once an infrared device has been found. onCreate starts a getDeviceV2 request
 * whose reply reaches devhandler. If that reply holds an infrared device, devhandler keeps its id
 * in irid and starts a getRoom request whose reply reaches handler. handler fills the parallel
 * roomName and roomNo arrays through GetParam and builds one tab per room with CreatTab, and each
 * tab's click passes its room number and irid to IRActivity.
 */
package com.activity.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CroomResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectIRActvity extends Activity{
	 Context context;
     public ChandleException handleException;
     /**
      * Static, so handler reads the reply of whichever getRoom thread was started last.
      */
     public static CHandleUrlThread handleUrlThread;
     private Handler handler;
     private Handler devhandler;
     public static CHandleUrlThread devThread;
     Capp app;
     
     String [] roomName;
     String [] roomNo;
     ArrayList<String> list;
     /**
      * Stays empty until devhandler finds an infrared device, and tabs pass it on as it is.
      */
     String irid="";
     Boolean hasIrDevice=false;
     LinearLayout lineLayout;
     @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selir);
		context =this;
		lineLayout=(LinearLayout)findViewById(R.id.irline);
		handleException = new ChandleException(context);
    	handler = new Handler(){
  		  @Override  
  		    public void handleMessage(Message msg) {  
  		        super.handleMessage(msg);  
  		          
  		        // A what of 1 means the request returned a reply; any other value is treated as a
  		        // network failure.
  		        if(msg.what==1){
  		        	String strResult = handleUrlThread.getStrResult();
  		    		CjsonHandler jsonhandler = new CjsonHandler();
  			  		try{
      			  		CjsonResult cjsonresult = jsonhandler.parseJsonMulti(strResult, "rooms");
      			  		list = cjsonresult.List;
      			  		if(list.size()==0){
      			  			handleException.toastText("没有信息！");
      			  		}
      			  		else{
      			  			// Both arrays must be filled before CreatTab, which indexes them by
      			  			// the same position as list.
      			  			roomName=GetParam(list,"roomName");
      			  			roomNo=GetParam(list,"roomNo");
      			  			CreatTab(list);
      			  		}
		    		}
  			  		catch(JSONException exception){
  			  			handleException.toastText("无法获取信息！");
  			  		}
  		        }  
  		        else{
	  		        	handleException.toastText("网络不给力！");
  		        }
  		    }
		};
		app=(Capp) getApplicationContext();
    	devhandler = new Handler(){
    		  @Override  
    		    public void handleMessage(Message msg) {  
    		        super.handleMessage(msg);  
    		          
    		        if(msg.what==1){
    		        	String strResult = devThread.getStrResult();
    		        	try {
							ArrayList<String> listtemp =new CjsonHandler().parseJsonMulti(strResult, "rows").List;
							// Only the first row whose type is the infrared label is used, and
							// later infrared devices are ignored.
							for(int j=0;j<listtemp.size();j++){
								CroomResult temp =new CroomResult(listtemp.get(j));
								if(temp.getDevType().equals("红外")){
									irid=temp.getDevId();
									hasIrDevice=true;
									break;
								}
							}
							if(hasIrDevice){
								// Cleared before the room request so the flag does not carry over
								// into a later reply.
								hasIrDevice=false;
								String username = app.getUsername();
								handleUrlThread = new CHandleUrlThread(SelectIRActvity.this,handler,"getRoom",username,null);
								handleUrlThread.start();
							}
							else{
								handleException.toastText("无红外遥控器信息！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

    		        }  
    		        else{
  	  		        	handleException.toastText("网络不给力！");
    		        }
    		    }
    		};
    	String username = app.getUsername();
    	// The extra query text filters the device list; the room list is requested only from
    	// devhandler, so rooms never load without an infrared device.
    	devThread = new CHandleUrlThread(this,devhandler,"getDeviceV2",username,"&type=3");
    	devThread.start();
		}
     
     private void CreatTab(ArrayList<String> list) {
 		for(int i=0;i<list.size();i++){
 			TextView te=new TextView(context);
 			te.setText(roomName[i]);
 			te.setTextSize(15);
 			te.setGravity(Gravity.CENTER);
 			te.setTextColor(Color.rgb(0, 123, 245));
 			te.setBackgroundResource(R.drawable.roombtn);
 			// The room number becomes the view id, so it must parse as an int; for example roomNo
 			// "12" gives id 12, which Listener sends back as the string "12".
 			te.setId(Integer.parseInt(roomNo[i]));
 			lineLayout.addView(te);
 			te.setOnClickListener(new Listener());
 		}
 	}
     
     class Listener implements View.OnClickListener{

 		@Override
 		public void onClick(View v) {
 			int id=v.getId();
 			Intent it =new Intent();
 			it.putExtra("id", id+"");
 			it.putExtra("irid",irid);
 			it.setClass(SelectIRActvity.this, IRActivity.class);
 			startActivity(it);
 		}
     	
     }
     
     
     /**
      * Parses each JSON string in List and returns the value of key from each, in the same order,
      * so three rooms give three names. Each entry must be a JSON object holding key, or getString
      * throws JSONException, which the caller turns into a toast.
      */
     public String [] GetParam(ArrayList<String> List,String key) throws JSONException{
  		String [] name=new String[List.size()];
  		String [] tt = List.toArray(new String[0]);
  		for(int i=0;i<tt.length;i++){
  			JSONTokener jsonParser = new JSONTokener(tt[i]);
    		JSONObject result  = (JSONObject) jsonParser.nextValue();
    		name[i]=result.getString(key);
  		}
  		return name;
     }

}
