/*
 * Plain holder for one row of the message table, with one field per column and empty strings and
 * zero as defaults.
 */
package com.jalvanor.util;

/**
 * One stored message of the message table.
 */
public class MessageVO {
	/**
	 * The table's _id, the value deleteMessage takes.
	 */
	int _id;
	String type = "";
	String title = "";
	String message = "";
	String button1 = "";
	String button2 = "";
	String link = "";
	/**
	 * Epoch milliseconds, as stored in the datetime column.
	 */
	long datetime;
	/**
	 * Mirrors the add_params column, which the table also defaults to 0.
	 */
	int addParams = 0;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getButton1() {
		return button1;
	}

	public void setButton1(String button1) {
		this.button1 = button1;
	}

	public String getButton2() {
		return button2;
	}

	public void setButton2(String button2) {
		this.button2 = button2;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public int getAddParams() {
		return addParams;
	}

	public void setAddParams(int addParams) {
		this.addParams = addParams;
	}
}
