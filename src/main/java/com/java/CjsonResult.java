/*
 * Carries a parsed reply: a status flag, or a list of JSON element strings.
 */
package com.java;

import java.util.ArrayList;

/**
 * 获取JSON返回的解析
 * 
 *
 */
public class CjsonResult {

	public boolean status;
	public ArrayList<String> List; 
}
