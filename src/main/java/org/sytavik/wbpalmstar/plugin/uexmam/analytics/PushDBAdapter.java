/*
 * Wraps a SQLite database with a single table, push, holding a title, body and app id for each
 * message. open() must run before insert, select or deleteByAppID, because they all use the
 * database it opens. close() closes it through the helper.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push messages kept on the device: table push (_id, title, body, appId).
 */
public class PushDBAdapter {

	private static final String DB_NAME = "uexmam_push.db";
	private static final int DB_VERSION = 1;

	private final DBHelper mHelper;
	private SQLiteDatabase mDb;

	public PushDBAdapter(Context context) {
		mHelper = new DBHelper(context);
	}

	public void open() {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	public long insert(ContentValues values, String table) {
		return mDb.insert(table, null, values);
	}

	/**
	 * The SQL runs exactly as given, with no bound arguments.
	 */
	public Cursor select(String sql) {
		return mDb.rawQuery(sql, null);
	}

	public int deleteByAppID(String table, String appId) {
		// Returns the number of rows deleted for that app id, 0 when none match.
		return mDb.delete(table, "appId = ?", new String[] { appId });
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; "if not exists" makes a repeat
			// harmless.
			db.execSQL("create table if not exists push (_id integer primary key autoincrement, title text, body text, appId text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
