/*
 * City lookups against the "cityList" table of the app database. Input whose first trimmed
 * character is an ASCII letter is treated as an English city name. getSearchStr converts other
 * input through city_c to city_e. getSearchLon and getSearchQwz use an English name to read the
 * loc and qwz columns. When several rows match, the last row's value is returned, and no match
 * returns null.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.DBManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHandleUtil {
	/**
	 * Letter-initial input is returned trimmed without a query, so " Beijing " gives "Beijing".
	 * Other input is bound to the query as given. The cursor and the database are closed before
	 * returning.
	 */
	public static String getSearchStr(String s, Context context) {
		String searchStr = null;
		if (null != s && s.trim().length() > 0) {
			String regex = "[a-zA-Z]";
			Pattern p = Pattern.compile(regex);
			String str = s.trim().substring(0, 1);
			Matcher m = p.matcher(str);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			DBManager dbManager = MyApplication.getMyApplication().getDbManager();
			db = dbManager.getDb();
			if (m.matches()) {
				searchStr = s.trim();
			} else {
				String sql = "city_c=?";
				cursor = db.query("cityList", new String[] { "city_e" }, sql, new String[] { s }, null, null, null);
					while (cursor.moveToNext()) {
						searchStr = cursor.getString(cursor.getColumnIndex("city_e"));
					}
			}
			
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return searchStr;
	}
	
	/**
	 * Non-letter input returns null without querying. Letter input is bound untrimmed to city_e,
	 * and the database obtained from dbManager is closed after reading.
	 */
	public static String getSearchLon(String s, DBManager dbManager) {
		String searchStr = null;
		if (null != s && s.trim().length() > 0) {
			String regex = "[a-zA-Z]";
			Pattern p = Pattern.compile(regex);
			String str = s.trim().substring(0, 1);
			Matcher m = p.matcher(str);
			if (m.matches()) {
				SQLiteDatabase db;
				db = dbManager.getDb();
				String sql = "city_e=?";
				Cursor cursor = db.query("cityList", new String[] { "loc" }, sql,
						new String[] { s }, null, null, null);
				while (cursor.moveToNext()) {
					searchStr = cursor.getString(cursor
							.getColumnIndex("loc"));
				}
				cursor.close();
				db.close();
			}
		}
		return searchStr;
	}
	
	/**
	 * Same flow as getSearchLon, but it reads the qwz column through a raw query.
	 */
	public static String getSearchQwz(String s, DBManager dbManager) {
		String searchStr = null;
		if (null != s && s.trim().length() > 0) {
			String regex = "[a-zA-Z]";
			Pattern p = Pattern.compile(regex);
			String str = s.trim().substring(0, 1);
			Matcher m = p.matcher(str);
			if (m.matches()) {
				SQLiteDatabase db;
				db = dbManager.getDb();
				Cursor cursor = db.rawQuery(
						"select qwz from cityList where city_e = ?",
						new String[] { s });
				while (cursor.moveToNext()) {
					searchStr = cursor.getString(
							cursor.getColumnIndex("qwz"));
				}
				cursor.close();
				db.close();
			}
		}
		return searchStr;
	}
}
