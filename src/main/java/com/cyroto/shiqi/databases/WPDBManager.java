/*
 * The constructor opens one connection that the manager keeps. insertList writes a batch of
 * wallpapers in one transaction and skips those whose NameHash is already stored; queryList reads
 * rows back into entities. Each method first checks that the connection is still open and
 * otherwise does nothing or returns an empty list.
 */
package com.cyroto.shiqi.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one writable connection to wallpaper.db (WPDBHelper, version 4) for the app's lifetime.
 */
public class WPDBManager {
	private WPDBHelper helper;
	private SQLiteDatabase db;

	public WPDBManager(Context context){
		helper = new WPDBHelper(context);
		// Opening here runs the helper's create or upgrade step, if needed, at construction rather
		// than at the first query.
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加数据
	 * @param wallpaperEntities 壁纸数据
	 * */
	public void insertList(List<WallpaperNewEntity> wallpaperEntities){
		// All inserts share one transaction; an exception skips setTransactionSuccessful, so the
		// whole batch rolls back.
		if (db.isOpen()){
			db.beginTransaction();	//开始事务
			try {
				for (WallpaperNewEntity entity : wallpaperEntities) {
					// Rows whose NameHash is already stored are skipped (the column is UNIQUE).
					if (!this.querySingleData(entity.getNameHash())){
						db.execSQL("INSERT INTO WallpaperList (CreateDateUtc,Categories,Description,Height,ID,Width,FullPath," +
								"imageContentsType,Url,ThumbUrl,IsPortrait,Labels,Name,NameHash,PublishDateUtc,Download,Rate,Vote)" +
								" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[]{entity.getCreateDateUtc(), entity.getCategories(), entity.getDescription(),
								entity.getHeight(), entity.getID(), entity.getWidth(), entity.getFullPath(),
								entity.getImageContentsType(), entity.getUrl(), entity.getThumbUrl(), entity.isPortrait() ? 1 : 0,
								entity.getLabels(), entity.getName(), entity.getNameHash(), entity.getPublishDateUtc(),
								entity.getDownload(), entity.getRate(), entity.getVote()});
					}
				}
				db.setTransactionSuccessful();	//设置事务处理成功，不设置会自动回滚不提交
			}finally {
				db.endTransaction();	//处理完成
			}
		}
	}

	/**
	 * 查询数据库中是否有单数据
	 * */
	private boolean querySingleData(int nameHash){
		// True when at least one row matches; false when the connection is closed.
		boolean flag=false;
		if (db.isOpen()){
			// The hash is bound as a string parameter; a match on any row is enough.
			Cursor c = db.rawQuery("select _id from WallpaperList where NameHash =?", new String[]{String.valueOf(nameHash)});
			while (c.moveToNext()){
				flag=true;
			}
			c.close();
			return flag;
		}
		return false;
	}

	/**
	 * 查询数据库
	 * @param sql 接在"select * from WallpaperList"之后的条件,如排序与分页
	 * @return wallpaperEntities
	 * */
	public List<WallpaperNewEntity> queryList(String sql){
		ArrayList<WallpaperNewEntity> wallpaperEntities = new ArrayList<>();
		// A closed connection yields an empty list rather than an error.
		if (!db.isOpen()){
			return wallpaperEntities;
		}
		// The argument is appended as is, so it must start with a space, e.g. " order by ID desc
		// limit 20".
		Cursor c = db.rawQuery("select * from WallpaperList" + sql, null);
		while (c.moveToNext()) {
			WallpaperNewEntity entity = new WallpaperNewEntity();
			// Columns are looked up by name, so the table's column order doesn't matter.
			entity.setCreateDateUtc(c.getString(c.getColumnIndex("CreateDateUtc")));
			entity.setCategories(c.getString(c.getColumnIndex("Categories")));
			entity.setDescription(c.getString(c.getColumnIndex("Description")));
			entity.setHeight(c.getInt(c.getColumnIndex("Height")));
			entity.setID(c.getInt(c.getColumnIndex("ID")));
			entity.setWidth(c.getInt(c.getColumnIndex("Width")));
			entity.setFullPath(c.getString(c.getColumnIndex("FullPath")));
			entity.setImageContentsType(c.getInt(c.getColumnIndex("imageContentsType")));
			entity.setUrl(c.getString(c.getColumnIndex("Url")));
			entity.setThumbUrl(c.getString(c.getColumnIndex("ThumbUrl")));
			// IsPortrait is stored as 1 or 0, the same encoding insertList writes.
			entity.setPortrait(c.getInt(c.getColumnIndex("IsPortrait")) != 0);
			entity.setLabels(c.getString(c.getColumnIndex("Labels")));
			entity.setName(c.getString(c.getColumnIndex("Name")));
			entity.setNameHash(c.getInt(c.getColumnIndex("NameHash")));
			entity.setPublishDateUtc(c.getString(c.getColumnIndex("PublishDateUtc")));
			entity.setDownload(c.getInt(c.getColumnIndex("Download")));
			entity.setRate(c.getInt(c.getColumnIndex("Rate")));
			entity.setVote(c.getInt(c.getColumnIndex("Vote")));
			wallpaperEntities.add(entity);
		}
		// The cursor is closed only after every row has been copied into an entity.
		c.close();
		return wallpaperEntities;
	}

}
