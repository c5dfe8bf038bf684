/*
 * Holds the fixed server host name and base service URL constants.
 */
package com.norvilor;

public class UrlName {
	public static final String host = "server.example";
	public static final String url = "http://server.example/Service/";
}
