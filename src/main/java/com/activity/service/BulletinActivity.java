/*
 * Lists community bulletins from the server page by page and opens one in full when tapped.
 * onCreate requests the first ten rows, by date range if the intent carries "start" and "end"
 * extras, otherwise unfiltered. The reply goes to handler, which fills four parallel lists plus
 * listData and sets up the ListView. Scrolling onto the footer row requests five more; that reply
 * passes through moreHandler to mHandler, which appends the rows via loadMoreData. The date button
 * picks a start and end day and relaunches this activity with them.
 */
package com.activity.service;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BulletinActivity extends Activity implements OnScrollListener {

	ChandleException handleException = new ChandleException(this);
	private static final String TAG="BulletinActivity";
	String username = "";
	private Capp app;
	String MoreStrResult;
	private SimpleAdapter adapter;
	/**
	 * count is the number of data rows shown, total is the row count the server reports, and
	 * lastItem is the position of the last visible row; comparing them drives paging.
	 */
	private int count,total=0,lastItem;
	private ListView listView;
	private View moreView;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * Each request replaces this thread, and the reply handlers read the result from whichever
	 * thread it holds when the message arrives.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	DatePickerDialog dpds;
	DatePickerDialog dpde;
	Handler handler;
	Handler moreHandler;
	Intent in;
	String start="";
	String end="";
	/**
	 * Set to 1 when this instance was opened with a date range, which switches every request to
	 * the by-time query.
	 */
	int byTime=0;
	/**
	 * Set when a next-page request starts and cleared on a failed reply or in mHandler, so only
	 * one page request is pending at a time.
	 */
	boolean loading=false;//正在加载下一页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gonggao);
		app = (Capp) this.getApplicationContext();
		username = app.getUsername();
		
		listView = (ListView) findViewById(R.id.gglist);
		ImageView queryButton=(ImageView)findViewById(R.id.imageViewqur);
		in=getIntent();
		String s=in.getStringExtra("start");
		String e=in.getStringExtra("end");
		// A "start" extra means the date picker below launched this instance, so the query button
		// is hidden.
		if(s!=null){
			queryButton.setVisibility(View.GONE);
			start=s;
			end=e;
			byTime=1;
		}
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1)
				{
					String strResult = handleUrlThread.getStrResult();
					// A reply counts as success if its text contains "true" anywhere. total then
					// holds the server's full row count, which later stops paging.
					if(strResult.contains("true")){
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject result;
					try {
						result = (JSONObject) jsonParser.nextValue();
						total=Integer.parseInt(result.getString("total"));
						
						CjsonResult jsonResult = new CjsonHandler().parseJsonMulti(strResult,"bulletin");
						ArrayList<String> list = jsonResult.List;
						if(list.size()!=0){
							String[] arr_id = GetParam(list, "id");
							String[] arr_time = GetParam(list, "releaseTime");
							String[] arr_titile = GetParam(list, "title");
							String[] arr_content = GetParam(list, "content");
							for(int i = 0 ; i < arr_id.length ; i++){
								HashMap<String, String> map = new HashMap<String, String>();
								idlist.add(arr_id[i]);
								titlelist.add(arr_titile[i]);
								contentlist.add(arr_content[i]);
								// Keeps only the part before the first space, so a date-and-time
								// value shows as its date alone.
								arr_time[i] = arr_time[i].split(" ")[0];
								timelist.add(arr_time[i]);
								map.put("itemText", arr_titile[i]);
								map.put("itemContent", arr_content[i].trim());
								map.put("itemTime", arr_time[i]);
								listData.add(map);	
							}
						count = listData.size();
					
						//创建简单适配器
						adapter = new SimpleAdapter(
								BulletinActivity.this,
								listData,//数据来源 
								R.layout.bulletinitem,//ListItem的XML实现
								new String[] { "itemTime", "itemText","itemContent" },
								new int[] {R.id.textViewbtime, R.id.itembText, R.id.itembContent });
					
						// The footer is added unselectable, after all data rows; its position
						// equals count, which is what onScrollStateChanged watches for.
						listView.addFooterView(moreView, null, false);//设置底部视图  
						listView.setAdapter(adapter);//数据表、适配器、ListView使用
						listView.setOnScrollListener(BulletinActivity.this);//滚动监听 
						listView.setOnItemClickListener(new ItemClickEvent());
						}
						else{
							handleException.toastText("无请求信息");
						}
					}
					catch (JSONException e) {
						
						e.printStackTrace();
					}
					}
					else{handleException.toastText("无相关信息");}
				}
				else{
					handleException.toastText("网络不给力！");}
			}
		};
		
		
		moreHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1)
				{
					MoreStrResult = handleUrlThread.getStrResult();
					if(MoreStrResult.contains("true")){
						// Rows are appended only after a 3000 ms delay, with the loading footer
						// visible meanwhile. A reply without "true" goes to case 1 instead.
						mHandler.sendEmptyMessageDelayed(0, 3000); 
					}else{
						mHandler.sendEmptyMessage(1);
					}
					
				}
				else{
					loading=false;
					handleException.toastText("网络不给力！");}
			}
		};
		
		queryButton.setOnClickListener(new TimeListen());
		//实例化底部布局  
        moreView = getLayoutInflater().inflate(R.layout.loadmore, null);
        // moreView and listData must exist before the first request starts, because handler adds
        // the footer and fills the list when the reply arrives.
        listData = new ArrayList<HashMap<String, String>>();
        if(byTime==0){
        	handleUrlThread = new CHandleUrlForSmartCommunityThread(this,handler,"YZQueryBulletin",username,"&startIndex=0&number=10");
        	handleUrlThread.start();	
        }
        else{
        	handleUrlThread = new CHandleUrlForSmartCommunityThread(this,handler,"YZQueryBulletinByTime",username,"&startIndex=0&number=10&startTime="+start+"&endTime="+end);
        	handleUrlThread.start();
        }
		
	}
	
	/**
	 * Runs on the main thread after moreHandler. Case 0 appends the stored reply and refreshes the
	 * list; case 1 only hides the footer. Both clear loading so a later scroll can request again.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            loading=false;
            switch (msg.what) {
            case 0:
                loadMoreData();//加载更多
                adapter.notifyDataSetChanged();//数据集变化后,通知适配器
                moreView.setVisibility(View.GONE);//隐藏布局
                // Once the shown rows reach the server's total, the footer is removed. lastItem
                // can then never equal count, so no further requests start.
                if(count >= total){
                	Toast.makeText(BulletinActivity.this, "木有更多数据！", 3000).show();   		                	
               		listView.removeFooterView(moreView);
                }
                Log.i(TAG, "加载更多数据");
                break;
            case 1:
            	moreView.setVisibility(View.GONE);//隐藏布局
            	handleException.toastText("木有更多数据！");
            	break;
            }
        };
    };
	
	/**加载更多*/
    private void loadMoreData(){
    	
    	// This adapter does not include the footer, so its count is the number of data rows.
    	count = adapter.getCount();
    	
    	try {
			// Parses the reply saved by moreHandler and appends its rows the same way handler does
			// for the first page. A parse failure is printed and adds no rows.
			CjsonResult jsonResult = new CjsonHandler().parseJsonMulti(MoreStrResult,"bulletin");
			ArrayList<String> list = jsonResult.List;
			if(list.size()!=0){
				String[] arr_id = GetParam(list, "id");
				String[] arr_time = GetParam(list, "releaseTime");
				String[] arr_titile = GetParam(list, "title");
				String[] arr_content = GetParam(list, "content");
				for(int i = 0 ; i < arr_id.length ; i++){
					HashMap<String, String> map = new HashMap<String, String>();
					idlist.add(arr_id[i]);
					titlelist.add(arr_titile[i]);
					contentlist.add(arr_content[i]);
					arr_time[i] = arr_time[i].split(" ")[0];
					timelist.add(arr_time[i]);
					map.put("itemText", arr_titile[i]);
					map.put("itemContent", arr_content[i].trim());
					map.put("itemTime", arr_time[i]);
					listData.add(map);	
				}
			count = listData.size();
			}else{
				handleException.toastText("无心声信息");
			}
			
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i(TAG, "firstVisibleItem="+firstVisibleItem
    			+"\nvisibleItemCount="+visibleItemCount
    			+"\ntotalItemCount"+totalItemCount);
    	// Position of the last visible row. For example, with rows 0 to 9 and the footer at 10,
    	// seeing positions 6 through 10 gives 6+5-1 = 10.
    	lastItem = firstVisibleItem+visibleItemCount -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(TAG, "scrollState="+scrollState);
    	// The next page loads only when no request is pending, scrolling has stopped and the last
    	// visible position equals count, which means the footer row is showing.
    	if(!loading && lastItem == count && 
    	scrollState == OnScrollListener.SCROLL_STATE_IDLE){
    		Log.i(TAG, "拉到最底部");
    		loading=true;
    		moreView.setVisibility(View.VISIBLE);
    	if(byTime==0){
    		// Asks for five rows starting at count, the number already shown; after the first ten,
    		// startIndex is 10.
    		handleUrlThread = new CHandleUrlForSmartCommunityThread(this,moreHandler,"YZQueryBulletin",username,"&startIndex="+count+"&number=5");
    		handleUrlThread.start();	
    	 }
    	else{
    		handleUrlThread = new CHandleUrlForSmartCommunityThread(this,moreHandler,"YZQueryBulletinByTime",username,"&startIndex="+count+"&number=5&startTime="+start+"&endTime="+end);
    		handleUrlThread.start();
         }
        }
	}
	
	/**
	 * Reads field s from each JSON object string in List and returns the values in list order. A
	 * missing field throws JSONException, which handler catches and loadMoreData prints.
	 */
	public String[] GetParam(ArrayList<String> List, String s)
			throws JSONException {
		JSONTokener jsonParser;
		String[] name = new String[List.size()];
		String tt[] = List.toArray(new String[] {});
		for (int i = 0; i < tt.length; i++) {
			jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(s);
		}
		return name;
	}
	
	/**
	 * Parallel lists indexed like the ListView rows: entry i belongs to row i, so ItemClickEvent
	 * can look up a tapped row's title and content by position.
	 */
	ArrayList<String> idlist = new ArrayList<String>();
	ArrayList<String> titlelist = new ArrayList<String>();
	ArrayList<String> contentlist = new ArrayList<String>();
	ArrayList<String> timelist = new ArrayList<String>();
	class ItemClickEvent implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println(position+"-----"+idlist.get(position));
			Intent it=new Intent();
			it.putExtra("title", titlelist.get(position));
			it.putExtra("content", contentlist.get(position));
			it.setClass(BulletinActivity.this, BullTotalActivity.class);
			startActivity(it);
		}
	
	}
	/**
	 * Two chained dialogs: choosing a start day opens the end-day picker, and choosing the end day
	 * starts a new BulletinActivity with both days as extras.
	 */
	class TimeListen implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			Calendar c= Calendar.getInstance();
			dpds=new DatePickerDialog(BulletinActivity.this, new OnDateSetListener(){

				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					int sum=12;
					if(month==sum){
						month=0;
					}
					// DatePicker months start at 0, so 1 is added and single digits are
					// zero-padded. Month 2 and day 5 give "03" and "05", joined as year-MM-dd.
					String m=Integer.toString(month+1);
					if(m.length()==1){
						m="0"+m;
					}
					String d=Integer.toString(dayOfMonth);
					if(d.length()==1){
						d="0"+d;
					}
					start=""+year+"-"+m+"-"+d;				
				Calendar c= Calendar.getInstance();
				dpde=new DatePickerDialog(BulletinActivity.this, new OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						int sum=12;
						if(month==sum){
							month=0;
						}
						String m=Integer.toString(month+1);
						if(m.length()==1){
							m="0"+m;
						}
						String d=Integer.toString(dayOfMonth);
						if(d.length()==1){
							d="0"+d;
						}
						end=""+year+"-"+m+"-"+d;
						if(end.equals("")||start.equals("")){
							Toast.makeText(getApplicationContext(), "请设置起始和截止查询时间", Toast.LENGTH_SHORT).show();
						}
						else{
							Intent it=new Intent();
							it.putExtra("start", start);
							it.putExtra("end", end);
							it.setClass(BulletinActivity.this, BulletinActivity.class);
							startActivity(it);
						}
					}
					
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dpde.setTitle("请设置查询截止时间");
				dpde.show();
			}
				
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	dpds.setTitle("请设置查询起始时间");
	dpds.show();
	}

}}
