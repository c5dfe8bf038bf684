/*
 * Holds one ad's text fields and picture reference as plain strings. Every field starts as an
 * empty string, so a getter returns "" rather than null until a setter stores something else.
 * Setters store values without checks.
 */
package com.java;

/*
 * 广告信息
 */
public class ADStruct {
	private String Address = "";
	private String Contact = "";
	private String Title = "";
	private String content = "";
	private String pic = "";
	private String id = "";

	public String getAddress() {
		return Address;
	}

	public String getContact() {
		return Contact;
	}

	public String getTitle() {
		return Title;
	}

	public String getcontent() {
		return content;
	}

	public String getpic() {
		return pic;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public void setContact(String Contact) {
		this.Contact = Contact;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setcontent(String content) {
		this.content = content;
	}

	public void setid(String id) {
		this.id = id;
	}

	public void setpic(String pic) {
		this.pic = pic;
	}
}
