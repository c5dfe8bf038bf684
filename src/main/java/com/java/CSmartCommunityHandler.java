/*
 * Builds GET requests to the community server's action endpoints, runs them through a
 * caller-supplied HttpClient and parses the JSON replies. connServerForResult assembles the URL
 * into strUrl and re-quotes it, then calls getUrlConnection, which reads strUrl; the parse methods
 * turn the body into a CjsonResult. HostId is static, so setHostId changes it for every instance
 * of this class.
 */
package com.java;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CSmartCommunityHandler {
	
	static String HostId="1";
	static String actionName=""; 
	
	int Timeout=10000;
	String strUrl="";
	String Url="http://my.portal.example/SmartCommunity/jsp/";
	String flag="flag=ph";
	String type="";
	String devId="";
	String strResult="";
	ArrayList<String> list=new ArrayList<String>() ;											
	public String connServerForResult(String action,String username, String parameter,HttpClient myhttpClient) throws ClientProtocolException, IOException
	{
		String params=parameter;
		if(parameter==null)
			params="";
		String usernameStr=username;
		if(username==null)
			usernameStr="";
		// parameter is appended as is, so it must bring its own leading "&". For example, action
		// "list", username "ann" and parameter "&page=2" give
		// list.action?flag=ph&devID=&username=ann&hostID=1&page=2 after the base address. A null
		// username or parameter becomes empty.
		strUrl=Url+action+".action?"+flag+"&devID="+devId+"&username="+usernameStr+"&hostID="+HostId+params;
		System.out.println("strUrl="+strUrl);
		 // The URL is parsed and rebuilt as a URI to quote its parts, then doubled escapes are
		 // undone. A caller's "%E4" is quoted to "%25E4" and turned back into "%E4", while a "%"
		 // not followed by two hex digits stays "%25".
		 URL url = new URL(strUrl);
		 URI uri = null;
		try {
			// re-encode the query so that non-ASCII characters are escaped
			uri = new URI(url.getProtocol(), url.getUserInfo(),
					url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

         // Quoting also turns "%" into "%25"; escapes that a caller's encodeParam made stay as made.
         strUrl=uri.toURL().toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		strResult=getUrlConnection(myhttpClient);
		
		return strResult;
	}
	
	public String getUrlConnection(HttpClient httpClient) throws
	ParseException, IOException{
		
		HttpGet httpRequest=new HttpGet(strUrl);
		String strResult="";
		// Read timeout is 35000 ms and connect timeout is Timeout (10000 ms). Both are set on the
		// caller's client params, so they remain for its later requests.
		httpClient.getParams().setIntParameter("http.socket.timeout",
			35000);
		httpClient.getParams().setIntParameter("http.connection.timeout",
				Timeout);
		
		httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		// Any status other than 200 yields an empty string, which the parse methods cannot read as
		// JSON.
		if(httpResponse.getStatusLine().getStatusCode()==200){
			strResult = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("输出信息："+strResult);
		}
		
		
		return strResult;
		
	}
	public CjsonResult parseJson(String strResult)
	{
		System.out.println("strResult"+strResult);
		JSONTokener jsonParser = new JSONTokener(strResult);

		CjsonResult jsonResult=new CjsonResult();
		try {
			// If the top value is not an object, a ClassCastException leaves this method. A
			// missing "status", or one that is not a boolean, is caught and leaves the result's
			// initial status.
			JSONObject result = (JSONObject) jsonParser.nextValue();
			boolean status =false;
			status=result.getBoolean("status");
			
			jsonResult.status=status;
		} catch (JSONException e) {
			System.out.println("解析JSON串出错！");
		}		
		return jsonResult;
	}
	public CjsonResult parseJsonMulti(String strResult) throws JSONException
	{
		CjsonResult jsonResult=null;
		try {
			
        JSONTokener jsonParser = new JSONTokener(strResult);
		// Both overloads return null when the top value is not an object, and throw JSONException
		// when the array key is missing. Elements are taken with optString, so nested objects
		// arrive as their JSON text.
		JSONObject result = (JSONObject) jsonParser.nextValue();
		ArrayList<String> list=new ArrayList<String>();
		
		JSONArray jsonObjs = result.getJSONArray("result");
		for(int i=0;i<jsonObjs.length();i++){
			
			String str1 = jsonObjs.optString(i);
		    list.add(str1);
		    
		}
		
		jsonResult = new CjsonResult();
		jsonResult.List = list;		
        }catch (ClassCastException e) {
        e.printStackTrace();
      }
	    return jsonResult;
	} 
	public CjsonResult parseJsonMulti(String strResult,String name) throws JSONException
	{
		CjsonResult jsonResult=null;
		try {
			
        JSONTokener jsonParser = new JSONTokener(strResult);
		JSONObject result = (JSONObject) jsonParser.nextValue();
		ArrayList<String> list=new ArrayList<String>();
		
		JSONArray jsonObjs = result.getJSONArray(name);
		for(int i=0;i<jsonObjs.length();i++){
			
			String str1 = jsonObjs.optString(i);
		    list.add(str1);
		    
		}
		
		jsonResult = new CjsonResult();
		jsonResult.List = list;		
        }catch (ClassCastException e) {
        e.printStackTrace();
      }
	    return jsonResult;
	} 
	public CjsonResult parseJsonArray(String strResult)
	{
		JSONTokener jsonParser = new JSONTokener(strResult);

		CjsonResult jsonResult=new CjsonResult();
		try {
			JSONObject result = (JSONObject) jsonParser.nextValue();
			boolean status =false;
			
			status=result.getBoolean("status");
			
			jsonResult.status=status;
		} catch (JSONException e) {
			System.out.println("解析JSON串出错！");
		}		
		return jsonResult;
	}
	public void setHostId(String hostId){
		HostId=hostId;
	}
	public String getHostId(){
		return HostId;
	}
}
