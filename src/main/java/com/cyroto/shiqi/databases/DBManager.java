/*
 * Opens the copied city database. The constructor opens and closes a DBHelper database once so its
 * create or upgrade copy runs, and getDb then opens the file at DB_PATH/DB_NAME directly.
 */
package com.cyroto.shiqi.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

public class DBManager {

    private DBHelper helper;//数据库助手
    private SQLiteDatabase db;//数据库
    public static final String PACKAGE_NAME = "com.cyroto.shiqi";
    public static final String DB_NAME = "city_db.db";//保存的数据库文件名
    public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
            + "/" + PACKAGE_NAME;
    private final int BUFFER_SIZE = 400000;//每次由源文件读取到目标文件的数据块大小（400k）

    public DBManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
        db.close();
    }

    //返回数据库
    public SQLiteDatabase getDb() {
        SQLiteDatabase db_temp = null;
        try {
            // Opens a new handle on each call, which the caller must close; if opening fails, it
            // logs and returns null.
            db_temp = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
        } catch (Exception e) {
            Log.e("Database", "IO exception");
            e.printStackTrace();
        }
        return db_temp;
    }

}
