package com.jalvanor.util;

/**
 * One installed offer of the app download history: the app's name and when it was credited.
 */
public class DownloadHistoryVO {
	String appName = "";
	String time = "";

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
