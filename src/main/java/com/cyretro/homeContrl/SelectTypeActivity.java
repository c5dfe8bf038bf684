/*
 * Lets the user pick a device type, then a brand, then a model, from three lists filled by server
 * queries, and returns the chosen model to the calling activity. Each step starts a new
 * CHandleUrlThread with its own handler and stores it in the static handleUrlThread2. On message
 * 1, that handler reads the reply from whichever thread the field holds, parses the "result"
 * entries and fills the next list. Ids are kept in arrays parallel to the shown names, so a click
 * position maps straight to an id.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectTypeActivity extends Activity {
	ListView type, brand, model;
	Button sub;
	Handler handler,handler1,handler2,handler3;
	/**
	 * Shared by all three queries and replaced on every click, so a handler reads the reply of the
	 * most recently started thread.
	 */
	public static CHandleUrlThread handleUrlThread2;
	private Capp app;
	String username;
	/**
	 * Each id array and its name array line up: index i of both comes from the same JSON entry and
	 * matches row i of the list.
	 */
	String[] arr_typeid, arr_typename, arr_brandid, arr_brandName,
			arr_modelid, arr_modelName;
	/**
	 * Kept from the type click so the later brand query can send the type again along with the
	 * brand.
	 */
	String selectedTypeId;
	ChandleException handleException = new ChandleException(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selecttype);
		type = (ListView) findViewById(R.id.typelistViewd1);
		brand = (ListView) findViewById(R.id.typelistViewd2);
		model = (ListView) findViewById(R.id.typelistViewd3);
		app = (Capp) getApplicationContext();
		username = app.getUsername();
		type.setOnItemClickListener(new typeItemClickEvent());
		brand.setOnItemClickListener(new brandItemClickEvent());
		model.setOnItemClickListener(new modelItemClickEvent());
		// Builds the type list, where each row shows a type name beside the arrow drawable.
		handler1 = new Handler(){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread2.getStrResult();
					try {
						CjsonHandler cj = new CjsonHandler();
						ArrayList<String> list = cj.parseJsonMulti(StrResult,"result").List;
						// An empty result leaves the list without an adapter and shows a toast
						// instead.
						if(list.size()!=0){
							arr_typeid = GetParam(list,"typeId");
							arr_typename = GetParam(list,"typeName");
							List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();  
			                for (int i = 0; i < arr_typename.length; i++) {  
			                    Map<String, Object> listItem = new HashMap<String, Object>();  
			                    listItem.put("content", arr_typename[i]);
			                    listItem.put("image", R.drawable.arrow);  
			                    listItems.add(listItem);  
			                } 
			                SimpleAdapter sa = new SimpleAdapter(SelectTypeActivity.this,listItems,  
			                		R.layout.simpleadpteritem,new String[] {"content","image"},  
			                        new int[] {R.id.listContent,R.id.listImage});  
			                type.setAdapter(sa);  
						}else handleException.toastText("无信息");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				
			}
			
		};
		
		handler2 = new Handler(){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread2.getStrResult();

					try {
						CjsonHandler cj = new CjsonHandler();
						ArrayList<String> list = cj.parseJsonMulti(StrResult,"result").List;
						if(list.size()!=0){
							// Brand ids come from "ID", but the model query sends the brand name
							// from "Brand", not this id.
							arr_brandid = GetParam(list,"ID");
							arr_brandName = GetParam(list,"Brand");
							List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();  
			                for (int i = 0; i < arr_brandName.length; i++) {  
			                    Map<String, Object> listItem = new HashMap<String, Object>();  
			                    listItem.put("content", arr_brandName[i]);
			                    listItem.put("image", R.drawable.arrow);  
			                    listItems.add(listItem);  
			                } 
			                SimpleAdapter sa = new SimpleAdapter(SelectTypeActivity.this,listItems,  
			                		R.layout.simpleadpteritem,new String[] {"content","image"},  
			                        new int[] {R.id.listContent,R.id.listImage});  
			                brand.setAdapter(sa); 
			                // The type list gives way only now, so a type without brands stays
			                // pickable.
			                brand.setVisibility(View.VISIBLE);
			                type.setVisibility(View.GONE);
						}else handleException.toastText("无信息");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				
			}
			
		};	
		
		handler3 = new Handler(){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String StrResult = handleUrlThread2.getStrResult();
					try {
						CjsonHandler cj = new CjsonHandler();
						ArrayList<String> list = cj.parseJsonMulti(StrResult,"result").List;
						if(list.size()==0)handleException.toastText("无信息");
						else {
							arr_modelid = GetParam(list,"ID");
							arr_modelName = GetParam(list,"Model");
							// Models use a plain ArrayAdapter over the names, without the arrow
							// image used in the two earlier lists.
							ArrayAdapter<String> ad = new ArrayAdapter<String>(SelectTypeActivity.this,R.layout.arrayitem,arr_modelName);
							model.setAdapter(ad);
							model.setVisibility(View.VISIBLE);
							// The brand list gives way only once models arrive, so a brand
							// without models stays pickable.
							brand.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				
			}
			
		};	
		// Started last so that handler1 exists before any reply can reach it; the type query
		// passes no extra query string.
		handleUrlThread2 = new CHandleUrlThread(this,handler1, "queryRCType",username, null);
		handleUrlThread2.start();
	}



	/**
	 * Parses each list entry as JSON object text and collects field s from it, keeping list order,
	 * so the result has one slot per entry. For entries {"ID":"7","Brand":"A"} and
	 * {"ID":"9","Brand":"B"}, key "ID" gives ["7","9"]. A missing key makes getString throw
	 * JSONException, which the handlers catch and print, so the view is left unchanged.
	 */
	public String[] GetParam(ArrayList<String> List,String s) throws JSONException{
		String[] name = new String[List.size()];
		Object[] tt = List.toArray();
		for (int i=0;i<tt.length;i++) {   
			JSONTokener jsonParser = new JSONTokener((String) tt[i]);   
		      // The cast requires each entry to be an object, not an array or a bare value.
		      JSONObject result = (JSONObject) jsonParser.nextValue();   
		      name[i] = result.getString(s);
		}
		return name;
	}

	class typeItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The brand reply goes to handler2. Position indexes arr_typeid correctly because the
			// rows were built from arr_typename in the same order.
			handleUrlThread2 = new CHandleUrlThread(SelectTypeActivity.this,
					handler2, "queryRCBrand", username, "&typeId="+arr_typeid[position]);
			handleUrlThread2.start();
			// Set after the thread starts; it is only read on a later brand click.
			selectedTypeId = arr_typeid[position];
			
		}

	}

	class brandItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// Sends the stored type id and the clicked brand's name. For example, type "3" and
				// brand "A" give "&typeId=3&brand=A".
				handleUrlThread2 = new CHandleUrlThread(SelectTypeActivity.this,
						handler3, "queryRCModel", username, "&typeId="+selectedTypeId+"&brand="+arr_brandName[position]);
				handleUrlThread2.start();
			
			
		}

	}
	
	class modelItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println(position+"");
						// Return the chosen model to the caller with result code 35
						Intent data = new Intent();
						// The row position indexes both model arrays, because the adapter lists
						// arr_modelName in order.
						data.putExtra("id", arr_modelid[position]);
						data.putExtra("name",arr_modelName[position]);
						SelectTypeActivity.this.setResult(35, data);
						SelectTypeActivity.this.finish();
				
			}

		}

}
