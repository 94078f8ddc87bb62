/*
 * Holds one upcoming contest's message, reward and top text, plus start and end times that come in
 * as seconds and go out as formatted text.
 */
package com.jalvanor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NextContestVo {

	String msg = "";
	String reward = "";
	String top = "";
	long starttime = 0;
	long endtime = 0;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getStarttime() {
		return getFormattedDate(starttime);
	}

	public void setStarttime(long starttime) {
		// Seconds are stored as milliseconds, the unit Date expects: 90 becomes 90000.
		this.starttime = starttime * 1000;
	}

	public String getEndtime() {
		return getFormattedDate(endtime);

	}

	public void setEndtime(long endtime) {
		this.endtime = endtime * 1000;
	}

	/**
	 * Formats with the pattern "dd MMM yy hh:mm a", English month names and the default time zone;
	 * if formatting throws, "" is returned.
	 */
	public String getFormattedDate(long time) {
		String mydate = "";
		try {
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a",
					Locale.ENGLISH);
			mydate = sdf.format(date);
		} catch (Exception e) {
		}

		return mydate;
	}

}
