package com.cyroto.shiqi.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyroto.shiqi.util.ZDBHelper;

public class ZDBManager {

    private ZDBHelper helper;//数据库助手
    private SQLiteDatabase db;//数据库

    /**
     * Opening through the helper triggers onCreate, which copies zangli.db into place. The
     * handle is closed right away.
     */
    public ZDBManager(Context context) {
        helper = new ZDBHelper(context);
        db = helper.getWritableDatabase();
        db.close();
    }

    //返回数据库
    public SQLiteDatabase getDb() {
        // Opens the copied file directly on every call and returns null if that fails. The caller
        // closes the result.
        SQLiteDatabase db_temp = null;
        try {
            db_temp = SQLiteDatabase.openOrCreateDatabase(ZDBHelper.ZDB_PATH + "/" + ZDBHelper.ZDB_NAME, null);
        } catch (Exception e) {
            Log.e("Database", "IO exception");
            e.printStackTrace();
        }
        return db_temp;
    }

}
