/*
 * SQLiteOpenHelper whose create and upgrade hooks place the bundled raw resource city_db as a file
 * at DB_PATH/DB_NAME. SQLiteOpenHelper calls onCreate the first time it opens its own city_db.db,
 * and onUpgrade when that database's stored version is below 5. Both hooks call copyFile, which
 * deletes the old copy and writes the resource in its place. DBManager triggers this by opening
 * the helper, then reads the copied file directly.
 */
package com.cyroto.shiqi.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.cyroto.shiqi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

    public static final String PACKAGE_NAME="com.cyroto.shiqi";
    public static final String DB_NAME="city_db.db";
    /**
     * If the data directory is "/data", this gives "/data/data/com.cyroto.shiqi". The file sits
     * in that folder itself, not in a databases subfolder.
     */
    public static final String DB_PATH="/data"+ Environment.getDataDirectory().getAbsolutePath()
                                +"/" + PACKAGE_NAME;

    private final int BUFFER_SIZE=400000;//每次由源文件读取到目标文件的数据块大小（400k）
    private Context context;
    private static final String DATABASE_NAME = "city_db.db";
    private static final int DATABASE_VERSION=5;

    public DBHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        // Kept so copyFile can open the raw resource.
        this.context=context;
    }

    //删除数据库
    private void deleteDB(){
        // The delete result is ignored; if deletion fails, copyFile finds the file still there and
        // keeps the old copy.
        File dataBase=new File(DB_PATH+"/"+DB_NAME);
        if(dataBase.exists()){
            dataBase.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        copyFile();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Versions are not compared, so any upgrade, such as 4 to 5, replaces the whole file.
        copyFile();
    }

    /**
     * Copies the file in BUFFER_SIZE chunks until read returns nothing. IO errors are logged and
     * rethrown so the new version is not recorded.
     */
    private void copyFile(){
        //删除旧的数据
        deleteDB();
        try{
            //判断数据是否存在
            File dataBase=new File(DB_PATH+"/"+DB_NAME);
            if(dataBase.exists()){
                 return;
            }
            InputStream iStream=context.getResources().openRawResource(R.raw.city_db);
            try{
                // Nested finally blocks close the output and then the input, even when the copy
                // throws.
                FileOutputStream oStream=new FileOutputStream(DB_PATH+"/"+DB_NAME);
                try{
                    byte[] buffer=new byte[BUFFER_SIZE];
                    int count=0;
                    while((count=iStream.read(buffer))>0){
                        oStream.write(buffer,0,count);
                    }
                }
                finally{
                    oStream.close();
                }
            }
            finally{
                iStream.close();
            }
        }
        catch (Exception e){
            Log.e("Database","IO exception");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
