package com.cyroto.shiqi.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.cyroto.shiqi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each helper of this kind copies its database from a raw resource on first create; this one
 * copies R.raw.zangli.
 */
public class ZDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "zangli.db";
	private Context context;

	// DB的路径和DB的存放路径
	public static final String PACKAGE_NAME = "com.cyroto.shiqi";
	/**
	 * When getDataDirectory() is /data, this gives /data/data/com.cyroto.shiqi.
	 */
	public static final String ZDB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;
	public static final String ZDB_NAME = "zangli.db";
	// DB读取的缓冲区大小
	private final int BUFFER_SIZE=400000;

	/**
	 * The copy is made by onCreate and made again by onUpgrade; a later start keeps it.
	 */
	public ZDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	private void deleteDB() {
		File file = new File(ZDB_PATH + "/" + ZDB_NAME);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// IO errors are logged and rethrown after a partial copy is removed, so the version is not
		// recorded and the next open copies again.
		try {

			// 获取raw下的文件里面的inputstream

			if(!(new File(ZDB_PATH + "/" +ZDB_NAME).exists())){
			InputStream is = context.getResources().openRawResource(
					R.raw.zangli);
			try {

			// 将输入的字节写入file
			FileOutputStream fos = new FileOutputStream(ZDB_PATH + "/"
					+ ZDB_NAME);
			try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;
			// Each read copies at most BUFFER_SIZE (400000) bytes; -1 at end of stream stops the
			// loop.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			} finally {
			fos.close();
			}
			} finally {
			is.close();
			}
			}

		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
			throw new RuntimeException(e);

		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			deleteDB();
			throw new RuntimeException(e);

		}

	}

	/**
	 * Removes the old copy and copies the bundled file again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 更新数据库时删除原来的db文件
		deleteDB();
		onCreate(db);
	}


}
