/*
 * Lists the messages the logged-in user sent within a date range. onCreate reads the username from
 * the "SP" preferences and the "start" and "end" extras, builds a query address, and runs the HTTP
 * GET on a background thread with the application's client. The reply is passed back with
 * runOnUiThread. There, parseJson checks its "result" flag, parseJsonMulti splits the "serviceMsg"
 * array into one JSON string per message, and GetParam pulls each field into arrays that feed a
 * SimpleAdapter.
 */
package com.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.java.ChandleException;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckSendMessageActivity extends Activity {

	Context ctx;
	SharedPreferences sp;
	ProNotifActivity.myAdapter adapter;
	private ListView listView;
	CHandleUrlThread handleUrlThread;
	String parameter;
	CshowDialog showDialog;
	ChandleException handleException = new ChandleException(this);
	String username = "";
	/**
	 * Connection timeout in milliseconds; the socket read timeout below is fixed at 35000.
	 */
	int Timeout = 10000;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checksendmessage);
		showDialog = new CshowDialog(this);
		Intent intent=getIntent();
		listView = (ListView) findViewById(R.id.NotiflistView);
		Button back = (Button) findViewById(R.id.sendproback);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ctx = this;
		sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		// Read from preferences; this local hides the username field, which stays empty.
		String username = sp.getString("username", "");
		Capp app = (Capp)ctx.getApplicationContext();
		String endtime = intent.getExtras().getString("end");
		String starttime = intent.getExtras().getString("start");
		// %20 is an encoded space, so the range runs from 00:00:00 on the start day to 23:59:59 on
		// the end day, and both days are included whole.
		starttime=starttime+"%2000:00:00";
		endtime=endtime+"%2023:59:59";
		final String url = "http://home.example/home/jsp/queryUserSendMessage.action?flag=pc&userName="+username+"&startTime="+starttime+"&endTime="+endtime;
		
		final HttpClient httpClient = app.getHttpClient();
		// The request runs on a thread of its own, so the screen is not held up while the server
		// answers; the answer, or a network error, is shown on the main thread.
		new Thread() {
			public void run() {
		String strResult = "";
		try {
			HttpGet httpRequest = new HttpGet(url);
			
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, 35000);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, Timeout);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// A non-200 status leaves the result empty rather than null, so it goes on to parsing
			// instead of the network toast.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());//获得返回的字符串
				
			}
		} catch (ClientProtocolException e) {
		
			// null marks a transport failure, which the main thread turns into the network toast.
			strResult = null;
		} catch (IOException e) {
		
			strResult = null;
		}
		final String result = strResult;
		runOnUiThread(new Runnable() {
			public void run() {
		if(result == null) {
			handleException.toastText("网络不给力！");
			return;
		}
		// Rows are built only when the reply's "result" flag is true; otherwise an error toast is
		// shown.
		if(parseJson(result).status) {
			try {
				CjsonResult jsonResult = parseJsonMulti(result);
				ArrayList<String> list = jsonResult.List;
				
				if(list.size()!=0){
				String[] Title = GetParam(list,"msgTitle");
				String[] Time = GetParam(list, "msgTime");
				String[] Content = GetParam(list, "msgContent");
				String[] type = GetParam(list, "type");
				String[] state = GetParam(list, "state");
				for(int i=0;i<state.length;i++){
					// State "0" is shown as unprocessed and every other value as processed.
					if(state[i].equals("0")){
						state[i]="未处理";
					}
					else{
						state[i]="已处理";
					}
				}
				String[] SendedMessage = new String[Title.length];
				for(int i=0;i<Title.length;i++){
				// Builds one summary line per message from its type, send time and state label.
				SendedMessage[i] = "消息类型："+type[i]+"发送时间："+Time[i]+"状态："+state[i];
				}
				//创建并加载适配器
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				Map<String, Object> listitem;
				for (int i = 0; i < SendedMessage.length; i++) 
				{
					listitem = new HashMap<String, Object>();
					// These keys must match the from-array given to SimpleAdapter below, including
					// the spelling "Tile".
					listitem.put("Tile", Title[i]);
					listitem.put("Content", Content[i]);
					listitem.put("SendedMessage", SendedMessage[i]);
					listItems.add(listitem);
				}
				SimpleAdapter simpe = new SimpleAdapter(CheckSendMessageActivity.this, listItems,
						R.layout.sendedprolist, new String[] { "Tile", "Content", "SendedMessage" },
								new int[] { R.id.textTile, R.id.textContent, R.id.textmessage });
				
				listView.setAdapter(simpe);
				}else{
					handleException.toastText("您未发送过信息！");
				}
			} catch (JSONException e) {
				System.out.println("解析JSON串出错！");
			}
		} else {
			handleException.toastText("物业信息有误！");
		}
			}
		});
			}
		}.start();
	}
	
	/**
	 * 得到的原始的结果解析出来的通用方法
	 * 
	 * @param strResult
	 *            要解析的内容
	 */
	public CjsonResult parseJson(String strResult) {
		// Reads only the boolean "result" field. If parsing fails, the error is printed and status
		// keeps whatever value CjsonResult starts with.
		JSONTokener jsonParser = new JSONTokener(strResult);
		JSONObject result;
		CjsonResult jsonResult = new CjsonResult();

		try {
			result = (JSONObject) jsonParser.nextValue();

			boolean status = result.getBoolean("result");
			jsonResult.status = status;
		} catch (JSONException ex) {
			System.out.println("解析JSON串出错！");
		}
		return jsonResult;
	}
	
	
	/**
	 * 解析多重的JSON的通用方法
	 * 
	 * @param strResult
	 *            要解析的内容
	 * @throws JSONException
	 *             解析异常时要抛出去的异常
	 */
	public CjsonResult parseJsonMulti(String strResult) throws JSONException {
		JSONTokener jsonParser = new JSONTokener(strResult);
		JSONObject result;

		result = (JSONObject) jsonParser.nextValue();

		ArrayList<String> list = new ArrayList<String>();
		// Each element of "serviceMsg" is kept as its JSON text and parsed again field by field in
		// GetParam. A missing array throws JSONException.
		JSONArray jsonObjs = result.getJSONArray("serviceMsg");// 得到所有的数据数组形式
		for (int i = 0; i < jsonObjs.length(); i++) {
			String str = jsonObjs.optString(i);// 得到单种数据的字符串
			list.add(str);
		}

		CjsonResult jsonResult = new CjsonResult();
		jsonResult.List = list;
		return jsonResult;
	}
	
	/**
	 * 得到用户需要的信息并转换成String数组
	 * 
	 * @param List
	 *            JSONArray进行解析的时候的List数组
	 * @param s
	 *            要得到的参数名
	 * @throws JSONException
	 *             解析异常时要抛出去的异常
	 */
	public String[] GetParam(ArrayList<String> List, String s)
			throws JSONException {
		JSONTokener jsonParser;
		String[] name = new String[List.size()];
		String tt[] = List.toArray(new String[] {});
		for (int i = 0; i < tt.length; i++) {
			jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();//得到每句的字符串
			String value = result.getString(s);//得到记录中对应的属性值
			// Content shorter than 200 characters is padded with two spaces plus two per missing
			// character, so 150 characters get 2 + 2*50 = 102 spaces. Other fields are returned
			// unchanged.
			if(value.length()<200&&s.equals("msgContent")){
				String b="  ";
				for(int j=0;j<200-value.length();j++){
					b=b+"  ";
				}
				value=value.concat(b);
			}
				name[i] = value;
		}
		return name;
	}	
}
