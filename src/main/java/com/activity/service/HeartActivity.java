/*
 * Shows a scrolling list of heartfelt posts fetched from the server, ten at first and then five at
 * a time as the user reaches the bottom, and opens the publish screen for a new post. Each request
 * runs on a CHandleUrlForSmartCommunityThread kept in the static handleUrlThread field. The
 * Handler given to that thread reads the response back from the same field, so the field must
 * point at the thread whose message is being handled. The first page goes through handler, which
 * builds the adapter and footer. Later pages go through moreHandler and then mHandler, which
 * append rows through loadMoreData, and the loading flag keeps a second such request from starting
 * while one is pending.
 */
package com.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.HeartAdapter;
import com.java.HeartStruct;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HeartActivity extends Activity implements OnScrollListener{
	
protected static final int REQUEST_CODE = 1;

TextView Send;
	
	public static Activity instance = null;
	public static CHandleUrlForSmartCommunityThread handleUrlThread = null;
	static String uploadPicURL = "http://app.example/SmartCommunity/jsp/YZUploadPic.action";
	ChandleException handleException = new ChandleException(this);
	Handler handler ,moreHandler ;
	CshowDialog showDialog ;
	String	MoreStrResult;
	
	String username;
	private Capp app;

	
	/**
	 * 数据存放
	 */
	private ArrayList<HeartStruct> listData = null;
	private HeartAdapter adapter;
	private ListView listView;
	/**
	 * Total number of posts reported in the "total" field of the first-page response; compared
	 * with count to decide when the footer is removed.
	 */
	private int total = 0;
	private View moreView;// 底部栏对象
	
	/**
	 * Adapter position of the last visible row, footer included; set in onScroll.
	 */
	private int lastItem;// 最底部一栏的索引值
	private int count; // 总共加载的item数
	int loading = 0; // 1 while a further page is fetched and appended
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heartfeltlist);
		instance = this;


		app = (Capp)getApplicationContext();
		username = app.getUsername();
		listView = (ListView) findViewById(R.id.heartlist);
		moreView = getLayoutInflater().inflate(R.layout.loadmore, null); // 实例化底部布局
		listData = new ArrayList<HeartStruct>();
		Send = (TextView)findViewById(R.id.imageViewhend);
		Send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(HeartActivity.this, PublishHeartActivity.class);
				startActivityForResult(it,REQUEST_CODE);
			}
			
		});
		// Runs after setOnClickListener because that call makes the view clickable again; in this
		// order a banned user's Send button stays unclickable.
		if(app.getBand().equals("true")){
			Send.setClickable(false);
			handleException.toastText("提示：您是禁言用户！");
		}

		handler = new Handler(){			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what == 1 marks a successful fetch; any other value is treated as a network
				// failure.
				if(msg.what == 1){
					try {
						String strResult = handleUrlThread.getStrResult();
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject result = (JSONObject) jsonParser.nextValue();
						// A non-numeric total throws here, lands in the catch and leaves the list
						// empty.
						total = Integer.parseInt(result.getString("total"));
						
						CjsonHandler jsonHandler = new CjsonHandler();
						CjsonResult jsonResult = jsonHandler.parseJsonMulti(strResult,"heartfelt");
						ArrayList<String> list = jsonResult.List;
						// An empty page only shows a toast and attaches neither the adapter nor
						// the scroll listener, so paging never starts.
						if(list.size() != 0)
						{
							// Each array holds one field from every post in list order, so index i
							// across all arrays describes the same post.
							String arr_id[] = GetParam(list,"id");
							String arr_time[] = GetParam(list,"time");
							String arr_titile[] = GetParam(list,"title");
							String arr_content[] = GetParam(list,"content");
							String arr_state[] = GetParam(list,"state");
							String arr_img[] = GetParam(list,"picUrl");
							String arr_pro[] = GetParam(list,"pros");
							String arr_con[] = GetParam(list,"cons");
							String arr_opi[] = GetParam(list,"opinion");
							String arr_user[] = GetParam(list,"sender");
							String arr_head[] = GetParam(list,"headPicUrl");
							for(int i = 0; i < arr_id.length; i++){
								HeartStruct heart = new HeartStruct();
								heart.setid(arr_id[i]);
								heart.setTitle(arr_titile[i]);
								heart.setcontent(arr_content[i]);
								heart.settime(arr_time[i]);
								heart.setimg(arr_img[i]);
								heart.setstate(arr_state[i]);
								heart.setpro(arr_pro[i]);
								heart.setcon(arr_con[i]);
								heart.setopi(arr_opi[i]);
								heart.setusername(arr_user[i]);
								heart.sethead(arr_head[i]);
								listData.add(heart);
							}
							// count now equals the footer's adapter position; for example ten rows
							// take positions 0 to 9 and the footer takes 10.
							count = listData.size();
							// A new adapter over listData is built each time the first page
							// arrives, including the reload started from onActivityResult.
							adapter = new HeartAdapter(HeartActivity.this, listData,username); 
							listView.addFooterView(moreView); // 设置列表底部视图
							listView.setAdapter(adapter);
							listView.setOnScrollListener(HeartActivity.this);	
						}
						else
						{
							handleException.toastText("无心声信息");
						}
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}else{
					handleException.toastText("网络不给力！");	
				}
			}
		};
		
		moreHandler = new Handler(){			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					//传递数据
					MoreStrResult = handleUrlThread.getStrResult();
					// Any response containing the text true is treated as having data, and its
					// rows are appended 4000 ms later through mHandler.
					if(MoreStrResult.contains("true"))
					{
						mHandler.sendEmptyMessageDelayed(0, 4000);
					}
					else
					{
						mHandler.sendEmptyMessage(1);
					}
				}else{
					// Clearing the flag lets the next scroll to the bottom retry the request.
					loading = 0;
					handleException.toastText("网络不给力！");	
				}
			}
		};
		// The first request asks for ten posts starting at index 0.
		handleUrlThread = new CHandleUrlForSmartCommunityThread(this, handler, "YZQueryHeartfelt", username, "&startIndex=0&"  + "number=10");
		handleUrlThread.start();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the publish screen triggers a full reload: the list is emptied and the
		// footer detached before the first page is requested again, because handler adds the
		// footer once more.
		if(resultCode == RESULT_OK){
			listData.clear();
			if(adapter != null) adapter.notifyDataSetChanged();
			listView.removeFooterView(moreView);
			handleUrlThread = new CHandleUrlForSmartCommunityThread(this, handler, "YZQueryHeartfelt", username, "&startIndex=0&"  + "number=10");
			handleUrlThread.start();
		}
	}



		/**
		 * Runs on the main thread after moreHandler and clears loading in both cases so scrolling
		 * can start another fetch; case 0 appends the saved response, case 1 only hides the
		 * footer.
		 */
		private Handler mHandler = new Handler() {  
	        public void handleMessage(Message msg) {  
	            loading = 0;
	            switch (msg.what) {  
	            case 0:  
	                loadMoreData();  
	                adapter.notifyDataSetChanged(); // 通知listView刷新  
	                moreView.setVisibility(View.GONE); // 更新完成后，隐藏底部栏  
	                // For example with total 12, once rows 10 and 11 arrive count is 12, so the
	                // footer is removed; lastItem can then reach at most 11 and never equals count
	                // again, so no further fetch starts.
	                if(count >= total)
	                {
	                	Toast.makeText(HeartActivity.this,"没有更多数据！",3000).show();
	                	listView.removeFooterView(moreView);
	                }
	                break;  
	            case 1:  
	                moreView.setVisibility(View.GONE); // 隐藏底部栏  
	                Toast.makeText(HeartActivity.this,"没有更多数据！",3000).show();
	                break;  
	            }  
	        }  
	    };  	

	/**
	 * 加载更多data
	 */
	private void loadMoreData() {
		// Parses MoreStrResult, saved by moreHandler, and appends its posts to listData; the
		// caller notifies the adapter. count is taken from the adapter first and refreshed from
		// listData after appending.
		count = adapter.getCount();
		try
		{
			CjsonHandler jsonHandler = new CjsonHandler();
			CjsonResult jsonResult = jsonHandler.parseJsonMulti(MoreStrResult,"heartfelt");
			ArrayList<String> list = jsonResult.List;
			if(list.size() != 0)
			{
				String arr_id[] = GetParam(list,"id");
				String arr_time[] = GetParam(list,"time");
				String arr_titile[] = GetParam(list,"title");
				String arr_content[] = GetParam(list,"content");
				String arr_state[] = GetParam(list,"state");
				String arr_img[] = GetParam(list,"picUrl");
				String arr_pro[] = GetParam(list,"pros");
				String arr_con[] = GetParam(list,"cons");
				String arr_opi[] = GetParam(list,"opinion");
				String arr_head[] = GetParam(list,"headPicUrl");
				String arr_user[] = GetParam(list,"sender");
				
				for(int i = 0; i < arr_id.length; i++){
					HeartStruct heart = new HeartStruct();
					heart.setid(arr_id[i]);
					heart.setTitle(arr_titile[i]);
					heart.setcontent(arr_content[i]);
					heart.settime(arr_time[i]);
					// A null or empty picUrl is stored as an empty string.
					if(arr_img[i] == null || arr_img[i].equals(""))
						arr_img[i] = "";
					heart.setimg(arr_img[i]);
					heart.setstate(arr_state[i]);
					heart.setpro(arr_pro[i]);
					heart.setcon(arr_con[i]);
					heart.setopi(arr_opi[i]);
					heart.setusername(arr_user[i]);
					heart.sethead(arr_head[i]);
					listData.add(heart);
				}
				
				count = listData.size();
			}
			else
			{
				handleException.toastText("无心声信息");
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}

	
	// 滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Because the footer follows the data rows, lastItem equals count exactly when the footer
		// is the last visible row.
		lastItem = firstVisibleItem + visibleItemCount - 1; // 减去一个footerView为最后一个Item的索引值
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling has stopped, no fetch is pending and the footer is the last
		// visible row; with 10 rows, showing positions 4 to 10 gives lastItem 10, equal to count.
		if (loading == 0 && lastItem == count && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 如果拖到最底部
			loading = 1;
			moreView.setVisibility(View.VISIBLE); // 显示“正在加载”视图
		
				// The next page starts at count and asks for five posts, e.g.
				// startIndex=10&number=5 after the first page.
				handleUrlThread = new CHandleUrlForSmartCommunityThread(this, moreHandler, "YZQueryHeartfelt", username, "&startIndex=" + count + "&"  + "number=5");
				handleUrlThread.start();

		}
	}

    /**
     * Parses each list entry as a JSON object and returns its field s, one value per entry in the
     * same order. getString throws JSONException when an entry lacks s, so one bad entry aborts
     * the whole page.
     */
    public String[] GetParam(ArrayList<String> List,String s) throws JSONException{
    	String name[] = new String[List.size()] ;
		String tt[] = List.toArray(new String[0]);
		JSONTokener jsonParser;
		JSONObject result;
		int i,j=0;
    	for(i = 0; i < tt.length; i++){   
			jsonParser = new JSONTokener(tt[i]);      
			result = (JSONObject) jsonParser.nextValue();      
			name[j++] = result.getString(s);
	    }
		return name;
    }
}
