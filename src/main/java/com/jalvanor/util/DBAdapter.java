/*
 * Stores pushed messages in a single SQLite table and reads them back for the messages screen.
 * DatabaseHelper creates the table when the database is first opened. insertMessage stamps each
 * row with the current time. getMessages returns every row newest first, and deleteMessage removes
 * one row by _id. Each call gets its database from the helper, and close releases it.
 */
package com.jalvanor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local message table: the pushes stored for the messages screen.
 */
public class DBAdapter {
	private final DatabaseHelper mDbHelper;

	public DBAdapter(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * Stores a message stamped with the current time. Returns the new row id, or -1.
	 */
	public long insertMessage(String type, String title, String message, String link,
			String button1, String button2, int addParams) {
		ContentValues values = new ContentValues();
		values.put(DataBaseConstant.MESSAGE_TYPE, type);
		values.put(DataBaseConstant.MESSAGE_TITLE, title);
		values.put(DataBaseConstant.MESSAGE_MESSAGE, message);
		values.put(DataBaseConstant.MESSAGE_LINK, link);
		values.put(DataBaseConstant.MESSAGE_BUTTON1, button1);
		values.put(DataBaseConstant.MESSAGE_BUTTON2, button2);
		// The timestamp comes from the device clock at insert, not from the message itself, so the
		// order in getMessages follows when rows were stored.
		values.put(DataBaseConstant.MESSAGE_DATETIME, System.currentTimeMillis());
		values.put(DataBaseConstant.MESSAGE_ADD_PARAMS, addParams);
		return mDbHelper.getWritableDatabase().insert(DataBaseConstant.TABLE_MESSAGES, null, values);
	}

	/**
	 * All messages, newest first. The caller closes the cursor.
	 */
	public Cursor getMessages() {
		// Two rows stored in the same millisecond tie on datetime and are then ordered by higher
		// _id first. For example, _id 8 comes before _id 7, so the later insert still shows first.
		return mDbHelper.getReadableDatabase().query(DataBaseConstant.TABLE_MESSAGES, null, null,
				null, null, null, DataBaseConstant.MESSAGE_DATETIME + " DESC, "
						+ DataBaseConstant.MESSAGE_ID + " DESC");
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int deleteMessage(int id) {
		// The id is passed as a bound argument. An id that matches no row deletes nothing and
		// returns 0.
		return mDbHelper.getWritableDatabase().delete(DataBaseConstant.TABLE_MESSAGES,
				DataBaseConstant.MESSAGE_ID + "=?", new String[] {String.valueOf(id)});
	}

	public void close() {
		mDbHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The file is created, and onCreate run, on the first getWritableDatabase or
			// getReadableDatabase call, not in this constructor.
			super(context, DataBaseConstant.DATABASE_NAME, null, DataBaseConstant.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps the ids of deleted rows from being handed out again. add_params
			// is 0 for a row inserted without it.
			db.execSQL("CREATE TABLE " + DataBaseConstant.TABLE_MESSAGES + " ("
					+ DataBaseConstant.MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DataBaseConstant.MESSAGE_TYPE + " TEXT, "
					+ DataBaseConstant.MESSAGE_TITLE + " TEXT, "
					+ DataBaseConstant.MESSAGE_MESSAGE + " TEXT, "
					+ DataBaseConstant.MESSAGE_BUTTON1 + " TEXT, "
					+ DataBaseConstant.MESSAGE_BUTTON2 + " TEXT, "
					+ DataBaseConstant.MESSAGE_LINK + " TEXT, "
					+ DataBaseConstant.MESSAGE_DATETIME + " INTEGER, "
					+ DataBaseConstant.MESSAGE_ADD_PARAMS + " INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}
}
