/*
 * Static regex checks on form input that keep no state; all but checkHanzi require the whole
 * string to match.
 */
package com.java;

import java.util.regex.Pattern;

/*
 * 输入参数检查
 */
public class ParameterCheck {
	// 手机号码或电话号码（与注册页面的规则相同）
	public static boolean checkPhoneNum(String phone) {
		return Pattern.matches("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}|\\d{7,8}$", phone);
	}

	// 用户名：数字、字母、下划线组合，下划线不能在开头和结尾
	public static boolean checkUsername(String username) {
		// Example: "a" and "a_b" pass, but "_ab" and "ab_" fail, because the first and last
		// characters must be a letter or digit.
		return Pattern.matches("^[A-Za-z0-9](\\w*[A-Za-z0-9])?$", username);
	}

	// 是否包含汉字
	public static boolean checkHanzi(String str) {
		// Uses find() rather than matches(), so a single character in the range anywhere in the
		// string is enough.
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	public static boolean checkEmail(String email) {
		return Pattern.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", email);
	}
}
