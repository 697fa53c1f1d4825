/*
 * Formats, parses and compares dates as strings for display, using SimpleDateFormat patterns in
 * the default time zone. parseDate and parseDateFormat share one formatter whose pattern they
 * switch under a lock, and later helpers build on them; the other methods create their own
 * formatter on each call. The three private Calendar builders give local midnight of yesterday,
 * today and tomorrow, and callers test instants against those half-open ranges.
 */
package com.calnoren.saas.commons;

import android.content.Context;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理工具类
 */
public class DateUtils {
	
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_FORMAT2 = "yyyy/MM/dd";
	public static final String DATE_FORMAT_NOSTRIP = "yyyyMMdd";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATETIME_FORMAT_NO_SECOND = "yyyy-MM-dd HH:mm";
	public static final String DATETIME_OFFYEAR_FORMAT = "MM-dd HH:mm:ss";
	public static final String TWENTY_FOUR = "24:00:00";
	public static final String ZERO_TIME = "00:00:00";

	public static final String TIME_CN_FORMAT = "HH小时mm分钟";
	private static final String TAG = "DateUtils";


	/**
	 * SimpleDateFormat is not thread-safe, so every use applies its pattern and then formats or
	 * parses inside synchronized(sdf); without the lock another thread could swap the pattern
	 * between those two steps.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * The ParsePosition overload of parse returns null instead of throwing when the text does not
	 * match the slash-separated pattern.
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		Date strtodate = formatter.parse(strDate, new ParsePosition(0));
		return strtodate;
	}

	/**
	 * 
	 * @param time
	 * @param dateFormat
	 *            日期的string转换为相应的格式
	 * @return 返回格式化后的时间
	 */
	public static String parseDate(Date time, String dateFormat) {
		if (time == null) {
			return "";
		}
		synchronized (sdf) {
			sdf.applyPattern(dateFormat);
			return sdf.format(time);
		}
	}
	
	public static Date parseDateFormat(String time, String dateFormat) {
		// Empty or null text gives null without touching the shared formatter; text that fails to
		// parse is logged and also gives null.
		if (StringUtils.isEmpty(time)) {
			return null;
		}
		synchronized (sdf) {
			sdf.applyPattern(dateFormat);
			Date date = null;
			try {
				 date = sdf.parse(time);
			} catch (ParseException e) {
				Log.e(TAG,"error = " + e.getMessage());
			}
			return date;
		}
	}
	
	/**
	 * Today is [today 00:00, tomorrow 00:00) and yesterday is [yesterday 00:00, today 00:00); any
	 * other instant, including later ones, is shown as month-day with time and no year. time must
	 * be non-null.
	 */
	public static String getDateLiteralText(Date time){
		Calendar todayCal = getTodayCal();
		Calendar yestodayCal = getYestodayCal();
		Calendar tomorrowCal = getTomorrowCal();
		long todayMillis = todayCal.getTimeInMillis();
		long yestodayMillis = yestodayCal.getTimeInMillis();
		long tomorrowMillis = tomorrowCal.getTimeInMillis();
		long timeLong = time.getTime();
		if(timeLong >= todayMillis && timeLong < tomorrowMillis){
			return "今天";
		}else if(timeLong >= yestodayMillis && timeLong < todayMillis){
			return "昨天";
		}else{
			return parseDate(time,DATETIME_OFFYEAR_FORMAT);
		}
	}
	
	private static Calendar getTomorrowCal(){
		Calendar currentCalendar = Calendar.getInstance();
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
		result.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
		// Calendar is lenient by default, so day 32 normalises to the 1st of the next month;
		// zeroing hour through millisecond is what makes the result local midnight.
		result.set(Calendar.DAY_OF_MONTH,  currentCalendar.get(Calendar.DAY_OF_MONTH) + 1);
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}
	
	private static Calendar getYestodayCal(){
		Calendar currentCalendar = Calendar.getInstance();
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
		result.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
		// On the 1st this sets day 0, which lenient normalisation turns into the last day of the
		// previous month.
		result.set(Calendar.DAY_OF_MONTH,  currentCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}
	
	private static Calendar getTodayCal(){
		Calendar currentCalendar = Calendar.getInstance();
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
		result.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
		result.set(Calendar.DAY_OF_MONTH,  currentCalendar.get(Calendar.DAY_OF_MONTH));
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	public static boolean isToday(Date time) {
		Calendar todayCal = getTodayCal();
		Calendar tomorrowCal = getTomorrowCal();
		long todayMillis = todayCal.getTimeInMillis();
		long tomorrowMillis = tomorrowCal.getTimeInMillis();
		long timeMills = time.getTime();
			// 包含当天的信息
		if (timeMills >= todayMillis && timeMills < tomorrowMillis) {
				return true;
			}
		return false;
	}
	
	/**
	 * Parses with a two-letter year pattern but formats with four; SimpleDateFormat reads a parsed
	 * year of more than two digits literally, so a four-digit year passes through unchanged.
	 * Unparseable text is logged and gives an empty string.
	 */
	public static String getSpecifiedDayBefore(String specifiedDay) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
		Date date;
		String dayBefore = "";
		try {
			date = simpleDateFormat.parse(specifiedDay);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int day = c.get(Calendar.DATE);
			c.set(Calendar.DATE, day - 1);
			SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd");
			dayBefore = newSdf.format(c.getTime());
		} catch (ParseException e) {
			Log.e(TAG,"error = " + e.getMessage());
		}

		return dayBefore;
	}
	
	/**
	 * date+N
	 * @param date
	 * @param add
	 * @return
	 */
	public static String getSomeDay(Date date,int add){
		Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        cd.add(Calendar.DATE, add);
        Date d=cd.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(d);
	}
	public static String getSpecifiedDayAfter(String specifiedDay) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
		Date date;
		String dayAfter = "";
		try {
			date = simpleDateFormat.parse(specifiedDay);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int day = c.get(Calendar.DATE);
			c.set(Calendar.DATE, day + 1);
			SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd");
			dayAfter = newSdf.format(c.getTime());
		} catch (ParseException e) {
			Log.e(TAG,"error = " + e.getMessage());
		}

		return dayAfter;
	}
			
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". Empty input, or input that does not parse, gives 0.
	 */
	public static long getDateLong(String dateStr){
		if (StringUtils.isNotEmpty(dateStr)) {
			Date date = parseDateFormat(dateStr,  DateUtils.DATETIME_FORMAT);
			return date == null ? 0 : date.getTime();
		}
		return 0;
	}
	
