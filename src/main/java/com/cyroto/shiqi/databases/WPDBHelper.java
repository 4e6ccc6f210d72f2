/*
 * SQLiteOpenHelper for wallpaper.db that creates the WallpaperList table and rebuilds it on
 * upgrade.
 */
package com.cyroto.shiqi.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WPDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wallpaper.db";
	private static final int DATABASE_VERSION = 4;

	public WPDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * NameHash is UNIQUE, so a second row with the same hash conflicts with the first. IF NOT
	 * EXISTS leaves an existing table untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// create wallpaper list table
		db.execSQL("create table  IF NOT EXISTS WallpaperList("
				+ "             _id  integer PRIMARY KEY AUTOINCREMENT, "
				+ "             CreateDateUtc datetime, "
				+ "             Categories text, "
				+ "             Description text, "
				+ "              Height integer, "
				+ "             ID integer, "
				+ "             Width integer, "
				+ "             FullPath text, "
				+ "             imageContentsType integer, "
				+ "              Url text, "
				+ "               ThumbUrl  text, "
				+ "              IsPortrait integer, "
				+ "             Labels text, "
				+ "             Name text, "
				+ "             NameHash integer UNIQUE, "
				+ "            PublishDateUtc datetime, "
				+ "            Download integer, "
				+ "              Rate integer, "
				+ "              Vote integer" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// DATABASE_VERSION is 4, so onUpgrade only runs with oldVersion below 4. It therefore
		// always drops the table and its rows before onCreate rebuilds it empty.
		if (oldVersion < 4) {
			String sql1 = "drop table WallpaperList;";
			db.execSQL(sql1);
		}
		onCreate(db);
	}

	private void upgradeToVersion3(SQLiteDatabase db) {
		String sql1 = "ALTER TABLE " + "WallpaperList" + " ADD COLUMN FullPath VARCHAR(100)";
		db.execSQL(sql1);
	}
}
