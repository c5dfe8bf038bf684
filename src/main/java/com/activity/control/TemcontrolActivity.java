/*
 * Shows and controls one thermostat, identified by the "id" intent extra. onCreate binds the views
 * and sends a "queryTempStatus" request through CHandleUrlThread with statusHandler. A background
 * loop repeats that request every 10 s until onDestroy clears flag. statusHandler parses each
 * reply and hands it to setview, which redraws the screen and picks the next start/stop command.
 * Power and lock clicks send a "tempControll" request at once, while plus/minus clicks wait 2 s on
 * a Timer. The request threads, the timer tasks and the handlers all share the fields power,
 * powerCommand, action, settem and parameter.
 */
package com.activity.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.smarthome.activity.TemConSettingActivity;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 恒温器主控界面
 */
public class TemcontrolActivity extends Activity {


	/**
	 * statusHandler reads the result from whichever instance this field holds when the message is
	 * handled, and each poll replaces it with a new thread.
	 */
	public static  CHandleUrlThread handleUrlThread; // 处理Url的线程
	/**
	 * Replaced by every power, lock or temperature send; controlHandler reads its reply from the
	 * instance held here at reply time.
	 */
	CHandleUrlThread controlThread; // 发送控制命令的线程
	/**
	 * Replaced by each start/stop click; workHandler reads its reply from it.
	 */
	CHandleUrlThread workThread; // 启动/停止调温的线程
	private Capp app;
	CshowDialog showDialog;
	ChandleException handleException;
	private Button setting;
	private Button qidong;
	private Handler statusHandler; // 多线程通信的handler
	private Handler controlHandler; // 温度/电源控制结果的handler
	private Handler workHandler; // 启动/停止调温结果的handler
	TextView tempText;// 温度值
	TextView onlineText;// 是否在线
	TextView heatingText;// 是否加热
	TextView unitText;// 度数单位
	ImageView heatingIcon;// 加热图标
	ImageView tensDigit;// 温度设置的十位
	ImageView unitsDigit;// 温度设置的个位
	ImageView plusButton;// 温度加按钮
	ImageView minusButton;// 温度减按钮
	Button temswitch;// 温控器开关
	Button lock;// 遥控锁
	Long currentTime = System.currentTimeMillis();
	/**
	 * Set to the current time at the start of every ControlClickListener click.
	 */
	Long lastTime = System.currentTimeMillis();
	private static long lastClickTime;
	String username = "";
	String devID = "";
	/**
	 * "Y" or "N". It starts as "N", so temperature sends are refused until a status reply sets it
	 * to "Y", either from a "Y" power value or from setview codes "1" to "3".
	 */
	String power = "N";
	/**
	 * Written only from status replies whose power value is "L" or "UL".
	 */
	String lockstate = "L";
	/**
	 * Kept as a string so it can be passed to the settings screen. It resets to "20" when a reply
	 * has no usable value.
	 */
	String targetTemp = "20";
	private String heating;
	private String nowTemp;
	String action;
	String powerCommand;
	private String parameter;
	/**
	 * The work value sent by the start/stop button. It stays "N" until setview sees a reported
	 * work of "0".
	 */
	private String workCommand = "N";
	/**
	 * The set point shown by the digit images. Plus/minus change it, and every numeric targetTemp
	 * in a status reply overwrites it. A poll that lands within the 2 s delay therefore changes
	 * the value the pending send will use.
	 */
	int settem = 20;
	/**
	 * Null until the first temperature click. After that it always holds the Timer of the most
	 * recent temperature send.
	 */
	Timer timer;
	Timer lastTimer;
	/**
	 * Each array has 10 entries indexed by a digit. Only index 0 differs: temset00 for tens and
	 * temset01 for units.
	 */
	int[] tensImages;
	int[] unitsImages;
	/** 显示工作模式信息的TextView */
	private TextView workingMode;
	/** 显示工作模式信息 */
	private String workingModeText;
	/** 显示遥控锁状态信息 */
	private boolean remoteLocked = false;
	/**
	 * The reported work state, "0" or "1", which setview turns into workCommand.
	 */
	private String work = "0";
	/** 工作模式空闲 */
	private static final String MODE_STATE_FREE = "N";
	/** 遥控锁开 */
	private static final String REMOTE_LOCK_ON = "L";
	/** 遥控锁关 */
	private static final String REMOTE_LOCK_OFF = "UL";

