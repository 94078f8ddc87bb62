/*
 * Holds one contest's text fields and its start and end times. The time setters take seconds and
 * store milliseconds, and the time getters return those times as formatted text rather than
 * numbers.
 */
package com.jalvanor.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrevContestVo {
	String msg = "";
	String status = "";
	String rank = "";
	String install = "";
	String invite = "";
	long starttime = 0, endtime = 0;

	public PrevContestVo() {
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStarttime() {
		return getFormattedDate(starttime);
	}

	public void setStarttime(long starttime) {
		// For example, 90 seconds is stored as 90000 ms.
		this.starttime = starttime * 1000;
	}

	public String getEndtime() {
		return getFormattedDate(endtime);
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime * 1000;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getInstall() {
		return install;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public String getInvite() {
		return invite;
	}

	public void setInvite(String invite) {
		this.invite = invite;
	}

	public String getFormattedDate(long timeInMs){
		String strDate = "";
		try{
			Date date = new Date(timeInMs);

			// Two-digit day, English short month, two-digit year and 12-hour time with AM or PM,
			// in the device's default time zone; a time of 0 formats as the epoch start.
			DateFormat dateFormat= new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			strDate = dateFormat.format(date);
		}catch (Exception e){

		}
		return strDate;
	}
}
