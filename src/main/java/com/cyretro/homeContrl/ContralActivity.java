/*
 * Shows a grid of home-control tiles and decides, on each tap, whether to open a device screen, a
 * device-setup screen or only a toast. Each onResume clears the state flags and starts two
 * background requests. The "init" reply (handler1) sets hasHost and infoflag and, when the stored
 * default host appears in the host list, starts a "getHostInfo" request whose reply (handler)
 * records online status. The "getAllDevices" reply (devhandler) sets one flag per device type.
 * Tile listeners read these fields, so a tap made before the replies arrive is ignored or answered
 * with a status toast.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.control.CurtainActivity;
import com.activity.control.DeviceActivity;
import com.activity.control.LightActivity;
import com.activity.control.NDeviceActivity;
import com.activity.control.SceneActivity;
import com.activity.control.SelectIRActvity;
import com.activity.control.TemdeviceActivity;
import com.activity.security.AddDeviceActivity;
import com.activity.security.CameraMangerActivity;
import com.activity.security.ContactActivity;
import com.activity.security.HostIdActivity;
import com.activity.security.LogActivity;
import com.activity.service.ProNotifActivity;
import com.home.HomeSafetyActivity;
import com.java.ChandleException;
import com.java.ChostInfo;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContralActivity extends Activity
{
	private ListAdapter adapter;
	/**
	 * Menu item ids counted from Menu.FIRST; only ITEM1 is added in onCreateOptionsMenu and
	 * handled in onOptionsItemSelected.
	 */
	public final static int ITEM0= Menu.FIRST;
	public final static int ITEM1= Menu.FIRST + 1;
	public final static int ITEM2= Menu.FIRST + 2;
	public final static int ITEM3= Menu.FIRST + 3;
	
	LinearLayout homesafety , light , ir , cur, air, pro , treat , socket , tem;
	/**
	 * Shows the toast messages used throughout this activity.
	 */
	ChandleException handleException = new ChandleException(this);
	String username;
	Capp app;
	SharedPreferences.Editor editor;
	/**
	 * Each handler reads its thread's reply through getStrResult when the message arrives, so each
	 * field must still refer to the thread that sent that message; onResume assigns
	 * handleUrlThread and devHandleUrlThread, and handler1 assigns handleUrlThread1.
	 */
	CHandleUrlThread handleUrlThread;
	CHandleUrlThread handleUrlThread1;
	CHandleUrlThread devHandleUrlThread;
	boolean flag;
	/**
	 * Stays false until handler1 has processed an "init" reply; every guarded tile ignores taps
	 * while it is false, and onResume clears it again.
	 */
	boolean infoflag=false ;
	/**
	 * hasHost is true when a default host ID was stored and the host list was not empty.
	 * hostStatusKnown becomes true once a host-status reply has been parsed, whether the host is
	 * online or not.
	 */
	boolean hasHost = false , hostStatusKnown = false ;
	
	/**
	 * Cleared in onResume and set to true by devhandler when the device list contains a matching
	 * type; proflag is derived from lightflag and curflag.
	 */
	boolean lightflag=false , irflag=false , curflag=false , proflag = false , temflag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jiaju02);
		
		app = (Capp)getApplicationContext();
		username = app.getUsername() ;	
		
		homesafety = (LinearLayout)findViewById(R.id.homesafety2);
		homesafety.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// The security tile checks only hasHost, not host status or a device flag; with no
				// host it opens the device-setup screen with area "1".
				if(infoflag)
				{
					if(hasHost)
					{
						Intent it = new Intent();
						it.setClass(ContralActivity.this, HomeSafetyActivity.class);
						ContralActivity.this.startActivity(it);
					}
					else
					{
						Intent it = new Intent();
						it.putExtra("narea", "1");
						it.setClass(ContralActivity.this, NDeviceActivity.class);
						ContralActivity.this.startActivity(it);
					}
				}
			}
		});
		
		light = (LinearLayout)findViewById(R.id.light2);
		light.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(infoflag)
				{
					if(hasHost)
					{
						if(hostStatusKnown)
						{	
							if(lightflag)
							{
								// Opening the device screen takes four passes: a host exists, its
								// status reply has been parsed, a matching device exists, and
								// Capp.isOnline, which handler writes through setOnline, returns
								// true.
								if(new Capp().isOnline())
								{
									Intent it = new Intent();
									it.setClass(ContralActivity.this, LightActivity.class);
									ContralActivity.this.startActivity(it);
								} 
								else
								{
									handleException.toastText("主机不在线，无法进行操作！");
								} 
							} 
							else
							{
								// No device of this type is known, so the device-setup screen
								// opens with this tile's area code; the no-host branch below opens
								// the same screen.
								Intent it = new Intent();
								it.putExtra("narea", "2");
								it.setClass(ContralActivity.this, NDeviceActivity.class);
								ContralActivity.this.startActivity(it);
							} 
						} 
						else 
						{
							handleException.toastText("正在获取主机状态！");
						}	 	
					}
					else
					{
						Intent it = new Intent();
						it.putExtra("narea", "2");
						it.setClass(ContralActivity.this, NDeviceActivity.class);
						ContralActivity.this.startActivity(it);
					}
				}
			}
		});
		
		ir = (LinearLayout)findViewById(R.id.ir2);
		ir.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(infoflag)
				{
					if(hasHost)
					{
						if(hostStatusKnown)
						{
							if(irflag)
							{
								if(new Capp().isOnline())
								{	
									Intent it = new Intent();
									it.setClass(ContralActivity.this, SelectIRActvity.class);
									ContralActivity.this.startActivity(it);
								}
								else
								{
									handleException.toastText("主机不在线，无法进行操作！");
								}
							}
							else
							{
								Intent it = new Intent();
								it.putExtra("narea", "3");
								it.setClass(ContralActivity.this, NDeviceActivity.class);
								ContralActivity.this.startActivity(it);
							}
						}
						else 
						{
							handleException.toastText("正在获取主机状态！");
						}
					}
					else
					{
						Intent it = new Intent();
						it.putExtra("narea", "3");
						it.setClass(ContralActivity.this, NDeviceActivity.class);
						ContralActivity.this.startActivity(it);
					}
				}
			}
		});
		
		cur = (LinearLayout)findViewById(R.id.cur2);
		cur.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(infoflag)
				{
					if(hasHost)
					{
						if(hostStatusKnown)
						{
							if(curflag)
							{
								if(new Capp().isOnline())
								{
									Intent it = new Intent();
									it.setClass(ContralActivity.this, CurtainActivity.class);
									ContralActivity.this.startActivity(it);
								}
								else
								{
									handleException.toastText("主机不在线，无法进行操作！");
								}
							}
							else
							{
								Intent it = new Intent();
								it.putExtra("narea", "4");
								it.setClass(ContralActivity.this, NDeviceActivity.class);
								ContralActivity.this.startActivity(it);
							}
						}
						else
						{
							handleException.toastText("正在获取主机状态！");
						}
					}
					else
					{
						Intent it = new Intent();
						it.putExtra("narea", "4");
						it.setClass(ContralActivity.this, NDeviceActivity.class);
						ContralActivity.this.startActivity(it);
					}
				}
				
			}
		});
		
		// The air, treat and socket tiles only show a toast and need none of the state flags.
		air = (LinearLayout)findViewById(R.id.air2);
		air.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(ContralActivity.this, "暂无此功能", Toast.LENGTH_LONG).show();
			}
		});
		
		pro = (LinearLayout)findViewById(R.id.pro2);
		pro.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{						
				 if(infoflag)
				{
					if(hasHost)
					{
						if(hostStatusKnown)
						{
							if(proflag)
							{
								if(new Capp().isOnline())
								{
									Intent it = new Intent();
									it.setClass(ContralActivity.this, SceneActivity.class);
									ContralActivity.this.startActivity(it);
								}
								else
								{
									handleException.toastText("主机不在线，无法进行操作！");
								}
							}
							else
							{
								Intent it = new Intent();
								it.putExtra("narea", "6");
								it.setClass(ContralActivity.this, NDeviceActivity.class);
								ContralActivity.this.startActivity(it);
							}
						}
						else
						{
							handleException.toastText("正在获取主机状态！");
						}
					}
					else
					{
						Intent it = new Intent();
						it.putExtra("narea", "6");
						it.setClass(ContralActivity.this, NDeviceActivity.class);
						ContralActivity.this.startActivity(it);
					}
				}
			}
		});
		treat = (LinearLayout)findViewById(R.id.treat2);
		treat.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				Toast.makeText(ContralActivity.this, "暂无此功能", Toast.LENGTH_LONG).show();
			}
		});
		
		socket = (LinearLayout)findViewById(R.id.socket2);
		socket.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Toast.makeText(ContralActivity.this, "暂无此功能", Toast.LENGTH_LONG).show();
			}
		});
		
		tem = (LinearLayout)findViewById(R.id.temperature2);
		tem.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Unlike the other device tiles, the temperature tile never opens the device-setup
				// screen; a missing device or a missing host gives a toast instead.
				if(infoflag)
				{
					if(hasHost)
					{
						if(hostStatusKnown)
						{
							if(temflag)
							{
								if(new Capp().isOnline())
								{
									Intent it = new Intent();
									it.setClass(ContralActivity.this, TemdeviceActivity.class);
									ContralActivity.this.startActivity(it);
								} 
								else
								{
									handleException.toastText("主机不在线，无法进行操作！");
								}
							}
							else
							{
								handleException.toastText("当前无温控设备！");
							}
							
						}
						else
						{
							handleException.toastText("正在获取主机状态！");
						}
					}
					else
					{
						handleException.toastText("当前无主机！");
					}
				}
							
			}
		});

		// Receives the "getHostInfo" reply started from handler1 and records whether the host is
		// online.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what==1)
				{
						
						// handleUrlThread1 is assigned in handler1 just before the thread that
						// posts to this handler is started.
						String strResult = handleUrlThread1.getStrResult();
						try
						{
							// Its return value is unused; if it throws JSONException, both status
							// branches are skipped and hostStatusKnown keeps its previous value,
							// so on a first load the tiles keep showing the status-pending toast.
							new CjsonHandler().parseJsonMulti(strResult);
							// Reads the sixth comma-separated field of the raw reply text, not a
							// parsed JSON value. A reply with fewer fields counts as offline.
							if(strResult.split(",").length > 5 && strResult.split(",")[5].equals("true"))
							{
								new Capp().setOnline(true);
								hostStatusKnown = true;
							}
							else
							{
								// hostStatusKnown means the status is known, not that the host is online,
								// so it is set in this branch too.
								new Capp().setOnline(false);
								hostStatusKnown = true;
								
							}
							
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				 else
				 {
					 // Any message code other than 1 is treated as a failed request.
					 handleException.toastText("网络不给力！");
					 
				 }
			}
		};

		
		// Receives the "init" reply, the host list, and decides whether a default host exists and
		// whether host status should be fetched next.
		handler1 = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1)
				{
					try
					{
						String strResult = handleUrlThread.getStrResult();
						System.out.println("jiaju-strResult="+strResult);
						CjsonResult jsonResult = new CjsonHandler().parseJsonMulti(strResult,"result");
						System.out.println("/////strResult="+strResult);
						ArrayList<String> list = jsonResult.List;
						// An empty host list means no host, but infoflag is still set so taps lead
						// to the setup screens.
						if (list.size() == 0)
						{
							hasHost = false;
							infoflag = true;
						} 
						else
						{
							SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
							// A missing key reads as "0", and both "0" and the empty string count
							// as no default host.
							String hostId = sp.getString("HostID","0");
							Boolean noDefaultHost = false;
							if (hostId.equals("0") || hostId.equals(""))
							{
								noDefaultHost = true;
								new CjsonHandler().setHostId("0");
							}
							
							if(!noDefaultHost)
							{
								// Matching is a substring test on each raw entry. Example: list
								// [A, B] with the stored ID inside B: A resets the preference to
								// "0", then B restores the ID and breaks. If no entry contains it,
								// the ID stays "0".
								for (int i = 0; i < list.size(); i++)
								{
									String res = list.get(i);
									System.out.println("------" + res);
									if (!res.contains(hostId))
									{
										Editor editor = sp.edit();
										editor.putString("HostID", "0");
										editor.commit();
										new CjsonHandler().setHostId("0");
									} 
									else
									{
										Editor editor = sp.edit();
										editor.putString("HostID", hostId);
										editor.commit();
										new CjsonHandler().setHostId(hostId);
										break;
									}
								}
								infoflag = true;
								// hasHost is set even when no entry matched. In that case the host
								// ID is now "0" and checkHostId prompts.
								hasHost = true;
								// A matching host leads to the status request; otherwise the ID is
								// "0" and the user is asked to choose a default host.
								if(!new CjsonHandler().getHostId().equals("0"))
								{
									handleUrlThread1 = new CHandleUrlThread(ContralActivity.this,handler,"getHostInfo",username,null);
									handleUrlThread1.start();
								} 
								else
								{
									checkHostId();
								}
							} 
							else
							{
								// Host entries exist but none is the default, so the security tile
								// opens the setup screen and the user is prompted.
								infoflag = true;
								hasHost = false;
								checkHostId();
							}
							
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				} 
				else
				{
					handleException.toastText("网络不给力！");
				}
			}

			
		};
		// Receives the "getAllDevices" reply and turns the device types into the per-type flags
		// read by the tile listeners.
		devhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what == 1)
				{
					String strResult = devHandleUrlThread.getStrResult();
					try
					{
						CjsonResult jsonResult = new CjsonHandler().parseJsonMulti(strResult,"result");
						ArrayList<String> list = jsonResult.List;
						if (list.size() != 0)
						{
							// GetParam throws JSONException when an entry has no "type" key, which
							// skips every flag update for this reply.
							String[] devtype = GetParam(list,"type");
							// Flags are only ever set to true here; clearing them is left to
							// onResume, so duplicate types make no difference.
							for (int i = 0; i < devtype.length; i++)
							{
								if(devtype[i].equals("电灯"))
								{
									lightflag = true;
								}
								if(devtype[i].equals("窗帘"))
								{
									curflag = true;
								}
								if(devtype[i].equals("红外"))
								{
									irflag = true;
								}
								if(devtype[i].equals("温控"))
								{
									temflag = true;
								}
							}
							// The scene tile counts as having devices when either lamps or
							// curtains exist.
							if(lightflag||curflag)
							{
								proflag = true;
							}
							
						}
						
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				} 
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
	}
	
	/**
	 * Parses each list entry as a JSON object and returns the string under key s, in list order.
	 * Example: ["{\"type\":\"a\"}", "{\"type\":\"b\"}"] with "type" gives ["a","b"]; an empty list
	 * gives an empty array.
	 */
	public String[] GetParam(ArrayList<String> List,String s) throws JSONException
	{
		String name[]=new String[List.size()];
		String tt[]=List.toArray(new String[0]);
		for(int i=0;i<tt.length;i++)
		{
			JSONTokener jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i]=result.getString(s);
		}
		return name;	
	}

	Handler devhandler;
	
	/**
	 * Shows a prompt only when the current host ID is "0"; any other ID does nothing.
	 */
	public void checkHostId()
	{
		String currentHost = new CjsonHandler().getHostId();
		System.out.println("currentHost=" + currentHost);
		if (currentHost.equals("0") )
		{
			final AlertDialog myDialog=new AlertDialog.Builder(this).create();
			// Not cancelable, so the back key cannot close it and the user must answer with one of
			// the two buttons.
			myDialog.setCancelable(false);
			myDialog.show();
	        Window window=myDialog.getWindow();
	        window.setContentView(R.layout.dialog2);
	        TextView title = (TextView) window.findViewById(R.id.title2);
	        title.setText("");
	        title.setVisibility(View.GONE);
	        TextView message=(TextView) window.findViewById(R.id.message2);
	        message.setText("您未设置默认主机，是否现在设置？");
	        message.setVisibility(View.VISIBLE);
	        Button negativeButton2=(Button) window.findViewById(R.id.negativeButton2);
	        negativeButton2.setText("否");
	        negativeButton2.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v) {
					// "No" switches the static tab host of SMainAcitvity to the "A_TAB" tab and
					// checks its rb button before closing the dialog.
					SMainAcitvity.mTabHost.setCurrentTabByTag("A_TAB");
					SMainAcitvity.rb.setChecked(true);
					myDialog.dismiss();
				}
			
	        });
	        Button positiveBtn=(Button) window.findViewById(R.id.positiveButton2);
	        positiveBtn.setText("是");
	        positiveBtn.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v) {
					// "Yes" opens HostIdActivity so the user can pick a default host.
					Intent intent = new Intent(ContralActivity.this,HostIdActivity.class);
					startActivity(intent);
					myDialog.dismiss();
				}
			
			});
			
		}
	}
	
	/**
	 * Sets the current host ID to the first entry whose islive value is "true"; if none is live,
	 * the ID becomes the empty string. An empty list or a parse error shows a toast and leaves the
	 * ID unchanged.
	 */
	public void initHostInfo(String strResult)
	{
		try
		{
			ArrayList<String> list = new CjsonHandler().parseJsonMulti(strResult).List;
			if (list.size() != 0)
			{
				String id = "";
				for (int i = 0; i < list.size(); i++)
				{
					ChostInfo hostInfo = new ChostInfo(list.get(i));
					if (hostInfo.getIslive().equals("true"))
					{
						id = hostInfo.getHost_id();
						break;
					}
				}
				new CjsonHandler().setHostId(id);
			}
			else
			{
				handleException.toastText("无法获取主机信息！");
			}
		} 
		catch (JSONException e)
		{
			handleException.toastText("无法获取主机信息！");
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// ITEM1 is the id that onOptionsItemSelected looks for.
		menu.add( Menu.FIRST, ContralActivity.ITEM1, Menu.FIRST, "家居设置").setIcon(R.drawable.icon_5_d);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
			switch ( item.getItemId() ) 
			{
				case ITEM1:
					actionClickMenuSet();
					break;
										
				default:
					break;
			}
			// Falls through to the superclass result for every item, including ITEM1.
			return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens a dialog listing seven management screens; the row position selects the screen in
	 * OpItemClickEvent, so the order of op must match its switch cases.
	 */
	private void actionClickMenuSet()
	{

		new AlertDialog.Builder(ContralActivity.this);
		final String[] op = {"添加安防设备","设置联系人","查看日志","摄像头管理","家居设备管理","查看报警信息","添加红外遥控器"};
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Every row gets the same image; only the text differs.
		for(int i=0;i<op.length;i++)
		{
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("content", op[i]);
			listItem.put("image", R.drawable.adbaner);
			listItems.add(listItem);
		}
		
		// The key order "content", "image" pairs with the view ids listContent and listImage in
		// simpleadpteritem.
		SimpleAdapter sa= new SimpleAdapter(this,listItems,
				  R.layout.simpleadpteritem,
				  new String[]{"content","image"},
				  new int[]{R.id.listContent,R.id.listImage});
		
		  //Dialog
	   final AlertDialog myDialog=new AlertDialog.Builder(this).create();
	   myDialog.show();
       Window window=myDialog.getWindow();
       window.setContentView(R.layout.setting);
       // The adlist button only closes the dialog.
       Button negativeButton2=(Button) window.findViewById(R.id.adlist);
       negativeButton2.setOnClickListener(new OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
			
	     });
       
       ListView lv=(ListView)window.findViewById(R.id.settinglist);
       lv.setAdapter(sa);
       lv.setOnItemClickListener(new OpItemClickEvent());
	}
	
	Handler handler;
	Handler handler1;
	
	/**
	 * Maps the clicked row position (arg2) to a screen: 0 AddDeviceActivity up to 6
	 * AddContralActivity, matching the op array; positions outside 0 to 6 start nothing.
	 */
	class OpItemClickEvent implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
		{
			Intent it = new Intent();
			switch(arg2){
			
			case 0:
				it.setClass(ContralActivity.this, AddDeviceActivity.class);
				ContralActivity.this.startActivity(it);
				break;
				
			case 1:
				it.setClass(ContralActivity.this, ContactActivity.class);
				ContralActivity.this.startActivity(it);
				break;
				
			case 2:
				it.setClass(ContralActivity.this, LogActivity.class);
				ContralActivity.this.startActivity(it);
				
				break;
			case 3:
				
				it.setClass(ContralActivity.this, CameraMangerActivity.class);
				ContralActivity.this.startActivity(it);
				break;
			case 4:
				it.setClass(ContralActivity.this, DeviceActivity.class);
				ContralActivity.this.startActivity(it);
				break;
			case 5:
			
				it.setClass(ContralActivity.this, ProNotifActivity.class);
				ContralActivity.this.startActivity(it);
				break;
			case 6:
				it.setClass(ContralActivity.this, AddContralActivity.class);
				ContralActivity.this.startActivity(it);
			}
		}

	}
	
	/**
	 * Uses the same index-to-screen mapping as OpItemClickEvent.
	 */
	private void startActvity(int i)
	{
		Intent it = new Intent();
		switch (i)
		{
			case 0:
				it.setClass(ContralActivity.this, AddDeviceActivity.class);
				ContralActivity.this.startActivity(it);
				break;
				
			case 1:
				it.setClass(ContralActivity.this, ContactActivity.class);
				ContralActivity.this.startActivity(it);
				break;
				
			case 2:
				it.setClass(ContralActivity.this, LogActivity.class);
				ContralActivity.this.startActivity(it);
				
				break;
			case 3:
				
				it.setClass(ContralActivity.this, CameraMangerActivity.class);
				ContralActivity.this.startActivity(it);
				break;
			case 4:
				it.setClass(ContralActivity.this, DeviceActivity.class);
				ContralActivity.this.startActivity(it);
				break;
			case 5:
			
				it.setClass(ContralActivity.this, ProNotifActivity.class);
				ContralActivity.this.startActivity(it);
				break;
			case 6:
				it.setClass(ContralActivity.this, AddContralActivity.class);
				ContralActivity.this.startActivity(it);
		}
		
	}
	@Override
	protected void onResume()
	{			
		// Clearing infoflag first makes taps ignored until the fresh "init" reply has been
		// handled.
		infoflag = false;
		handleUrlThread = new CHandleUrlThread(this,handler1,"init",username,null);
		handleUrlThread.start();
		// Device flags are cleared before the new device request so a removed device type does not
		// stay enabled.
		lightflag = false;
		irflag = false;				
		curflag = false;				
		proflag = false ;				
		temflag = false;
		// This request runs in parallel with "init", so the device flags may be set before or
		// after the host fields.
		devHandleUrlThread = new CHandleUrlThread(ContralActivity.this,devhandler,"getAllDevices",username,null);
		devHandleUrlThread.start();
		super.onResume();
	}
}
