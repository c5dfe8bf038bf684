/*
 * Shows a device's settings menu. A spinner picks one of four mode letters, which the save button
 * sends. The rows either open a dialog that sends a fixed target temperature, send a
 * time-calibration request, or start the schedule, temperature or password screens with the device
 * id. Each network request builds an '&'-prefixed parameter string with an intent name and the
 * device id, starts its own CHandleUrlThread, and has its own Handler that reads that thread's
 * reply. The shared action field records which request kind the latest interaction chose.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TemConSettingActivity extends Activity 
{
	private Spinner selectMode;
	private LinearLayout NM_Mode;
	private LinearLayout DM_Mode;
	private LinearLayout WM_Mode;
	private LinearLayout CT_Mode;
	private LinearLayout WPZ_Mode;
	private LinearLayout QXMM_Mode;
	private ArrayAdapter<String> adapter;
	/**
	 * The entries map by position to the model letters N, D, W and S in the spinner listener
	 * below.
	 */
	private static final String[] modeContent = new String[]{"  非程模式","  日程模式","  周程模式","  防冻模式"};
	
	private TextView NM_Tem;
	private Button save;
	
	/**
	 * Starts as the "targetTemp" extra from the launching intent. Whatever is typed in the
	 * temperature dialog overwrites it, even text that then fails validation.
	 */
	private String temperature;
	private String flag;
	private String force; //是否强制模式
	private String circle;//程数
	private String devId;
	private Capp app;
	/**
	 * Each request kind keeps its own thread field, so each handler reads the reply of its
	 * matching request; a newer request of the same kind replaces the field.
	 */
	private CHandleUrlThread handleUrlThread_CT; //校准时间句柄
	private CHandleUrlThread handleUrlThread_Save_Model; //保存模式句柄
	private CHandleUrlThread handleUrlThread_Save_Temp; //保存非程温度句柄
	private Boolean circleFlag;
	private Handler handler_CT;
	private Handler handler_Model;
	private Handler handler_Save_Temp;
	private String model;
	/**
	 * Holds the action chosen by the latest interaction. The save button sets it back to "model",
	 * so it always sends the chosen mode.
	 */
	private String action;
	/**
	 * Request codes passed to startActivityForResult when opening the day and week schedule
	 * screens.
	 */
	private final static Integer DAY_SCHEDULE_CODE=0;
	private final static Integer WEEK_SCHEDULE_CODE=0;
	/**
	 * Holds the last typed temperature that passed the 4 to 35 check; it is sent as the targetTemp
	 * parameter.
	 */
	private String targetTemp;
	private String hostId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.temconsetting);
		
		app=(Capp)getApplicationContext();
		selectMode=(Spinner)findViewById(R.id.selectmod);
		NM_Mode=(LinearLayout)findViewById(R.id.mode_NM);
		DM_Mode=(LinearLayout)findViewById(R.id.mode_DM);
		WM_Mode=(LinearLayout)findViewById(R.id.mode_WM);
		CT_Mode=(LinearLayout)findViewById(R.id.mode_CT);
		WPZ_Mode=(LinearLayout)findViewById(R.id.mode_WPZ);
		QXMM_Mode=(LinearLayout)findViewById(R.id.mode_QXMM);
		NM_Tem=(TextView)findViewById(R.id.NM_tem);
		save=(Button)findViewById(R.id.save);
		
		//接收上一页面传送过来的设备ID和温度参数
		Intent intent_from_temctrl=getIntent();
		devId= intent_from_temctrl.getStringExtra("devId");
		temperature=intent_from_temctrl.getStringExtra("targetTemp");
		NM_Tem.setText(temperature);
		
		/*****************Spinner组件绑定适配器**********************/
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeContent); 	//创建适配器
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectMode.setAdapter(adapter);
		selectMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{	
				// Any selection also resets action to "model", besides storing the letter.
				action="model";
				switch (position) 
				{
					case 0:
						model="N";
						break;
					case 1:
						model="D";
						break;
					case 2:
						model="W";
						break;
					case 3:
						model="S";
						break;
					default:
						model=null;
						break;
				}	
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
				// With nothing selected, model stays null, so a later save concatenates the text
				// null as the model value.
				model=null;
			}		
		});
		
		/*******************点击进入非程模式***********************/
		NM_Mode.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				action="temp";
				//创建温度设置对话框
				final AlertDialog setTempDialog=new AlertDialog.Builder(TemConSettingActivity.this).create();
				setTempDialog.show();
				// The dialog is shown before its content is set, and these focus flags are cleared
				// so the EditText in the custom layout can bring up the soft keyboard.
				setTempDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//对话框自动弹出输入法
				setTempDialog.setContentView(R.layout.settempdialog);
				final EditText temp=(EditText)setTempDialog.findViewById(R.id.edittext_temp);
				
				// This local button belongs to the dialog layout and shadows the activity's save
				// field inside this listener.
				Button save=(Button)setTempDialog.findViewById(R.id.saveTemp);

				/*********设置非程模式温度点击保存事件********/
				save.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						temperature=temp.getText().toString();
						try
						{
							// Accepts 4 to 35 inclusive: "35" is sent, while "36" gets the range
							// toast. Non-numeric or empty text makes parseInt throw, and the catch
							// turns that into the failure toast. In both failure cases the dialog
							// stays open for another try.
							if(Integer.parseInt(temperature)<=35&&Integer.parseInt(temperature)>=4)
							{
								NM_Tem.setText(temperature);
								targetTemp=temperature;
								
								String parameter="&devID="+devId+"&intent="+action;
								// targetTemp is appended only while action is still "temp";
								// another click before saving can change it.
								if(action.equals("temp"))
								{
									parameter+="&targetTemp="+targetTemp;
								}
								
								// 子线程请求
								handleUrlThread_Save_Temp=new CHandleUrlThread(TemConSettingActivity.this,handler_Save_Temp,"tempControll",app.getUsername(),parameter);
								handleUrlThread_Save_Temp.start();
								// The dialog is dismissed only after the request thread has been
								// started.
								setTempDialog.dismiss();
							}
							else
							{
								Toast.makeText(TemConSettingActivity.this, "温度超出规定范围", Toast.LENGTH_SHORT).show();
							}
						}
						catch(Exception e)
						{
							Toast.makeText(TemConSettingActivity.this, "温度设定失败", Toast.LENGTH_SHORT).show();
						}
						
					}	
				});
			}	
		});
		
		/*************点击进入日程模式************/
		DM_Mode.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				action="circle";
				Intent intent_to_day=new Intent();
				intent_to_day.setClass(TemConSettingActivity.this,DayScheduleSettingActivity.class);
				// The day schedule screen gets a fixed cState of C0 along with the device id.
				intent_to_day.putExtra("cState", "C0");
				intent_to_day.putExtra("devId",devId);
				startActivityForResult(intent_to_day, DAY_SCHEDULE_CODE);			
			}		
		});
		
		/*************点击进入周程模式*************/
		WM_Mode.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				action="circle";
				Intent intent_to_week=new Intent();
				intent_to_week.setClass(TemConSettingActivity.this,AddWeekScheduleActivity.class);
				intent_to_week.putExtra("devId",devId);
				startActivityForResult(intent_to_week, WEEK_SCHEDULE_CODE);	
			}
		});
		
		/***************点击进入校准时间*************/
		CT_Mode.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				action="checkTime";
				
				// Time calibration sends nothing beyond the device id and the intent name.
				String parameter="&devID="+devId+"&intent="+action;
				// 子线程请求
				handleUrlThread_CT=new CHandleUrlThread(TemConSettingActivity.this,handler_CT,"tempControll",app.getUsername(),parameter);
				handleUrlThread_CT.start();
			}		
		});
		
		/*******点击进行温度设置*****/
		WPZ_Mode.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				Intent intent_wpz=new Intent(TemConSettingActivity.this,TemperatureSettingActivity.class);
				intent_wpz.putExtra("devId",devId);
				startActivity(intent_wpz);
			}
		});
		
		/******点击启动权限密码设置*******/
		QXMM_Mode.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent intent_qxmm=new Intent(TemConSettingActivity.this,PermissionsPasswordSettingActivity.class);
				intent_qxmm.putExtra("devId",devId);
				startActivity(intent_qxmm);
			}
		});
		
		/*******校准时间Handle********/
		handler_CT=new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Messages other than what 1 are ignored without any toast. The catch also covers
				// a null reply, which would make contains throw.
				if(msg.what==1)
				{
					try 
					{
						String strResult= handleUrlThread_CT.getStrResult();//获得Json结果
						if(strResult.contains("true"))
						{
							Toast.makeText(TemConSettingActivity.this, "校准时间成功",Toast.LENGTH_SHORT).show();
						}
						else
						{	
							Toast.makeText(TemConSettingActivity.this,"校准时间失败",Toast.LENGTH_SHORT).show();
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}						
				}
			}	
		};

		/*************保存模式点击处理**************/
		save.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The mode sent is whatever letter the spinner listener last stored.
				action="model";
				String parameter="&devID="+devId+"&intent="+action;
				if(action.equals("model"))
				{
					parameter+="&model="+model;
				}
				// 子线程请求
				handleUrlThread_Save_Model=new CHandleUrlThread(TemConSettingActivity.this,handler_Model,"tempControll",app.getUsername(),parameter);
				handleUrlThread_Save_Model.start();
				
			}
		});
		
		/**************保存模式Handle*************/
		handler_Model=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what==1)
				{
					try 
					{
						String strResult= handleUrlThread_Save_Model.getStrResult();//获得Json结果
						if(strResult.contains("true"))
						{
							Toast.makeText(TemConSettingActivity.this, "保存模式成功",Toast.LENGTH_SHORT).show();
						}
						else
						{	
							Toast.makeText(TemConSettingActivity.this,"保存模式失败",Toast.LENGTH_SHORT).show();
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}						
				}
			}	
		};
		
		/**************非程温度保存Handle*************/
		handler_Save_Temp=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what==1)
				{
					try 
					{
						String strResult= handleUrlThread_Save_Temp.getStrResult();//获得Json结果
						System.out.println("非程温度保存成功-------"+strResult);
						// Any reply containing "true" counts as success. Otherwise the reply is
						// parsed as a JSON object, and its reason string is shown as the toast.
						if(strResult.contains("true"))
						{
							Toast.makeText(TemConSettingActivity.this, "非程温度保存成功",Toast.LENGTH_SHORT).show();
						}
						else
						{	
							JSONTokener jsonParser=new JSONTokener(strResult);
							// If the reply is not a JSON object, the cast throws. If it has no
							// reason key, getString throws. In either case the exception is only
							// printed and no toast appears.
							JSONObject jsonResult=(JSONObject)jsonParser.nextValue();
							String reason=jsonResult.getString("reason");
							Toast.makeText(TemConSettingActivity.this,reason,Toast.LENGTH_SHORT).show();
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}						
				}
			}	
		};
	}	
}
