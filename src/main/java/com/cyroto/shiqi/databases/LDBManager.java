/*
 * Holds the copied falvcalendar database. Creating it opens and closes an LDBHelper database once
 * so the copy runs, and getDb opens the copy at LDB_PATH/LDB_NAME.
 */
package com.cyroto.shiqi.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

public class LDBManager
{

  private LDBHelper helper;//数据库助手
  private SQLiteDatabase db;//数据库
  private Context context;

  public final static String PACKAGE_NAME = "com.cyroto.shiqi";

  //保存的数据库文件名
  public final static String LDB_NAME = "falvcalendar.db";

  //数据库所在目录
  public static final String LDB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;

  //每次由源文件读取到目标文件的数据块大小（400k）
  private final int BUFFER_SIZE = 400000;

  public LDBManager(Context context)
  {
    helper = new LDBHelper(context);
    db = helper.getWritableDatabase();
    db.close();
  }

  //返回数据库
  public SQLiteDatabase getDb()
  {
    SQLiteDatabase db_temp = null;
    try
    {
      // Every call returns a new handle for the caller to close; on failure it logs and returns
      // null.
      db_temp = SQLiteDatabase.openOrCreateDatabase(LDB_PATH + "/" + LDB_NAME, null);
    }
    catch (Exception e)
    {
      Log.e("Database", "IO exception");
      e.printStackTrace();
    }
    return db_temp;
  }
}
