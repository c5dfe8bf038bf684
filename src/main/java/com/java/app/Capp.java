/*
 * Application subclass that holds app-wide state. onCreate stores the instance, so getInstance
 * returns null until the application has been created. The class holds the login and community
 * strings, the current host, a static online flag, a lazily built HttpClient shared by all
 * threads, and a list of open activities that exit() finishes. Some getters turn a stored null
 * into "" and others return the field as it is.
 */
package com.java.app;

import android.app.Activity;
import android.app.Application;

import com.java.ChostInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/*
 * 应用全局：共享的HttpClient、登录用户信息、当前主机与在线状态、打开的Activity列表
 */
public class Capp extends Application {
	private static Capp instance;
	// Read and set through "new Capp()" by the screens, so it is shared by every instance.
	private static boolean online = false;
	/**
	 * Guarded by its own monitor in addActivity and exit. Entries are removed only by exit().
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private HttpClient httpClient;
	private String username;
	private String password = "";
	private String GZCommunity = "";
	private String GZCommunityID = "";
	private String SSCommunity;
	private String SScommunityId;
	private String match = "";
	private String band = "";
	private String role = "";
	private ChostInfo hostInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Capp getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			// contains() relies on Activity equality, which is identity, so the same activity
			// registers only once.
			if (!activities.contains(activity))
				activities.add(activity);
		}
	}

	// 退出程序：关闭所有登记过的Activity
	public void exit() {
		synchronized (activities) {
			for (Activity activity : activities) {
				// Activities that are already finishing are skipped, so finish() is not called on
				// them twice.
				if (!activity.isFinishing())
					activity.finish();
			}
			// Clearing the list drops references to the finished activities, so later calls start
			// from an empty list.
			activities.clear();
		}
	}

	// 所有请求线程共用一个线程安全的HttpClient
	public synchronized HttpClient getHttpClient() {
		// The method is synchronized, so concurrent first calls build only one client. The pool
		// allows 20 connections in total and 10 per route, and waits up to 10000 ms for a free
		// connection. Only the http scheme on port 80 is registered.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(params, 20);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
			ConnManagerParams.setTimeout(params, 10000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}

	public String getUsername() {
		// Falls back to the "username" entry in the "SP" preferences and caches it. The result is
		// still null if that entry was never stored, and setUsername(null) makes the next call
		// read the preferences again.
		if (username == null)
			username = getSharedPreferences("SP", MODE_PRIVATE).getString("username", null);
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		// getPassword, getBand and getRole turn a stored null into "". The community getters
		// return null as they find it.
		return password == null ? "" : password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGZCommunity() {
		return GZCommunity;
	}

	public void setGZCommunity(String gZCommunity) {
		this.GZCommunity = gZCommunity;
	}

	public String getGZCommunityID() {
		return GZCommunityID;
	}

	public void setGZCommunityID(String gZCommunityID) {
		this.GZCommunityID = gZCommunityID;
	}

	public String getSSCommunity() {
		return SSCommunity;
	}

	public void setSSCommunity(String sSCommunity) {
		this.SSCommunity = sSCommunity;
	}

	public String getSScommunityId() {
		return SScommunityId;
	}

	public void setSScommunityId(String sScommunityId) {
		this.SScommunityId = sScommunityId;
	}

	public void setmatch(String match) {
		this.match = match;
	}

	public String getBand() {
		return band == null ? "" : band;
	}

	public void setBand(String band) {
		this.band = band;
	}

	public String getRole() {
		return role == null ? "" : role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setHostInfo(ChostInfo hostInfo) {
		this.hostInfo = hostInfo;
	}

	public boolean isOnline() {
		// Reads the static field, so every Capp object sees the same value.
		return online;
	}

	public void setOnline(boolean online) {
		Capp.online = online;
	}
}
