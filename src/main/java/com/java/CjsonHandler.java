/*
 * Builds GET requests to the app server, fetches the reply body, and parses JSON replies into
 * CjsonResult objects. connServerForResult assembles the URL from the action name, the username,
 * the shared static HostId and a caller-built parameter string. It stores the URL in strUrl and
 * then calls getUrlConnection, which reads that field. The parse methods read only their argument,
 * and GetParam can split the element texts from parseJsonMulti into values by key.
 */
package com.java;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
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

/**
 * 通过connServerForResult构造连接服务器的URL，以及连接服务器，返回服务器上的数据字符串
 * 通过parseJson方法解析没有实际返回数据的单个json字符串返回service执行状态
 * 通过parseJsonMulti方法解析多个字符串的json数据返回单个状态的数据。
 *
 */
public class CjsonHandler {
	
	/**
	 * Static, so a host id set through any instance is used in every later URL built by every
	 * instance.
	 */
	static String HostId="0";//主机Id
	int Timeout=10000;
	String strUrl = "";
	String Url = "http://server.example/app/";
	String flag = "flag=ph";
	static String actionName = ""; //行为的类名
	String type = "";//第一个参数，用于区别具体方法
	String devId = "";//设备Id
	String strResult = "";//返回结果
	ArrayList<String> list = new ArrayList<String>();
	
