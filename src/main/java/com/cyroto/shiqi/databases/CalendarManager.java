/*
 * Gives static, class-synchronized read access to the calendar database that a lazily created
 * LDBManager opens. Each query method gets a fresh handle from getSQLiteDatabase, runs raw SQL on
 * the calendar, ji or yi table, and closes both the cursor and the database in finally. Calendar
 * rows are mapped by cursorToTntity into CalendarEntity objects, with some fields prefixed or
 * derived. Exceptions inside the try are printed and swallowed, leaving null, an empty list or 0
 * as the result.
 */
package com.cyroto.shiqi.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.databases.entity.JiEntity;
import com.cyroto.shiqi.databases.entity.YiEntity;
import com.cyroto.shiqi.util.util.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarManager {
    //数据库管理
    private static LDBManager ldbManager;

    //初始化数据库
    private static SQLiteDatabase getSQLiteDatabase(){
        // Created once per process with the application context; its constructor opens the
        // LDBHelper, which may copy the bundled database file before any query runs.
        if(ldbManager==null){
            ldbManager=new LDBManager(MyApplication.getMyApplication());
        }
        // Each call opens a new handle, which every method below closes in its finally block.
        return ldbManager.getDb();
    }

    //输入查询条件，返回第一条数据
    public static synchronized CalendarEntity query(String where){
        SQLiteDatabase database=getSQLiteDatabase();
        Cursor cursor=null;
        CalendarEntity calendarEntity = null;
        try {
            // where is appended as-is, so callers pass a complete clause including its keyword.
            // The missing space after * is still valid SQL.
            String sql="select *from calendar "+where;
            cursor=database.rawQuery(sql,null);
            while (cursor.moveToNext()){
               // Returns on the first row, but the finally block still closes the cursor and the
               // database first. With no row, or on error, the null initial value is returned.
               return cursorToTntity(cursor);
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            database.close();
        }
        return calendarEntity;
    }

    //输入查询条件，返回所有数据
    public static synchronized List<CalendarEntity> queryList(String where){
        List<CalendarEntity> calendarEntities=new ArrayList<>();
        SQLiteDatabase database=getSQLiteDatabase();
        Cursor cursor=null;
        try {
            String sql="select *from calendar "+where;
            cursor=database.rawQuery(sql,null);
            // Rows are added in the order SQLite returns them; only an ORDER BY in the where text
            // fixes that order.
            while (cursor.moveToNext()){
                CalendarEntity calendarEntity=cursorToTntity(cursor);
                calendarEntities.add(calendarEntity);
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            database.close();
        }
        return calendarEntities;
    }

    //查询数据库中的数据条数
    public static synchronized int getCount(){
        SQLiteDatabase database=getSQLiteDatabase();
        Cursor cursor=null;
        int count=0;
        try {
            String sql="select * from calendar;";
            cursor=database.rawQuery(sql,null);
            // The count is the size of the full result set; an error leaves it at 0.
            count=cursor.getCount();

        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            database.close();
        }
        return count;
    }

    //获取相应的位置
    public static synchronized int getPoisition(String date){
        SQLiteDatabase database=getSQLiteDatabase();
        Cursor cursor=null;
        int position=0;
        try {
            // Counting rows with a smaller id gives the zero-based index of date's row in id
            // order: ids 1, 2, 3 with date 3 give 2. date goes in unquoted, so it compares as a
            // number only when it is numeric text.
            String sql="select *from calendar where id < "+date+";";
            cursor=database.rawQuery(sql,null);
            position=cursor.getCount();

        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            database.close();
        }
        return position;
    }

    //通过cursor获取对应的结果
    private static CalendarEntity cursorToTntity(Cursor cursor){
        // Columns are looked up by name, so a missing column gives index -1 and the read throws,
        // which the calling method catches. hourZhu is derived from dayZhu, so dayZhu has to be
        // set before it.
        CalendarEntity calendarEntity=new CalendarEntity();
        // bd, gd and id are read as integers and stored as decimal strings, with id going into
        // calEn.
        calendarEntity.setBd(cursor.getInt(cursor.getColumnIndex("bd"))+"");
        calendarEntity.setGd(cursor.getInt(cursor.getColumnIndex("gd"))+"");
        calendarEntity.setCalEn(cursor.getInt(cursor.getColumnIndex("id"))+"");
        calendarEntity.setWeekName(cursor.getString(cursor.getColumnIndex("weekName")));
        calendarEntity.setYearZhu(cursor.getString(cursor.getColumnIndex("yearZhu")));
        calendarEntity.setMonthZhu(cursor.getString(cursor.getColumnIndex("monthZhu")));
        calendarEntity.setDayZhu(cursor.getString(cursor.getColumnIndex("dayZhu")));
        calendarEntity.setJieQi(cursor.getString(cursor.getColumnIndex("jieQi")));
        calendarEntity.setJieQiTime(cursor.getString(cursor.getColumnIndex("jieQiTime")));
        calendarEntity.setlMonth(cursor.getString(cursor.getColumnIndex("lMonth")));
        calendarEntity.setlYear(cursor.getString(cursor.getColumnIndex("lYear")));
        calendarEntity.setlDayName(cursor.getString(cursor.getColumnIndex("lDayName")));
        //加上"冲"前缀
        calendarEntity.setChongAnimal("冲"+cursor.getString(cursor.getColumnIndex("chongAnimal")));
        //返回日期对应的五行
        calendarEntity.setWxDay(cursor.getString(cursor.getColumnIndex("wxDay")));
        calendarEntity.setDayShierJianXing(cursor.getString(cursor.getColumnIndex("dayShierJianXing")));
        calendarEntity.setDayErShiBaXingSu(cursor.getString(cursor.getColumnIndex("dayErShiBaXingSu")));
        //加上"宜"前缀
        calendarEntity.setDayAnimal("宜"+cursor.getString(cursor.getColumnIndex("dayAnimal")));
        //获得当天时辰
        calendarEntity.setHourZhu(CalendarUtils.getShiChen(calendarEntity.getDayZhu()));
        //获取当天的吉凶
        calendarEntity.setJixiong(cursor.getString(cursor.getColumnIndex("jixiong")));
        return calendarEntity;
    }

    //根据传递过来的id,获取部分数据
    public static synchronized JiEntity queryJi(int id){
        // id is an int, so concatenating it needs no quoting. Only the first matching row is read,
        // and null comes back when none matches or on error.
        SQLiteDatabase database=getSQLiteDatabase();
        Cursor cursor=null;
        JiEntity jiEntity;
        String sql="select *from ji where id = "+id;
        try {
            cursor =database.rawQuery(sql,null);
            while (cursor.moveToNext()){
                jiEntity=new JiEntity();
                jiEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jiEntity.setValue(cursor.getString(cursor.getColumnIndex("value")));
                return  jiEntity;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            database.close();
        }
        return  null;
    }

    //根据传递回来的id,获取部分数据
    public static synchronized YiEntity queryYi(int id){
        // Same lookup as queryJi, but against the yi table and returning a YiEntity.
        SQLiteDatabase database =getSQLiteDatabase();
        Cursor cursor=null;
        YiEntity yiEntity;
        String sql="select *from yi where id = "+id;
        try {
            cursor =database.rawQuery(sql,null);
            while (cursor.moveToNext()){
                yiEntity=new YiEntity();
                yiEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                yiEntity.setValue(cursor.getString(cursor.getColumnIndex("value")));
                return  yiEntity;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            database.close();
        }
        return  null;
    }

}
