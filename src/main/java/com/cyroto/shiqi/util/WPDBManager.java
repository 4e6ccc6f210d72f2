/*
 * Keeps one writable connection to wallpaper.db, opened in the constructor and held until closeDB.
 * add inserts a batch of WallpaperEntity rows in a single transaction and skips any NameHash
 * already stored. query and getDataByPage read pages of ten rows, newest CreateDateUtc first, and
 * map each column back into an entity. Most methods check db.isOpen() first and return a default
 * when the connection is closed.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;

import java.util.ArrayList;
import java.util.List;

public class WPDBManager {
	private WPDBHelper helper;
	private SQLiteDatabase db;

	public WPDBManager(Context context){
		helper = new WPDBHelper(context);
		// getWritableDatabase runs WPDBHelper's onCreate or onUpgrade when needed, so constructing
		// a manager can create or migrate the table.
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加数据
	 * @param wallpaperEntities<Wallpaper图片数据> 关于美桌美图信息
	 * */
	public void add(List<WallpaperEntity> wallpaperEntities){
		// On a closed connection add does nothing and reports nothing.
		if (db.isOpen()){
			// All inserts in the list commit together or not at all.
			db.beginTransaction();	//开始事务
			try {
				for (WallpaperEntity wallpaperEntity : wallpaperEntities) {
					// The check runs on the same connection inside the open transaction, so it
					// also sees rows inserted earlier in this loop; a list that holds the same
					// NameHash twice stores it once.
					if (!this.querySingleData(wallpaperEntity.getNameHash())){
						// Width and Height are bound as Integer values and stored as integers; the
						// other fields are bound as text through String.valueOf.
						db.execSQL("INSERT INTO WallpaperList (WpID,Url,NameHash,Name,PublishDateUtc,Width,Height,IsPortrait," +
								"CreateDateUtc,SmallUrl,MidUrl,LargeUrl,FullPath) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[]{String.valueOf(wallpaperEntity.getId()), String.valueOf(wallpaperEntity.getUrl()),
								String.valueOf(wallpaperEntity.getNameHash()), String.valueOf(wallpaperEntity.getName()),
								String.valueOf(wallpaperEntity.getPublishDateUtc()), Integer.valueOf(wallpaperEntity.getWidth()),
								Integer.valueOf(wallpaperEntity.getHeight()), String.valueOf(wallpaperEntity.getIsPortrait()),
								String.valueOf(wallpaperEntity.getCreateDateUtc()), String.valueOf(wallpaperEntity.getSmallUrl()),
								String.valueOf(wallpaperEntity.getMidUrl()), String.valueOf(wallpaperEntity.getLargeUrl()),
								String.valueOf(wallpaperEntity.getFullPath())});
					}
				}
				db.setTransactionSuccessful();	//设置事务处理成功，不设置会自动回滚不提交
			}finally {
				// endTransaction sits in finally, so an exception from any insert rolls back the
				// whole batch and then propagates.
				db.endTransaction();	//处理完成
			}
		}
	}

	/**
	 * 查询数据库中是否有单数据
	 * */
	public boolean querySingleData(String nameHash){
		boolean flag=false;
		if (db.isOpen()){
			Cursor c = db.rawQuery("select id from WallpaperList where NameHash =?", new String[]{String.valueOf(nameHash)});
			// Any matching row sets the flag; the loop only tests whether at least one exists.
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
	 * @param startPos 游标的起始位置
	 * @return wallpaperEntities
	 * */
	public List<WallpaperEntity> query(int startPos){
		ArrayList<WallpaperEntity> wallpaperEntities = new ArrayList<>();
		Cursor c = queryTheCursor(startPos);
		while (c.moveToNext()) {
			WallpaperEntity wallpaperEntity = new WallpaperEntity();
			wallpaperEntity.setId(c.getString(c.getColumnIndex("WpID")));
			wallpaperEntity.setUrl(c.getString(c.getColumnIndex("Url")));
			wallpaperEntity.setNameHash(c.getString(c.getColumnIndex("NameHash")));
			wallpaperEntity.setName(c.getString(c.getColumnIndex("Name")));
			wallpaperEntity.setPublishDateUtc(c.getString(c.getColumnIndex("PublishDateUtc")));
			wallpaperEntity.setWidth(String.valueOf(c.getInt(c.getColumnIndex("Width"))));
			wallpaperEntity.setHeight(String.valueOf(c.getInt(c.getColumnIndex("Height"))));
			wallpaperEntity.setIsPortrait(c.getString(c.getColumnIndex("IsPortrait")));
			wallpaperEntity.setCreateDateUtc(c.getString(c.getColumnIndex("CreateDateUtc")));
			wallpaperEntity.setSmallUrl(c.getString(c.getColumnIndex("SmallUrl")));
			wallpaperEntity.setMidUrl(c.getString(c.getColumnIndex("MidUrl")));
			wallpaperEntity.setLargeUrl(c.getString(c.getColumnIndex("LargeUrl")));
			wallpaperEntity.setFullPath(c.getString(c.getColumnIndex("FullPath")));
			wallpaperEntities.add(wallpaperEntity);
		}
		c.close();
		return wallpaperEntities;
	}

	/**
	 * 数据库查询操作辅助函数
	 * @param startPos 游标的起始位置
	 *
	 * @return cursor
	 * */
	public Cursor queryTheCursor(int startPos){
		Cursor cursor = null;
		if (db.isOpen()){
			// limit offset,10 is SQLite's offset-and-count form; startPos 20 returns the 21st to
			// 30th newest rows. When the connection is closed, null is returned instead.
			cursor = db.rawQuery("select * from WallpaperList order by CreateDateUtc desc limit " + startPos + ",10", null);
		}
			return cursor;
	}

	/**
	 * 在进行上拉时候的分页的查询(每加载一次10个数据)
	 * @param nameHash 数据的nameHash
	 * @return wallpaperEntities
	 * */
	public List<WallpaperEntity> getDataByPage(String nameHash){
		List<WallpaperEntity> wallpaperEntities=null;
		if (db.isOpen()){
			wallpaperEntities = new ArrayList<>();
			int tag=0;
			Cursor singleCur=db.rawQuery("select id from WallpaperList where NameHash =? order by CreateDateUtc desc", new String[]{String.valueOf(nameHash)});
			while (singleCur.moveToNext()){
				// tag ends as the id of the last matching row, or stays 0 when nameHash is not
				// found.
				tag=singleCur.getInt(singleCur.getColumnIndex("id"));
			}
			singleCur.close();
			// The row with id 1 yields null rather than an empty list.
			if(tag==1)return wallpaperEntities = null;
			else {
				// The offset is total minus (tag - 1): with 30 rows and tag 21, the offset is 30 -
				// 20 = 10, which gives the 11th to 20th newest rows. An unknown nameHash gives tag
				// 0 and an offset of total + 1, past the end, so the list comes back empty.
				Cursor c = db.rawQuery("select * from WallpaperList order by CreateDateUtc desc limit " + (queryTotalData()-(tag-1)) + ",10", null);
				while (c.moveToNext()) {
					WallpaperEntity wallpaperEntity = new WallpaperEntity();
					wallpaperEntity.setId(c.getString(c.getColumnIndex("WpID")));
					wallpaperEntity.setUrl(c.getString(c.getColumnIndex("Url")));
					wallpaperEntity.setNameHash(c.getString(c.getColumnIndex("NameHash")));
					wallpaperEntity.setName(c.getString(c.getColumnIndex("Name")));
					wallpaperEntity.setPublishDateUtc(c.getString(c.getColumnIndex("PublishDateUtc")));
					wallpaperEntity.setWidth(String.valueOf(c.getInt(c.getColumnIndex("Width"))));
					wallpaperEntity.setHeight(String.valueOf(c.getInt(c.getColumnIndex("Height"))));
					wallpaperEntity.setIsPortrait(c.getString(c.getColumnIndex("IsPortrait")));
					wallpaperEntity.setCreateDateUtc(c.getString(c.getColumnIndex("CreateDateUtc")));
					wallpaperEntity.setSmallUrl(c.getString(c.getColumnIndex("SmallUrl")));
					wallpaperEntity.setMidUrl(c.getString(c.getColumnIndex("MidUrl")));
					wallpaperEntity.setLargeUrl(c.getString(c.getColumnIndex("LargeUrl")));
					wallpaperEntity.setFullPath(c.getString(c.getColumnIndex("FullPath")));
					wallpaperEntities.add(wallpaperEntity);
				}
				singleCur.close();
				c.close();
			}

		}
		return wallpaperEntities;
	}

	/**
	 * 查询数据库中的的总数据量(表为空时返回-1)
	 * */
	public int queryTotalData(){
		// Stays -1 for an empty table, because the loop body never runs.
		int totalCount=-1;
		if (db.isOpen()){
			Cursor countCur=db.rawQuery("select url from WallpaperList", null);
			while (countCur.moveToNext()){
				// getCount is the full row count and is the same on every pass; 30 rows give 30.
				totalCount=countCur.getCount();
			}
			countCur.close();
			return totalCount;
		}
		// A closed connection gives 0, unlike the -1 returned for an empty open table.
		return 0;
	}

	public void closeDB(){
		// After this, add does nothing, querySingleData returns false, getDataByPage returns null
		// and queryTotalData returns 0.
		db.close();
	}

}