	/**
	 * Requires the launching intent to carry the device id under the "id" extra. username comes
	 * from the application object and goes into every request.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temcontroller);
		showDialog = new CshowDialog(TemcontrolActivity.this);
		app = (Capp) getApplicationContext();
		handleException = new ChandleException(TemcontrolActivity.this);
		username = app.getUsername();
		// 获得传递的设备的deviceid
		devID = getIntent().getExtras().getString("id");
		// 设置数字图片ID
		unitsImages = new int[] { R.drawable.temset01, R.drawable.temset1,
				R.drawable.temset2, R.drawable.temset3, R.drawable.temset4,
				R.drawable.temset5, R.drawable.temset6, R.drawable.temset7,
				R.drawable.temset8, R.drawable.temset9 };
		tensImages = new int[] { R.drawable.temset00, R.drawable.temset1,
				R.drawable.temset2, R.drawable.temset3, R.drawable.temset4,
				R.drawable.temset5, R.drawable.temset6, R.drawable.temset7,
				R.drawable.temset8, R.drawable.temset9 };
		// 温控器显示控件
		tempText = (TextView) findViewById(R.id.temc1);
		onlineText = (TextView) findViewById(R.id.temc2);
		heatingText = (TextView) findViewById(R.id.temc3);
		unitText = (TextView) findViewById(R.id.temc0c);
		heatingIcon = (ImageView) findViewById(R.id.temc4);
		tensDigit = (ImageView) findViewById(R.id.temc5);
		unitsDigit = (ImageView) findViewById(R.id.temc6);
		plusButton = (ImageView) findViewById(R.id.temc7);
		minusButton = (ImageView) findViewById(R.id.temc8);
		workingMode = (TextView) findViewById(R.id.currentworkingmode);
		// 温度控制按钮
		setting = (Button) findViewById(R.id.setting);
		temswitch = (Button) findViewById(R.id.temswitch);
		qidong = (Button) findViewById(R.id.qidong);
		lock = (Button) findViewById(R.id.temlock);
		// One listener class serves all four controls and branches on the view id.
		plusButton.setOnClickListener(new ControlClickListener());
		minusButton.setOnClickListener(new ControlClickListener());
		temswitch.setOnClickListener(new ControlClickListener());
		lock.setOnClickListener(new ControlClickListener());
		//启动或停止调温事件
		qidong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// workCommand was set by setview() from the last polled work value.
				parameter = "&devID=" + devID  + "&intent=work"+"&work="+workCommand;
				// No progress dialog is shown for this request. workHandler only toasts, and the
				// button image changes only when the next poll reports the new work value.
				workThread = new CHandleUrlThread(
						TemcontrolActivity.this, workHandler, "tempControll", username,
						parameter);
				workThread.start();
			}
		});
		// 设置按钮中事件
		setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {// 跳转到设置界面
				// The settings screen gets the device id and the last targetTemp string received
				// or defaulted.
				Intent intent = new Intent();
				intent.setClass(TemcontrolActivity.this,	TemConSettingActivity.class);
				intent.putExtra("devId", devID);
				intent.putExtra("targetTemp", targetTemp);/// 要发送的目标温度
				startActivity(intent);
			}
		});
		// 实时更新温控器状态的handler

		statusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				getinfoflag = true;
				// what 1 means the thread got a reply, and what 2 means a network failure. A reply
				// counts as good when it contains the substring "true".
				if (msg.what == 1) {// handleUrlThread成功
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("true")) {

						CjsonHandler jsonHandler = new CjsonHandler();
						try {
							CjsonResult statusResult = jsonHandler.parseJsonMulti(strResult,"tcStatus", 1);
							// A null parse result leaves the screen as it is. It only sets
							// plus/minus clickability from the cached power.
							if (statusResult == null) {
								// 如果不在线，锁住设置按钮
								if (power.equals("N") || power.equals("L")
										|| power.equals("UL")) {
									plusButton.setClickable(false);
									minusButton.setClickable(false);
								} else {
									plusButton.setClickable(true);
									minusButton.setClickable(true);
								}

							} else {
								ArrayList<String> list = statusResult.List;
								// Returning here skips showDialog.cancel() at the end, so the
								// dialog from onCreate stays up after an empty first reply.
								if (list.size() == 0) {
									return;
								} else {
									// 开始解析获取到的信息
									nowTemp = GetParam(list,"nowTemp")[0];
									String powerResult = GetParam(list, "power")[0];
									System.out.println("powerResult======"+powerResult);
									if (powerResult == null) {
										return;
									// 是否在线(Y指开机、N指关机、L是指锁住、UL指解锁)
									} else if (powerResult.equals("Y")
											|| powerResult.equals("N")) {
										// Y/N replies update power directly, and L/UL go to
										// lockstate. Numeric codes "0" to "3" leave both fields
										// alone and are handled by setview.
										power = powerResult;
									} else if (powerResult.equals("L")
											|| powerResult.equals("UL")) {
										lockstate = powerResult;
									}
									// 获得返回的目标温度
									targetTemp = GetParam(list, "targetTemp")[0];
									// 如果服务器返回的目标温度为null、“null”或空字符串，则设置为20
									if (targetTemp == null
											|| targetTemp.equals("null")
											|| targetTemp.equals("")) {
										targetTemp = "20";
									} else {
										try {
											// A non-numeric value throws here and is only logged.
											// settem then keeps its previous value, but the string
											// is still shown.
											settem = Integer.valueOf(targetTemp);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// 是否加热
									heating = GetParam(list, "heating")[0];
									work = GetParam(list, "work")[0];
									System.out.println("work="+work);
										workingModeText = GetParam(list,"workModel")[0];
									
									// setview may overwrite power again from a numeric
									// powerResult, so the check below sees the power after setview
									// has run.
									setview(powerResult, nowTemp,targetTemp, heating, workingModeText, work);

									// Both branches of the power check below set both buttons, so
									// the mode-based result here is always replaced. In the end,
									// clickability depends only on power.
									if(workingModeText.equals(MODE_STATE_FREE)){
										plusButton.setClickable(true);
										minusButton.setClickable(true);
									}else {
										plusButton.setClickable(false);
										minusButton.setClickable(false);
									}
									
									if (power.equals("N")|| power.equals("L")) {
										plusButton.setClickable(false);
										minusButton.setClickable(false);
									} else {
										plusButton.setClickable(true);
										minusButton.setClickable(true);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(TemcontrolActivity.this, "获取设备状态失败",Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 2) {
					handleException.toastText("网络不给力！");
				}
				// Runs after every reply or failure except the early returns above.
				showDialog.cancel();
			}
		};

		// Used only for start/stop replies. A success or failure text is judged the same "true"
		// substring way.
		workHandler=new Handler(){
			public  void handleMessage(Message msg){
				super.handleMessage(msg);
				if (msg.what == 1) {// handleUrlThread成功
					String strResult = workThread.getStrResult();
					if (strResult.contains("true")) {
						System.out.println("power1power1power1power1="+powerCommand);
						handleException.toastText("操作成功");
					}else{
						handleException.toastText("操作失败，请重新设置");
					}
				
				} else if (msg.what == 2) {
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};
		// 温度或电源控制结果的handler
		controlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {// handleUrlThread成功
					// A power reply also triggers a redraw; a lock reply ("L"/"UL") only toasts,
					// and a temperature reply toasts the set-point success.
					String strResult = controlThread.getStrResult();
					if (strResult.contains("true")) {
						System.out.println("power1power1power1power1="+powerCommand);
						// action and powerCommand are read at reply time, so they hold the values from
						// the latest click.
						if (action.equals("power")
								&& (powerCommand.equals("Y") || powerCommand.equals("N")
									|| powerCommand.equals("UL")|| powerCommand.equals("L"))) {
							handleException.toastText("操作成功");

							
							// 是否在线 (a lock reply leaves the power as it is)
							if (powerCommand.equals("Y") || powerCommand.equals("N"))
								power = powerCommand;
							// Redraws the switch and the online text from power even when the
							// reply was for the lock.
							if (power.equals("Y")) {
								temswitch.setBackgroundResource(R.drawable.temswitchon);
								onlineText.setText("在线");
							} else {
								temswitch.setBackgroundResource(R.drawable.temswitchoff);
								onlineText.setText("不在线");
							}
						} else {
							handleException.toastText("温度设定成功");
						}
					} else {

						if (action.equals("power")) {
							
							handleException.toastText("操作失败");
						} else {
							
							// A failed temperature reply is read as a JSON object whose "reason"
							// string is shown; a JSONException is only logged.
							JSONTokener jsonParser = new JSONTokener(strResult);
							try {
								JSONObject reply = (JSONObject) jsonParser
										.nextValue();

								String toastMsg = reply.getString("reason");
								Toast.makeText(TemcontrolActivity.this,
										toastMsg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				} else if (msg.what == 2) {
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};

		// 开始向服务器请求
		showDialog.show();
		// The first query runs at once. Later ones come from the loop below, 10 s apart.
		handleUrlThread = new CHandleUrlThread(TemcontrolActivity.this, statusHandler,
				"queryTempStatus", username, "&devID=" + devID);
		handleUrlThread.start();
		// Each pass sleeps 10 s first, then starts a new query. If flag is cleared during the
		// sleep, one more query is still sent. An interrupt is only logged, and the loop goes on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (flag) {
						try {
							Thread.sleep(10000);
							System.out.println("kaiqile ");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					handleUrlThread = new CHandleUrlThread(
							TemcontrolActivity.this, statusHandler, "queryTempStatus",
							username, "&devID=" + devID);
					handleUrlThread.start();
				}
			}
		}).start();
	}

	/**
	 * Numeric power codes drive the switch, lock and online views: "0" means off and unlocked, "1"
	 * on and locked, "2" or "3" on and unlocked. Y/N/L/UL match none of them, so only mode,
	 * temperatures and heating are redrawn. A work value other than "0" or "1" leaves workCommand
	 * as it was.
	 */
	protected void setview(String powerResult, String nowTemp,
			String targetTemp, String heating, String workingModeText,
			String workState) {


		// work "0" sets workCommand to "Y" and work "1" sets it to "N", so the start/stop button always
		// requests the opposite of the reported state.
		if (workState.equals("0")) {
			workCommand = "Y"; 
			qidong.setBackgroundResource(R.drawable.btn_wk_qdoff2x);
			System.out.println("workfl1="+workCommand);
		}else if (workState.equals("1")){
			workCommand ="N";
			qidong.setBackgroundResource(R.drawable.btn_wk_qdon2x);
			System.out.println("workfl2="+workCommand);
		}

		// Mode codes: "N" free, "D" daily, "W" weekly, "S" frost protection. Any other non-null
		// code shows "无".
		if (workingModeText != null) {
			if (workingModeText.equals(MODE_STATE_FREE)) {
				workingMode.setText("非程");
			} else if (workingModeText.equals("D")) {
				workingMode.setText("日程");
			} else if (workingModeText.equals("W")) {
				workingMode.setText("周程");
			} else if (workingModeText.equals("S")) {
				workingMode.setText("防冻");
			} else {
				workingMode.setText("无");
			}
		}

		// 根据状态码设置开关、遥控锁和在线状态
		if (powerResult.equals("0")) {
			temswitch.setBackgroundResource(R.drawable.temswitchoff);
			lock.setBackgroundResource(R.drawable.btn_lock_off);
			onlineText.setText("不在线");// 不在线
			power = "N";
			remoteLocked = false;
			System.out.println("0");
		}
		if (powerResult.equals("1")) {
			temswitch.setBackgroundResource(R.drawable.temswitchon);
			lock.setBackgroundResource(R.drawable.btn_lock_on);
			power = "Y";
			onlineText.setText("在线");// 在线
			//锁定
			remoteLocked = true;
			System.out.println("1");
		}
		// "2" and "3" are matched with endsWith, so any code ending in those digits takes these
		// branches too.
		if (powerResult.endsWith("2")) {
			temswitch.setBackgroundResource(R.drawable.temswitchon);
			lock.setBackgroundResource(R.drawable.btn_lock_off);
			onlineText.setText("在线");// 在线
			//解锁
			remoteLocked = false;
			power = "Y";
			System.out.println("2");
		}
		if (powerResult.endsWith("3")) {
			temswitch.setBackgroundResource(R.drawable.temswitchon);
			lock.setBackgroundResource(R.drawable.btn_lock_off);
			onlineText.setText("在线");// 在线
			power = "Y";
			//解锁
			remoteLocked = false;
			System.out.println("3");
		}

		// 获得温度值，设置温度显示
		if (nowTemp != null && !nowTemp.equals("")
				&& !nowTemp.equals("null")) {
			tempText.setText("" + nowTemp);
			int shownTemp;
			try {
				shownTemp = Integer.valueOf(nowTemp.substring(0, 2));
				tempText.setTextColor(colorFor(shownTemp));
				unitText.setTextColor(colorFor(shownTemp));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 获得目标温度，设置目标温度
		if (targetTemp != null && !targetTemp.equals("")
				&& !targetTemp.equals("null")) {
			// Reported set points are not clamped to 4..35 the way clicks are. A value from 0 to
			// 99 shows two digits; values outside that range throw in showSetPoint and are only
			// logged.
			try {
				int curtemset = Integer.parseInt(targetTemp);
				showSetPoint(curtemset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only "1" counts as heating, and any other value hides the icon.
		if (heating.equals("1")) {
			heatingText.setText("正在加热");
			heatingIcon.setVisibility(View.VISIBLE);
		} else {
			heatingText.setText("未加热");
			heatingIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits a two-digit temperature into digit images, e.g. 23 gives tens 2 and units 3. Values
	 * outside 0..99 index past the 10-entry arrays. A tens digit of 0 shows temset00 and a units
	 * digit of 0 shows temset01.
	 */
	private void showSetPoint(int temperature) {
		// 获得目标温度的个位数数字
		int units = temperature % 10;
		// 获得目标温度的十位数数字
		int tens = temperature / 10;
		tensDigit.setImageResource(tensImages[tens]);
		unitsDigit.setImageResource(unitsImages[units]);
	}

	/**
	 * Parses each row string as a JSON object and returns the key's value in row order. A missing
	 * key throws JSONException, and an empty list gives an empty array.
	 */
	public String[] GetParam(ArrayList<String> List, String key)
			throws JSONException {
		String[] values = new String[List.size()];
		String[] rows = List.toArray(new String[] {});
		for (int i = 0; i < rows.length; i++) {
			JSONTokener jsonParser = new JSONTokener(rows[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			values[i] = result.getString(key);
		}
		return values;
	}

	// 设置文字的颜色
	private int colorFor(int temp) {
		// Blends the components through Color.rgb(first, second, third) in bands of 5 degrees. For
		// example, 12 gives third 152+2*11=174 and second 210, so the color is rgb(14,210,174). 20
		// gives rgb(229,176,22).
		int full = 255;
		int first;
		int second;
		int third;
		first = 0;
		second = 0;
		third = 0;
		// This block has no else, so for temp below 4 the chain below matches nothing and
		// rgb(21,192,255) is kept.
		if (temp < 4) {
			third = full;
			second = 192;
			first = 21;
		}
		if ((temp >= 4) && (temp < 10)) {
			third = full;
			second = 192 + (temp - 4) * 7;
			first = 21;
		} else if ((temp >= 10) && (temp < 15)) {
			third = 152 + (temp - 10) * 11;
			second = full - 45;
			first = 14;
		} else if ((temp >= 15) && (temp < 20)) {
			third = 148 - (temp - 15) * 12;
			second = full - 45;
			first = 14;
		} else if ((temp >= 20) && (temp < 25)) {
			third = 22 - (temp - 20) * 1;
			second = 176 - (temp - 20) * 5;
			first = 229;
		} else if ((temp >= 25) && (temp < 30)) {
			third = 15;
			second = 151 - (temp - 25) * 15;
			first = 229 + (temp - 25) * 1;
		} else if ((temp >= 30) && (temp <= 35)) {
			second = 73 - (temp - 30) * 6;
			third = 15;
			first = 237 + (temp - 30) * 3;
		}
		// Above 35 the color is fixed at rgb(255,42,15). Every value from 30 to 35 gets its own
		// shade.
		if (temp > 35) {
			third = 15;
			second = 42;
			first = 255;
		}

		return Color.rgb(first, second, third);
	}

	// 控制后台轮询线程是否继续
	private boolean flag = true;
	Thread mythread;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop after its current sleep. Pending timers and request threads are
		// left running.
		flag = false;
	}

	Boolean getinfoflag = true;

	/*
	 * 根据应用要求制定相关监听事件
	 */
	class ControlClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// Handles the power switch, lock and plus/minus buttons; other views are ignored.
			lastTime = System.currentTimeMillis();
			if (view.getId() == temswitch.getId()
					|| view.getId() == plusButton.getId()
					|| view.getId() == minusButton.getId()
					|| view.getId() == lock.getId()) {
				if (view.getId() == temswitch.getId()) {

					action = "power";// 处理控制电源的情况
					// The requested state is the opposite of the current one. power itself is
					// updated only after a successful reply in controlHandler.
					if (power.equals("Y")) {
						// Turning off sets remoteLocked to true and turning on sets it to false,
						// before any reply arrives.
						powerCommand = "N";// 表示关机
						remoteLocked = true;	
					} else {
						powerCommand = "Y";// 表示开机
						remoteLocked = false;
					}

				} else if (view.getId() == lock.getId()) {
					action = "power";
					System.out.println("power="+power);
					System.out.println("flaglook="+remoteLocked);
					// The lock command is sent only when power is on. powerCommand is chosen from
					// remoteLocked, and remoteLocked is flipped before the server replies.
					if (power.equals("Y")) {// 打开才可以锁
						if (remoteLocked) {
							powerCommand = REMOTE_LOCK_OFF;
							remoteLocked = false;
							System.out.println("[[[[[[[[[[[");
						} else {
							System.out.println("--------------");
							powerCommand = REMOTE_LOCK_ON;
							remoteLocked = true;	
						}
					}else{
						// Returns before anything is sent, so a refused lock click leaves action
						// and powerCommand set but sends nothing.
						Toast.makeText(TemcontrolActivity.this, "电源未开启",Toast.LENGTH_SHORT).show();
						return;
					} 
					
				} else {
					action = "temp";// 温度的控制
					if (view.getId() == plusButton.getId()) {
						// The set point stays within 4..35, so showSetPoint() always gets two digits and
						// colorFor() stays in its graded ranges.
						if (settem < 35) {
							settem++;
						}
					} else {
						if (settem > 4) {
							settem--;
						}
					}
					// 动态设定温度
					showSetPoint(settem);
				}
				// 发送请求
				if (action.equals("temp")) {
					if (power.equals("Y")) {// 打开才可以操作
						// The first temperature click schedules the shared task 2 s later. Each
						// later click cancels the current task and timer and schedules a new one 2
						// s from that click. For example, clicks at 0 s, 1 s and 1.5 s send one
						// request at 3.5 s with the final settem. Canceling a task that has
						// already run is harmless.
						if (timer == null) {
							timer = new Timer(true);
							timer.schedule(task, 2000);
							Toast.makeText(TemcontrolActivity.this, "发送请求",
									Toast.LENGTH_LONG).show();
						} else {// 将原先的TimerTask取消,将Timer也取消，实际就是将timer保存起来，直到2s间隔时间已过
							task.cancel();
							timer.cancel();
							// 重新创建一个TimeTask
							lastTimer = new Timer(true);
							TimerTask lasttask = new TimerTask() {
								public void run() {
									System.out.println("========" + powerCommand);
									// 填充参数
									parameter = "&devID=" + devID + "&power="
											+ powerCommand + "&targetTemp="
											+ String.valueOf(settem)
											+ "&intent=" + action;
									controlThread = new CHandleUrlThread(TemcontrolActivity.this, controlHandler, "tempControll", username, parameter);
										controlThread.start();
								}
							};
							lastTimer.schedule(lasttask, 2000);
							// 将原来的timer指向新的timer
							timer = lastTimer;
						}
					}else{
		
						// The set point image has already changed even though nothing is sent.
						handleException.toastText("设备不在线，无法操作！");
					}
				} else {
					// 非温度的控制，直接发出
					showDialog.show();
					System.out.println("========" + powerCommand);
					parameter = "&devID=" + devID + "&power=" + powerCommand
							+ "&targetTemp=" + String.valueOf(settem)
							+ "&intent=" + action;
					System.out.println("parameter="+parameter);
					controlThread = new CHandleUrlThread(
							TemcontrolActivity.this, controlHandler, "tempControll",
							username, parameter);
					controlThread.start();
				}
			}
		}
	}



	/**
	 * Runs off the main thread after the 2 s delay and reads the latest settem, powerCommand and action.
	 */
	TimerTask task = new TimerTask() {
		// Builds the same parameters as the immediate path but reads them 2 s later, so the last
		// click's values win.
		public void run() {
			// 填充参数
			parameter = "&devID=" + devID + "&power=" + powerCommand
					+ "&targetTemp=" + String.valueOf(settem) + "&intent="
					+ action;
			controlThread = new CHandleUrlThread(TemcontrolActivity.this,
					controlHandler, "tempControll", username, parameter);
			controlThread.start();
		}
	};

}
