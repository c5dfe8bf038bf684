package com.java;

import java.util.regex.Pattern;

/*
 * 输入参数检查
 */
public class ParameterCheck {
	// 手机号：1开头的11位数字
	public static boolean checkPhoneNum(String phone) {
		return Pattern.matches("^1\\d{10}$", phone);
	}

	// 用户名：数字、字母、下划线组合，下划线不能在开头和结尾
	public static boolean checkUsername(String username) {
		return Pattern.matches("^[A-Za-z0-9](\\w*[A-Za-z0-9])?$", username);
	}

	// 是否包含汉字
	public static boolean checkHanzi(String str) {
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	public static boolean checkEmail(String email) {
		return Pattern.matches("^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
