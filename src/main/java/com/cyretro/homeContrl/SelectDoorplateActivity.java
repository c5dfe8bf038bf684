/*
 * Lets the user drill down province → city → county → community → building → door plate, then
 * passes the chosen door plate to AddHostActivity. onCreate sends the province query. Each click
 * sends a query for the next level with the selected id, using a new
 * CHandleUrlForSmartCommunityThread stored in the shared static field. The reply goes to that
 * level's Handler. The handler reads the reply from that field, parses one JSON array into
 * parallel id/name arrays, fills the next ListView and hides the previous one. A click works only
 * after the handler before it has filled that level's arrays.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.activity.security.AddHostActivity;
import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectDoorplateActivity extends Activity {
	/**
	 * Holds the latest request thread. Each click replaces it, and every handler reads its reply
	 * from whatever thread is stored here when the message arrives.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread1;
	ListView county,city,community,building,door;
	private ListView province;
	ChandleException handleException = new ChandleException(this);
	Handler handler,handler1,handler2,handler3,handler4,handler5;
	private Handler handler0;
	private Capp app;
	String username;
	/**
	 * Paired arrays, one pair per level. Index i of an id array and of its name array come from
	 * the same JSON entry, and row i of the matching list shows that name. This lets a click
	 * position index the id array directly.
	 */
	String[] arr_provinceid,arr_provincename,arr_cityname, arr_cityid,arr_countyid,arr_countyName,arr_communityid,arr_communityName,arr_buildingid,arr_buildingName,arr_doorid,arr_doorName;
	Button sub;
	
	// 获取楼房信息
		class buildingItemClickEvent implements OnItemClickListener{
			/**
			 * Sends the tapped building's id. handler5 turns the reply into door plates, so
			 * arr_buildingid must already have been filled by handler4.
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					
				System.out.println(""+arg2);
				handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateActivity.this, handler5, "YZGetBuildingInfo", username,
						"&buildingId="+arr_buildingid[arg2]);
				handleUrlThread1.start();
			
			}
			
		}
	
	// 小区信息
	class communityItemClickEvent implements OnItemClickListener{
		/**
		 * Sends the tapped community's id. The reply goes to handler4, which fills the building
		 * list from arr_communityid positions set by handler3.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			System.out.println(""+arg2);
			handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateActivity.this, handler4, "YZGetCommunityInfo", username,
					"&communityId="+arr_communityid[arg2]);
			handleUrlThread1.start();
		
		}
		
	}
	
	
	// 县城市信息点击事件
		class countyItemClickEvent implements OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The reply goes to handler3, which fills and shows the community list. This list
				// is hidden there, once rows can take its place.
				handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateActivity.this, handler3, "YZQueryCommunityByCounty", username,
						"&countyId="+arr_countyid[arg2]);
				handleUrlThread1.start();
			}
			
		}
		
		
	// 获取市信息
	class cityItemClickEvent implements OnItemClickListener{
		/**
		 * Sends the tapped city's id. handler2 then shows the county list and hides this one.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateActivity.this, handler2, "YZQueryCounty", username,
						"&cityId="+arr_cityid[arg2]);
				handleUrlThread1.start();
		}
		
	}
	// 获取省信息的点击事件
	class provinceItemClickEvent implements OnItemClickListener{
		/**
		 * Sends the tapped province's id. The province list stays visible until handler1 receives
		 * rows for the city list.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateActivity.this, handler1, "YZQueryCity", username,
					"&provinceId="+arr_provinceid[arg2]);
			handleUrlThread1.start();
		}
	}
	
	// 选择门牌号的点击事件
			class doorItemClickEvent implements OnItemClickListener{
				/**
				 * Last step of the chain: the row position picks the matching door plate id and
				 * name, which go as "id" and "name" extras.
				 */
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
				
					System.out.println(""+arg2);
					Intent it = new Intent();
					it.putExtra("id", arr_doorid[arg2]);
					it.putExtra("name", arr_doorName[arg2]);
					it.setClass(SelectDoorplateActivity.this, AddHostActivity.class);
					startActivity(it);
					// Finishing removes the picker from the back stack, so returning from
					// AddHostActivity does not land here.
					finish();
				
				}
				
			}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectdoor);
		province = (ListView)findViewById(R.id.listViewd0);
		city = (ListView)findViewById(R.id.listViewd1);
		county = (ListView)findViewById(R.id.listViewd2);
		community = (ListView)findViewById(R.id.listViewd3);
		building = (ListView)findViewById(R.id.list1door);
		door = (ListView)findViewById(R.id.list2door);
		// The cast requires the application object to be a Capp. Every query below sends the
		// username taken from it.
		app = (Capp) getApplicationContext();		
		username = app.getUsername();
		
		// Listeners are attached before any adapter exists. A list with no rows yields no clicks,
		// so each listener only runs after its level's arrays have been filled.
		province.setOnItemClickListener(new provinceItemClickEvent());
		city.setOnItemClickListener(new cityItemClickEvent());
		county.setOnItemClickListener(new countyItemClickEvent());
		community.setOnItemClickListener(new communityItemClickEvent());
		building.setOnItemClickListener(new buildingItemClickEvent());
		door.setOnItemClickListener(new doorItemClickEvent());
		// Receives the province reply from the request started at the end of onCreate, and fills
		// the first list.
		handler0 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what of 1 is treated as a finished request. Any other value shows the network
				// toast and leaves the lists unchanged.
				if(msg.what == 1) // ok
				{
				
				String StrResult = handleUrlThread1.getStrResult();
				// Substring test on the raw reply text. A reply without "true" is dropped with no
				// toast and no change to the list.
				if (StrResult.contains("true")) {
					try {
						// parseJsonMulti gives each entry of the named array as JSON text in its
						// List field. GetParam then pulls single fields out of those texts.
						ArrayList<String> list 
						= new CjsonHandler().parseJsonMulti(StrResult, "province").List;
						if(list.size()!=0)
						{
							arr_provinceid=GetParam(list, "provinceId");
							arr_provincename=GetParam(list, "provinceName");
							List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(); 
							 for(int i=0;i<arr_provincename.length;i++){ 
								  Map<String, Object> listItem = new HashMap<String, Object>(); 
								  listItem.put("content", arr_provincename[i]); 
								  // Each row carries the name and an arrow image; SimpleAdapter
								  // maps "content" to listContent and "image" to listImage in
								  // simpleadpteritem.
								  listItem.put("image", R.drawable.arrow); 
								  listItems.add(listItem); 
								 } 
								 SimpleAdapter sa = new SimpleAdapter(SelectDoorplateActivity.this, listItems, R.layout.simpleadpteritem, new  String[] { "content","image"}, 
								   new int[] {R.id.listContent,R.id.listImage} ); 
								 province.setAdapter(sa); 
						}else {
							handleException.toastText("无信息");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) // ok
				{
					String StrResult = handleUrlThread1.getStrResult();
					if (StrResult.contains("true")) {
						try {
							ArrayList<String> list = new CjsonHandler()
									.parseJsonMulti(StrResult, "city").List;
							if (list.size() != 0) {

								arr_cityid= GetParam(list, "cityId");
								arr_cityname= GetParam(list, "cityName");
								List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < arr_cityname.length; i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									listItem.put("content", arr_cityname[i]);
									listItem.put("image", R.drawable.arrow);
									listItems.add(listItem);
								}
								SimpleAdapter sa = new SimpleAdapter(
										SelectDoorplateActivity.this, listItems,
										R.layout.simpleadpteritem, new String[] {
												"content", "image" }, new int[] {
												R.id.listContent, R.id.listImage });
								city.setAdapter(sa);
								// The province list is hidden only once city rows exist. On an
								// empty reply it stays visible, so another province can be chosen.
								province.setVisibility(View.GONE);
							} else {
								handleException.toastText("无信息");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		
		handler2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1) // ok
				{
				String StrResult = handleUrlThread1.getStrResult();
				if (StrResult.contains("true")) {
					try {
						ArrayList<String> list 
						= new CjsonHandler().parseJsonMulti(StrResult, "county").List;
						if(list.size()!=0)
						{
							arr_countyid=GetParam(list, "countyId");
							arr_countyName=GetParam(list, "countyName");
							List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(); 
							 for(int i=0;i<arr_countyName.length;i++){ 
								  // Rows are added in arr_countyName order, so a row position
								  // matches its index in arr_countyid.
								  Map<String, Object> listItem = new HashMap<String, Object>(); 
								  listItem.put("content", arr_countyName[i]); 
								  listItem.put("image", R.drawable.arrow); 
								  listItems.add(listItem); 
								 } 
								 SimpleAdapter sa = new SimpleAdapter(SelectDoorplateActivity.this, listItems, R.layout.simpleadpteritem, new  String[] { "content","image"}, 
								   new int[] {R.id.listContent,R.id.listImage} ); 
								 county.setAdapter(sa); 
								 // The county list is shown as the city list is hidden, so only
								 // one level is on screen after a successful reply.
								 county.setVisibility(View.VISIBLE);
								 city.setVisibility(View.GONE);
						}else {
							handleException.toastText("无信息");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		
		
		
		
		
		handler3 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1) // ok
				{
				String StrResult = handleUrlThread1.getStrResult();
				if (StrResult.contains("true")) {
					try {
						ArrayList<String> list 
						= new CjsonHandler().parseJsonMulti(StrResult, "community").List;
						if(list.size()!=0)
						{
							arr_communityid=GetParam(list, "communityId");
							arr_communityName=GetParam(list, "communityName");
							List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(); 
							 for(int i=0;i<arr_communityName.length;i++){ 
								  Map<String, Object> listItem = new HashMap<String, Object>(); 
								  listItem.put("content", arr_communityName[i]); 
								  listItem.put("image", R.drawable.arrow); 
								  listItems.add(listItem); 
								 } 
								 SimpleAdapter sa = new SimpleAdapter(SelectDoorplateActivity.this, listItems, R.layout.simpleadpteritem, new  String[] { "content","image"}, 
								   new int[] {R.id.listContent,R.id.listImage} ); 
								 community.setAdapter(sa); 
								 community.setVisibility(View.VISIBLE);
								 county.setVisibility(View.GONE);
						}else {
							handleException.toastText("无信息");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		
		
		handler4 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1) // ok
				{
				
				String StrResult = handleUrlThread1.getStrResult();
				if (StrResult.contains("true")) {
					try {
						ArrayList<String> list 
						= new CjsonHandler().parseJsonMulti(StrResult, "communityInfo").List;
						if(list.size()!=0)
						{
							arr_buildingid=GetParam(list, "buildingId");
							arr_buildingName=GetParam(list, "buildingName");
							List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(); 
							 for(int i=0;i<arr_buildingName.length;i++){ 
								  Map<String, Object> listItem = new HashMap<String, Object>(); 
								  listItem.put("content", arr_buildingName[i]); 
								  listItem.put("image", R.drawable.arrow); 
								  listItems.add(listItem); 
								 } 
								 SimpleAdapter sa = new SimpleAdapter(SelectDoorplateActivity.this, listItems, R.layout.simpleadpteritem, new  String[] { "content","image"}, 
								   new int[] {R.id.listContent,R.id.listImage} ); 
								 building.setAdapter(sa); 
								 // Hiding the community list and showing the building list moves
								 // the user one level down.
								 community.setVisibility(View.GONE);
								 building.setVisibility(View.VISIBLE);
								 community.setVisibility(View.GONE);
								 building.setVisibility(View.VISIBLE);
						}else {
							handleException.toastText("无信息");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		
		
		handler5 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1) // ok
				{
				
				String StrResult = handleUrlThread1.getStrResult();
				if (StrResult.contains("true")) {
					try {
						ArrayList<String> list 
						= new CjsonHandler().parseJsonMulti(StrResult, "buildingInfo").List;
						if(list.size()!=0)
						{
							arr_doorid=GetParam(list, "doorPlateId");
							arr_doorName=GetParam(list, "doorPlateName");
							// Door rows use a plain ArrayAdapter over the names, with no arrow
							// image. Row i still matches arr_doorid[i], since the array is passed
							// as is.
							ArrayAdapter<String> ad =new ArrayAdapter<String>(SelectDoorplateActivity.this, R.layout.arrayitem, arr_doorName);
							door.setAdapter(ad);
							 door.setVisibility(View.VISIBLE);
							 building.setVisibility(View.GONE);
						}else {
							handleException.toastText("无信息");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		
		// Starts the chain. The province query needs no selected id, so null is passed where the
		// other queries pass an "&...Id=" suffix.
		handleUrlThread1 = new CHandleUrlForSmartCommunityThread(SelectDoorplateActivity.this, handler0, "YZQueryProvince", username, null);
		handleUrlThread1.start();
		
		
		
	}
	
	/**
	 * Pulls string field s out of each JSON-text entry. The output has the same length and order
	 * as the input, which keeps id and name arrays aligned. For example, entries
	 * {"cityId":"5","cityName":"A"} and {"cityId":"8","cityName":"B"} with s "cityId" give
	 * {"5","8"}, and with s "cityName" give {"A","B"}. An empty list gives an empty array.
	 */
	public String[] GetParam(ArrayList<String> List,String s) throws JSONException{
		String[] name = new String[List.size()];
		String[] tt = List.toArray(new String[0]);

		for (int i = 0; i < tt.length; i++) {
			JSONTokener jsonParser = new JSONTokener(tt[i]);
			// Each entry's top-level value is cast to JSONObject. getString throws JSONException
			// when key s is absent, which aborts the whole extraction and leaves the caller's
			// arrays untouched.
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i]=result.getString(s);
		}
		return name;
	}

}