	/**
	 * 获取消息的日期，8-28
	 * @param createTime
	 * @return
	 */
	public static String getMsgDateStr(String createTime){
		Date time = parseDateFormat(createTime,  DateUtils.DATETIME_FORMAT);
		if(time == null){
			return "";
		}
		if(isToday(time)){
			// Today's messages show a zero-padded hour and minute, so 9:05 becomes 09:05.
			return String.format("%02d",time.getHours()) + ":"+String.format("%02d", time.getMinutes());
		}
		
		// getMonth is zero-based, hence the + 1; neither part is padded, so month index 7 with day
		// 28 gives 8-28.
		return time.getMonth()+1+ "-" + time.getDate();
	}

	public static boolean isEmptyOrDefaultDate(String date){
		if(StringUtils.isEmpty(date)){
			return true;
		}else{
			// Only this exact epoch-day string counts as no date besides empty input; other
			// spellings of that day do not.
			if(date.equals("1970-01-01")){
				return true;
			}
		}
		return false;
	}

	public static String getOldDate(int dayOffset) {
		SimpleDateFormat dft = new SimpleDateFormat(DATE_FORMAT);
		Date date1 = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		// Adds dayOffset to the current day with lenient rollover, so -1 gives yesterday and 1
		// tomorrow; formatting then parsing drops the time of day.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayOffset);
		Date date2 = null;
		try {
			date2 = dft.parse(dft.format(calendar.getTime()));
		} catch (ParseException e) {
			android.util.Log.e(TAG,"error = " + e.getMessage());
		}
		return dft.format(date2);
	}
	
	/**
	 *  获取与当前时间相差天数：N天前，当天返回 HH:mm
	 * @param time format should be "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDaysAgo(Context context ,String time){
		if (context == null || StringUtils.isEmpty(time)) {
			return "";
		}
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
		// The cutoff is today's date at 24:00:00, which the lenient parser reads as midnight at
		// the end of today.
		String currentTime = simpleDateFormat.format(parseDateFormat(parseDate(Utils.getTodayDate(), "yyyy-MM-dd") + " " +TWENTY_FOUR, 
				"yyyy-MM-dd HH:mm:sss"));
		Date lastTime = null;
		long days;
		long diff;
		try {
			lastTime = simpleDateFormat.parse(time);
			if (null == lastTime) {
				return "";
			}
			Date currentCalendar = simpleDateFormat.parse(currentTime);
				diff = currentCalendar.getTime() - lastTime.getTime();
				// Whole days before the cutoff, truncated then made absolute: yesterday 10:00 is
				// 38 hours before it, giving 1; today 09:00 is 15 hours before it, giving 0 and
				// the HH:mm branch.
				days = Math.abs(diff / (1000 * 60 * 60 * 24));
				if (days >= 1) {
					days = days > 7 ? 7 : days;//最长显示7天前
					return context.getString(R.string.day_ago, String.valueOf(days));
				} else {
					return parseDate(lastTime, "HH:mm");
				}
		} catch (ParseException e) {
			Log.e(TAG, "getDaysAgo error = " + e.getMessage());
		}
		
		return null;
	}
	
	public static String getHourAndMinute(Context context ,int minutes){
		if(context == null ){
			return "";
		}
		// For example 125 gives 2 and 5 (hours-and-minutes text), 120 gives 2 and 0 (hours only),
		// and 45 or 0 fall to the minutes-only text.
		int hour = minutes / 60;
		int minute = minutes % 60;
		if (hour > 0 && minute > 0) {
			return context.getResources().getString(R.string.hour_and_minute, String.valueOf(hour), String.valueOf(minute));
		}else if (hour > 0){
			return  context.getResources().getString(R.string.text_hours, String.valueOf(hour));
		}else{
			return  context.getResources().getString(R.string.text_minutes, String.valueOf(minute));
		}
	}
}
