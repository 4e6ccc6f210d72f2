/*
 * Builds the day cells of a month calendar grid, or of a single week, and draws each cell with its
 * solar day, a lunar label and a highlight. A constructor works out the target year and month and
 * calls getCalendar, which fills dayNumber through getweek; getCount and getView then cut that
 * array to 7, 35 or 42 cells with getCalendarLine. Each cell is a dot-separated string
 * "solarDay.label.tag". getView parses that string, looks up a solar term in the SQLite calendar
 * table, and picks colours and the background from mode and currentFlag. setPosition and
 * getDateByClickItem replace dayNumber with seven cells, which switches the grid to a single week.
 */
package com.cyroto.shiqi.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.calendar.entity.CalendarInnerEntity;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.LDBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	/**
	 * Number of leading cells taken by the previous month, as returned by
	 * SpecialCalendar.getWeekdayOfMonth; getweek uses it as the index of day 1.
	 */
	private int dayOfWeek = 0; // 某月第一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	private Context context;
	/**
	 * Each entry has the form "solarDay.lunarOrFestivalLabel.tag". The tag is 上月, 本月 or 下月, or in
	 * week mode 本月* or 本月 followed by < or >; getView splits on the dot, so labels must not
	 * contain one.
	 */
	private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
	private SpecialCalendar sc = null;
	private LunarCalendar lc = null;

	private Resources res = null;
	private Drawable drawable = null;

	private String currentYear = "";
	private String currentMonth = "";
	private String currentDay = "";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Index of today's cell, set by getweek or doChange; -1 makes getView highlight day 1 of the
	 * shown month instead.
	 */
	private int currentFlag = -1; // 用于标记当天
	private int[] schDateTagFlag = null;

	private String showYear = ""; // 用于在头部显示的年份
	private String showMonth = ""; // 用于在头部显示的月份
	private String animalsYear = "";
	private String leapMonth = ""; // 闰哪一个月
	private String cyclical = ""; // 天干地支

	// 系统当前时间
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	private String item = null;
	private List<CalendarInnerEntity> entities;
	private boolean isScale;
	private int rightIndex;
	private HashMap<String, String> nongMap;
	private LDBManager ldbManager;
	private int screenWidth;
	/**
	 * Selects the highlight rule in getView: 1 marks the current-month cell equal to cDay, -2
	 * shows no highlight, and any other value uses currentFlag.
	 */
	private int mode;
	public CalendarAdapter() {
		Date date = new Date();
		// The "yyyy-M-d" pattern gives unpadded parts (e.g. 2017-9-5), so sys_day compares
		// directly with the unpadded day strings built in getweek.
		sysDate = sdf.format(date); // 当期日期
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
		nongMap = DataManager.getNongLiJieRi();
	}

	public CalendarAdapter(Context context, Resources rs, int jumpMonth,
						   int jumpYear, int year_c, int month_c , int day_c , int screenWidth , int mode) {
		this();
		this.context = context;
		ldbManager = new LDBManager(context);
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		this.res = rs;
		this.screenWidth = screenWidth;
		this.mode = mode;
		cYear = year_c;
		cMonth = month_c;
		cDay = day_c;
		jMonth = jumpMonth;
		jYear  = jumpYear;
		// The year and month are normalised from month_c + jumpMonth. Example: 11 + 3 = 14 gives
		// year_c + 1 and month 2; a sum of 12 stays in year_c as month 12; 0 gives December of
		// year_c - 1; -1 gives November of year_c - 1.
		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;
		if (stepMonth > 0) {
			// 往下一个月移动
			if (stepMonth % 12 == 0) {
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 往上一个月移动
			stepYear = year_c - 1 + stepMonth / 12;
			// Java's % keeps the sign of a negative sum, so adding 12 maps the remainders 0..-11
			// onto months 12..1.
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}

		currentYear = String.valueOf(stepYear); // 得到当前的年份
		currentMonth = String.valueOf(stepMonth); // 得到本月
		currentDay = String.valueOf(day_c); // 得到当前日期是哪天

		getCalendar(Integer.parseInt(currentYear),
				Integer.parseInt(currentMonth));
	}

	/**
	 * 得到节气
	 *
	 */
	private String getJieQi(String id) {
		// Reads the jieQi column for an id in yyyyMMdd form and returns the value from the last
		// matching row, or null if no row matches. It opens and closes the database on every call,
		// and getView calls it once per drawn cell.
		String str = null;
		String sql;
		Cursor cursor;
 		SQLiteDatabase db = ldbManager.getDb();
		 sql = "select * from calendar where id =" + id;
		cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			str = (cursor.getString(cursor.getColumnIndex("jieQi")));
		}
		cursor.close();
		db.close();
		return str;
	}

	private boolean getLMonth(String id) {
		String str = null;
		String sql;
		Cursor cursor;
		// Returns true only when the lMonth column of the row for this yyyyMMdd id contains 闰,
		// which marks a lunar leap month; a missing row gives false.
		SQLiteDatabase db = ldbManager.getDb();
		sql = "select lMonth from calendar where id =" + id;
		cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			str = (cursor.getString(cursor.getColumnIndex("lMonth")));
		}
		cursor.close();
		db.close();
		if (str != null) {
			if (str.contains("闰")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public CalendarAdapter(Context context, Resources rs, int year, int month,
						   int day) {
		// Fills a plain month grid for the given year and month with no jump offset; cDay stays 0,
		// so mode 1 finds no cell to highlight.
		this();
		this.context = context;
		ldbManager = new LDBManager(context);
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		this.res = rs;
		this.currentYear = String.valueOf(year); // 得到当前的年份
		this.currentMonth = String.valueOf(month); // 得到本月
		this.currentDay = String.valueOf(day); // 得到当前日期是哪天

		getCalendar(Integer.parseInt(currentYear),
				Integer.parseInt(currentMonth));
	}

	@Override
	public int getCount() {
		// Trims dayNumber as a side effect, so the grid length follows the number of weeks the
		// month needs.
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

	// 创建View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		TextView nottView = (TextView) convertView.findViewById(R.id.notext);

		LinearLayout cal_lay = (LinearLayout) convertView.findViewById(R.id.cal_lay);
		// getCalendarLine gives the same result when run again on an already trimmed array, so
		// calling it here after getCount is harmless.
		dayNumber = getCalendarLine();


		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cal_lay.getLayoutParams();

			// Seven square cells share the screen width minus 23dp of margin on each side.
			lp.width = (screenWidth - DensityUtil.dip2px(context, 23) * 2) / 7;
			lp.height = (screenWidth - DensityUtil.dip2px(context, 23) * 2) / 7;

		cal_lay.setLayoutParams(lp);



		String d = dayNumber[position].split("\\.")[0];
		String dv = dayNumber[position].split("\\.")[1];
		String tag = dayNumber[position].split("\\.")[2];
		String month;
		if(showMonth.length() == 1){
			//修该月份
			month = "0" + showMonth;
		}else{
			month = showMonth;
		}
		String day;
		if(d.length() == 1){
			day = "0" + d;
		}else{
			day = d;
		}
		String jieqi = null;
		if(!tag.contains("*")) {
			String year = showYear;
			// Week cells from getDateByClickItem carry > or <, so the solar-term id must use the
			// next or previous month, wrapping the year. Example: showMonth 12 with > gives month
			// 01 of the next year.
			if(tag.endsWith(">") || tag.endsWith("<")){
				int y = Integer.parseInt(showYear);
				int mo = Integer.parseInt(showMonth) + (tag.endsWith(">") ? 1 : -1);
				if(mo > 12){
					mo = 1;
					y++;
				}else if(mo < 1){
					mo = 12;
					y--;
				}
				year = String.valueOf(y);
				month = mo < 10 ? "0" + mo : String.valueOf(mo);
			}
			// The id is year + two-digit month + two-digit day, which matches the keys used in
			// getweek.
			jieqi = getJieQi(year + month + day);
		}

 		if(tag.contains("本月")){
			if(jieqi != null && !jieqi.equals("") ){
				nottView.setText(jieqi);
				nottView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
			}else {
				if(dv.contains("@")){
					dv = dv.replace("@","");
					if(dv.length()>3){
						// Festival labels are marked with @; when the text is longer than three
						// characters it is shortened to its first two characters plus an ellipsis
						// so that it fits the cell.
						dv = String.valueOf(dv.substring(0,2) +"…");
					}
					nottView.setText(dv);
					nottView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
				}else if(dv.equals("初一") || dv.equals("一月") || dv.equals("二月") || dv.equals("三月") || dv.equals("四月")
						|| dv.equals("五月")|| dv.equals("六月")|| dv.equals("七月")|| dv.equals("八月")|| dv.equals("九月")
						|| dv.equals("十月")|| dv.equals("十一月")|| dv.equals("十二月")||dv.equals("闰一月")
						|| dv.equals("闰二月") || dv.equals("闰三月") || dv.equals("闰四月")
						|| dv.equals("闰五月")|| dv.equals("闰六月")|| dv.equals("闰七月")||dv.equals("闰八月")|| dv.equals("闰九月")
						|| dv.equals("闰十月")|| dv.equals("闰十一月")|| dv.equals("闰十二月")){
					nottView.setText(dv);
					nottView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
				}else{
					nottView.setText(dv);
					nottView.setTextColor(Color.BLACK);
				}

			}
		}else{
			if(dv.contains("@")){
				dv = dv.replace("@","");
				if(dv.length()>3){
					dv = String.valueOf(dv.substring(0,2) +"…");
				}
			}
			nottView.setText(dv);
			nottView.setTextColor(context.getResources().getColor(R.color.gray));
		}
		textView.setText(d);

		textView.setTextColor(context.getResources().getColor(R.color.gray));

		if(tag.contains("本月")){
			// Position 0 and every seventh cell after it form the first column; 6, 13, 20, 27 and
			// 34 are the last-column cells of the first five rows; these get the accent colour.
			if(position % 7 == 0 || position == 6 || position== 13 || position == 20 || position == 27 ||position == 34){
				textView.setTextColor(context.getResources().getColor(R.color.toolbar_title_color));
			}else {
				textView.setTextColor(Color.BLACK);
			}
		}

		if (mode == 1) {
			//当前月标记显示为今天
			if (tag.contains("本月")) {
				// cDay is set only by the jump constructor and is compared with the unpadded solar
				// day.
				if (d.equals(cDay +  "")) {
					drawable = res.getDrawable(R.drawable.calendar_current_item_bg);
					cal_lay.setBackgroundDrawable(drawable);
				}else{
					cal_lay.setBackgroundDrawable(null);
				}
			}else{
					cal_lay.setBackgroundDrawable(null);
			}
		}
		else if (mode == -2 ) {
			// 不显示选中背景
			cal_lay.setBackgroundDrawable(null);
		}else if (currentFlag == position) { // 设置当天的背景
			drawable = res.getDrawable(R.drawable.calendar_current_item_bg);
			cal_lay.setBackgroundDrawable(drawable);
			textView.setTextColor(Color.BLACK);
		}else if(currentFlag == -1){

			//当前月标记显示1号
			if (tag.contains("本月")) {
				if (d.equals("1")) {
					drawable = res.getDrawable(R.drawable.calendar_current_item_bg);
					cal_lay.setBackgroundDrawable(drawable);
				}else{
					cal_lay.setBackgroundDrawable(null);
				}
			}else{
				cal_lay.setBackgroundDrawable(null);
			}
		}else{
			cal_lay.setBackgroundDrawable(null);
		}

		// Text sizes use unit 0, which is pixels. The day number gets 3/8 of the cell width with
		// integer division (cell 140 gives 70, then 17, then 51), and the label gets a quarter of
		// the cell width.
		textView.setTextSize(0, ((screenWidth-DensityUtil.dip2px(context, 23)*2)/7)/2/4 * 3);
		nottView.setTextSize(0, (screenWidth-DensityUtil.dip2px(context, 23)*2)/7/4 );
		return convertView;
	}

	public void getCalendar(int year, int month) {
		isLeapyear = sc.isLeapYear(year); // 是否为闰年
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
		dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		// getweek needs these three values before it runs, because they fix where the previous,
		// current and next month cells start.
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上个月的总天数
		getweek(year, month);
	}

	//将一月的公历转换为阴历
	private void getweek(int year, int month) {
		int j = 1;
		String lunarDay = "";
		// Every index of the 42-cell array is filled, so later trimming by getCalendarLine always
		// finds data.
		for (int i = 0; i < dayNumber.length; i++) {
			// 上个月
			if (i < dayOfWeek) { // 前一个月
				// First leading day. Example: if the previous month has 31 days and dayOfWeek is
				// 3, the first three cells hold 29, 30 and 31.
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				lunarDay = lc.getLunarDate(year, month - 1, temp + i, false,true);
				//dayNumber的数据格式：公历日.农历日.所属月份标记
				dayNumber[i] = (temp + i) + "." + lunarDay + ".上月";

			} else if (i < daysOfMonth + dayOfWeek) { // 本月
				String day = String.valueOf(i - dayOfWeek + 1);
				String m = String.valueOf(month);
				String d = String.valueOf(i - dayOfWeek + 1);
				if(m.length() == 1){
					m = String.valueOf("0" + m);
				}
				if(d.length() == 1){
					d = String.valueOf("0" + d);
				}
				String id = String.valueOf(year + m + d);
				// Leap months come from the database, not from LunarCalendar; when the month is a
				// leap month, a month-name label gets a 闰 prefix.
				boolean isLeapMonth = getLMonth(id);
				if(isLeapMonth){
					lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1,false, false);
					if(lunarDay.contains("月")){
						lunarDay = String.valueOf("闰" + lunarDay);
					}
				}else{
					lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1,false, true);
					//公历2017年11月农历廿九标记为药师琉璃光佛圣诞
					if(year == 2017 && month == 11 && lunarDay.equals("廿九")){
						lunarDay = "药师琉璃光佛圣诞@";
					}
					if(year == 2017 && month == 9 && lunarDay.equals("廿九")){
						lunarDay = "地藏王菩萨圣诞@";
					}
				}
				dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay + ".本月";

				// day为当前日期
				// currentFlag为dayNumber数组中日期等于当天日期的索引下标
				if ((sys_year+"").equals(String.valueOf(year)) && (sys_month+"").equals(String.valueOf(month))
						&& sys_day.equals(day)) {
					currentFlag = i;
				}
				// 这一个月的
				setShowYear(String.valueOf(year)); // 设置要显示的年
				setShowMonth(String.valueOf(month)); // 设置要显示的月
				setAnimalsYear(lc.animalsYear(year));
				setLeapMonth(lc.leapMonth == 0 ? "" : String.valueOf(lc.leapMonth)); // 设置当前月份的闰月
				setCyclical(lc.cyclical(year));

			} else { // 下个月
				// Trailing cells count up from 1 in the following month.
				lunarDay = lc.getLunarDate(year, month + 1, j, false,true);
				dayNumber[i] = (j) + "." + lunarDay + ".下月";
				j++;
			}
		}

		String abc = "";
		for (int i = 0; i < dayNumber.length; i++) {
			abc = abc + dayNumber[i] + ":";
		}
	}

	// 得到某月有几周
	private String[] getCalendarLine() {
		String [] dayNumberRow;
		// Counts the cells before the first next-month cell. More than 35 keeps six rows, fewer
		// than 10 keeps one row (week mode, where no next-month tag remains), and anything else
		// keeps five rows. Example: dayOfWeek 6 with 31 days gives 37, so 42 cells are kept.
		int flagLine = 0;
		for (int i = 0; i < dayNumber.length; i++) {
			if(dayNumber[i].contains("下月")){
				break;
			}else{
				flagLine++;
			}
		}
		if(flagLine > 35){
			//6周
			dayNumberRow = new String[42];
		}else if(flagLine < 10){
			//1周
			dayNumberRow = new String[7];
		}else {
			//5周
			dayNumberRow = new String[35];
		}
			for (int i = 0; i < dayNumberRow.length; i++) {
				dayNumberRow[i] = dayNumber[i];

			}
		return dayNumberRow;
	}

	public String[] getDayNumber() {
		dayNumber = getCalendarLine();
		return dayNumber;
	}
	/**
	 * 设置一周的数据
	 *
	 * @param entities
	 */
	public void setPosition( List<CalendarInnerEntity> entities) {
		// Switches the adapter to week mode: seven cells built from the entities replace
		// dayNumber.
		this.entities = entities;
		setWeekData(entities);
	}
	//一周的公历数组
	private void setWeekData( List<CalendarInnerEntity> entities) {
		dayNumber = new String[7];
		for(int i = 0; i < entities.size(); i ++){
			// The solar day is the last two characters of the yyyyMMdd id parsed as an int, so
			// "20171008" gives 8.
			int yangLi = Integer.valueOf(entities.get(i).getId().substring(entities.get(i).getId().length() - 2,entities.get(i).getId().length()));
			String jieQi = "";
			String dv = "";
			// Label priority: solar term, then National Day, then the entity's lunar festival,
			// then a nongMap lookup keyed by lunar month name plus lunar day name, then any other
			// solar festival, and finally the plain lunar day name. Festivals get an @ so that
			// getView shortens them.
			if(entities.get(i).getJieQi() != null && !entities.get(i).getJieQi().equals("")){
				jieQi = entities.get(i).getJieQi();
				dv = jieQi + "@";
			}else if(entities.get(i).getGongLiJieRi() != null && !entities.get(i).getGongLiJieRi().equals("") && entities.get(i).getGongLiJieRi().equals("国庆节")){
				jieQi = entities.get(i).getGongLiJieRi();
				dv = jieQi + "@";
			}else if(entities.get(i).getNongLiJieRi()!=null && !entities.get(i).getNongLiJieRi().equals("")){
				dv = entities.get(i).getNongLiJieRi() + "@";
			} else if (nongMap.get(String.valueOf(getNongLiMonth(entities.get(i).getlMonth()) + entities.get(i).getlDayName())) != null){
				dv = nongMap.get(String.valueOf(getNongLiMonth(entities.get(i).getlMonth()) + entities.get(i).getlDayName())) + "@";
			} else if(entities.get(i).getGongLiJieRi() != null && !entities.get(i).getGongLiJieRi().equals("")){
				dv = entities.get(i).getGongLiJieRi()+ "@";
			}else{
				dv = entities.get(i).getlDayName();
			}
			// The * tag makes getView skip the database lookup, while 本月 keeps current-month
			// colouring.
			dayNumber[i] = yangLi + "." + dv  + ".本月*";
 		}
	}

	// 点击每一个item时返回item中的日期，并把数据切换为该周
	public String getDateByClickItem(int position) {
		// rows is the 1-based column of the clicked cell, so the week slice runs from position -
		// (rows - 1) to the end of that row. Example: position 10 gives rows 4, so cells 7 to 13
		// are taken.
		int rows = 0;
		if((position+1)%7 == 0){
			rows = 7;
		}else{
			rows = (position+1)%7;
		}
		item = String.valueOf((dayNumber[position].split("\\."))[0]);
		String[] tempArr = new String[7];
		for(int i = 0; i<7; i++){
			String date =  dayNumber[position - (rows - (i+1))];
			// Adjacent-month cells are relabelled as current month, with > or < recording the
			// direction; getView uses that mark to compute their real month.
			if(date.contains("下")){
				date = date.replace("下","本") + ">";
			}else if(date.contains("上")){
				date = date.replace("上","本") + "<";
			}
			tempArr[i] = date;
		}
		// Replacing the grid with seven cells makes getCalendarLine return one row from now on.
		dayNumber = tempArr;
		isScale = true;
		return item;

	}

	private String getNongLiMonth(String lMonth) {
		    // Maps a numeric lunar month "1".."12" to its name, with 正月 for the first month, to
		    // match the nongMap keys; any other value returns null.
		    if(lMonth.equals("1") ){
				return "正月";
			}else if (lMonth.equals("2")){
				return "二月";
			}else if (lMonth.equals("3")){
				return "三月";
			}else if (lMonth.equals("4")){
				return "四月";
			}else if (lMonth.equals("5")){
				return "五月";
			}else if (lMonth.equals("6")){
				return "六月";
			}else if (lMonth.equals("7")){
				return "七月";
			}else if (lMonth.equals("8")){
				return "八月";
			}else if (lMonth.equals("9")){
				return "九月";
			}else if (lMonth.equals("10")){
				return "十月";
			}else if (lMonth.equals("11")){
				return "十一月";
			}else if (lMonth.equals("12")){
				return "十二月";
			}else{
				return null;
			}
	}

	public int getStartPositon() {
		// Both positions are offset by 7 from the cell indices in dayNumber. Example: dayOfWeek 3
		// with 30 days gives 10 and 39.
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
	private int cYear, cMonth, cDay,jMonth,jYear;


	public void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}

	public void doChange(int pos) {
		// Sets the highlighted cell directly; getView uses it unless mode is 1 or -2.
		currentFlag = pos;
	}

	public void setMode(int mode) {
		this.mode  = mode;
	}
}
