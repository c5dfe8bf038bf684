/*
 * Holds one post's fields as plain strings, filled field by field through the setters and read
 * back through the matching getters. Every field starts as an empty string, so any getter returns
 * "" for a field never set. No setter checks or converts its value.
 */
package com.java;

/*
 * 心声（帖子）信息
 */
public class HeartStruct {
	private String Title = "";
	private String con = "";
	private String content = "";
	private String head = "";
	private String id = "";
	private String img = "";
	private String opi = "";
	private String pro = "";
	private String state = "";
	/**
	 * Kept as the text given; nothing here parses or orders it.
	 */
	private String time = "";
	private String username = "";

	public String getTitle() {
		return Title;
	}

	public String getcon() {
		return con;
	}

	public String getcontent() {
		return content;
	}

	public String gethead() {
		return head;
	}

	public String getid() {
		return id;
	}

	public String getimg() {
		return img;
	}

	public String getopi() {
		return opi;
	}

	public String getpro() {
		return pro;
	}

	public String getstate() {
		return state;
	}

	public String gettime() {
		return time;
	}

	public String getusername() {
		return username;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setcon(String con) {
		this.con = con;
	}

	public void setcontent(String content) {
		this.content = content;
	}

	public void sethead(String head) {
		this.head = head;
	}

	public void setid(String id) {
		this.id = id;
	}

	public void setimg(String img) {
		this.img = img;
	}

	public void setopi(String opi) {
		this.opi = opi;
	}

	public void setpro(String pro) {
		this.pro = pro;
	}

	public void setstate(String state) {
		this.state = state;
	}

	public void settime(String time) {
		this.time = time;
	}

	public void setusername(String username) {
		this.username = username;
	}
}
