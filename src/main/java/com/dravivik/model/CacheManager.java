/*
 * Caches a list of HotWord items in a local SQLite table and reads it back. The constructor opens
 * a writable database through the inner DBHelper, which creates the table on first open.
 * RefreshList swaps the stored rows for a new list, and getOldList rebuilds HotWord objects from
 * those rows. Writes lock on the manager instance.
 */
package com.dravivik.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {
	private static final String DATABASE_NAME = "catch.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "list";
	private DBHelper helper;
	private SQLiteDatabase db;

	public CacheManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Null or empty input returns early and keeps the current rows. At most 20 items are stored: a
	 * 35-item list keeps indices 0 to 19, and a 7-item list keeps all 7.
	 */
	public void RefreshList(List<HotWord> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		synchronized (this) {
			db.beginTransaction(); // 开始事务
			try {
				// The delete and the inserts share one transaction, so if an insert throws, the
				// delete is rolled back as well.
				db.delete(TABLE_NAME, "_id > 0", null);
				int l = 20;
				if(list.size() < l){
					l = list.size();
				}
				for (int i = 0; i < l; i++) {
					db.execSQL(
							"INSERT INTO " + TABLE_NAME + " VALUES(?, ?, ?, ?, ?)",
							new Object[] { list.get(i).Id, list.get(i).Words, list.get(i).BgColor,
									list.get(i).CSave,list.get(i).CShare});
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	public List<HotWord> getOldList() {
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where _id > 0 " , null);
		if (cursor == null) {
			return null;
		} else {
			List<HotWord> list = new ArrayList<HotWord>();
			while(cursor.moveToNext()) { 
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String words = cursor.getString(cursor.getColumnIndex("content"));  
				int color = cursor.getInt(cursor.getColumnIndex("bg"));
				int csave = cursor.getInt(cursor.getColumnIndex("c_save"));
				int cshare = cursor.getInt(cursor.getColumnIndex("c_share"));
				// HotWord takes share before save, so the values are passed in that order rather
				// than in column order.
				list.add(new HotWord(id, cshare, csave, words, color));
			}
			cursor.close();
			// An empty result yields null, not an empty list, so callers must check for null.
			if(list.size() <= 0){
				list = null;
			}
			return list;
		}
	}
	private void deleteAll(){
		synchronized(this) {
			db.delete(TABLE_NAME, "_id > 0", null);
		}
	}
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER, content TEXT, bg INTEGER, c_save INTEGER, c_share INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
		}
	}
}
