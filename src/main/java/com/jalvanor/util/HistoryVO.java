package com.jalvanor.util;

/**
 * One wallet entry: what it was for, the amount (negative for a debit) and when it happened.
 */
public class HistoryVO {
	String title = "";
	String amount = "";
	String date = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
