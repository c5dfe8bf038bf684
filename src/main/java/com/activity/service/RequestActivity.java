/*
 * Shows the user's requests as a paged list. onCreate starts a background fetch of the first ten
 * rows, and `handler` turns the JSON reply into RequestStruct rows, builds the adapter, adds the
 * load-more footer and registers this activity as the scroll listener. When scrolling stops on the
 * footer, onScrollStateChanged fetches five more rows through `moreHandler`, which checks the
 * reply and posts to `mHandler`; `mHandler` then appends the rows through loadMoreData. The fields
 * listData, count and loading and the static handleUrlThread carry state between these steps.
 * Returning from the publish screen with RESULT_OK clears the list and fetches the first page
 * again.
 */
package com.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CshowDialog;
import com.java.RequestAdapter;
import com.java.RequestStruct;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestActivity extends Activity implements OnScrollListener{

	 
    public static final int REQUEST_CODE = 1; 
	static String uploadPicURL = "http://smartcommunity.example/SmartCommunity/jsp/YZUploadPic.action";
	private ArrayList<RequestStruct> listData = null;
	private ListView listView;
	private View moreView;
	private RequestAdapter adapter;
	/**
	 * Reassigned on every fetch; each handler reads its reply from this field, so the result read
	 * is always that of the thread started last.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	private int lastItem;
	/**
	 * Number of rows in listData after the latest parse; it is the startIndex of the next page and
	 * is compared with lastItem and total.
	 */
	private int count;
	/**
	 * Row count reported in the "total" field of the first-page reply.
	 */
	private int total = 0;
	ChandleException handleException = new ChandleException(this);
	/** 1 while a further page is fetched and appended; scrolling starts no other fetch meanwhile. */
	int loading = 0;
	TextView Send;
	String username;
    Handler handler;
    Handler moreHandler;
    String MoreStrResult;
    private Capp app;
    public static Activity instance;
    CshowDialog showDialog; 
	
	/**
	 * Runs after moreHandler has judged a further-page reply: what 0 appends the rows held in
	 * MoreStrResult, what 1 only hides the footer; loading is cleared first so the next idle
	 * scroll can fetch again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			loading = 0;
			switch (msg.what) {
	            case 0:
	                loadMoreData();
	                adapter.notifyDataSetChanged();
	                moreView.setVisibility(View.GONE);
	                // Once count reaches total every row is shown, so the footer is removed.
	                if(count>=total)
	                {
	                    Toast.makeText(RequestActivity.this, "木有更多数据！", 3000).show();
	                    listView.removeFooterView(moreView);
	                }
	                break;
	                
	            case 1:
	                moreView.setVisibility(View.GONE);
                    Toast.makeText(RequestActivity.this, "木有更多数据！", 3000).show();
                    break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communitylist);
		instance=this;
        app = (Capp)this.getApplicationContext();
        username = app.getUsername();
		listView = (ListView) findViewById(R.id.requestlist);
		moreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		listData = new ArrayList<RequestStruct>();
		
		Send = (TextView) findViewById(R.id.imageViewSend);
		Send.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Publishing needs a non-empty community id from the application object.
				if(app.getSScommunityId() != null && !app.getSScommunityId().equals("")){
	                Intent it = new Intent();
	                it.setClass(RequestActivity.this, PublicRequestActivity.class);
	                startActivityForResult(it,REQUEST_CODE);
				}else{
					handleException.toastText("您不是业主，不能发表请求");
				}
			}
		});
        // Visitors and banned users get a non-clickable send button and a notice toast.
        if(app.getRole().equals("游客")){
            Send.setClickable(false);
            handleException.toastText("提示：您是游客！无该操作权限，请到个人中心升级为业主");
        }
        if(app.getBand().equals("true")){
        	Send.setClickable(false);
        	handleException.toastText("提示：您是禁言用户！");
        }
		// Handles the first-page fetch: what 1 means a reply arrived, any other value shows a
		// network toast.
		handler = new Handler()
	       {
	           public void handleMessage(Message msg)
	           {
	               super.handleMessage(msg);
	               if(msg.what==1)
	               {
	                   try{
		            	String strResult =  handleUrlThread.getStrResult();
		             	JSONTokener jsonParser = new JSONTokener(strResult);
		             	JSONObject result = (JSONObject) jsonParser.nextValue();
		            	// A non-numeric "total" throws, is caught below, and no rows are added.
		            	total = Integer.parseInt(result.getString("total"));
		            	CjsonHandler parser = new CjsonHandler(); 
		            	// Each list element is the JSON text of one request; GetParam pulls one
		            	// field from every element, so the eight arrays line up by index.
		            	ArrayList<String> list = parser.parseJsonMulti(strResult,"request").List;						//返回包含所有要传输的值的LIST
		            	if(list.size()!=0)
		            	{
		            	String [] arr_id = GetParam(list,"id");
			            String [] arr_time = GetParam(list,"msgTime");
			    		String [] arr_titile = GetParam(list,"msgTitle");
			    		String [] arr_content = GetParam(list,"msgContent");
			    		String [] arr_state = GetParam(list,"state");
			    		String [] arr_evaluate = GetParam(list,"evaluate");
		            	String [] arr_score = GetParam(list,"score");
		            	String [] arr_opi = GetParam(list,"opinion");
			    	    for(int i=0;i<arr_id.length;i++){
			    		 RequestStruct request=new RequestStruct();
			    		 request.setid(arr_id[i]);
		    		     request.setTitle(arr_titile[i]);
		    		     request.setcontent(arr_content[i]);
		    		     request.settime(arr_time[i]);
		    		     request.setevaluate(arr_evaluate[i]);
		    		     request.setstate(arr_state[i]);
		    		     request.setscore(arr_score[i]);
		    		     request.setopi(arr_opi[i]);
		    		     listData.add(request);
			    	    }   
	               		count = listData.size();
	                
	               		// The footer is added before setAdapter, which older Android releases
	               		// require for footer views.
	               		adapter = new RequestAdapter(RequestActivity.this,listData,username,instance);
	               		
	               		listView.addFooterView(moreView);
	               		listView.setAdapter(adapter);
	               		listView.setOnScrollListener(RequestActivity.this);
			    	    }else{
			    	    	handleException.toastText("无请求信息");
			    	    }
	               }catch(Exception e)
	               {
	                   System.out.println(e.toString());
	               }
	               }else{
	            	   handleException.toastText("网络不给力！");
	               }
	          }
	       };
	       
	     // Handles a further-page fetch: any reply text containing "true" counts as data and its
	     // rows are appended four seconds later; otherwise the no-more-data case runs at once.
	     moreHandler =new Handler(){
            public void handleMessage(Message msg)
	           {
	               super.handleMessage(msg);
	               if(msg.what==1)
	               {
	            	MoreStrResult =  handleUrlThread.getStrResult();
	            	if(MoreStrResult.contains("true")){
	            	mHandler.sendEmptyMessageDelayed(0, 4000);
	            	}else{
	            	mHandler.sendEmptyMessage(1);	
	            	}
	               }else{
	            	   // On a failed fetch loading is reset here, because mHandler is not reached,
	            	   // so a later scroll can retry.
	            	   loading=0;
	            	   handleException.toastText("网络不给力！");
	               }
	          }
	       };
   	 // First page: rows from index 0, ten at most.
   	 handleUrlThread = new CHandleUrlForSmartCommunityThread(this,handler,"YZQueryRequest",username,"&startIndex=0&number=10");
     handleUrlThread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        //上报请求返回
	        case REQUEST_CODE: 
	            if (resultCode == RESULT_OK) { 
	            	// The footer is removed before refetching because `handler` adds it again once
	            	// the new first page arrives.
	            	listData.clear();
	            	if(adapter!=null) adapter.notifyDataSetChanged();
	            	listView.removeFooterView(moreView);
	         	    handleUrlThread = new CHandleUrlForSmartCommunityThread(this,handler,"YZQueryRequest",username,"&startIndex=0&number=10");
	                handleUrlThread.start();
	             }
	           break;
		}
	}
	
	/**
	 * Parses MoreStrResult the same way as the first page and appends to listData, then sets count
	 * to the new size; for example 10 rows plus 5 gives 15, the startIndex of the next request.
	 */
	private void loadMoreData() {  
   	 	 // Provisional; overwritten below once rows have been appended.
   	 	 count = adapter.getCount();
         try{
         	CjsonHandler parser = new CjsonHandler(); 
         	ArrayList<String> list = parser.parseJsonMulti(MoreStrResult,"request").List;						//返回包含所有要传输的值的LIST
         	if(list.size()!=0)
         	{
         	String [] arr_id = GetParam(list,"id");
         	String [] arr_time = GetParam(list,"msgTime");
 		    String [] arr_titile = GetParam(list,"msgTitle");
 		    String [] arr_content = GetParam(list,"msgContent");
         	String [] arr_state = GetParam(list,"state");
 		    String [] arr_evaluate = GetParam(list,"evaluate");	
         	String [] arr_score = GetParam(list,"score");
         	String [] arr_opi = GetParam(list,"opinion");
            for(int i=0;i<arr_id.length;i++){
	    		 RequestStruct request=new RequestStruct();
	    		 request.setid(arr_id[i]);
	    		 request.setTitle(arr_titile[i]);
	    		 request.setcontent(arr_content[i]);
	    		 request.settime(arr_time[i]);
	    		 request.setevaluate(arr_evaluate[i]);
	    		 request.setstate(arr_state[i]);
	    		 request.setscore(arr_score[i]);
	    		 request.setopi(arr_opi[i]);
	    		 listData.add(request);
   	          }   
            count = listData.size();
         }else{
    	    handleException.toastText("无请求信息");
    	 }
	}catch(Exception e)
    {
        System.out.println(e.toString());
    }
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Position of the last visible item; rows fill positions 0 to count-1 and the footer sits
        // at count, so with 10 rows lastItem is 10 exactly when the footer is in view.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

  
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the footer visible and no further page is being
        // fetched. For example, count 10 requests startIndex=10&number=5.
        if (loading == 0 && lastItem == count && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                loading = 1;
                moreView.setVisibility(View.VISIBLE);
                handleUrlThread = new CHandleUrlForSmartCommunityThread(this,moreHandler,"YZQueryRequest",username,"&startIndex="+count+"&number=5");
                handleUrlThread.start();
        }
    }
   
    /**
     * Parses each JSON string in List as an object and reads field s with getString; a missing
     * field throws JSONException and the caller drops the whole page, while an empty List gives an
     * empty array.
     */
    public String[] GetParam(ArrayList<String>List,String s)throws JSONException {
    	String [] name = new String[List.size()];
		String [] tt = List.toArray(new String[0]);         //将list转化为数组形式
    	for(int i=0;i<tt.length;i++){
    		JSONTokener jsonParser = new JSONTokener(tt[i]);
     		JSONObject result = (JSONObject) jsonParser.nextValue();
        	name[i] = result.getString(s);
	}
	return name;
}
}
