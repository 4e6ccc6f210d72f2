/*
 * query opens the bundled database through ZDBManager, reads the row whose id is the given date,
 * copies six text columns into a ZangLiEntity and closes both the cursor and the connection before
 * returning.
 */
package com.cyroto.shiqi.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.ZangLiEntity;

/**
 * Queries over the zangli table of the bundled zangli database, in the manner of CalendarManager.
 */
public class ZLManager {

    //根据日期id(yyyyMMdd)查询藏历，没有数据时返回null
    public static synchronized ZangLiEntity query(int id) {
        // getDb opens a fresh connection on every call, which is why this method closes it in
        // finally.
        SQLiteDatabase database = MyApplication.getMyApplication().getZdbManager().getDb();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from zangli where id = ?", new String[]{String.valueOf(id)});
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                ZangLiEntity zangLiEntity = new ZangLiEntity();
                zangLiEntity.setZm(cursor.getString(cursor.getColumnIndex("zm")));
                zangLiEntity.setZd(cursor.getString(cursor.getColumnIndex("zd")));
                zangLiEntity.setZid(cursor.getString(cursor.getColumnIndex("zid")));
                zangLiEntity.setZyn(cursor.getString(cursor.getColumnIndex("zyn")));
                zangLiEntity.setZmn(cursor.getString(cursor.getColumnIndex("zmn")));
                zangLiEntity.setPssd(cursor.getString(cursor.getColumnIndex("pssd")));
                return zangLiEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        // Reached when no row matches or the query threw.
        return null;
    }
}
