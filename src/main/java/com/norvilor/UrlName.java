package com.norvilor;

public class UrlName {
	public static final String uName = "server.example";
	public static final String url = "http://server.example/Service/";
}
