/*
 * Lets the user pick a door plate by drilling down city, county, community, building and door
 * lists, or by typing a community id to jump straight to the community list. Each tap starts a
 * background URL thread stored in a static field and passes it one of the handlers built in
 * onCreate. That handler runs on the main thread, reads the thread's result string, and parses the
 * JSON entries with CjsonHandler and GetParam into parallel id and name arrays. It then shows the
 * next list and hides the earlier ones. A door tap returns the door and community ids and names to
 * the caller with result code 20.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.java.thread.CHandleUrlThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectDoorplateforModActivity extends Activity {
	private Capp app;
	/**
	 * Created during field initialisation with this activity, and used only to show toast
	 * messages.
	 */
	ChandleException handleException=new ChandleException(SelectDoorplateforModActivity.this);
	ListView city;
	ListView county;
	ListView community;
	ListView building;
	ListView door;
	/**
	 * Each id/name pair is parallel: index i of both arrays comes from the same JSON entry and
	 * matches row i of the list built from it, so click handlers index them by row position.
	 */
	String[] arr_cityid;
	String[] arr_cityname;
	String[] arr_countyid;
	String[] arr_countyName;
	String[] arr_communityid;
	String[] arr_communityName;
	String[] arr_buildingid;
	String[] arr_buildingName;
	String[] arr_doorid;
	String[] arr_doorName;
	/**
	 * The handlers read their results from these static fields. handleUrlThread1 is replaced at
	 * every drill-down tap, so a handler reads whichever thread was started last.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	public static CHandleUrlForSmartCommunityThread handleUrlThread1;
	public static CHandleUrlThread handleUrlThread2;
	String username;
	EditText inputid;
	Button sub,submit;
	private Handler handler;
	Handler handler1,handler2,handler3,handler4,handler5;
	/**
	 * Row of the community tapped last; the door tap reads it to report which community the chosen
	 * door belongs to.
	 */
	public int communityPosition;
	String communityid;
	LinearLayout communityIdLayout;
	/**
	 * The click listeners read the handler fields only when a tap happens, so the handlers
	 * assigned later in this method exist before any thread is created from them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectdoor1);
		communityIdLayout=(LinearLayout)findViewById(R.id.xiaoquid0);
		inputid=(EditText)findViewById(R.id.xiaoquid2);
		submit=(Button)findViewById(R.id.xiaoquid3);
		city=(ListView)findViewById(R.id.listViewd1);
		county=(ListView)findViewById(R.id.listViewd2);
		community=(ListView)findViewById(R.id.listViewd3);
		building=(ListView)findViewById(R.id.list1door);
		door=(ListView)findViewById(R.id.list2door);
		app = (Capp) this.getApplicationContext();
		username=app.getUsername();
		city.setOnItemClickListener(new cityItemClickEvent());
		county.setOnItemClickListener(new countyItemClickEvent());
		community.setOnItemClickListener(new communityItemClickEvent());
		building.setOnItemClickListener(new buildingItemClickEvent());
		door.setOnItemClickListener(new doorItemClickEvent());	
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard first so the community list shown by handler3 is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputid.getWindowToken(),0);
				communityid=inputid.getText().toString();
				// The typed text is appended unencoded as the id parameter; an empty field still
				// sends a request with "&id=".
				handleUrlThread2 = new CHandleUrlThread(
						SelectDoorplateforModActivity.this, handler3,
						"queryCommunityByCID",username,"&id="+communityid);
				handleUrlThread2.start();
			}
		});
		
	
		// Fills the city list. For every handler here, msg.what 1 means the thread finished with a
		// result; any other value shows a network toast.
		handler1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread1.getStrResult();
					// The raw response is tested for the substring "true" rather than a parsed
					// flag; if it is absent, nothing is shown and no toast appears.
					if (StrResult.contains("true")) {
						try {
							CjsonHandler CjsonHandler = new CjsonHandler();
							// parseJsonMulti collects each element under the given key as a JSON
							// string; an empty list leads to a toast instead of a list.
							ArrayList<String> list =CjsonHandler.parseJsonMulti(StrResult, "city").List;
							if(list.size()!=0){
								arr_cityid=GetParam(list,"cityId");
								arr_cityname=GetParam(list,"cityName");
								// Each row map binds "content" to the listContent text view and
								// "image" to the listImage view, in the order of the from/to
								// arrays below.
								List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < arr_cityname.length; i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									listItem.put("content", arr_cityname[i]);
									listItem.put("image", R.drawable.arrow);
									listItems.add(listItem);
								}
								SimpleAdapter sa = new SimpleAdapter(
										SelectDoorplateforModActivity.this,
										listItems,
										R.layout.simpleadpteritem,
										new String[] { "content", "image" },
										new int[] { R.id.listContent,R.id.listImage });
								city.setAdapter(sa);							
							}else{
								handleException.toastText("无信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					handleException.toastText("网络不给力！");
				}
			}
		};
		// Fills and shows the county list after a city tap; the city list was already hidden by
		// the click.
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread1.getStrResult();
					if (StrResult.contains("true")) {
						try {
							CjsonHandler CjsonHandler = new CjsonHandler();
							ArrayList<String> list =CjsonHandler.parseJsonMulti(StrResult, "county").List;
							if(list.size()!=0){
								arr_countyid=GetParam(list,"countyId");
								arr_countyName=GetParam(list,"countyName");
								List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < arr_countyName.length; i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									listItem.put("content", arr_countyName[i]);
									listItem.put("image", R.drawable.arrow);
									listItems.add(listItem);
								}
								SimpleAdapter sa = new SimpleAdapter(
										SelectDoorplateforModActivity.this,
										listItems,
										R.layout.simpleadpteritem,
										new String[] { "content", "image" },
										new int[] { R.id.listContent,R.id.listImage });
								county.setAdapter(sa);
								county.setVisibility(View.VISIBLE);
							}else{
								handleException.toastText("无信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					handleException.toastText("网络不给力！");
				}
			}
		};
		// Reached both from the submit button and from a county tap, and in both cases it reads
		// handleUrlThread2's result. It checks only that the response is non-empty, not that it
		// contains "true".
		handler3 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread2.getStrResult();
					if (!StrResult.equals("")) {
						try {
							CjsonHandler CjsonHandler = new CjsonHandler();
							ArrayList<String> list =CjsonHandler.parseJsonMulti(StrResult, "communityMap").List;
							if(list.size()!=0){
								arr_communityid=GetParam(list,"communityId");
								arr_communityName=GetParam(list,"communityName");
								List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < arr_communityName.length; i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									listItem.put("content", arr_communityName[i]);
									listItem.put("image", R.drawable.arrow);
									listItems.add(listItem);
								}
								SimpleAdapter sa = new SimpleAdapter(
										SelectDoorplateforModActivity.this,
										listItems,
										R.layout.simpleadpteritem,
										new String[] { "content", "image" },
										new int[] { R.id.listContent,R.id.listImage });
								community.setAdapter(sa);
								community.setVisibility(View.VISIBLE);
								// Hiding building and door returns the view to the community level
								// when an id lookup follows a deeper selection.
								building.setVisibility(View.GONE);
								door.setVisibility(View.GONE);
							}else{
								handleException.toastText("无信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					handleException.toastText("网络不给力！");
				}
			}
		};
		// Shows buildings for the tapped community and hides the community list, so only one level
		// is visible.
		handler4 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread1.getStrResult();
					if (StrResult.contains("true")) {
						try {
							CjsonHandler CjsonHandler = new CjsonHandler();
							ArrayList<String> list =CjsonHandler.parseJsonMulti(StrResult, "communityInfo").List;
							if(list.size()!=0){
								arr_buildingid=GetParam(list,"buildingId");
								arr_buildingName=GetParam(list,"buildingName");
								List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < arr_buildingName.length; i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									listItem.put("content", arr_buildingName[i]);
									listItem.put("image", R.drawable.arrow);
									listItems.add(listItem);
								}
								SimpleAdapter sa = new SimpleAdapter(
										SelectDoorplateforModActivity.this,
										listItems,
										R.layout.simpleadpteritem,
										new String[] { "content", "image" },
										new int[] { R.id.listContent,R.id.listImage });
								building.setAdapter(sa);
								community.setVisibility(View.GONE);
								building.setVisibility(View.VISIBLE);
							}else{
								handleException.toastText("无信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					handleException.toastText("网络不给力！");
				}
			}
		};
		// Shows door plates for the tapped building. Unlike the other levels it uses a plain
		// ArrayAdapter over arr_doorName, with no arrow image.
		handler5 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread1.getStrResult();
					if (StrResult.contains("true")) {
						try {
							CjsonHandler CjsonHandler = new CjsonHandler();
							ArrayList<String> list =CjsonHandler.parseJsonMulti(StrResult, "buildingInfo").List;
							if(list.size()!=0){
								arr_doorid=GetParam(list,"doorPlateId");
								arr_doorName=GetParam(list,"doorPlateName");
								// arr_doorName is handed to the adapter, so row i shows
								// arr_doorName[i], which keeps row positions aligned with
								// arr_doorid.
								ArrayAdapter<String> ad=new ArrayAdapter<String>(SelectDoorplateforModActivity.this, R.layout.arrayitem, arr_doorName);
								door.setAdapter(ad);						
								door.setVisibility(View.VISIBLE);
								building.setVisibility(View.GONE);
							}else{
								handleException.toastText("无信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					handleException.toastText("网络不给力！");
				}
			}
		}; 
	}
	/**
	 * Each click class starts the next request using the id at the tapped row. An index beyond the
	 * current array would throw, so the arrays must match the list the tap came from.
	 */
	class cityItemClickEvent implements android.widget.AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateforModActivity.this, handler2,
					"YZQueryCounty",username, "&cityId="+arr_cityid[arg2]);
			handleUrlThread1.start();
			// The city list is hidden right away, before the county result arrives; if the request
			// fails, no list is shown.
			city.setVisibility(View.GONE);
		}
	}
	class countyItemClickEvent implements android.widget.AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateforModActivity.this, handler3,
					"YZQueryCommunityByCounty",username, "&countyId="+arr_countyid[arg2]);
			handleUrlThread1.start();
			county.setVisibility(View.GONE);
		}
	}
	/**
	 * The community list stays visible until handler4 hides it, so a second tap can start another
	 * request before the first returns.
	 */
	class communityItemClickEvent implements android.widget.AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			System.out.println(""+arg2);
			// Saved before the request starts, so the door tap later reports this community even
			// after the community list is hidden.
			communityPosition=arg2;
			handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateforModActivity.this, handler4,
					"YZGetCommunityInfo",username, "&communityId="+arr_communityid[arg2]);
			handleUrlThread1.start();
		}
	}
	class buildingItemClickEvent implements android.widget.AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			System.out.println(""+arg2);
			handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateforModActivity.this, handler5,
					"YZGetBuildingInfo",username, "&buildingId="+arr_buildingid[arg2]);
			handleUrlThread1.start();
		}
	}
	/**
	 * Ends the selection: puts door and community id and name in the result intent, sets result
	 * code 20 and closes.
	 */
	class doorItemClickEvent implements android.widget.AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			System.out.println(""+arg2);
			Intent data=new Intent();
			data.putExtra("id", arr_doorid[arg2]);
			data.putExtra("name", arr_doorName[arg2]);
			// communityPosition is the row tapped earlier, so arr_communityid and arr_communityName
			// must still hold the list that row came from; otherwise the wrong community is returned.
			data.putExtra("sscommunityName", arr_communityName[communityPosition]);
			data.putExtra("sscommunityid", arr_communityid[communityPosition]);
			setResult(20, data);
			finish();
		}		
	}
	/**
	 * Extracts one field from every JSON string in List, keeping its order. For example,
	 * ["{\"cityId\":\"5\",\"cityName\":\"A\"}"] with s "cityId" gives ["5"]. A missing key makes
	 * getString throw JSONException, which the calling handler catches and prints.
	 */
	public String[] GetParam(ArrayList<String> List,String s) throws JSONException{
		String[] name;
		String[] tt;
		name=new String[List.size()];
		tt=List.toArray(new String[0]);
		for(int i=0;i<tt.length;i++){
			JSONTokener jsonParser = new JSONTokener(tt[i]);
			// The cast expects every element to be a JSON object; any other JSON value throws
			// ClassCastException, which the handlers do not catch.
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i]=result.getString(s);
		}
		return name;
	}
}
