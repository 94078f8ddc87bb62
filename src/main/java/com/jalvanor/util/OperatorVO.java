package com.jalvanor.util;

/**
 * One operator of the prepaid or postpaid list: the name shown (key) and the code sent (value).
 */
public class OperatorVO {
	String key = "";
	String value = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
