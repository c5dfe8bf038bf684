/*
 * Shows and edits five temperature settings for one device, identified by the devId intent extra.
 * onCreate binds the views, builds two main-thread handlers, then starts a query thread whose
 * reply fills the five text views. Tapping a row opens a list dialog of whole numbers that writes
 * the chosen number into that row's text view. The save button reads all five views back and
 * starts a second thread, whose reply is shown as a toast.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TemperatureSettingActivity extends Activity {
	private Capp app;
	private LinearLayout mode_WXSZ, mode_WDSXSZ, mode_WDXXSZ, mode_WKRCSZ,
			mode_FDWSSZ;
	private TextView temperatureSetting_WX, temperatureSetting_WDSX,
			temperatureSetting_WDXX, temperatureSetting_WKRC,
			temperatureSetting_FDWS;
	private Button bSave;
	private String devId;
	private Handler handler;
	private Handler handlerCheck;
	private CHandleUrlThread thread;
	private CHandleUrlThread threadCheck;
	/**
	 * Holds the number most recently picked in any value dialog, as text.
	 */
	private String sValue = "0";
	private String sDefault = "0";
	/**
	 * Calibration, upper limit, lower limit, tolerance and freeze values, first filled from the
	 * query reply and then overwritten from the views on save.
	 */
	private String sWX,sSX,sXX,sRC,sWS;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temperature_setting);
		devId = getIntent().getStringExtra("devId");

		app = ((Capp) getApplicationContext());
		initialize();
		
		//获取设备的状态
		handlerCheck   = new Handler() {
			// what 1 means the query thread has a reply in getStrResult, and 2 means a network
			// failure; any other code is ignored.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				if (msg.what == 1) {
					String strResult = threadCheck.getStrResult();
					System.out.println("11111111111strResult="+strResult);
					// Success is judged only by the substring "true" in the raw reply, not by a
					// parsed field.
					if (strResult.contains("true")) {
						try {
							CjsonResult jsonResult = null;
							CjsonHandler handler = new CjsonHandler();
							jsonResult = handler.parseJsonMulti(strResult,
									"tempProof",1);
							System.out.println("123456789jsonResult="+jsonResult);
							ArrayList<String> list = jsonResult.List;
							// An empty list leaves the views as the layout set them; this check
							// also keeps the [0] reads below from indexing an empty array.
							if (list.size()==0) {
								System.out.println("123456789");
							} else {
								// Only the first row of the parsed list is used; a missing key
								// throws JSONException, which is caught below before any view is
								// updated.
								sSX =GetParam(list,"up_Restrict")[0]; //上限 
								sXX= GetParam(list,"down_Restrict")[0];//下限
								sWX=GetParam(list,"temp_proof")[0];
								sRC=GetParam(list,"tolerance")[0];
								sWS=GetParam(list,"freeze")[0];
								
								temperatureSetting_WX.setText(sWX);
								temperatureSetting_WDSX.setText(sSX);
								temperatureSetting_WDXX.setText(sXX);
								temperatureSetting_WKRC.setText(sRC);
								temperatureSetting_FDWS.setText(sWS);							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(TemperatureSettingActivity.this, "获取设备状态失败", Toast.LENGTH_SHORT).show();	
					}
					
				} else if (msg.what == 2) {
					Toast.makeText(TemperatureSettingActivity.this, "网络不给力！",Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String reason="修改失败";
				// Unlike the query handler, any code other than 1 is treated as a network failure.
				if (msg.what == 1) {
					String strResult = thread.getStrResult();
					// The "reason" field is read before the success test, so a reply that is not a
					// JSON object keeps the default failure text.
					JSONTokener jsonParser = new JSONTokener(strResult);
					try {
						reason = ((JSONObject) jsonParser.nextValue())
								.getString("reason");
					} catch (JSONException e) {
						System.out.println("解析JSON串出错！");
					}
					System.out.println("返回的strResult="+strResult);
					if (strResult.contains("true")) {
						Toast.makeText(TemperatureSettingActivity.this, "修改成功",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TemperatureSettingActivity.this, reason,Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TemperatureSettingActivity.this, "网络不给力！",Toast.LENGTH_SHORT).show();
				}
			}
		};		
		
		// handlerCheck must be assigned before this point, because it is passed to the thread and
		// receives its result message.
		String parameter = "&devID=" + devId;
		System.out.println("handlerCheck="+handlerCheck);
		threadCheck = new CHandleUrlThread(this, handlerCheck, "queryTempProof",app.getUsername(), parameter);
		threadCheck.start();
		
        
		
	}

	/**
	 * Must run before the query thread starts, since the handlers write into these views.
	 */
	public void initialize() {
		mode_WXSZ = (LinearLayout) findViewById(R.id.mode_WXSZ);
		mode_WDSXSZ = (LinearLayout) findViewById(R.id.mode_WDSXSZ);
		mode_WDXXSZ = (LinearLayout) findViewById(R.id.mode_WDXXSZ);
		mode_WKRCSZ = (LinearLayout) findViewById(R.id.mode_WKRCSZ);
		mode_FDWSSZ = (LinearLayout) findViewById(R.id.mode_FDWSSZ);
		temperatureSetting_WX = (TextView) findViewById(R.id.temperatureSetting_WX);// 温校
		temperatureSetting_WDSX = (TextView) findViewById(R.id.temperatureSetting_WDSX);// 温度上限
		temperatureSetting_WDXX = (TextView) findViewById(R.id.temperatureSetting_WDXX);// 温度下限
		temperatureSetting_WKRC = (TextView) findViewById(R.id.temperatureSetting_WKRC);// 容差
		temperatureSetting_FDWS = (TextView) findViewById(R.id.temperatureSetting_FDWS);// 防冻
		bSave = (Button) findViewById(R.id.WPZ_Button);

		mode_WXSZ.setOnClickListener(new MyOnClick());
		mode_WDSXSZ.setOnClickListener(new MyOnClick());
		mode_WDXXSZ.setOnClickListener(new MyOnClick());
		mode_WKRCSZ.setOnClickListener(new MyOnClick());
		mode_FDWSSZ.setOnClickListener(new MyOnClick());
		bSave.setOnClickListener(new MyOnClick());
		
	}

	/**
	 * Lists the integers from "from" up to "end" minus one; the picked value is firstValue plus
	 * the row position, which equals the listed number because every caller passes firstValue
	 * equal to from.
	 */
	public void showValuePicker(int from, int end, final int firstValue,
			final TextView tv) {
		final ThemedDialog dialog = new ThemedDialog(this, R.style.dialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog_temp);
		final ListView lv = (ListView) dialog.findViewById(R.id.listView1);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// For example, from -9 and end 10 give 19 rows, -9 through 9.
		for (int i = from; i < end; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("number", i);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.tempdata, new String[] { "number" },
				new int[] { R.id.textView_temp_data });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// With firstValue -9, tapping position 18 yields "9".
				sValue = (firstValue+position)+"";
				tv.setText(sValue);
			}
		});
	}

	/**
	 * One instance per view, dispatching on the clicked view's id.
	 */
	public class MyOnClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mode_WXSZ:
				// The ranges below are: calibration -9 to 9, upper and lower limit 2 to 35,
				// tolerance 0 to 10, freeze 4 to 15.
				showValuePicker(-9, 10, -9, temperatureSetting_WX);
				break;

			case R.id.mode_WDSXSZ:
				showValuePicker(2, 36, 2, temperatureSetting_WDSX);
				break;
			case R.id.mode_WDXXSZ:
				showValuePicker(2, 36, 2, temperatureSetting_WDXX);
				break;
			case R.id.mode_WKRCSZ:
				showValuePicker(0, 11, 0, temperatureSetting_WKRC);
				break;
				
			case R.id.mode_FDWSSZ:
				showValuePicker(4, 16, 4, temperatureSetting_FDWS);
				break;
			case R.id.WPZ_Button:
				System.out.println("aaaaaaa");
				// Reads the displayed text, so a field the user never picked is sent with the
				// value loaded from the device or the layout's initial text.
				sWX = temperatureSetting_WX.getText().toString();
				sSX = temperatureSetting_WDSX.getText().toString();
				sXX = temperatureSetting_WDXX.getText().toString();
				sRC = temperatureSetting_WKRC.getText().toString();
				sWS = temperatureSetting_FDWS.getText().toString();
				System.out.println(sWX+"@@@@"+sSX+"@@@@"
						+sXX+"@@@@"
						+sRC+"@@@@"
						+sWS);

				// Values are appended raw into the query string, for example
				// "&devID=7&intent=tempProof&tempProof=-2&upRestrict=30&downRestrict=18&tolerance=1&freeze=5".
				String parameter = "&devID=" + devId +"&intent=tempProof"+"&tempProof="+sWX
						+"&upRestrict="+sSX +"&downRestrict="
						+sXX+"&tolerance="+sRC
						+"&freeze="+sWS;
				thread = new CHandleUrlThread(TemperatureSettingActivity.this, handler, "tempControll",
						app.getUsername(), parameter);
				thread.start();
				break;
			}
		}
	}
	class ThemedDialog extends AlertDialog {
		protected ThemedDialog(Context context, int theme) {
			super(context, theme);
		}
	}
	
	/**
	 * Parses each string in the list as a JSON object and returns that object's value for key, in
	 * list order; an empty list gives an empty array.
	 */
	public  String[] GetParam(ArrayList<String> list, String key)throws JSONException {
		String[] values=new String[list.size()];
    	String[] rows=list.toArray(new String[0]);	
		for (int i = 0; i < rows.length; i++) {
				JSONTokener jsonParser = new JSONTokener(rows[i]);
				JSONObject result=(JSONObject)jsonParser.nextValue();
				// getString throws JSONException if the key is absent, aborting the whole call.
				values[i]=result.getString(key);
			}	
		return values;
	}
}
