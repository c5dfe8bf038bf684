/*
 * Lets the user teach the server a TV remote's power, volume and channel buttons by tapping five
 * icons. onCreate starts a getAllDevices request handled by devhandler, which records the first
 * infrared device in irid and only then sets hasIrDevice. Each icon click maps its view to a
 * button name and, if hasIrDevice is set, starts a studyIR request handled by handler while a
 * dialog is shown. handler reports success or the server's reason and closes the dialog. Both
 * handlers read the reply from the shared static handleUrlThread, which each new request replaces.
 */
package com.activity.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CroomResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StudyConditionActivity extends Activity {
	ImageView open;
	ImageView Vjia;
	ImageView Vjian;
	ImageView Cjia;
	ImageView Cjian;
    public ChandleException handleException = new ChandleException(this);
    public static CHandleUrlThread handleUrlThread;
    CshowDialog showDialog;
    private Handler handler;
    private Handler devhandler;

    Capp app;
    String irid="";
    /**
     * Gates every click, and is set only by devhandler after a non-empty irid is found.
     */
    Boolean hasIrDevice=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.studyir);

		open=(ImageView)findViewById(R.id.imageViewopen);
		Vjia=(ImageView)findViewById(R.id.imageViewvjia);
		Vjian=(ImageView)findViewById(R.id.imageViewvjian);
		Cjia=(ImageView)findViewById(R.id.imageViewcjia);
		Cjian=(ImageView)findViewById(R.id.imageViewcjian);
		open.setOnClickListener(new StudyOnClicklistener());
		Vjia.setOnClickListener(new StudyOnClicklistener());
		Vjian.setOnClickListener(new StudyOnClicklistener());
		Cjia.setOnClickListener(new StudyOnClicklistener());
		Cjian.setOnClickListener(new StudyOnClicklistener());
		showDialog = new CshowDialog(this);
		handler = new Handler(){
  		  @Override  
  		    public void handleMessage(Message msg) {	  		        
  		        super.handleMessage(msg);  
  		        if(msg.what==1){
  		        	String strResult = handleUrlThread.getStrResult();
  		        	// Any reply text containing true counts as success, even if the word appears
  		        	// inside some other field.
  		        	if(strResult.contains("true")){
  		        		handleException.toastText("学习成功！");
  		        	}
  		        	else{
  		        		// Otherwise the reply is expected to be a JSON object with a reason
  		        		// string, which is shown as the toast; a parse failure only prints to the
  		        		// console.
  		        		JSONTokener jsonParser = new JSONTokener(strResult);
  		        		try {
  							JSONObject result = (JSONObject) jsonParser.nextValue();
  							String reason=result.getString("reason");
  							handleException.toastText(reason);
  						} catch (JSONException e) {
  							System.out.println("解析JSON串出错！");
  						}
  		        	}
  		        }
  		        else{
  		        handleException.toastText("网络不给力！");
  		        }
  		      // Runs after either branch so the dialog opened by the click closes once a message
  		      // arrives.
  		      showDialog.cancel();
  		    }
		};
    	devhandler = new Handler(){
    		  @Override  
    		    public void handleMessage(Message msg) {  
    		        super.handleMessage(msg);  
    		          
    		        if(msg.what==1){
    		        	// The static field still holds the getAllDevices thread here, because
    		        	// clicks start new requests only after hasIrDevice is set below.
    		        	String strResult = handleUrlThread.getStrResult();
    		        	try {
							ArrayList<String> listtemp =new CjsonHandler().parseJsonMulti(strResult).List;
							// use the first infrared device for learning
							for(int j=0;j<listtemp.size();j++){
								CroomResult temp =new CroomResult(listtemp.get(j));
								// The literal is the receiver, so a null type is skipped rather
								// than throwing.
								if("红外".equals(temp.getDevType())){
									irid=temp.getDevId();
									break;
								}
							}
							// An empty irid means no infrared device was found, and hasIrDevice stays false
							// so every click is refused.
							if(!irid.equals("")){
								hasIrDevice=true;
							}
							else{
								handleException.toastText("无红外设备，无法学习");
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
    		app=(Capp) getApplicationContext();
        	String username = app.getUsername();
        	handleUrlThread = new CHandleUrlThread(this,devhandler,"getAllDevices",username,null);
        	handleUrlThread.start();	
	}


	
	class StudyOnClicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each of the five icons maps to a fixed button name that is sent as valueName.
			String click="";
			if(open.getId()==v.getId()){
				click="开关";
			}
			else if(Vjia.getId()==v.getId()){
				click="音量加";
			}
			else if(Vjian.getId()==v.getId()){
				click="音量减";
			}
			else if(Cjia.getId()==v.getId()){
				click="频道加";
			}
			else if(Cjian.getId()==v.getId()){
				click="频道减";
			}
			// Clicks made before devhandler finishes, or when no infrared device exists, only show
			// the refusal toast.
			if(hasIrDevice){
			app=(Capp) getApplicationContext();
			String username = app.getUsername();
			// Both irid and the button name are appended to the query, so the server learns that
			// button for that device.
			handleUrlThread = new CHandleUrlThread(StudyConditionActivity.this,handler,"studyIR",username,"&devId="+irid+"&valueName="+click);
			handleUrlThread.start();
			showDialog.show();
			}
			else{
				handleException.toastText("无红外设备，无法学习");
			}
		}
		
	}
    
}
