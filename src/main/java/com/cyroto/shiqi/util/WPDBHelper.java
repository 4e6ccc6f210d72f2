/*
 * Creates and migrates the WallpaperList table in wallpaper.db, which WPDBManager uses. New
 * installs get the FullPath column from onCreate; databases below version 3 get it from an ALTER
 * TABLE in onUpgrade.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WPDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this to 3 is what makes databases still at version 1 or 2 go through onUpgrade.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "wallpaper.db";

	public WPDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS WallpaperList " +
						" (id integer PRIMARY KEY AUTOINCREMENT, " +
						" WpID varchar(20), " +
						// 默认图片地址
						" Url varchar(60), " +
						" NameHash varchar(40), " +
						" Name varchar(40), " +
						" PublishDateUtc varchar(40), " +
						" Width int(20), " +
						" Height int(20), " +
						" IsPortrait varchar(10), " +
						" CreateDateUtc varchar(40), " +
						" SmallUrl varchar(60), " +
						" MidUrl varchar(60), " +
						" FullPath VARCHAR(100), " +
						" LargeUrl varchar(60));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The ALTER stays out of onCreate, which already has FullPath; adding that column a second
		// time would make SQLite throw.
		if (oldVersion < 3)
		{
			upgradeToVersion3(db);
		}
	}

	/**
	 * Upgrade database from any previous version to version 3.
	 */
	private void upgradeToVersion3(SQLiteDatabase db)
	{
		String sql=	"ALTER TABLE WallpaperList ADD COLUMN FullPath VARCHAR(100)";


			db.execSQL(sql);


	}

}
