/*
 * Edits one weekday's temperature schedule for one device. The rows are start time, end time and
 * temperature, held in three parallel lists and copied into listItems for the ListView. onCreate
 * fetches the day's saved rows through a background URL thread whose handler parses them. Rows are
 * appended from AddDayScheduleActivity results and removed by each row's delete button, which also
 * reconnects the neighbouring times. Saving checks that the rows chain end-to-start from 00:00
 * back to 00:00, then builds a semicolon-separated circle string, returns it to the caller and
 * sends it to the server; the back key returns whatever circle holds at that moment.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DayScheduleSettingActivity extends Activity {
    /**
     * Static so the query handler built in onCreate reads the reply of the latest query thread;
     * each onCreate replaces it.
     */
    public static CHandleUrlThread handleUrlThread;
    private LinearLayout addSchedule;
    private ListView scheduleList;
    private Button saveDaySchedule;
    /**
     * Schedule handed back to the caller: cState followed by ";start,end,temp" per row, or empty
     * after a failed save.
     */
    private String circle="";
    private String cState;
    /**
     * Raw entries of the loaded day, each a "start,end,temp" string.
     */
    private String[] cx;
    private TextView dayScheduleTitle;
    private String devId;
    private Handler handler;
    private Handler handler_save_result;
    private CHandleUrlThread handleUrlThread_Save_DaySchedule;
    /**
     * startTime, endTime and temp are parallel, so index i of each describes row i; every load,
     * add and delete changes all three together, and listItems is built from them by index.
     */
    private ArrayList<String> startTime = new ArrayList<String>(){};
    private ArrayList<String> endTime = new ArrayList<String>(){};
    private ArrayList<String> temp = new ArrayList<String>(){};
    private List<Map<String,Object>> listItems = new ArrayList<Map<String,Object>>();
    private SimpleAdapter adapter;
    /**
     * Set true when a schedule loads and recomputed by the save check; returned to the caller
     * alongside circle.
     */
    Boolean circleFlag=false;
    private Capp app;
    /**
     * add_end_time holds the end of the last row added from AddDayScheduleActivity and is null
     * until the first add returns.
     */
    private String add_start_time,add_end_time,add_temp,end_time;
    private static final int TO_ADD_DAYSCHEDULE = 0;

    
    private Integer clickCount=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dayschedulesetting);
        addSchedule=(LinearLayout) findViewById(R.id.addSchedule);
        scheduleList=(ListView) findViewById(R.id.dayScheduleList);
        saveDaySchedule=(Button) findViewById(R.id.saveDaySchedule);
        dayScheduleTitle=(TextView) findViewById(R.id.dayScheduleTitle);
        app=(Capp) getApplicationContext();
		
		// Binds each listItems map to a row layout by key; getView is overridden only to wire the
		// row's delete button.
		adapter = new SimpleAdapter(this, listItems, R.layout.dayscheduleitem,
				new String[] { "snum", "startTime","endTime", "temp", "button" },
				new int[] { R.id.snum, R.id.starttime,R.id.endtime, R.id.temp, R.id.delitem }){
			@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
				// Captured so the listener removes the row it was bound for; a recycled view gets
				// a new listener with its new position.
				final int p = position;
				View rowView = super.getView(position, convertView, parent);
				Button del = (Button)rowView.findViewById(R.id.delitem);
				del.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			// Before row p is removed, neighbouring times are adjusted so the
            			// remaining rows stay contiguous. Removing the first row makes the last
            			// row end at the old second row's start: rows 00:00-06:00, 06:00-12:00,
            			// 12:00-00:00 leave 06:00-12:00 and 12:00-06:00. A single row is removed
            			// with no adjustment.
            			if(p==0){
            				if(endTime.size()>1){
            					endTime.set(endTime.size()-1, startTime.get(1));
            				}
            			}else if(p==(endTime.size()-1)){
            				endTime.set(endTime.size()-2, startTime.get(0));
            			}else{
            				// A middle row's removal makes the following row start where the
            				// preceding one ended; deleting 06:00-12:00 above turns 12:00-00:00
            				// into 06:00-00:00.
            				startTime.set(p+1, endTime.get(p-1));
            			}
            			startTime.remove(p);
            			endTime.remove(p);
            			temp.remove(p);
        				// listItems is rebuilt from the lists instead of edited in place so the
        				// snum labels are renumbered from 1.
        				listItems.clear();
        				for (int i = 0; i < startTime.size(); i++) {
        					Map<String, Object> map = new HashMap<String, Object>();
        					map.put("snum", i + 1);
        					map.put("startTime", startTime.get(i));
        					map.put("endTime", endTime.get(i));
        					map.put("temp", temp.get(i));
        					map.put("button", "删除");
        					listItems.add(map);
        				}

            			adapter.notifyDataSetChanged();
                		Toast.makeText(DayScheduleSettingActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
            		}
            	});
				return rowView;
			}
		};
		
		
        scheduleList.setAdapter(adapter);
        Intent intent = getIntent();
        // cState is the day key, C1 to C7, mapped to a weekday title below; it is also the key
        // into the server's cx object and the prefix of circle. A missing extra makes the equals
        // calls throw NullPointerException.
        cState = intent.getStringExtra("cState");
        devId = intent.getStringExtra("devId");
        System.out.println("cState5="+cState);
        System.out.println("devId5="+devId);
        System.out.println("startTime5="+startTime);
        System.out.println("endTime5="+endTime);
        if(cState.equals("C1")){dayScheduleTitle.setText("星期一");}
        if(cState.equals("C2")){dayScheduleTitle.setText("星期二");}
        if(cState.equals("C3")){dayScheduleTitle.setText("星期三");}
        if(cState.equals("C4")){dayScheduleTitle.setText("星期四");}
        if(cState.equals("C5")){dayScheduleTitle.setText("星期五");}
        if(cState.equals("C6")){dayScheduleTitle.setText("星期六");}
        if(cState.equals("C7")){dayScheduleTitle.setText("星期日");}
        
        handler=new Handler () {
            public void handleMessage(Message msg) 
            {
            	super.handleMessage(msg);
    			// Only what==1 is handled, and only when the reply text contains "true"; any other
    			// reply leaves the list empty.
    			if(msg.what ==1 )
    			{    		
        			String strResult = handleUrlThread.getStrResult();
        			if(strResult.contains("true"))
        			{
        				try
        				{   				
        					JSONTokener jsonParser = new JSONTokener(strResult);
        					JSONObject returnResult = (JSONObject) jsonParser.nextValue();
        					// The reply's cx object holds one string per day; the entry under
        					// cState is split on ";" into row entries.
        					JSONObject result1 = returnResult.getJSONObject("cx");  
        					circle = result1.getString(cState);
        					cx=circle.split(";");
        					
        					// circle takes the loaded schedule with its day prefix, so pressing
        					// back without saving returns it unchanged.
        					circle=cState+";"+circle;
        					System.out.println("cState6="+cState);
        					System.out.println("startTime6="+startTime);
        					System.out.println("endTime6="+endTime);
        					System.out.println("circle6="+circle);
        					for(int i=0;i<cx.length;i++){
        						System.out.println(cx[i]);
        					}
        					System.out.println("cx6="+cx);
        					circleFlag=true;
        					
        					System.out.println("cx.length="+cx.length);
        					String[] cc = cx[0].split(",");
        					System.out.println("cc="+cc[0]);
        					System.out.println("cx="+cx[0].split(","));
        					// A first field of literally "null" marks a day with no rows.
        					// Otherwise each entry splits on "," into start, end and temperature,
        					// so "00:00,08:00,20" gives 00:00, 08:00 and 20. An entry with fewer
        					// than three fields throws inside the first loop; the catch only
        					// prints it, and listItems stays empty.
        					if(!cc[0].equals("null")){
            					for (int i = 0; i < cx.length; i++) {
            						System.out.println("=================");
            						String[] cxItem=cx[i].split(",");
            						System.out.println("cxItem="+cxItem);
            						startTime.add(cxItem[0]);
            						endTime.add(cxItem[1]);
            						temp.add(cxItem[2]);
            						System.out.println("startTime10="+startTime);
            						System.out.println("endTime10="+endTime);
            					}
            					for (int i = 0; i < cx.length; i++) {  
            						System.out.println("------------------");
            						Map<String,Object> map=new HashMap<String,Object>();
            						map.put("snum", i+1);
            						map.put("startTime",startTime.get(i));
            						map.put("endTime",endTime.get(i));
            						map.put("temp",temp.get(i));
            						map.put("button","删除");
            						listItems.add(map);
            						System.out.println("startTime11="+startTime);
            						System.out.println("endTime11="+endTime);

            					} 
        					}
        					System.out.println("listItems1="+listItems);
        					System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        					System.out.println("cState7="+cState);
        					System.out.println("startTime7="+startTime);
        					System.out.println("endTime7="+endTime);
        					System.out.println("circle7="+circle);
        					 adapter.notifyDataSetChanged(); 
        				 }
        				 catch(Exception e)
        				 {
        					 e.printStackTrace();
        				 }  
        			} 
             
                }
    			
            };
        };
        
        //查询该温控器的工作曲线
        System.out.println("CX="+cState);
        // Sends the device id and day key; the reply is read in handler.
        handleUrlThread=new CHandleUrlThread(DayScheduleSettingActivity.this,handler,"queryTempCX",app.getUsername(),"&devID="+devId+"&CX="+cState);
        handleUrlThread.start(); 
        
        //添加时间段定时器
        addSchedule.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View v) {
  					// The guard refuses only once more than 10 rows exist, so an 11th row can
  					// still be added.
  					clickCount++;
  					// 记录点击时间段结束时间
  					end_time = add_end_time;
  					//记录列表时间个数，如果超过10条就不能添加
  					if (startTime.size() > 10) {
  						Toast.makeText(DayScheduleSettingActivity.this,"已超过10条不能添加", Toast.LENGTH_SHORT).show();
  					} else {
  						Intent to_add_time = new Intent();
  						// 存入最近添加的时间段的结束时间
  						to_add_time.putExtra("last_click_endTime", end_time);
  						// 定义跳转的路径
  						to_add_time.setClass(DayScheduleSettingActivity.this,
  								AddDayScheduleActivity.class);
  						// 跳转到添加时间段的界面
  						startActivityForResult(to_add_time, TO_ADD_DAYSCHEDULE);
  					}
  					
  					
  				}});
  		// 保存结果
  		handler_save_result = new Handler() {
  			public void handleMessage(Message msg) {
  				super.handleMessage(msg);
  				if (msg.what == 1) {
  					try {
  						// A reply without "true" is parsed as JSON and its reason field shown; a
  						// parse failure is only printed.
  						String strResult = handleUrlThread_Save_DaySchedule
  								.getStrResult();
  						if (strResult.contains("true")) {
  							Toast.makeText(DayScheduleSettingActivity.this,
  									"保存日程成功", Toast.LENGTH_SHORT).show();
  							
  						} else {
  							JSONTokener jsonParser = new JSONTokener(strResult);
  							JSONObject returnResult = (JSONObject) jsonParser
  									.nextValue();
  							String reason = returnResult.getString("reason");
  							Toast.makeText(DayScheduleSettingActivity.this,
  									reason, Toast.LENGTH_SHORT).show();
  						}
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  				}
  			};
  		};
  		// 点击保存日程按钮
  		saveDaySchedule.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {

  				System.out.println("startTime4="+startTime);
  				System.out.println("endTime4="+endTime);
  				// Saving needs at least two rows. A failed save clears circle, so the back key then
  				// returns an empty string.
  				if (startTime.size() == 0) {
  					circle = "";
  					Toast.makeText(DayScheduleSettingActivity.this, "保存日程失败", Toast.LENGTH_SHORT).show();
  				} else {
  					if (startTime.size() == 1) {
  						circle = "";
  						Toast.makeText(DayScheduleSettingActivity.this, "保存日程失败", Toast.LENGTH_SHORT).show();
  					} else {
  	  					circle = "";
  	  					System.out.println("startTime3="+startTime);
  	  	  				System.out.println("endTime3="+endTime);
  						circle = "";
  						// 比较第二组的开始时间和最后一组的结束时间
  						String sTime =startTime.get(1);
  						String eTime =endTime.get(endTime.size() - 1);
  						System.out.println("sTime="+sTime);
  						System.out.println("eTime="+eTime);
  						if (sTime.equals(eTime)) {
  							circleFlag = true;
  							circle=cState;
  							System.out.println("--------------------1");
  							System.out.println("-------circle-----------"+circle);
  						} else {
  							circleFlag = false;
  							circle=cState;
  							System.out.println("--------------------2");
  							System.out.println("--------------------circle1="+circle);
  						}
  						// Every row except the last is appended only if its end equals some row's
  						// start. The first row that links to none stops the loop with circleFlag
  						// false.
  						for (int i = 0; i < startTime.size(); i++) {
  	  						System.out.println("------startTime.size()--------------="+startTime.size());
  	  						System.out.println("------i--------------="+i);
  							//选中当前的结束时间
  							String eTime1 =endTime.get(i);
  							//除最后一组外，检查每一组的结束时间是否与某一组的起始时间相等
  							if(i!=startTime.size()-1){
  	  	  							for(int j=0;j<startTime.size();j++){
  	  	  								String nextSTime=startTime.get(j);
  	  	  								System.out.println("------nextSTime--------------="+nextSTime);
  	  	  								System.out.println("------eTime--------------="+eTime1);
  	  	  								if(eTime1.equals(nextSTime)){
  	  	  									circleFlag = true;  	  	  								
  	  	  									System.out.println("--------------------4");
  	  	  									circle=circle+";"+startTime.get(i)+","+
  	  	  											endTime.get(i)+","+temp.get(i);
  	  	  									break;
  	  	  								}else{
  	  	  									circleFlag = false; 
  	  	  									System.out.println("--------------------3");
  	  	  								}
  	  	  							}
  	  	  							if(circleFlag==false) break;
  	  	  						}
  	  					} 
						// A linked schedule is accepted only if the first row starts at 00:00 and
						// the last row ends at 00:00. The last row, skipped by the loop, is
						// appended here. Rows keep list order, so for C1 with 00:00-08:00 at 20
						// and 08:00-00:00 at 18, circle becomes C1;00:00,08:00,20;08:00,00:00,18.
						if(circleFlag==true){
  							if(endTime.get(endTime.size()-1).equals("00:00")&&startTime.get(0).equals("00:00")){
  								System.out.println("--------------------5");
								circle=circle+";"+startTime.get(startTime.size()-1)+","
										+endTime.get(endTime.size()-1)+","
										+temp.get(temp.size()-1);
  								Intent intent_back = new Intent();
  								// 将管理调度数据保存在Intent里面
  								intent_back.putExtra("circle", circle);
  								intent_back.putExtra("circleFlag", circleFlag);
  								// 返回配置界面并保存
  								setResult(RESULT_OK, intent_back);
  								// 关闭管理定时器的activity
  								finish();
  								// 关闭页面后保存时间段
  								String parameter = "&devID=" + devId
  										+ "&intent=circle&circle=" + circle;
  								// finish only marks the activity to close, so these lines still
  								// run after the result is set; the server's reply is shown through
  								// handler_save_result.
  								handleUrlThread_Save_DaySchedule = new CHandleUrlThread(
  										DayScheduleSettingActivity.this, handler_save_result,
  										"tempControll", app.getUsername(), parameter);
  								handleUrlThread_Save_DaySchedule.start();
  							}else{
  								circle = "";
  								Toast.makeText(DayScheduleSettingActivity.this, "保存日程失败", Toast.LENGTH_SHORT).show();
  							}
						}else{
							circle = "";
							Toast.makeText(DayScheduleSettingActivity.this, "保存日程失败", Toast.LENGTH_SHORT).show();
						}
  					}
  				}

  			}
  		});
   }       

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Call the superclass so it can do its thing
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		System.out.println("11111111111");
		// Appends the returned row to all three lists and to listItems, with snum equal to the new
		// size so numbering continues. Continuity is not checked here; only the save button checks
		// it.
		if (requestCode == TO_ADD_DAYSCHEDULE) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				System.out.println("2222222222");
				add_start_time = data.getStringExtra("startTime");
				add_end_time = data.getStringExtra("endTime");
				add_temp = data.getStringExtra("temp");
				System.out.println("add_start_time1="+add_start_time);
				System.out.println("add_end_time1="+add_end_time);
				System.out.println("add_temp1="+add_temp);
				startTime.add(add_start_time);
				// 衔接endtime作为下一条开始时间
				endTime.add(add_end_time);
				temp.add(add_temp);
				if (adapter != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("snum",startTime.size() );
					map.put("startTime", add_start_time);
					map.put("endTime", add_end_time);
					map.put("temp", add_temp);
					map.put("button", "删除");
					listItems.add(map);
					adapter.notifyDataSetChanged();	
				}
			}
		}
	}
	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-repeated back press sets the result; super then handles the key as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent_back = new Intent();
			// 将管理调用数据保存在Intent里面
			intent_back.putExtra("circle", circle);
			intent_back.putExtra("circleFlag", circleFlag);
			// 返回配置界面并保存
			setResult(RESULT_OK, intent_back);
		}
		return super.onKeyDown(keyCode, event);
	}

}
