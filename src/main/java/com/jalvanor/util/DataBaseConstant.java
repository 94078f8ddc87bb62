package com.jalvanor.util;

/**
 * Names of the local database, its message table and that table's columns.
 */
public class DataBaseConstant {
	public static final String DATABASE_NAME = "freetalktime.db";
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_MESSAGES = "messages";

	public static final String MESSAGE_ID = "_id";
	public static final String MESSAGE_TYPE = "type";
	public static final String MESSAGE_TITLE = "title";
	public static final String MESSAGE_MESSAGE = "message";
	public static final String MESSAGE_BUTTON1 = "button1";
	public static final String MESSAGE_BUTTON2 = "button2";
	public static final String MESSAGE_LINK = "link";
	/**
	 * Milliseconds since the epoch.
	 */
	public static final String MESSAGE_DATETIME = "datetime";
	public static final String MESSAGE_ADD_PARAMS = "add_params";
}