	/**
	 * 连接服务器
	 * @param action：行为类名
	 * @param username:用户名
	 * @param parameter:参数
	 * @param myhttpClient:生成http客户端
	 * @return strResult:返回结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String connServerForResult(String action, String username, String parameter, HttpClient myhttpClient) throws ClientProtocolException, IOException//连接服务器
	{
		// Null username or parameter become empty strings, so string concatenation never puts the
		// text "null" into the URL.
		if(parameter==null)
			parameter="";
		if(username==null)
			username="";
		
		//动态构造url
		strUrl = Url+action+".action?"
				+ flag
				+ "&username="+username
				+ "&hostID="+HostId
				+ parameter;
		System.out.println("222222strUrl="+strUrl);
		URL url = null;
		URI uri = null;
		try {
			url = new URL(strUrl);//对URL中的中文进行编码
			// The seven-argument URI constructor re-quotes each component, turning spaces and
			// non-ASCII text into percent escapes while leaving the query separators "&" and "="
			// as they are.
			uri = new URI(url.getProtocol(),url.getUserInfo(), url.getHost(),url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			System.out.println("222222uri="+uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Quoting also turns "%" into "%25"; escapes that a caller's encodeParam made stay as made.
		strUrl=uri.toURL().toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		System.out.println("-----22222strUrl="+strUrl);
		strResult = getUrlConnection(myhttpClient);
		return strResult;
	}
	
	
	/**
	 * Encodes a query value as UTF-8, so that "&", "=", "+", "#" or "%" in it stay part of the value.
	 * A null value becomes the literal text "null", not an empty string. UTF-8 is a standard
	 * charset, so the catch is not expected to run.
	 */
	public static String encodeParam(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends a GET to whatever strUrl currently holds, so it must follow connServerForResult on the
	 * same instance. Any status other than 200 returns an empty string rather than throwing, while
	 * network failures propagate as IOException.
	 */
	public String getUrlConnection(HttpClient httpClient) throws ParseException, IOException //用GET方式连接服务器
	{
		 HttpGet httpRequest = new HttpGet(strUrl);
		 System.out.println("strUrl+===" +strUrl);
		 String strResult = "";
		 // These limits are written into the passed client's parameters, so they stay in force for
		 // later requests on that client: 35 s to read and Timeout (10 s) to connect.
		 httpClient.getParams().setIntParameter("http.socket.timeout", 35000);  
		 httpClient.getParams().setIntParameter("http.connection.timeout", Timeout);
		 //设置UTF-8，防止中文乱码
		 httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
		 HttpResponse httpResponse = httpClient.execute(httpRequest);
		  if (httpResponse.getStatusLine().getStatusCode()  == 200)
		   {
			    //取出应答字符串
		    	strResult = EntityUtils.toString(httpResponse.getEntity());
		    	System.out.println("=====2222strResult="+strResult);
		   }
		  return strResult;
	}
	
	/**
	 * 没有返回对象
	 * 解析返回给客户端的JSON字符串，返回一个单一状态的CJsonResult
	 * @param strResult:返回的JSON数据
	 * @return status:返回service的执行状态
	 */
	public CjsonResult parseJson(String strResult){
		// status stays false when the text is not valid JSON or has no boolean "status" key. A
		// top-level value that is not an object is caught as ClassCastException with the same
		// result. For example, {"status":true} gives true and an empty string gives false.
		JSONTokener jsonParser = new JSONTokener(strResult);
		CjsonResult jsonResult = new CjsonResult();
	    try 
	    {
	    	JSONObject result = (JSONObject) jsonParser.nextValue();
	    	boolean status = result.getBoolean("status");
	    	jsonResult.status=status;
		} 
	    catch (JSONException e) 
	    {
	    	System.out.println("22222222");
		    //异常处理代码
		    System.out.println("解析JSON串出错！");
		} catch (ClassCastException e) {
			System.out.println(e.toString());
		}
	    return jsonResult;
	}
	
	
	/**
	 * 有一个数组对象
	 * 解析设备信息
	 * @param strResult
	 * @return status
	 * @throws JSONException
	 */
	public CjsonResult parseJsonMulti(String strResult)throws JSONException {
		JSONTokener jsonParser = null;
		JSONObject result =null;
		// Stays null, and is returned as null, only when the reply's top level is not a JSON
		// object.
		CjsonResult jsonResult=null;
		try {
			jsonParser = new JSONTokener(strResult);
			
			result = (JSONObject) jsonParser.nextValue();
			ArrayList<String> list = new ArrayList<String>();
			// optString turns each element, object or not, into its text, so
			// {"result":[{"a":1},"x"]} yields {"a":1} and x. A missing or non-array "result"
			// throws JSONException to the caller.
			JSONArray jsonObjs = result.getJSONArray("result");
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				String str1=jsonObjs.optString(i);
				list.add(str1);
			}
			jsonResult=new CjsonResult();
			jsonResult.List=list;
			return jsonResult;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	/**
	 * 获取mydev1,mystar
	 * @param strResult
	 * @return status
	 * @throws JSONException
	 */
	public CjsonResult parseJsonMulti(String strResult,String name)throws JSONException {
		JSONTokener jsonParser = null;
		JSONObject result =null;
		CjsonResult jsonResult=null;
		try {
			jsonParser = new JSONTokener(strResult);
			
			result = (JSONObject) jsonParser.nextValue();
			ArrayList<String> list = new ArrayList<String>();
			
			JSONArray jsonObjs = result.getJSONArray(name);
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				String str1=jsonObjs.optString(i);
				list.add(str1);
			}
			jsonResult=new CjsonResult();
			jsonResult.List=list;
			return jsonResult;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	/**
	 * 获取my，factory
	 * @param strResult
	 * @return status
	 * @throws JSONException
	 */
	public CjsonResult parseJsonMulti(String strResult,String name,int index)throws JSONException {
		JSONTokener jsonParser = null;
		JSONObject result =null;
		CjsonResult jsonResult=null;
		try {
			jsonParser = new JSONTokener(strResult);
			
			result = (JSONObject) jsonParser.nextValue();
			// get throws JSONException when the key is absent. equals(null) is true for the
			// JSONObject.NULL sentinel, so an explicit JSON null returns null instead of a list.
			Object object=result.get(name);
			if((object != null) && (!object.equals(null))){
				ArrayList<String> list = new ArrayList<String>();
				// The object is kept whole as one JSON string, ready for GetParam. A value that is
				// not an object throws JSONException.
				JSONObject jsonObjs = result.getJSONObject(name);
				String str1=jsonObjs.toString();
				list.add(str1);
				jsonResult=new CjsonResult();
				jsonResult.List=list;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	
	/**
	 * 有一个数组对象
	 * 解析连接主机的JSON字符串，返回一个单一状态的对象
	 * @param strResult
	 * @return status:返回service的执行状态
	 */
	public CjsonResult parseJsonArray(String strResult){
		System.out.println("主机strResult="+strResult);
		// Reads status the same way as parseJson but has no ClassCastException catch, so a reply
		// whose top level is an array or a plain value throws out of this method.
		JSONTokener jsonParser = new JSONTokener(strResult);
		CjsonResult jsonResult = new CjsonResult();
	    // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。  
	    try 
	    {
	    	JSONObject result = (JSONObject) jsonParser.nextValue();
	    	boolean status = result.getBoolean("status");
	    	jsonResult.status=status;
		} 
	    catch (JSONException e) 
	    {
	    	System.out.println("3333333333");
		    //异常处理代码
		    System.out.println("解析JSON串出错！");
		}
	    return jsonResult;
	}
	
	/**
	 * 获取想要名称的所有字段
	 * @param List
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public String[] GetParam(ArrayList<String> List,String key) throws JSONException {
		JSONTokener jsonParser = null;
		JSONObject result =null;
		// values[i] holds the key's string from items[i], so the order and length match the list.
		// An empty list gives an empty array, and an entry lacking the key throws JSONException.
		String[] values= new String[List.size()];
		String[] items = List.toArray(new String[0]);
		for(int i=0;i<items.length;i++){
			jsonParser = new JSONTokener(items[i]);
			result = (JSONObject) jsonParser.nextValue();
			values[i]=result.getString(key);
		}
		return values;
	}

	/**
	 * 保存主机Id
	 * @param hostId:主机Id
	 */
	public void setHostId(String hostId)//主机Id
	{
		HostId = hostId;
		System.out.println("hostId="+hostId);
	}
	public String getHostId()//主机Id
	{
		return HostId;
	}
	
}
