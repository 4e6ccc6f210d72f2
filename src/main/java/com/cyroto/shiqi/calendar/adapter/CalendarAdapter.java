/*
 * Builds and draws a month grid for a GridView, keeping every cell in dayNumber as a
 * "day.lunarText.tag" string. The tag is 上月, 本月 or 下月 for the previous, current or next month, and
 * week-mode cells carry a trailing "*". The constructors work out the target year and month, then
 * call getCalendar, which caches the month's shape and runs getweek to fill 42 cells; getweek
 * reads leap-month data from the local calendar table. getCount, getView and getDayNumber pass the
 * array through getCalendarLine, which keeps 42, 35 or 7 cells depending on how many cells come
 * before the first next-month cell. getDateByClickItem and setPosition replace dayNumber with a
 * single seven-cell week, and mode together with currentFlag decides which cell getView
 * highlights.
 */
package com.cyroto.shiqi.calendar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.calendar.LunarCalendar;
import com.cyroto.shiqi.calendar.SpecialCalendar;
import com.cyroto.shiqi.calendar.entity.CalendarInnerEntity;
import com.cyroto.shiqi.databases.LDBManager;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private boolean isLeapyear = false;  //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;        //具体某一天是星期几
    private int lastDaysOfMonth = 0;  //上一个月的总天数
    private Context context;
    /**
     * Holds 42 cells, six rows of seven, after getweek runs; getCalendarLine and the week builders
     * later store shorter arrays here, so its length is not fixed.
     */
    private String[] dayNumber = new String[42];  //一个gridview中的日期存入此数组中

    private SpecialCalendar sc = null;
    private LunarCalendar lc = null;

    private Resources res = null;
    private Drawable drawable = null;
    private String currentYear = "";
    private String currentMonth = "";
    private String currentDay = "";

    /**
     * 系统当前时间
     **/
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";

    private int screenWidth;

    /**
     * mode = 1 选中当天；mode = -2 周模式；其他值按选中位置着色
     **/
    private int mode;
    /**
     * 点击的日期
     **/
    private String item = null;
    /**
     * 滑动的月数和年数
     **/
    private int jumpMonth = 0;
    private int jumpYear = 0;
    /**
     * 用于在滚动翻页时候的变量
     **/
    private int cYear = 0;
    private int cMonth = 0;
    private int cDay = 0;
    private int rightIndex;
    private boolean isScale;
    /**
     * 当前显示的年月
     **/
    private String showYear = "";
    private String showMonth = "";
    private String animalsYear = "";
    private String leapMonth = "";
    private String cyclical = "";

    /**
     * 农历节日
     **/
    private HashMap<String, String> nongMap;

    /**
     * 当前选中的位置
     **/
    private int currentFlag = -1;
    /**
     * 标记label的天
     **/
    private int[] schDateTagFlag = null;

    /**
     * 日程数据
     **/
    private List<CalendarInnerEntity> entities;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    /**
     * Supplies the database handle for getJieQi and getLMonth; only the two full constructors set
     * it, so the no-argument constructor leaves it null.
     */
    private LDBManager ldbManager;

    /**
     * Splits today's date, formatted without zero padding, so a September date gives month "9"
     * rather than "09". This matches the unpadded String.valueOf values that getweek compares
     * against when it sets currentFlag.
     */
    public CalendarAdapter() {
        Date date = new Date();
        String systemDate = sdf.format(date);
        sysDate = sdf.format(date);
        this.sys_year = systemDate.split("-")[0];
        this.sys_month = sysDate.split("-")[1];
        this.sys_day = sysDate.split("-")[2];

        nongMap = DataManager.getNongLiJieRi();
    }

    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, int screenWidth, int mode) {
        this();
        this.context = context;
        this.ldbManager = MyApplication.getMyApplication().getLdbManager();
        sc = new SpecialCalendar();
        lc = new LunarCalendar();
        this.res = rs;
        this.screenWidth = screenWidth;
        this.mode = mode;
        this.cYear = year_c;
        this.cMonth = month_c;
        this.cDay = day_c;
        this.jumpMonth = jumpMonth;
        this.jumpYear = jumpYear;

        int stepYear = year_c + jumpYear;
        int stepMonth = month_c + jumpMonth;

        // Turns the month total into a real month; the year comes from year_c and the total alone.
        // With month_c 12: jumpMonth 0 gives 12, which is December of year_c, and jumpMonth 2
        // gives 14, which is year_c + 1, February. With month_c 1: jumpMonth -1 gives 0, which is
        // year_c - 1, December, and jumpMonth -13 gives -12, which is year_c - 2, December.
        if (stepMonth > 0) {
            //往下一个月滑动
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            //往上一个月滑动
            stepYear = year_c - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
            if (stepMonth % 12 == 0) {
            }
        }

        currentYear = String.valueOf(stepYear);  //得到当前的年份
        currentMonth = String.valueOf(stepMonth);  //得到本月 （jumpMonth为滑动的次数，每滑动一次就增加一月或减一月）
        currentDay = String.valueOf(day_c);  //得到当前日期是哪天

        getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
    }

    /**
     * Shows the given year and month with no offset; screenWidth, mode and cDay stay at 0.
     */
    public CalendarAdapter(Context context, Resources rs, int year, int month, int day) {
        this();
        this.context = context;
        this.ldbManager = MyApplication.getMyApplication().getLdbManager();
        sc = new SpecialCalendar();
        lc = new LunarCalendar();
        this.res = rs;
        currentYear = String.valueOf(year);  //得到跳转到的年份
        currentMonth = String.valueOf(month);  //得到跳转到的月份
        currentDay = String.valueOf(day);  //得到跳转到的天

        getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
    }

    @Override
    public int getCount() {
        // Trims dayNumber through getCalendarLine first, so the count is 42, 35 or 7 and getView
        // indexes the same trimmed array.
        dayNumber = getCalendarLine();
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell view when the grid passes one in; every branch below resets the
        // text, colours and background, so nothing from the previous day carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
        TextView nottView = (TextView) convertView.findViewById(R.id.notext);
        LinearLayout cal_lay = (LinearLayout) convertView.findViewById(R.id.cal_lay);
        dayNumber = getCalendarLine();

        //设置中心点/7的cell宽高，保持它为园形
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cal_lay.getLayoutParams();
        // The cell side is the screen width minus 23 dp of margin on each side, divided by seven,
        // and it is used for both width and height to keep the cell square. For example, 1080 px
        // with 69 px margins gives (1080 - 138) / 7 = 134 px after integer division.
        lp.width = (screenWidth - DensityUtil.dip2px(context, 23.0F) * 2) / 7;
        lp.height = (screenWidth - DensityUtil.dip2px(context, 23.0F) * 2) / 7;
        cal_lay.setLayoutParams(lp);

        // Each cell string splits on a literal dot, escaped because split takes a regex, into day
        // number, lunar text and tag; "5.初一.本月" gives "5", "初一" and "本月".
        String d = dayNumber[position].split("\\.")[0];
        String dv = dayNumber[position].split("\\.")[1];
        String tag = dayNumber[position].split("\\.")[2];
        String month = showMonth;
        String day = d;
        // Pads month and day to two digits so the lookup key has the yyyyMMdd form that getweek
        // also builds.
        if (showMonth.length() == 1) {
            month = "0" + showMonth;
        }

        if (d.length() == 1) {
            day = "0" + d;
        }

        String jieqi = null;
        // Week-mode cells, marked with "*", skip this database lookup; for all other cells it runs
        // one query every time the cell is bound.
        if (!tag.contains("*")) {
            jieqi = getJieQi(showYear + month + day);
        }

        //对非本月的进行虚化
        //小历（初一）、节日提示
        if (tag.contains("本月")) {
            if (jieqi != null && !jieqi.equals("")) {
                nottView.setText(jieqi);
                nottView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
            } else if (dv.contains("@")) {
                dv = dv.replace("@", "");
                if (dv.length() > 3) {
                    dv = dv.substring(0, 2) + "…";
                }
                nottView.setText(dv);
                nottView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
            } else if (dv.equals("初一")
                    || dv.equals("一月")
                    || dv.equals("二月")
                    || dv.equals("三月")
                    || dv.equals("四月")
                    || dv.equals("五月")
                    || dv.equals("六月")
                    || dv.equals("七月")
                    || dv.equals("八月")
                    || dv.equals("九月")
                    || dv.equals("十月")
                    || dv.equals("十一月")
                    || dv.equals("十二月")
                    || dv.equals("闰一月")
                    || dv.equals("闰二月")
                    || dv.equals("闰三月")
                    || dv.equals("闰四月")
                    || dv.equals("闰五月")
                    || dv.equals("闰六月")
                    || dv.equals("闰七月")
                    || dv.equals("闰八月")
                    || dv.equals("闰九月")
                    || dv.equals("闰十月")
                    || dv.equals("闰十一月")
                    || dv.equals("闰十二月")) {
                nottView.setText(dv);
                nottView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
            } else {
                nottView.setText(dv);
                nottView.setTextColor(Color.BLACK);
            }
        } else {
            if (dv.contains("@")) {
                dv = dv.replace("@", "");
                if (dv.length() > 3) {
                    dv = dv.substring(0, 2) + "…";
                }
            }
            nottView.setText(dv);
            nottView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        //公历
        textView.setText(d);
        // Grey is the default for the solar day; the block after the highlight logic recolours
        // current-month cells.
        textView.setTextColor(context.getResources().getColor(R.color.gray)); //非当月颜色

        //初始化当前选中日期
        if (mode == 1) {
            //本月模式，选中公历当天日期颜色背景
            if (tag.contains("本月")) {
                if (d.equals("" + cDay)) {
                    drawable = res.getDrawable(R.drawable.calendar_current_item_bg);
                    cal_lay.setBackgroundDrawable(drawable);
                } else {
                    cal_lay.setBackgroundDrawable(null);
                }
            } else {
                cal_lay.setBackgroundDrawable(null);
            }
        } else if (mode == -2) {
            //周模式
            cal_lay.setBackgroundDrawable(null);
        } else {
            // currentFlag is set by getweek when today falls in the shown month and by doChange
            // after a click.
            if (currentFlag == position) {
                //如果是被选中的位置,则着色
                drawable = res.getDrawable(R.drawable.calendar_current_item_bg);
                cal_lay.setBackgroundDrawable(drawable);
            } else if (currentFlag == -1) {
                //没有选中位置时，选中本月1号
                if (tag.contains("本月")) {
                    if (d.equals("1")) {
                        drawable = res.getDrawable(R.drawable.calendar_current_item_bg);
                        cal_lay.setBackgroundDrawable(drawable);
                    } else {
                        cal_lay.setBackgroundDrawable(null);
                    }
                } else {
                    cal_lay.setBackgroundDrawable(null);
                }
            } else {
                cal_lay.setBackgroundDrawable(null);
            }
        }

        if (tag.contains("本月")) {
            // position % 7 == 0 picks the first column, and 6, 13, 20, 27 and 34 are the last
            // column of the first five rows; these current-month numbers get the title colour, the
            // rest black.
            if (position % 7 == 0 || position == 6 || position == 13 || position == 20 || position == 27 || position == 34) {
                textView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }

        //控制公历和农历的文字大小（像素）
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth - DensityUtil.dip2px(context, 23.0F) * 2) / 7 / 2 / 4 * 3);
        nottView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth - DensityUtil.dip2px(context, 23.0F) * 2) / 7 / 4);
        return convertView;
    }

    /**
     * Caches the month's shape for getweek: the leap flag, the day count, the offset used as the
     * number of leading previous-month cells, and the previous month's length, computed with this
     * year's leap flag. It must run before getweek, which reads these fields.
     */
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year);                                   //是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);                 //某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month);                      //某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1);         //上一个月的总天数
        getweek(year, month);
    }

    //将一个月中的每一天的值添加入数组dayNuber中
    private void getweek(int year, int month) {
        // j numbers the next-month cells starting from 1.
        int j = 1;
        String day = null;
        String m = null;
        String d = null;
        String id = null;
        for (int i = 0; i < dayNumber.length; i++) {

            if (i < dayOfWeek) {  //前一个月
                // Previous-month cells count up to that month's last day: with a 31-day previous
                // month and dayOfWeek 3, temp is 29 and cells 0 to 2 hold 29, 30 and 31.
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                String lunarDay = lc.getLunarDate(year, month - 1, temp + i, false, true);
                dayNumber[i] = (temp + i) + "." + lunarDay + ".上月";
            } else if (i < daysOfMonth + dayOfWeek) {   //本月
                String lunarDay;
                // Day of month for cell i: with dayOfWeek 3, cell 3 is day 1 and cell 33 is day
                // 31.
                day = String.valueOf(i - dayOfWeek + 1);
                m = String.valueOf(month);
                d = String.valueOf(i - dayOfWeek + 1);

                if (m.length() == 1) {
                    m = "0" + m;
                    m = String.valueOf(m);
                }

                if (d.length() == 1) {
                    d = "0" + d;
                    d = String.valueOf(d);
                }
                // The id is the yyyyMMdd key of the calendar table; month 9, day 5 gives a key
                // ending in "0905".
                id = String.valueOf(year + m + d);

                //检测是否为闰月
                boolean isLeapMonth = getLMonth(id);
                // In a leap month the lunar date is fetched with the last flag false, and a result
                // naming a month gets the "闰" prefix so it matches getView's list of leap-month
                // names.
                if (isLeapMonth) {
                    //阴历
                    lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false, false);
                    if (lunarDay.contains("月")) {
                        lunarDay = "闰" + lunarDay;
                    }
                } else {
                    lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false, true);

                    //2017年的特定日期显示为节日
                    if(year == 2017 && month == 11){
                        if(lunarDay.equals("廿九")){
                            lunarDay = "药师琉璃光佛圣诞@";
                        }
                    }
                    if(year == 2017 && month == 9){
                        if(lunarDay.equals("廿九")){
                            lunarDay = "地藏王菩萨圣诞@";
                        }
                    }
                }
                dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay + ".本月";

                // Selects today's cell when the shown month contains it; the match depends on both
                // sides being unpadded strings.
                if (sys_year.equals(String.valueOf(year)) && sys_month.equals(String.valueOf(month)) && sys_day.equals(day)) {
                    currentFlag = i;
                }

                // Header values are rewritten for each current-month cell. setLeapMonth reads the
                // public field lc.leapMonth, so its value comes from whichever lunar lookup ran
                // last.
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                setAnimalsYear(lc.animalsYear(year));
                setLeapMonth(lc.leapMonth == 0 ? "" : String.valueOf(lc.leapMonth));
                setCyclical(lc.cyclical(year));

            } else {   //下一个月
                // Next-month cells number 1, 2, 3 and onward until the 42 slots are full.
                String lunarDay = lc.getLunarDate(year, month + 1, j, false, true);
                dayNumber[i] = j + "." + lunarDay + ".下月";
                j++;
            }
        }

        String abc = "";
        for (int i = 0; i < dayNumber.length; i++) {
            abc = abc + dayNumber[i] + ":";
        }
    }

    /**
     * 用于组装不同模式下的日历
     *
     * @return
     */
    private String[] getCalendarLine() {
        // num counts the cells before the first "下月" tag, which is the leading previous-month
        // cells plus the current month's days. Above 35 keeps six rows (dayOfWeek 6 with 31 days
        // gives 37, so 42). Below 10 means a seven-cell week, so 7. Otherwise it keeps five rows
        // (dayOfWeek 0 with 28 days gives 28, so 35). Only that prefix of dayNumber is copied.
        String[] calArr = null;

        //数组计数
        int num = 0;

        //现获取本月的数量
        for (int i = 0; i < dayNumber.length; i++) {
            if (dayNumber[i].contains("下月")) {
                break;
            }
            num++;
        }
        if (num > 35) {
            calArr = new String[42]; //全屏6周,年月模式
        } else if (num < 10) {
            calArr = new String[7]; //周模式
        } else {
            calArr = new String[35]; //7 * 5 周，年月模式等
        }

        for (int i = 0; i < calArr.length; i++) {
            calArr[i] = dayNumber[i];
        }

        return calArr;
    }

    /**
     * 获取日程日期
     *
     * @return
     */
    public String[] getDayNumber() {
        // Stores the trimmed array back, so later calls see the same length.
        dayNumber = getCalendarLine();
        return dayNumber;
    }

    /**
     * Keeps the week's entities and rebuilds dayNumber as a seven-cell week from them.
     */
    public void setPosition(List<CalendarInnerEntity> entities) {
        this.entities = entities;
        setWeekData(entities);
    }

    private void setWeekData(List<CalendarInnerEntity> entities) {
        //周模式下设置数据
        dayNumber = new String[7];
        for (int i = 0; i < entities.size(); i++) {
            // The last two characters of the id give the solar day, parsed so "05" becomes 5 and
            // matches the unpadded month cells; the first eight characters are read as yyyy, MM
            // and dd.
            int yangLi = Integer.valueOf(entities.get(i).getId().substring(entities.get(i).getId().length() - 2, entities.get(i).getId().length()));
            //设置阳历阴历
            String year = entities.get(i).getId().substring(0, 4);
            String m = entities.get(i).getId().substring(4, 6);
            String d = entities.get(i).getId().substring(6, 8);

            if (m.length() == 1) {
                m = "0" + m;
                m = String.valueOf(m);
            }

            if (d.length() == 1) {
                d = "0" + d;
                d = String.valueOf(d);
            }
            String id = String.valueOf(year + m + d);
            String lunarDay;
            boolean isLeapMonth = getLMonth(id);
            if (isLeapMonth) {
                //阴历
                lunarDay = lc.getLunarDate(Integer.valueOf(year), Integer.valueOf(m), Integer.valueOf(d), false, false);

                if (lunarDay.contains("月")) {
                    lunarDay = "闰" + lunarDay;
                }
            } else {
                lunarDay = lc.getLunarDate(Integer.valueOf(year), Integer.valueOf(m), Integer.valueOf(d), false, true);

                //2017年的特定日期显示为节日
                if (Integer.valueOf(year) == 2017 && Integer.valueOf(m) == 11) {
                    if (lunarDay.equals("廿九")) {
                        lunarDay = "药师琉璃光佛圣诞@";
                    }
                }

                if (Integer.valueOf(year) == 2017 && Integer.valueOf(m) == 9) {
                    if (lunarDay.equals("廿九")) {
                        lunarDay = "地藏王菩萨圣诞@";
                    }
                }
            }

            // A non-empty solar term on the entity replaces the lunar text and gets "@", so
            // getView shows it highlighted.
            if (entities.get(i).getJieQi() != null && !entities.get(i).getJieQi().equals("")) {
                lunarDay = entities.get(i).getJieQi() + "@";
            }
            // The "*" in the tag makes getView skip its own solar-term query for this cell.
            dayNumber[i] = yangLi + "." + lunarDay + ".本月*";
        }
    }

    /**
     * 用于处理点击item获取日期数据
     *
     * @param position
     * @return
     */
    public String getDateByClickItem(int position) {
        // row is the clicked cell's 1-based column: position 9 gives 10 % 7 = 3, and position 13
        // gives 0, which maps to 7.
        int row = 0;
        if ((position + 1) % 7 == 0) {
            row = 7;
        } else {
            row = (position + 1) % 7;
        }

        item = dayNumber[position].split("\\.")[0];

        String[] tempArr = new String[7];
        String tmpDate;
        //点击日历进入日程模式
        for (int i = 0; i < 7; i++) {
            // position - (row - 1 - i) walks from the first to the last cell of the clicked row;
            // for position 9, in column 3, it reads cells 7 to 13.
            tmpDate = dayNumber[position - (row - 1 - i)];
            // Cells from the neighbouring months become "本月" cells marked "*", so the week draws
            // them as active days and skips the solar-term lookup.
            if (tmpDate.contains("下")) {
                tmpDate = tmpDate.replace("下", "本") + "*";
            } else if (tmpDate.contains("上")) {
                tmpDate = tmpDate.replace("上", "本") + "*";
            }
            tempArr[i] = tmpDate;
        }
        // After this the grid holds only this week: getCalendarLine counts 7 cells, and getCount
        // returns 7.
        dayNumber = tempArr;

        isScale = true;

        return item;
    }

    private String getNongLiMonth(String lMonth) {
        if (lMonth.equals("1")) {
            return "正月";
        }

        if (lMonth.equals("2")) {
            return "二月";
        }

        if (lMonth.equals("3")) {
            return "三月";
        }

        if (lMonth.equals("4")) {
            return "四月";
        }

        if (lMonth.equals("5")) {
            return "五月";
        }

        if (lMonth.equals("6")) {
            return "六月";
        }

        if (lMonth.equals("7")) {
            return "七月";
        }

        if (lMonth.equals("8")) {
            return "八月";
        }

        if (lMonth.equals("9")) {
            return "九月";
        }

        if (lMonth.equals("10")) {
            return "十月";
        }

        if (lMonth.equals("11")) {
            return "十一月";
        }

        if (lMonth.equals("12")) {
            return "十二月";
        }
        return null;
    }

    public int getStartPositon() {
        // The month's first-day position shifted by seven cells: with dayOfWeek 3 it is 10, and
        // getEndPosition for a 30-day month is 3 + 30 + 7 - 1 = 39.
        return dayOfWeek + 7;
    }

    public int getEndPosition() {
        return (dayOfWeek + daysOfMonth + 7) - 1;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getCyclical() {
        return cyclical;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    /**
     * 点击选中item变色
     *
     * @param pos
     */
    public void doChange(int pos) {
        // Takes effect the next time getView binds the cells; in any mode other than 1 or -2 that
        // position is then highlighted.
        currentFlag = pos;
    }

    /**
     * 获取二十四节气
     *
     * @param id
     * @return
     */
    private String getJieQi(String id) {
        String jieQi = null;
        // Returns the jieQi of the last matching row, or null when no row has this id; the cursor
        // and the handle from getDb are both closed before returning.
        SQLiteDatabase falDb = this.ldbManager.getDb();
        String sql = "select * from calendar where id =" + id;
        Cursor cursor = falDb.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            jieQi = cursor.getString(cursor.getColumnIndex("jieQi"));
        }

        cursor.close();
        falDb.close();

        return jieQi;
    }

    /**
     * 获取闰月
     *
     * @param id
     * @return
     */
    private boolean getLMonth(String id) {
        String lmonth = null;
        SQLiteDatabase falDb = this.ldbManager.getDb();
        String sql = "select lMonth from calendar where id =" + id;
        Cursor cursor = falDb.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            lmonth = cursor.getString(cursor.getColumnIndex("lMonth"));
        }

        cursor.close();
        falDb.close();

        // True only when a row exists and its lMonth text contains "闰"; a missing row gives false.
        return lmonth != null && lmonth.contains("闰") ? true : false;
    }

    /**
     * 设置显示模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        // getView reads the new mode the next time it binds cells.
        this.mode = mode;
    }
}
