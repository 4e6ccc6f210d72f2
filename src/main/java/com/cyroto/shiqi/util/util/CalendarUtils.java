/*
 * Static helpers that turn numbers and codes into Chinese calendar text. They map 0–11 to branch
 * characters and 1–12 to lunar month names, and map a date-coded id to a fixed-date festival name.
 * getShiChen combines the current clock hour with the first character of a ganzhi string to read
 * one cell of DataManager.shichen. The methods share no state and can be called in any order; only
 * getShiChen depends on the system clock.
 */
package com.cyroto.shiqi.util.util;

import com.cyroto.shiqi.util.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarUtils {

    /**
     * 数字转汉字
     * @param num
     * @return
     */
    public static String numChangeToWord(int num){
        String word = null;
        switch (num){
            case 0:
                word = "子";
                break;
            case 1:
                word = "丑";
                break;
            case 2:
                word = "寅";
                break;
            case 3:
                word = "卯";
                break;
            case 4:
                word = "辰";
                break;
            case 5:
                word = "巳";
                break;
            case 6:
                word = "午";
                break;
            case 7:
                word = "未";
                break;
            case 8:
                word = "申";
                break;
            case 9:
                word = "酉";
                break;
            case 10:
                word = "戌";
                break;
            case 11:
                word = "亥";
                break;
        }
        return word;
    }

    /**
     * Picks a row from the current two-hour period and a column from the stem that opens ganzhi.
     * It returns that cell of DataManager.shichen. ganzhi must be non-empty and start with one of
     * the ten stem characters tested below.
     */
    public static String getShiChen(String ganzhi){

        Date date = new Date();
        // Formats the current time in the default time zone as 24-hour text and parses the hour
        // from the part before the first colon; for example, "14:30:05" gives 14.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(date);
        int shi = Integer.valueOf(time.split(":")[0]);
        int shiShun = -1;
        // Hours 23 and 0 share slot 0. Each other slot covers two hours starting at an odd hour,
        // so 1–2 give 1, 13–14 give 7, and 21–22 give 11.
        if (shi >= 1 && shi < 23) {
            if (shi>=1&&shi<3){
                shiShun = 1;
            }else if (shi>=3&&shi<5){
                shiShun = 2;
            }else if (shi>=5&&shi<7){
                shiShun = 3;
            }else if (shi>=7&&shi<9){
                shiShun = 4;
            }else if (shi>=9&&shi<11){
                shiShun = 5;
            }else if (shi>=11&&shi<13){
                shiShun = 6;
            }else if (shi>=13&&shi<15){
                shiShun = 7;
            }else if (shi>=15&&shi<17){
                shiShun = 8;
            }else if (shi>=17&&shi<19){
                shiShun = 9;
            }else if (shi>=19&&shi<21){
                shiShun = 10;
            }else if (shi>=21&&shi<23){
                shiShun = 11;
            }
        }else {
            shiShun = 0;
        }

        // The first character is matched against the ten stems in order, from 甲 as 0 to 癸 as 9;
        // for example, a string starting with 丙 gives 2.
        String gzStr = ganzhi.substring(0,1);
        int gzShun = -1;
        if (gzStr.equals("甲")){
            gzShun = 0;
        }else if (gzStr.equals("乙")){
            gzShun = 1;
        }else if (gzStr.equals("丙")){
            gzShun = 2;
        }else if (gzStr.equals("丁")){
            gzShun = 3;
        }else if (gzStr.equals("戊")){
            gzShun = 4;
        }else if (gzStr.equals("己")){
            gzShun = 5;
        }else if (gzStr.equals("庚")){
            gzShun = 6;
        }else if (gzStr.equals("辛")){
            gzShun = 7;
        }else if (gzStr.equals("壬")){
            gzShun = 8;
        }else if (gzStr.equals("癸")){
            gzShun = 9;
        }

        // At 14:00, with ganzhi starting 丙, this reads shichen[7][2].
        return DataManager.shichen[shiShun][gzShun];
    }

    /**
     * Turns a lunar month number into its name: 1 gives 正月 and 12 gives 腊月. Values outside 1–12
     * fall through to default and return null.
     */
    public static String numToChinese(int numz){
        String lMonthName =null ;
        switch(numz){
           case 1 :
                lMonthName ="正月";
                break;
           case 2 :
                lMonthName ="二月";
                break;
           case 3 :
                lMonthName ="三月";
                break;
           case 4 :
                lMonthName ="四月";
                break;
           case 5 :
                lMonthName ="五月";
                break;
           case 6 :
                lMonthName ="六月";
                break;
           case 7 :
                lMonthName ="七月";
                break;
           case 8 :
                lMonthName ="八月";
                break;
           case 9 :
                lMonthName ="九月";
                break;
           case 10:
                lMonthName ="十月";
                break;
           case 11:
                lMonthName ="十一月";
                break;
           case 12:
                lMonthName ="腊月";
                break;
           default:
               break;
        }
        return lMonthName;
    }

    /**
     * Drops the first four characters of id and compares the rest, as an exact month-day code,
     * with a fixed list. For example, an id whose last four characters are 1001 gives 国庆节. id must
     * have at least four characters, and any remainder not in the list, including a longer one,
     * gives an empty string.
     */
    public static String getFadingJieRi(String id){
        String jieri = id.substring(4,id.length());
        return  jieri.equals("0101")?"元旦节":jieri.equals("0214")?"情人节":jieri.equals("0308")?"妇女节":
                jieri.equals("0312")?"植树节":jieri.equals("0315")?"消费者权益日":jieri.equals("0401")?"愚人节":
                jieri.equals("0501")?"劳动节":jieri.equals("0504")?"青年节":jieri.equals("0601")?"国际儿童节":
                jieri.equals("0701")?"建党节、香港回归纪念日":jieri.equals("0801")?"建军节":
                jieri.equals("0910")?"中国教师节":jieri.equals("1001")?"国庆节":jieri.equals("1213")?"南京大屠杀纪念日":
                jieri.equals("1220")?"澳门回归纪念":jieri.equals("1224")?"平安夜":jieri.equals("1225")?"圣诞节":
                        "";
    }

}
