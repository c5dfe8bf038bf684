/*
 * Shows the signed-in user's devices as expandable rows and lets the user delete, activate or edit
 * each one. onCreate starts a "getDeviceV2" request, and handler parses the reply into
 * DeviceStruct rows with GetParam. SetGroupAndChild then groups the rows, and CreateExpandList
 * inflates one group view per group with its child rows beneath it. The delete and activate
 * buttons start new requests through the same static handleUrlThread, and delhandler and
 * acthandler report the outcome. The add and settings buttons open another activity and finish
 * this one.
 */
package com.activity.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceActivity extends Activity {
	/**
	 * line is the container that receives one inflated group view per group.
	 */
	int tp = 0;
	LinearLayout line = null;
    Button[] bn;
    public ChandleException handleException;
	protected ArrayList<List<DeviceStruct>> child;
	protected ArrayList<DeviceStruct> group;
	Button addbutton;
    private CshowDialog showDialog;
	String[] devinfo;
	String[] idinfo;
	String[] roominfo;
	String[] number;
	String[] type;
	String[] actinfo;
	protected ArrayList<DeviceStruct> deviceslist;
	/**
	 * Static and reassigned on every request, so each handler reads the reply of whichever thread
	 * was assigned last.
	 */
	public static CHandleUrlThread handleUrlThread;
	Button back, scan;
	Capp app;

	private Handler handler,delhandler,acthandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题,于setContentView前调用该句
		setContentView(R.layout.devicemanger);

		line = (LinearLayout) findViewById(R.id.ll);
		addbutton = (Button) findViewById(R.id.adddeviceb);
		handleException=new ChandleException(this);
		showDialog=new CshowDialog(this);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what == 1 is treated as a finished request and what == 2 as a network failure.
				// The checks are plain substring tests taken in order, so any reply containing
				// "rows" is parsed as a device list even if it also contains "true".
				if (msg.what == 1) {
					// 服务器获取设备json字符串，并进行解析
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("rows")) {
						// These lists are rebuilt on every device-list reply, so an earlier result
						// is dropped before the new rows are added.
						deviceslist = new ArrayList<DeviceStruct>();
						group = new ArrayList<DeviceStruct>();
						child = new ArrayList<List<DeviceStruct>>();
						try {
							ArrayList<String> list = new CjsonHandler().parseJsonMulti(strResult, "rows").List;

							if (list.size() != 0) {
								// Each array has one entry per row in list order, so index i
								// refers to the same device across all six. A row that lacks any
								// of these keys makes getString throw JSONException, which is
								// caught below and leaves the screen without rows.
								String[] idinfo = GetParam(list, "devID");
								String[] roominfo = GetParam(list, "room");
								String[] devinfo = GetParam(list, "name");
								String[] type = GetParam(list, "type");
								String[] number = GetParam(list, "number");
								String[] actinfo = GetParam(list, "activity");

								for (int i = 0; i < actinfo.length; i++) {
									DeviceStruct device = new DeviceStruct();
									device.setdevid(idinfo[i]);
									device.setnumber(number[i]);
									device.setdevname(devinfo[i]);// 设置设备名称
									device.setactivity(actinfo[i]);
									device.setroom(roominfo[i]);
									device.settype(type[i]);
									deviceslist.add(device);
								}
								 // Must run before CreateExpandList, which reads group and child.
								 SetGroupAndChild(deviceslist);
								 System.out.println("");
								 CreateExpandList();
								
								
							} else {
								handleException.toastText( "当前无设备");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (strResult.contains("true")) {
						handleException.toastText( "操作成功");
						showDialog.cancel();
					} else if (strResult.contains("false")) {
						handleException.toastText( "激活设备无响应");
						showDialog.cancel();
					}
				} else if (msg.what == 2) {
					handleException.toastText( "网络不给力！");
					showDialog.cancel();
				}
			}

		};

		delhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// A reply containing "true" closes this screen. Whatever the reply, the dialog
					// is cancelled at the end of the method.
					if (handleUrlThread.getStrResult().contains("true")) {
						handleException.toastText("删除成功！");
						DeviceActivity.this.finish();
					} else
						handleException.toastText( "删除失败！");
				} else if (msg.what == 2) {
					handleException.toastText( "网络不给力！");
					showDialog.cancel();
				}
				showDialog.cancel();
			}
		};

		
		acthandler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("true")) {
						handleException.toastText( "操作成功");
						showDialog.cancel();
					} else if (strResult.contains("false")) {
						handleException.toastText( "激活设备无响应");
						showDialog.cancel();
					}
				} else if (msg.what == 2) {
					handleException.toastText( "网络不给力！");
					showDialog.cancel();
				}
			}
		};

		

		addbutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceActivity.this, AddDevActivity.class);
				startActivity(intent);
				// Finishing here keeps this list off the back stack while the add screen is open.
				DeviceActivity.this.finish();
			}
		});

		// 应用程序全局变量
		app = (Capp) getApplicationContext();
		// 网络获取数据
		String username = app.getUsername();
		// handler later reads this request's reply through the static field assigned here.
		handleUrlThread = new CHandleUrlThread(DeviceActivity.this, handler,
				"getDeviceV2", username, "&type=all");
		handleUrlThread.start();
	}
	
	/**
	 * Parses each list item as a JSON object and collects the string under key, keeping list
	 * order. For example, items {"room":"A"} and {"room":"B"} with key "room" give ["A","B"]. An
	 * empty list gives an empty array. An item that is not an object fails the cast, and a missing
	 * key throws JSONException.
	 */
	public String[] GetParam(ArrayList<String> list, String key)
			throws JSONException {
		String[] name = new String[list.size()];
		String[] items = list.toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			JSONTokener jsonParser = new JSONTokener(items[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(key);
		}
		return name;
	}
	
	/**
	 * Reads the "result" array of the outer object and turns each element into a string with
	 * optString. The method returns null when the outer value is not a JSONObject. A missing
	 * "result" key throws JSONException to the caller.
	 */
	public CjsonResult parseJsonMulti(String strResult) throws JSONException {
		CjsonResult jsonResult = null;
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue(); // 此时是最外层大括号
			ArrayList<String> list = new ArrayList<String>();

			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				String item = jsonArray.optString(i);
				list.add(item);
			}
			jsonResult = new CjsonResult();
			jsonResult.List = list;
			return jsonResult;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return jsonResult;
		}
	}
	
	/**
	 * Lights (type "电灯") that are adjacent in L and share a devid become one group whose child
	 * list holds the whole run; the group entry is the run's last row. Every other row becomes its
	 * own group with one child. Example: lights with devids A, A, B give group [A (second), B] and
	 * child [[A, A], [B]]. Same-devid lights that are not adjacent, or not followed by a light, stay in
	 * separate groups.
	 */
	public void SetGroupAndChild(List<DeviceStruct> L){
		List<DeviceStruct> lighttmp=new ArrayList<DeviceStruct>();
		for(int i=0;i<L.size();i++){
			if(L.get(i).gettype().equals("电灯")){		
				
				// The last row has no next row to compare, so it takes the branch below.
				if(i!=L.size()-1){
					if(L.get(i+1).gettype().equals("电灯")&&L.get(i).getdevid().equals(L.get(i+1).getdevid())){							
						// The run goes on, so this row waits in lighttmp until a row that does not
						// continue the run closes it.
						lighttmp.add(L.get(i));
					}
					else{
						// A non-empty lighttmp means this row ends a run. The whole run becomes
						// one child list and this row becomes its group entry.
						if(lighttmp.size()!=0){
							lighttmp.add(L.get(i));
							child.add(lighttmp);
							lighttmp=new ArrayList<DeviceStruct>();
							group.add(L.get(i));
						}
						else{
							group.add(L.get(i));
							List<DeviceStruct> tmp=new ArrayList<DeviceStruct>();
							tmp.add(L.get(i));
							child.add(tmp);							
						}
					}				
				}		
				else{
					try{
						// For a one-row list, i - 1 is -1, so get throws and the catch makes the
						// row a single group.
						if(L.get(i).getdevid().equals(L.get(i-1).getdevid())){
							lighttmp.add(L.get(i));
							child.add(lighttmp);
							lighttmp=new ArrayList<DeviceStruct>();
							group.add(L.get(i));
						}
						else{
							group.add(L.get(i));
							List<DeviceStruct> tmp=new ArrayList<DeviceStruct>();
							tmp.add(L.get(i));
							child.add(tmp);	
						}
					}
					catch(Exception e){
						group.add(L.get(i));						
						List<DeviceStruct> tmp=new ArrayList<DeviceStruct>();
						tmp.add(L.get(i));
						child.add(tmp);	
					}
				}
			}
			else{
				    group.add(L.get(i));
					List<DeviceStruct> tmp=new ArrayList<DeviceStruct>();
					tmp.add(L.get(i));
					child.add(tmp);	
			}		
		}
	}
	
	/**
	 * Relies on group and child having equal size. SetGroupAndChild adds to both together in every
	 * branch, so group i's rows are child.get(i).
	 */
	public void CreateExpandList(){
		for(int i=0;i<group.size();i++){
			LayoutInflater inflate=LayoutInflater.from(this);
			View view=inflate.inflate(R.layout.grouplayout, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.expend);
			final FrameLayout expendf = (FrameLayout) view.findViewById(R.id.expendf);//设备类型框
			final ImageView  expendtext = (ImageView) view.findViewById(R.id.expend1);
			TextView devid = (TextView) view.findViewById(R.id.devid);//devid
			TextView devtype=(TextView)view.findViewById(R.id.devtype);
			Button del1 = (Button) view.findViewById(R.id.del1);
			
			devid.setText(group.get(i).getdevid());
			devtype.setText(group.get(i).gettype());
			
			final LinearLayout childline = (LinearLayout) view.findViewById(R.id.childline);
			
			expendf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {			
					// A click on an open row hides its children and turns
					// the arrow down.
					if (childline.getVisibility() == View.VISIBLE) {
						expendtext.setBackgroundResource(R.drawable.icon_arrowdown);
						childline.setVisibility(View.GONE);
					}
					else {
						expendtext.setBackgroundResource(R.drawable.icon_arrowup);
						childline.setVisibility(View.VISIBLE);	
					}
								
				}
				});
			
			// The anonymous subclass keeps group.get(i) in seldev, so each delete button sends its
			// own group's devid and not the value of the loop index at click time.
			del1.setOnClickListener(new delListen(group.get(i)){
				@Override
				public void onClick(View arg0) {									
							String username = app.getUsername();
							handleUrlThread = new CHandleUrlThread(DeviceActivity.this, delhandler,
									"deleteDev", username, "&devId=" +seldev.getdevid());
							handleUrlThread.start();
							showDialog.show();									
				}
			});
			for(int j=0;j<child.get(i).size();j++){
				LayoutInflater chiid_inflate=LayoutInflater.from(this);
				View chiid_view=chiid_inflate.inflate(R.layout.childlayout, null);
				final TextView devnumber=(TextView)chiid_view.findViewById(R.id.devnumber);
				final TextView t_name=(TextView)chiid_view.findViewById(R.id.devname);
				final FrameLayout act=(FrameLayout)chiid_view.findViewById(R.id.act);
				final FrameLayout set=(FrameLayout)chiid_view.findViewById(R.id.set);
				TextView devroom = (TextView) chiid_view.findViewById(R.id.devroom1);
				devroom.setText(child.get(i).get(j).getroom());
				t_name.setText(child.get(i).get(j).getdevname());
				devnumber.setText(child.get(i).get(j).getnumber());
				
				// The activate request carries both devid and number, because lights that share a
				// devid are told apart by number.
				act.setOnClickListener(new actListen(child.get(i).get(j)){
					@Override
					public void onClick(View arg0) {									
								String username = app.getUsername();
								handleUrlThread = new CHandleUrlThread(DeviceActivity.this, acthandler,
										"studyDev", username, "&devId=" +seldev.getdevid()+"&number="+seldev.getnumber());
								handleUrlThread.start();
								showDialog.show();									
					}				
				});
				
				// The device name is sent under the key "roominfo" because DeviceInitActivity
				// reads the name from that key. This screen finishes and is reopened when the user
				// leaves the settings screen.
				set.setOnClickListener(new setListen(child.get(i).get(j)){
					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(DeviceActivity.this, DeviceInitActivity.class);
						it.putExtra("roominfo", seldev.getdevname());
						it.putExtra("idinfo", seldev.getdevid());
						it.putExtra("number", seldev.getnumber());
						startActivity(it);
						DeviceActivity.this.finish();
					}				
				});
				
				childline.addView(chiid_view);
			}
			line.addView(view);
		}
	}
	
	/**
	 * actListen, delListen and setListen only carry the selected DeviceStruct. Their own onClick
	 * just prints, and the anonymous subclasses above override it with the real action.
	 */
	class actListen implements View.OnClickListener{
		DeviceStruct seldev;
		actListen(DeviceStruct seldev){
			this.seldev=seldev;
		}
		public void onClick(View v) {
			System.out.println("删除的是devid="+seldev.getdevid()+"number"+seldev.getnumber());
			
		}
		
	}

	class delListen implements View.OnClickListener{
		DeviceStruct seldev;
		delListen(DeviceStruct seldev){
			this.seldev=seldev;
		}
		public void onClick(View v) {
			System.out.println("删除的是devid="+seldev.getdevid()+"number"+seldev.getnumber());
		}
		
	}
	class setListen implements View.OnClickListener{
		DeviceStruct seldev;
		setListen(DeviceStruct seldev){
			this.seldev=seldev;
		}
		public void onClick(View v) {
			System.out.println("删除的是devid="+seldev.getdevid()+"number"+seldev.getnumber());
		}
		
	}


}
