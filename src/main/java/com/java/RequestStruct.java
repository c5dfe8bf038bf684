/*
 * Plain holder for one property request, with eight string fields read and written through getters
 * and setters. Every field starts as an empty string, so a getter returns "" rather than null
 * until a setter stores something else. Setters store any value unchanged, null included, and
 * nothing checks that the fields agree with one another.
 */
package com.java;

/*
 * 物业请求信息
 */
public class RequestStruct {
	/**
	 * Only this field and its accessors start with a capital letter; the other accessors use
	 * all-lowercase names such as getcontent.
	 */
	private String Title = "";
	private String content = "";
	private String evaluate = "";
	private String id = "";
	private String opi = "";
	private String score = "";
	private String state = "";
	private String time = "";

	public String getTitle() {
		return Title;
	}

	public String getcontent() {
		return content;
	}

	public String getevaluate() {
		return evaluate;
	}

	public String getid() {
		return id;
	}

	public String getopi() {
		return opi;
	}

	public String getscore() {
		return score;
	}

	public String getstate() {
		return state;
	}

	public String gettime() {
		return time;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setcontent(String content) {
		this.content = content;
	}

	public void setevaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public void setid(String id) {
		this.id = id;
	}

	public void setopi(String opi) {
		this.opi = opi;
	}

	public void setscore(String score) {
		this.score = score;
	}

	public void setstate(String state) {
		this.state = state;
	}

	public void settime(String time) {
		this.time = time;
	}
}
