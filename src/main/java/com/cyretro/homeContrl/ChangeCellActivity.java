/*
 * Lets a user pick a new community, either from a nearby list or by drilling down province, city,
 * county and community, and then asks the server to switch to it. Each query runs on a
 * CHandleUrlForSmartCommunityThread kept in a static field. Its Handler reads that field's
 * getStrResult, turns the JSON reply into parallel id and name arrays through GetParam, and fills
 * a ListView. Item clicks index those arrays by position, so a handler must fill them before the
 * next click. A confirmed switch goes back through handler, whose success reply starts a user-info
 * query that updates Capp.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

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

public class ChangeCellActivity extends TabActivity {
	private TabHost tabHost;
	private ListView listView;
	private ListView province;
	ListView city;
	ListView county;
	ListView community;
	/**
	 * Set by handler to record whether the displayed nearby list already leads with the user's own
	 * community. It is true when SSCommunity was found in the reply or when there is no
	 * SSCommunity at all.
	 */
	private boolean flag=false;
	private Capp app;
	/**
	 * Read once from Capp in onCreate. The nearby list is built against these two values, so a
	 * change made in Capp later does not reach this screen.
	 */
	String SScommunityId;
	String SSCommunity;
	String[] arr_provinceid;
	String[] arr_cityid;
	String[] arr_countyid;
	String[] arr_communityid;	
	String[] arr_communityName;
	String[] arr_countyName;
	/**
	 * arr_id and arr_title hold the nearby reply in server order. arr_id1 and arr_title1 hold what
	 * the nearby ListView shows, so positions from ItemClickEvent index the second pair.
	 */
	String[] arr_id;
	String[] arr_title;
	String[] arr_id1;
	String[] arr_title1;
	String[] arr_provincename;
	String[] arr_cityname;
	/**
	 * The community chosen in either tab. The dialog buttons read these fields when clicked, not
	 * when the dialog opens, so the latest selection is the one that gets sent.
	 */
	String id;
	String name;
	String username;
	Handler handler;
	private Handler handler0;
	Handler handler1;
	Handler handler2;
	Handler handler3;
	Handler infohandler;
	ChandleException handleException=new ChandleException(this);
	/**
	 * Static so the handlers can reach the thread whose reply they handle. handleUrlThread serves
	 * the nearby query and the switch request. handleUrlThread1 is replaced by every drill-down
	 * click, and the handler that runs next reads whichever thread is stored there at that moment.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread,handleUrlThread1,infoHandleUrlThread;
	Button sub;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, which is why the layout is set
		// only on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		
		setContentView(R.layout.changecell); //设置界面布局
		app=(Capp)getApplicationContext();
		SSCommunity=app.getSSCommunity();
		SScommunityId=app.getSScommunityId();
		tabHost=getTabHost();//标签主机
		final TabWidget  tabWidget= tabHost.getTabWidget();
		listView=(ListView)findViewById(R.id.listView1);
		province=(ListView)findViewById(R.id.listViewc0);
		city=(ListView)findViewById(R.id.listViewc1);
		county=(ListView)findViewById(R.id.listViewc2);
		community=(ListView)findViewById(R.id.listViewc3);
		sub=(Button)findViewById(R.id.cellsub);

		/**
		 * 两个tab中各代表着一个listview布局
		 * */
		tabHost.addTab(tabHost.newTabSpec("one").setIndicator("附近小区",null).setContent(R.id.listView1));
		// Tab two shows R.id.cellline rather than a single list, because the province, city,
		// county and community lists share that container.
		tabHost.addTab(tabHost.newTabSpec("two").setIndicator("所有小区",null).setContent(R.id.cellline));
		
		// Only tab children that have an android.R.id.title view are restyled. Children without
		// one are skipped.
		for(int i=0;i<tabWidget.getChildCount();i++)
		{		//顶部标签，更改默认的style	
			TextView textView = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if(textView!=null)
			{
				// A layout height assigned in code is in pixels, so 55 here does not scale with
				// screen density.
				tabWidget.getChildAt(i).getLayoutParams().height = 55;
				textView.setTextColor(Color.rgb(94, 119, 136));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				// The cast requires the title's parent to be a RelativeLayout. Passing 0 to
				// ALIGN_PARENT_BOTTOM clears that rule, so CENTER_IN_PARENT alone places the text.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);//init the param
				View tab	= tabWidget.getChildAt(i);//得到第i个tab
				tab.setBackgroundDrawable(null);//去掉背景色
				// The first tab starts selected, so only its title gets the blue selected colour
				// at start-up. The change listener keeps the colours in step after that.
				if(i==0)
				{
					textView.setTextColor(Color.rgb(0, 122, 246));//设置字体颜色
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				}
			}
		}
		//添加监听器
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// This local flag is separate from the field of the same name. Once a child
				// without a title is seen, later children sit one place after their tab index.
				// Example: if child 0 has no title and tab 0 is current, child 1 is coloured blue.
				boolean flag=false;
				for(int i=0;i<tabWidget.getChildCount();i++)
				{
					if(tabWidget.getChildAt(i).findViewById(android.R.id.title)==null)
					{
						flag=true;
					}
					else
					{
						TextView textView = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
						if(flag)
						{
							if(tabHost.getCurrentTab()+1==i)
								textView.setTextColor(Color.rgb(0, 122, 246));//设置字体颜色
							else
								textView.setTextColor(Color.rgb(94, 119, 136));
						}
						else
						{
							if(tabHost.getCurrentTab()==i)
								textView.setTextColor(Color.rgb(0, 122, 246));//设置字体颜色
							else
								textView.setTextColor(Color.rgb(94, 119, 136));
						}	
					}
				}
			}
		});
		username=app.getUsername();
		
		listView.setOnItemClickListener(new ItemClickEvent());
		province.setOnItemClickListener(new provinceItemClickEvent());
		city.setOnItemClickListener(new cityItemClickEvent());
		county.setOnItemClickListener(new countyItemClickEvent());
		community.setOnItemClickListener(new communityItemClickEvent());
		
		// Handles the YZQueryUserInfo reply that handler starts after a successful switch. Only
		// what == 1 is treated as a delivered reply.
		infohandler=new Handler(){
    		@Override
            @SuppressLint("HandlerLeak") 
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 	        if(msg.what==1)
 	        {
 	        	String info=infoHandleUrlThread.getStrResult();
 	        	
 				JSONTokener jsonParser =new JSONTokener(info);
 			    try {
 					  JSONObject result = (JSONObject)jsonParser.nextValue();
 					  // Unlike the other handlers, this one parses the reply and requires its
 					  // "result" string to equal "true", instead of searching the raw text.
 					  if(result.getString("result").equals("true"))
 					  {
 	 				    CjsonHandler jsonHandler=new CjsonHandler();
 				    	ArrayList<String> list=jsonHandler.parseJsonMulti(info, "userInfo").List;
 	          		 if(list.size()==0)
 	          			 handleException.toastText("暂无用户信息");
 	          		 else
 	          		 {
 	 				    	String[] match;
 	 				    	String[] gz;
 	 				    	String[] gzCommunityId;
 	 				    	match=GetParam(list,"match");
 	 				    	gz=GetParam(list,"GZCommunity");
 	 				    	gzCommunityId=GetParam(list,"GZCommunityId");
 	 				    	GetParam(list,"SSCommunity");
 	 				    	GetParam(list,"SScommunityId");
 	 			          	// Only the first userInfo entry is used. match, GZCommunity and
 	 			          	// GZCommunityId from that entry are copied into Capp.
 	 			          	app.setmatch(match[0]);
 	 			            app.setGZCommunity(gz[0]);
 	 			          	app.setGZCommunityID(gzCommunityId[0]);
 	 				    }
 					  }
 					  else
 					  handleException.toastText("获取用户信息失败！");
 	    			
 				} catch (JSONException e) {
 				
 					e.printStackTrace();
 				}
 	        	
 	        }
 	        else
 	        	handleException.toastText("无法链接服务器！");
 		}
 	};
 	
		// Serves two replies: the nearby-community query started in onCreate and the
		// YZChangeGZCommunity switch request. A reply containing "true" but no "community" text is
		// taken to be the switch result.
		handler=new Handler(){
    		// Position in arr_title of the user's own community. It is kept as a field of the
    		// handler and set only when the search below finds a match.
    		int matchIndex;
    		@Override
    		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	        if(msg.what==1)
	        {
	        	String StrResult=handleUrlThread.getStrResult();
	        	// A plain substring test, so "true" appearing anywhere in the reply text passes.
	        	// Any other reply is reported as bad nearby-community data.
	        	if(StrResult.contains("true"))
	        	{
	        		if(!StrResult.contains("community"))
	        		{
	        			handleException.toastText("提交成功");
	        			// After a confirmed switch, the user's details are fetched again so that
	        			// infohandler can update Capp with the new community.
	        			infoHandleUrlThread=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,infohandler,"YZQueryUserInfo",username,null);
	        			infoHandleUrlThread.start();
        	        	}
	        	    else
	        	    {
	        			    try {
	        				    CjsonHandler jsonHandler=new CjsonHandler();
	        				    ArrayList<String> list=jsonHandler.parseJsonMulti(StrResult, "community").List;
		        			    if(list.size()==0)
		        			    {
		        			    	handleException.toastText("无信息");
		        			    }
		        			    else
		        			    {
		        			    	flag=false;
		        			    	arr_id = GetParam(list,"communityId");
				        			arr_title = GetParam(list,"communityName");
				        			
				        			// The own community counts as set only when it is non-null,
				        			// non-empty and not the literal text "null". Otherwise the
				        			// server list is shown as it is.
				        			if(SSCommunity!=null&&!SSCommunity.equals("")&&!SSCommunity.equals("null"))
				        			{
		        				        String temp;
		        				        String temp1;
		
		        				         // The first entry is saved before it is overwritten, so
		        				         // the swap can move it to the matched position. The list
		        				         // is known to be non-empty here.
		        				         temp=arr_title[0];
		        				         temp1=arr_id[0];		
		        				        // A linear search by name. It stops at the first title
		        				        // equal to SSCommunity.
		        				        for(int i=0;i<arr_title.length;i++)
			        				         if(SSCommunity.equals(arr_title[i]))
			        				         {
			        				        	 flag=true;
			        				        	 matchIndex=i;
			        				        	 break;
			        				         }
		        				        if(flag)
		        				        {
		        				        	// arr_title1 and arr_id1 are the same arrays as
		        				        	// arr_title and arr_id, so the swap below edits the
		        				        	// server arrays in place. Example: titles [A, B, C]
		        				        	// with SSCommunity C give [C(所属小区), B, A]. The first
		        				        	// id becomes SScommunityId and the third gets A's id.
		        				        	arr_title1=arr_title;
		        				        	arr_id1=arr_id;
		        				        	 arr_title1[0]=SSCommunity;
		        					         arr_id1[0]=SScommunityId;
		        					         arr_title1[matchIndex]=temp;
		        					         arr_id1[matchIndex]=temp1;
		        				        	 arr_title1[0]=arr_title1[0]+"(所属小区)";
		        				        }
			        				    else
			        				    {
			        				    	// The own community is not in the reply, so it is put
			        				    	// in front of copies of the server lists. Example:
			        				    	// titles [A, B] with SSCommunity X give [X(所属小区), A,
			        				    	// B], and ids become [SScommunityId, idA, idB].
			        				    	List<String> list1=new ArrayList<String>();
			        				    	List<String> list2=new ArrayList<String>();
			        				    	for(int i=0;i<arr_title.length;i++){
				        				    	 list1.add(arr_title[i]);
				        				    	 list2.add(arr_id[i]);
			        				    	}
			        				    	 list1.add(0, SSCommunity+"(所属小区)");
				        				     list2.add(0, SScommunityId);
				        				     arr_title1=list1.toArray(new String[0]);
				        				     arr_id1=list2.toArray(new String[0]);
			        				    }		        				    
		        				}
		        				else
		        				{
		        					// With no own community, nothing is marked or reordered, and
		        					// the displayed arrays are the server arrays themselves.
		        					flag=true;
        							arr_title1=arr_title;
        							arr_id1=arr_id;
		        				}
		        				// The adapter is built from arr_title1, so a clicked position
		        				// indexes arr_id1 and arr_title1 directly in ItemClickEvent.
		        				ArrayAdapter<String> ad = new ArrayAdapter<String>(ChangeCellActivity.this,R.layout.arrayitem,arr_title1);					
		        				listView.setAdapter(ad);
		        			    }
							} catch (JSONException e) {
								e.printStackTrace();
							}
	        	    	 }
	        	       	}
	        	else
	        	{
	        		handleException.toastText("附近小区信息错误！");
	        	}
	        }
	        else //网络链接不上
	        {
	        	handleException.toastText("无法链接服务器！");
	        	}
		}
    	};
    	
		// Fills the province list from the YZQueryProvince reply started in onCreate. Each row
		// shows the name with an arrow image, to show that picking it opens another level.
		handler0=new Handler(){
    		@Override
            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what==1)
                    {
                            /*-----------------------省份------------------------- */
                            String StrResult=handleUrlThread1.getStrResult();
                            if(StrResult.contains("true"))
                            {
                            try {
                                            CjsonHandler jsonHandler=new CjsonHandler();
                                            ArrayList<String> list=jsonHandler.parseJsonMulti(StrResult, "province").List;
                                            if(list.size()==0)
                                            {
                                            	handleException.toastText("无信息");
                                            }
                                            else
                                            {
                                            	// Ids and names come from the same list in the same
                                            	// order, so position i in the ListView indexes both
                                            	// arrays.
                                            	arr_provinceid = GetParam(list,"provinceId");
                                            	arr_provincename = GetParam(list,"provinceName");
                                            	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                                            	for(int i = 0; i<arr_provincename.length; i++)
                                            	{
                                            		Map<String, Object> listItem = new HashMap<String, Object>();
                                            		listItem.put("content", arr_provincename[i]);//栏目标题
                                            		listItem.put("image", R.drawable.arrow);
                                            		
                                            		listItems.add(listItem);
                                            	}
                                            	SimpleAdapter sa = new SimpleAdapter(ChangeCellActivity.this, listItems,
                                            			R.layout.simpleadpteritem,
                                            			new String[] {"content","image"},
                                            			new int[] {R.id.listContent,R.id.listImage});
                                            	province.setAdapter(sa);
                                        }
        	    			} catch (JSONException e1) {
        	    				e1.printStackTrace();
                                        }

                        }
        }
    	else
    	{
    		handleException.toastText("无法链接服务器！");
    	}
    		}
    	};
    	
    	// Fills the city list after a province click. It then shows the city list and hides the
    	// province list, so only one level is visible at a time.
    	handler1=new Handler(){
    		@Override
            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what==1)
                    {
                            /*-----------------------城市------------------------- */
                            String StrResult=handleUrlThread1.getStrResult();
                            if(StrResult.contains("true"))
                            {
                            try {
                                            CjsonHandler jsonHandler=new CjsonHandler();
                                            ArrayList<String> list=jsonHandler.parseJsonMulti(StrResult, "city").List;
                                            if(list.size()==0)
                                            {
                                            	handleException.toastText("无信息");
                                            }
                                            else 
                                            {
                                            	arr_cityid = GetParam(list,"cityId");
                                            	arr_cityname = GetParam(list,"cityName");
                                            	
                                            	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                                            	for(int i = 0; i<arr_cityname.length; i++)
                                            	{
                                            		Map<String, Object> listItem = new HashMap<String, Object>();
                                            		listItem.put("content", arr_cityname[i]);
                                            		listItem.put("image", R.drawable.arrow);

                                            		listItems.add(listItem);
                                            	}
                                            	SimpleAdapter sa = new SimpleAdapter(ChangeCellActivity.this, listItems,
                                            			R.layout.simpleadpteritem,
                                            			new String[] {"content","image"},
                                            			new int[] {R.id.listContent,R.id.listImage});
                                            	city.setAdapter(sa);
                                            	city.setVisibility(View.VISIBLE);
                                            	province.setVisibility(View.GONE);
                                            }
        	    			} catch (JSONException e1) {
        	    				e1.printStackTrace();
                                        }

                        }
        }
    	else
    	{
    		handleException.toastText("无法链接服务器！");
    	}
    		}
    	};
    	
    	// Fills the county list after a city click and shows it in place of the city list.
    	handler2=new Handler(){
    		@Override
            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what==1)
                    {
                            /*-----------------------地区------------------------- */
                            String StrResult=handleUrlThread1.getStrResult();
                            if(StrResult.contains("true"))
                            {
                            try {
                                      CjsonHandler jsonHandler=new CjsonHandler();
                                      ArrayList<String> list=jsonHandler.parseJsonMulti(StrResult, "county").List;
                                      if(list.size()==0)
                                      {
                                      	handleException.toastText("无信息");
                                      }
                                      else 
                                      {
                                      	arr_countyid = GetParam(list,"countyId");
                                      	arr_countyName = GetParam(list,"countyName");
                                      	
                                      	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                                     	for(int i = 0; i<arr_countyName.length; i++)
                                    	{
                                    		Map<String, Object> listItem = new HashMap<String, Object>();
                                    		listItem.put("content", arr_countyName[i]);
                                    		listItem.put("image", R.drawable.arrow);

                                    		listItems.add(listItem);
                                    	}
                                    	SimpleAdapter sa = new SimpleAdapter(ChangeCellActivity.this, listItems,
                                    			R.layout.simpleadpteritem,
                                    			new String[] {"content","image"},
                                    			new int[] {R.id.listContent,R.id.listImage});
                                    	county.setAdapter(sa);
                                        
                                      	 	county.setVisibility(View.VISIBLE);
                                      	 	city.setVisibility(View.GONE);
                                      }
      	    			} catch (JSONException e1) {
      	    				e1.printStackTrace();
                                      }

                      }
      }
  	else
  	{
  		handleException.toastText("无法链接服务器！");
  	}
  		}
  	};
  	
  	// Fills the last level, the communities of a county. It uses a plain ArrayAdapter without an
  	// arrow, because picking a row opens the switch dialog instead of another list.
  	handler3=new Handler(){
		@Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1)
                {
                        /*-----------------------小区------------------------- */
                        String StrResult=handleUrlThread1.getStrResult();
                        if(StrResult.contains("true"))
                        {
                        try {
                                        CjsonHandler jsonHandler=new CjsonHandler();
                                        ArrayList<String> list=jsonHandler.parseJsonMulti(StrResult, "community").List;
                                        if(list.size()==0)
                                        {
                                        	handleException.toastText("无信息");
                                        }
                                        else 
                                        {
                                        	arr_communityid = GetParam(list,"communityId");
                                        	arr_communityName = GetParam(list,"communityName");
                               		        ArrayAdapter<String> ad = new ArrayAdapter<String>(ChangeCellActivity.this,R.layout.arrayitem,arr_communityName);					
                            				community.setAdapter(ad);
                                        
                                        	community.setVisibility(View.VISIBLE);
                                        	county.setVisibility(View.GONE);
                                        }
        	    			} catch (JSONException e1) {
        	    				e1.printStackTrace();
                                        }

                        }
        }
    	else
    	{
    		handleException.toastText("无法链接服务器！");
    	}
    		}
    	};
    	

    	/*--------------------------------------------附近小区-------------------------------------------*/
    	handleUrlThread=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler,"YZQueryNearCommunity",username,null);
    	// Both the nearby and the province queries start at once. Their replies go to different
    	// handlers and are read from different static fields.
    	handleUrlThread.start();
    	

    	
        	/*-----------------------------------查询省份---------------------------------------- */		        	
    	handleUrlThread1=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler0,"YZQueryProvince",username,null);
    	handleUrlThread1.start();
    }
    
    
	/*-----------------------点击切换小区---------------------------*/	
	class ItemClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long rowId) {
					// pos indexes the displayed arrays, which handler built to match the adapter
					// rows.
					id=arr_id1[pos];
					name=arr_title1[pos];
					showwindow();
		}
	}//内部类结束
	
	class countyItemClickEvent implements AdapterView.OnItemClickListener{//地区

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long rowId) {
		
			// The county id is sent as extra query text. The reply goes to handler3, which reads
			// it back from handleUrlThread1.
			handleUrlThread1=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler3,"YZQueryCommunityByCounty",username,"&countyId="+arr_countyid[pos]);
			handleUrlThread1.start();
		}
	}
	
	class cityItemClickEvent implements AdapterView.OnItemClickListener{//城市

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long rowId) {
			
			// arr_cityid must already hold the ids filled by handler1 for the rows now on screen.
			handleUrlThread1=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler2,"YZQueryCounty",username,"&cityId="+arr_cityid[pos]);
			handleUrlThread1.start();
		}
	}
	
	class provinceItemClickEvent implements AdapterView.OnItemClickListener{//省份
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long rowId) {
			
			// The chosen province id is sent with YZQueryCity, and handler1 turns the reply into
			// the city list.
			handleUrlThread1=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler1,"YZQueryCity",username,"&provinceId="+arr_provinceid[pos]);
			handleUrlThread1.start();
			// The current level is hidden only when its handler fills the next list, so a
			// failed or empty reply leaves it to pick from again; the city and county clicks
			// follow the same order.
		}
	}
	
	class communityItemClickEvent implements AdapterView.OnItemClickListener{//小区

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long rowId) {
			System.out.println(""+pos);
			// The id is stored in the field before the dialog opens, and the 是 button sends
			// whatever the field holds when it is pressed.
			id=arr_communityid[pos];
	    	final AlertDialog myDialog = new AlertDialog.Builder(ChangeCellActivity.this).create();
	    	// The dialog is shown before its window gets the dialog2 layout, so the custom layout
	    	// replaces the default dialog content. The title is hidden so that only the question
	    	// appears.
	    	myDialog.show();//显示弹框
	    	Window window = myDialog.getWindow();
	    	window.setContentView(R.layout.dialog2);
	    	TextView title=(TextView)window.findViewById(R.id.title2);
			title.setText("");
			title.setVisibility(View.GONE);
			TextView message=(TextView)window.findViewById(R.id.message2);
			message.setText("确定切换到 "+arr_communityName[pos]+"？");
			message.setVisibility(View.VISIBLE);
			Button bt2 = (Button) window.findViewById(R.id.negativeButton2);
			bt2.setText("否");
			bt2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			Button btn1 = (Button) window.findViewById(R.id.positiveButton2);
			btn1.setText("是");
			btn1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					/*-------------------切换地址---------------------------- */
					handleUrlThread=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler,"YZChangeGZCommunity",username,"&GZCommunityId="+id);
					handleUrlThread.start();
					myDialog.dismiss();
				}
			});
		}
	}
	/**
	 * Parses each list element as a JSON object and collects the string under key, keeping list
	 * order. An empty list gives an empty array. A missing key makes getString throw
	 * JSONException, which every caller catches and prints.
	 */
	public String[] GetParam(ArrayList<String> List,String key) throws JSONException 
	{
		String[] name=new String[List.size()];
		// Every element must be the text of a JSON object, because nextValue's result is cast to
		// JSONObject.
		String[] tt = List.toArray(new String[0]);
		for(int i=0;i<tt.length;i++)
		{
		JSONTokener jsonParser =new JSONTokener(tt[i]);
		JSONObject result = (JSONObject)jsonParser.nextValue();
		name[i]=result.getString(key);
		
		}
		return name;
	}
    
	/**
	 * Opens the same confirmation dialog as the community list, but for a nearby-list selection.
	 * It uses the name and id fields set by ItemClickEvent.
	 */
	private void showwindow()
	{
		final AlertDialog myDialog = new AlertDialog.Builder(ChangeCellActivity.this).create();
    	myDialog.show();
    	Window window = myDialog.getWindow();
    	window.setContentView(R.layout.dialog2);
		TextView title=(TextView)window.findViewById(R.id.title2);
		title.setText("");
		title.setVisibility(View.GONE);
		TextView message=(TextView)window.findViewById(R.id.message2);
		message.setText("确定切换到 "+name+"？");
		message.setVisibility(View.VISIBLE);
	    Button bt2 = (Button) window.findViewById(R.id.negativeButton2);
		bt2.setText("否");
		bt2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		Button btn1 = (Button) window.findViewById(R.id.positiveButton2);
		btn1.setText("是");
		btn1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Sends the switch request through handler, whose success branch toasts the result
				// and refreshes the user info.
				handleUrlThread=new CHandleUrlForSmartCommunityThread(ChangeCellActivity.this,handler,"YZChangeGZCommunity",username,"&GZCommunityId="+id);
				handleUrlThread.start();
				
				myDialog.dismiss();					
			}
		});                     			
	}
    
}
