/*
 * Fetches four groups of ads in parallel, one background request per type id 2 to 5 filtered by
 * the intent's cid and area extras, and shows them in a ListView that grows by ten rows each time
 * the user scrolls to the footer. Each request reports to its own Handler, which parses the JSON
 * rows into ADStruct objects and sets a loaded flag. A WaitThread polls those flags, then shuffles
 * each group by random sort keys and joins the groups in type order. The keys are kept in
 * SharedPreferences along with the day they were drawn, so reopening the screen on the same day
 * with the same group sizes repeats the order. The merged list returns to a main-thread handler,
 * which builds allAds, shows the first page and starts scroll paging; any failed request
 * interrupts every thread and closes the activity.
 */
package com.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.Toast;

import com.java.ADAdapter;
import com.java.ADStruct;
import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartMangerThread;
import com.cyretro.homeContrl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ADCatListActivity extends Activity implements OnScrollListener {
	static final private String TAG = "ADCatList";
    /**
     * Row counts each response returned; WaitThread compares them with the lengths of the saved
     * sequences to decide whether a saved order still fits.
     */
    int count1;int count2;int count3;int count4;
    String username="";String cid="";String area="";
    /**
     * Static so each handler can read its own thread's result; all four are started in onCreate,
     * and every failure path interrupts all four.
     */
    public static CHandleUrlForSmartMangerThread adhandleUrlThread1;
    public static CHandleUrlForSmartMangerThread adhandleUrlThread2;
    public static CHandleUrlForSmartMangerThread adhandleUrlThread3;
    public static CHandleUrlForSmartMangerThread adhandleUrlThread4;
	Handler handler1,handler2,handler3,handler4;WaitThread waitThread;
	/**
	 * Set by handler1 to handler4 and polled by WaitThread; each is set even when parsing fails,
	 * so the wait can end.
	 */
	boolean loaded1=false;boolean loaded2=false;boolean loaded3=false;boolean loaded4=false;
	CshowDialog showDialog;Handler handler;
	ChandleException handleException=new ChandleException(ADCatListActivity.this);
	SharedPreferences sp;
	/**
	 * listData1 to listData4 hold each group's ads in the order the rows were received; listData
	 * is the merged, reordered list WaitThread builds; shownAds backs the adapter and is always a
	 * prefix of allAds.
	 */
	private ArrayList<ADStruct> listData1=new ArrayList<ADStruct>();
	private ArrayList<ADStruct> listData2=new ArrayList<ADStruct>();
	private ArrayList<ADStruct> listData3=new ArrayList<ADStruct>();
	private ArrayList<ADStruct> listData4=new ArrayList<ADStruct>();
	private ArrayList<ADStruct> listData=new ArrayList<ADStruct>();
	private ArrayList<ADStruct> shownAds=new ArrayList<ADStruct>();
	/**
	 * allAds is an array copy of listData; pagesLeft counts the pages of ten not yet appended.
	 */
	ADStruct[] allAds;int pagesLeft=0;
    private Capp app;
    private ListView listView;
    private ADAdapter adapter;
    /**
     * lastItem is the adapter position of the last visible row, footer included; count is the size
     * of shownAds, which is also the footer's position.
     */
    private int lastItem;
    private int count;
    private View moreView;
    //handler处理方式

	private Handler mHandler = new Handler()
	{
		// Message 0 is posted by onScrollStateChanged, and handling it here keeps every change to
		// shownAds and the list on the main thread.
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) 
			{
			case 0:
				//加载更多数据
				loadMoreData();
				adapter.notifyDataSetChanged();
				moreView.setVisibility(View.GONE);
				// Once every ad is shown the footer is removed, so no more scroll loads can start.
				if(count>=allAds.length)
				{
					Toast.makeText(ADCatListActivity.this, "木有更多数据！", 3000).show();
					listView.removeFooterView(moreView);
				}
				Log.i(TAG, "加载更多数据");
				break;
			}
		};
	};
    /**
     * Builds the views and the five handlers, then starts the four requests and shows the loading
     * dialog, which stays up until the merged list is ready.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adlist);
		showDialog=new CshowDialog(ADCatListActivity.this);
		listView=(ListView)findViewById(R.id.adlist);
		// A single footer view, shown while a page loads and removed for good once every ad is
		// shown.
		moreView=getLayoutInflater().inflate(R.layout.load, null);		
		Intent in=this.getIntent();		
		cid=in.getStringExtra("cid");
		area=in.getStringExtra("area");
		// 获取AppContext对象访问用户名
		app = (Capp) getApplicationContext();
		username = app.getUsername();
		sp= this.getSharedPreferences("SP", Context.MODE_PRIVATE);
		// Starting it before the handlers exist is harmless, because it only reads the loaded
		// flags, and those stay false until the handlers below receive results.
		waitThread=new WaitThread();
		waitThread.start();
		handler1 = new Handler() {		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 1 means the request produced a result; any other code is handled as a
				// failure.
				if (msg.what == 1 )
				{
					try{
						// The text comes from the static thread field, not from the message.
						String strResult=adhandleUrlThread1.getStrResult();
						CjsonHandler myjson=new CjsonHandler();
				    	// Each entry is one row's JSON text. A row missing any of the six keys
				    	// throws, which skips this whole category; loaded1 is still set, as for no ads.
				    	ArrayList<String> list=myjson.parseJsonMulti(strResult,"rows").List;
				    	count1=list.size();
				    	// Zero rows leave listData1 empty but still mark the group as loaded.
				    	if(count1!=0)
				    	{
				    		// Six parallel arrays where one index is one row; each GetParam call
				    		// parses every row again.
				    		String[] arr_id=GetParam(list,"id");
				    		String[] arr_pic=GetParam(list,"pic_url");
				    		String[] arr_titile=GetParam(list,"title");
				    		String[] arr_content=GetParam(list,"content");
				    		String[] arr_contact=GetParam(list,"mobile");
				    		String[] arr_address=GetParam(list,"address");
				    		for (int i=0;i<arr_id.length;i++)
				    		{
				    			ADStruct ad=new ADStruct();
				    			ad.setid(arr_id[i]);
				    			ad.setTitle(arr_titile[i]);
				    			ad.setcontent(arr_content[i]);
				    			ad.setpic(arr_pic[i]);
				    			ad.setContact(arr_contact[i]);
				    			ad.setAddress(arr_address[i]);
				    			listData1.add(ad);				    			
				    		}
				    	}
				    	loaded1=true;
					}
					catch(Exception ex)
					{System.out.println(ex.toString());loaded1=true;}
				}
				else
				{
		    		// Stops the other requests and WaitThread; interrupting WaitThread makes it
		    		// send code 2 to handler, which shows a request error.
		    		adhandleUrlThread1.interrupt();
		    		adhandleUrlThread2.interrupt();
		    		adhandleUrlThread3.interrupt();
		    		adhandleUrlThread4.interrupt();
		    		waitThread.interrupt();
		    		finish();
		        	handleException.toastText("广告1获得失败！");
				}
			}
		};
		// Same as handler1, for type id 3, filling listData2 and loaded2.
		handler2 = new Handler() {		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1 )
				{
					try{
						String strResult=adhandleUrlThread2.getStrResult();
						CjsonHandler myjson=new CjsonHandler();
				    	ArrayList<String> list=myjson.parseJsonMulti(strResult,"rows").List;
				    	count2=list.size();
				    	if(count2!=0)
				    	{
				    		String[] arr_id=GetParam(list,"id");
				    		String[] arr_pic=GetParam(list,"pic_url");
				    		String[] arr_titile=GetParam(list,"title");
				    		String[] arr_content=GetParam(list,"content");
				    		String[] arr_contact=GetParam(list,"mobile");
				    		String[] arr_address=GetParam(list,"address");
				    		for (int i=0;i<arr_id.length;i++)
				    		{
				    			ADStruct ad=new ADStruct();
				    			ad.setid(arr_id[i]);
				    			ad.setTitle(arr_titile[i]);
				    			ad.setcontent(arr_content[i]);
				    			ad.setpic(arr_pic[i]);
				    			ad.setContact(arr_contact[i]);
				    			ad.setAddress(arr_address[i]);
				    			listData2.add(ad);				    			
				    		}
				    	}
				    	loaded2=true;
					}
					catch(Exception ex)
					{System.out.println(ex.toString());loaded2=true;}
				}
				else
				{
		    		adhandleUrlThread1.interrupt();
		    		adhandleUrlThread2.interrupt();
		    		adhandleUrlThread3.interrupt();
		    		adhandleUrlThread4.interrupt();
		    		waitThread.interrupt();
		    		finish();
		        	handleException.toastText("广告2获得失败！");
				}
			}
		};
		// Same as handler1, for type id 4, filling listData3 and loaded3.
		handler3 = new Handler() {		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1 )
				{
					try{
						String strResult=adhandleUrlThread3.getStrResult();
						CjsonHandler myjson=new CjsonHandler();
				    	ArrayList<String> list=myjson.parseJsonMulti(strResult,"rows").List;
				    	count3=list.size();
				    	if(count3!=0)
				    	{
				    		String[] arr_id=GetParam(list,"id");
				    		String[] arr_pic=GetParam(list,"pic_url");
				    		String[] arr_titile=GetParam(list,"title");
				    		String[] arr_content=GetParam(list,"content");
				    		String[] arr_contact=GetParam(list,"mobile");
				    		String[] arr_address=GetParam(list,"address");
				    		for (int i=0;i<arr_id.length;i++)
				    		{
				    			ADStruct ad=new ADStruct();
				    			ad.setid(arr_id[i]);
				    			ad.setTitle(arr_titile[i]);
				    			ad.setcontent(arr_content[i]);
				    			ad.setpic(arr_pic[i]);
				    			ad.setContact(arr_contact[i]);
				    			ad.setAddress(arr_address[i]);
				    			listData3.add(ad);				    			
				    		}
				    	}
				    	loaded3=true;
					}
					catch(Exception ex)
					{System.out.println(ex.toString());loaded3=true;}
				}
				else
				{
		    		adhandleUrlThread1.interrupt();
		    		adhandleUrlThread2.interrupt();
		    		adhandleUrlThread3.interrupt();
		    		adhandleUrlThread4.interrupt();
		    		waitThread.interrupt();
		    		finish();
		        	handleException.toastText("广告3获得失败！");
				}
			}
		};
		// Same as handler1, for type id 5, filling listData4 and loaded4.
		handler4 = new Handler() {		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1 )
				{
					try{
						String strResult=adhandleUrlThread4.getStrResult();
						CjsonHandler myjson=new CjsonHandler();
				    	ArrayList<String> list=myjson.parseJsonMulti(strResult,"rows").List;
				    	count4=list.size();
				    	if(count4!=0)
				    	{
				    		String[] arr_id=GetParam(list,"id");
				    		String[] arr_pic=GetParam(list,"pic_url");
				    		String[] arr_titile=GetParam(list,"title");
				    		String[] arr_content=GetParam(list,"content");
				    		String[] arr_contact=GetParam(list,"mobile");
				    		String[] arr_address=GetParam(list,"address");
				    		for (int i=0;i<arr_id.length;i++)
				    		{
				    			ADStruct ad=new ADStruct();
				    			ad.setid(arr_id[i]);
				    			ad.setTitle(arr_titile[i]);
				    			ad.setcontent(arr_content[i]);
				    			ad.setpic(arr_pic[i]);
				    			ad.setContact(arr_contact[i]);
				    			ad.setAddress(arr_address[i]);
				    			listData4.add(ad);				    			
				    		}
				    	}
				    	loaded4=true;
					}
					catch(Exception ex)
					{System.out.println(ex.toString());loaded4=true;}
				}
				else
				{
		    		adhandleUrlThread1.interrupt();
		    		adhandleUrlThread2.interrupt();
		    		adhandleUrlThread3.interrupt();
		    		adhandleUrlThread4.interrupt();
		    		waitThread.interrupt();
		    		finish();
		        	handleException.toastText("广告4获得失败！");
				}
			}
		};
		// Receives code 1 from WaitThread once listData is merged, or code 2 when WaitThread was
		// interrupted by a failed request.
		handler=new Handler()
		{
	        @Override
	        public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                if (msg.what == 1 )
	                {	                	
	                    waitThread.interrupt();//终止等待线程
	                    // allAds is sized once from the merged list; later pages are only taken
	                    // from it, never added to it.
	                    allAds=new ADStruct[listData.size()];
	                    // pagesLeft starts as the page count rounded up: 23 ads give 23/10+1 = 3.
	                    if(listData.size()%10==0)
	                    {
	                            pagesLeft=listData.size()/10;
	                    }
	                    else
	                    {
	                    	pagesLeft=listData.size()/10+1;
	                    }
	                    for (int k=0;k<listData.size();k++)
	                    {
	                            allAds[k]=listData.get(k);
	                    }

	                    // With at most one page, every ad is shown at once; otherwise the first 10
	                    // are shown and pagesLeft drops to the pages still to come, 2 in the 23-ad case.
	                    if (pagesLeft==0||pagesLeft==1)
	                    {
	                            for (int k=0;k<listData.size();k++)
	                            {
	                            	shownAds.add(allAds[k]);
	                            }
	                    }
	                    else{
	                	for(int k=0;k<10;k++)
	                	{
	                        shownAds.add(allAds[k]);
	          
	                	}
	                	pagesLeft=pagesLeft-1;
	                    }

	                    // count now equals the footer's position, e.g. 10 when the first page is
	                    // full.
	                    count=shownAds.size();
	                    adapter=new ADAdapter(ADCatListActivity.this, shownAds);
	                    // The footer is added before setAdapter, as older ListView versions
	                    // require.
	                    listView.addFooterView(moreView);
	                    listView.setAdapter(adapter);
	                    // The scroll listener is registered only now, so paging cannot start
	                    // before allAds exists.
	                    listView.setOnScrollListener(ADCatListActivity.this);
	                    try{
	            			showDialog.cancel();//关闭loading对话框
	            		}
	            		catch(Exception ex)
	            		{System.out.println("alert");}
	                  }
	               else
	               {
	            	   handleException.toastText("请求数据错误！");
	               }
	            }
		};
		// The four requests differ only in typeid; their place in the merged list follows the
		// handler number, not the order in which they finish.
		adhandleUrlThread1=new CHandleUrlForSmartMangerThread(ADCatListActivity.this,handler1,"queryAdsForPhone",username,"&typeid=2&cid="+cid+"&area="+area);
		adhandleUrlThread1.start();
		adhandleUrlThread2=new CHandleUrlForSmartMangerThread(ADCatListActivity.this,handler2,"queryAdsForPhone",username,"&typeid=3&cid="+cid+"&area="+area);
		adhandleUrlThread2.start();
		adhandleUrlThread3=new CHandleUrlForSmartMangerThread(ADCatListActivity.this,handler3,"queryAdsForPhone",username,"&typeid=4&cid="+cid+"&area="+area);
		adhandleUrlThread3.start();
		adhandleUrlThread4=new CHandleUrlForSmartMangerThread(ADCatListActivity.this,handler4,"queryAdsForPhone",username,"&typeid=5&cid="+cid+"&area="+area);
		adhandleUrlThread4.start();
		try{
			// If the dialog cannot be shown, a toast is shown instead and loading goes on.
			showDialog.show();//开启loading对话框
		}catch(Exception ex)
		{
	        handleException.toastText("请退出");
		}
	}
    
  //查看更多数据,填充数据
    private void loadMoreData(){
            // With pagesLeft at 0 nothing is appended, yet pagesLeft still drops to -1; mHandler
            // decides on the footer from count, not from pagesLeft.
            if (pagesLeft!=0)
            {
            	
            	// Takes the next 10 from allAds starting at the number of rows already shown, which
            	// assumes the adapter's count equals the size of shownAds. With 23 ads and 20 shown,
            	// indexes 20 to 22 are added, then index 23 throws and is caught, so a short last
            	// page is kept.
            	count =adapter.getCount();
                    try{
                            for(int i=count;i<count+10;i++)
                            {
                            	shownAds.add(allAds[i]);
                            }         
                    }
                    catch(ArrayIndexOutOfBoundsException aioobe)
                    {
                            System.out.println("到底了");
                    }
            }
            pagesLeft=pagesLeft-1;
            // count is taken again from shownAds so that it keeps matching the footer's position.
            count=shownAds.size();
    }
    //滚动的时候一直调用

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            Log.i(TAG, "firstVisibleItem="+firstVisibleItem+"\n" +
                            "visibleItemCount="+visibleItemCount+"\n" +
                            "totalItemCount"+    totalItemCount);
            // With firstVisibleItem 5 and visibleItemCount 6, lastItem is 10, which is the
            // footer's position when 10 rows are shown.
            lastItem=(firstVisibleItem+visibleItemCount)-1;
    }

    //静止，拉动，滚动的时候调用
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i(TAG, "scrollState="+scrollState);
            // Fires only when scrolling stops with the footer as the last visible row; after the
            // footer is removed the last row is count-1, so no further loads start.
            if (lastItem==count && scrollState ==OnScrollListener.SCROLL_STATE_IDLE){
                    Log.i(TAG, "拉到最底部");
                    moreView.setVisibility(View.VISIBLE);
                    //生成数据
                    mHandler.sendEmptyMessage(0);
            }
    }
    /**
     * Runs off the main thread, waits for all four groups, picks their order, and reports the
     * outcome to handler.
     */
    private class WaitThread extends Thread{
    	public void run()
    	{
        try {
        	// Polls every 3 s until all four handlers have set their flags. A flag is set once
        	// its answer is parsed, or fails to parse; zero rows still count. A failed request
        	// interrupts this thread instead.
        	do
        	{
                Thread.sleep(3000);
        	}
        	while(!loaded1||!loaded2||!loaded3||!loaded4);//等待四类广告全部获取完成
		    // The space removal and the replacements only change strings that contain spaces or
		    // those characters; a yyyy-MM-dd value passes through unchanged.
		    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    String cur=sDateFormat.format(new java.util.Date());
		    String restore=sp.getString("ADTime", "");
        	cur=cur.replaceAll(" ", "");
        	cur=cur.replace("年","-").replace("月","-").replace("日", "");restore=restore.replace("年","-").replace("月","-").replace("日", "");
            // On first run today's date is stored, so the comparison below sees the same day and
            // goes on to the saved sequences, where empty values lead to a fresh shuffle.
            if(restore.equals(""))//第一次创建
            {
        		Editor editor=sp.edit();
        		editor.putString("ADTime", cur);
        		restore=cur;
        		editor.commit();
            }
            // Day number with every month counted as 31 days and every year as 372, from 2010; one
            // day adds 1 and one month adds 31. Because the day is at most 31 and the month at
            // most 12, different dates never share a number, which is all the equality test needs.
            int int_cur=(Integer.parseInt(cur.split("-")[0])-2010)*372+Integer.parseInt(cur.split("-")[1])*31+Integer.parseInt(cur.split("-")[2]);
            int int_restore=(Integer.parseInt(restore.split("-")[0])-2010)*372+Integer.parseInt(restore.split("-")[1])*31+Integer.parseInt(restore.split("-")[2]);
            if (int_cur!=int_restore)
            {
            	// On a new day the stored date moves forward and ResetArray draws new keys,
            	// overwriting the saved sequences.
            	sp.edit().putString("ADTime", cur).commit();//新的一天的排序从今天起保留
            	listData=ResetArray();
            }
            else
            {
            	String order1=sp.getString("sequence1", "");//读取第一次的排序
            	String order2=sp.getString("sequence2", "");//读取第一次的排序
            	String order3=sp.getString("sequence3", "");//读取第一次的排序
            	String order4=sp.getString("sequence4", "");//读取第一次的排序
            	// A group with no ads saves an empty sequence, so any empty group forces a new
            	// shuffle every time.
            	if (order1.equals("")||order2.equals("")||order3.equals("")||order4.equals(""))//还没有当天排序
            	{
            		listData=ResetArray();//重置
            	}
            	else//存在当天排序
            	{
            		// split drops the piece after the trailing comma, so "20,5,11," has length 3;
            		// a different length means the group size changed since the keys were saved.
            		if(order1.split(",").length==count1&&order2.split(",").length==count2&&order3.split(",").length==count3&&order4.split(",").length==count4)
            		{
            			// The saved keys are parsed back; sorting by them gives the same order
            			// again only if the rows come back in the same order.
            			String[] t1=order1.split(",");int[] p1=new int[t1.length];for(int i=0;i<t1.length;i++){p1[i]=Integer.parseInt(t1[i]);}
            			String[] t2=order2.split(",");int[] p2=new int[t2.length];for(int i=0;i<t2.length;i++){p2[i]=Integer.parseInt(t2[i]);}
            			String[] t3=order3.split(",");int[] p3=new int[t3.length];for(int i=0;i<t3.length;i++){p3[i]=Integer.parseInt(t3[i]);}
            			String[] t4=order4.split(",");int[] p4=new int[t4.length];for(int i=0;i<t4.length;i++){p4[i]=Integer.parseInt(t4[i]);}
            			listData=ContinueArray(p1,p2,p3,p4);
            		}
            		else//存在当天排序但数目不对
            		{
            			listData=ResetArray();
            		}                                		
            	}
            }
            Message msg = new Message();
            msg.what = 1;
            // handler runs on the main thread, so listData is only read there after this point.
            handler.sendMessage(msg);
        }
        catch(InterruptedException ex)
        {
            // Reached when a failed request interrupts the sleep; code 2 makes handler show the
            // request error.
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
            ex.printStackTrace();
        }
    	}
    }
    /**
     * Parses each row string as a JSON object and returns the value for key s, with results in row
     * order. A missing key throws JSONException and a row that is not an object throws
     * ClassCastException; the calling handler's catch takes both.
     */
    public String[] GetParam(ArrayList<String> List,String s) throws JSONException
	{
    	String[] name=new String[List.size()];
		String[] tt= List.toArray(new String[0]);//list 转化为 string[]
		for (int i=0;i<tt.length;i++)
		{
		JSONTokener jsonParser = new JSONTokener(tt[i]);  
    	JSONObject result =  (JSONObject) jsonParser.nextValue();
		name[i]=result.getString(s);
		}
		return name;
	}
    /**
     * Draws and saves new random keys for each group under sequence1 to sequence4, then joins
     * groups 1 to 4 in that order, so ads move only within their own group.
     */
    public ArrayList<ADStruct> ResetArray()
    {
    	ArrayList<ADStruct> adList1=permuteBySort(listData1,"1");
    	ArrayList<ADStruct> adList2=permuteBySort(listData2,"2");
    	ArrayList<ADStruct> adList3=permuteBySort(listData3,"3");
    	ArrayList<ADStruct> adList4=permuteBySort(listData4,"4");
    	ArrayList<ADStruct> all=new ArrayList<ADStruct>();
    	for(int k=0;k<adList1.size();k++){all.add(adList1.get(k));}
    	for(int k=0;k<adList2.size();k++){all.add(adList2.get(k));}
    	for(int k=0;k<adList3.size();k++){all.add(adList3.get(k));}
    	for(int k=0;k<adList4.size();k++){all.add(adList4.get(k));}
		return all;	    	
    }
    /**
     * Same join as ResetArray but using stored keys; each array must hold one key per ad of its
     * group, which the caller checks against count1 to count4.
     */
    public ArrayList<ADStruct> ContinueArray(int[] order1,int[] order2,int[] order3,int[] order4)
    {
    	ArrayList<ADStruct> adList1=permuteBySort(listData1,order1);
    	ArrayList<ADStruct> adList2=permuteBySort(listData2,order2);
    	ArrayList<ADStruct> adList3=permuteBySort(listData3,order3);
    	ArrayList<ADStruct> adList4=permuteBySort(listData4,order4);
    	ArrayList<ADStruct> all=new ArrayList<ADStruct>();
    	for(int k=0;k<adList1.size();k++){all.add(adList1.get(k));}
    	for(int k=0;k<adList2.size();k++){all.add(adList2.get(k));}
    	for(int k=0;k<adList3.size();k++){all.add(adList3.get(k));}
    	for(int k=0;k<adList4.size();k++){all.add(adList4.get(k));}
		return all;	    	
    }
    /**
     * Draws one key per ad in 1 to len cubed and saves it, then bubble-sorts the keys while moving
     * the ads along. For ads A, B, C with keys [20, 5, 11], the first pass gives [5, 11, 20] with
     * B, C, A, and the second pass makes no swap, so the result is B, C, A. Only strictly larger
     * keys swap, so equal keys keep their input order.
     */
    private ArrayList<ADStruct> permuteBySort(ArrayList<ADStruct> data,String n){  
	       int len = data.size();  
	       // A wide range makes equal keys rare: 3 ads draw from 1 to 27. With no ads,
	       // getRandom(1, 0, 0) swaps its bounds and returns an empty array.
	       int len3=len*len*len;
	       int[] order = getRandom(1,len3,len);
	       // Saved before the sort below, because the sort reorders order in place.
	       this.saveSequence(order,n);//保存第n类广告的排序
	       ADStruct[] ad=new ADStruct[len]; 
	       for(int k=0;k<len;k++)
	       {ad[k]=data.get(k);}
	          
	       for (int i = len - 1; i > 0; i--) {   
	           for (int j = 0; j < i; j++) {  
	               if (order[j] > order[j + 1]) {  
	                   ADStruct temp = ad[j];                           
	                   ad[j] = ad[j + 1];                          
	                   ad[j + 1] = temp; 	                   
	                   int temp1 = order[j];                           
	                   order[j] = order[j + 1];                          
	                   order[j + 1] = temp1;
	               }  
	           }  
	       }              
	      ArrayList<ADStruct> newlist=new ArrayList<ADStruct>();
	      for(int k=0;k<len;k++)
	      {newlist.add(ad[k]);}
	      return newlist;  
    }
    /**
     * Same sort as the version above, with keys from the caller and nothing drawn or saved; the
     * caller's array ends up sorted.
     */
    private ArrayList<ADStruct> permuteBySort(ArrayList<ADStruct> data,int[] order){  
	       int len = data.size();  
	       ADStruct[] ad=new ADStruct[len]; 
	       for(int k=0;k<len;k++)
	       {ad[k]=data.get(k);}
	          
	       for (int i = len - 1; i > 0; i--) {   
	           for (int j = 0; j < i; j++) {  
	               if (order[j] > order[j + 1]) {  
	                   ADStruct temp = ad[j];                           
	                   ad[j] = ad[j + 1];                          
	                   ad[j + 1] = temp; 	                   
	                   int temp1 = order[j];                           
	                   order[j] = order[j + 1];                          
	                   order[j + 1] = temp1;
	               }  
	           }  
	       }              
	       ArrayList<ADStruct> newlist=new ArrayList<ADStruct>();
	       for(int k=0;k<len;k++)
	       {newlist.add(ad[k]);}
	       return newlist;  
    }
    /**
     * Returns n ints in [a, b] inclusive, swapping the bounds first if needed; nextDouble times (b
     * - a + 1), truncated, gives 0 to b - a. For a = 1, b = 27 and 0.5, that is (int) 13.5 + 1 =
     * 14.
     */
    private static int[] getRandom(int a, int b, int n) {
		if(a > b) {
		    int temp = a;
		    a = b;
		    b = temp;
		}
		Date dt = new Date();
		// The seed is the seconds field of the current time, 0 to 59, so calls made within the
		// same second draw the same number sequence.
		Random random = new Random(dt.getSeconds());
		int[] res = new int[n];
		for(int i = 0; i < n; ++i) {
		    	res[i] = (int)(random.nextDouble() * (Math.abs(b - a)+1)) + a;
		}
		return res;
    }
    /**
     * Writes the keys as a comma-joined string with a trailing comma, e.g. [20, 5, 11] becomes
     * "20,5,11,", under "sequence" plus n; an empty array writes "".
     */
    public void saveSequence(int[] order,String n)
    { 
    	String sequence="";
    	for(int i=0;i<order.length;i++)
    	{
    		sequence+=order[i]+",";
    	}
    	Editor editor=sp.edit();
    	editor.putString("sequence"+n, sequence);
    	editor.commit();
    }
}
