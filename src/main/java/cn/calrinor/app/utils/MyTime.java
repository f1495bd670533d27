/*
 * Static helpers for the current time, timestamps and date formatting. getCurTime, outOfDate and
 * parseTimestampByFormat work in seconds, while getTimStamp and strTimeToLongTime work in
 * milliseconds.
 */
package cn.calrinor.app.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyTime {
	/**
	 * Both arguments are in seconds, as from getCurTime; a gap of 604800 seconds (3600 × 24 × 7,
	 * seven days) or more counts as out of date.
	 */
	public static boolean outOfDate(long curTime, long oldTime) {
		if (curTime - oldTime >= 3600 * 24 * 7)
			return true;
		else
			return false;
	}
	
	public static long getCurTime() {
		return System.currentTimeMillis() / 1000;
	}

	public static String getDate() {
		// German locale with medium date and time style, whatever the device locale.
		DateFormat dfDate = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.GERMANY);
		return dfDate.format(new Date());
	}

	public static long getTimStamp() {
		return System.currentTimeMillis();
	}
	
	/**
	 * 获取时间格式化为yyyy-MM-dd
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getDateFormat(Date date){
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		return simple.format(date);
	}
	
	public static String getDateTimeByFormat(String format) {
		SimpleDateFormat simple = new SimpleDateFormat(format);
		return simple.format(new Date());
	}
	
	public static String getDateTimeByFormat(Date date, String format) {
		SimpleDateFormat simple = new SimpleDateFormat(format);
		return simple.format(date);
	}
	
	public static String parseTimestampByFormat(String time, String format) {
		SimpleDateFormat simple = new SimpleDateFormat(format);
		try {
			// The input is seconds since the epoch, scaled to milliseconds; a non-numeric string
			// returns null.
			Long timestamp = Long.parseLong(time) * 1000;
			return simple.format(new Date(timestamp));
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getRoughlyTime() {
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		// Year, zero-based month and day are appended with no separator or padding.
		return String.valueOf(new StringBuilder().append(y).append(m).append(d));
	}
	
	/**
	 * 将 "yyyy-MM-dd HH:mm:ss" 格式的字符串时间转换成long time 格式，
	 * @param strTime
	 * @return long 时间
	 */
	public static long strTimeToLongTime(String strTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		long longTime = 0;
		try {
			// Returns milliseconds; a null or unparsable string leaves the result at 0.
			longTime = formatter.parse(strTime).getTime();
		} catch (Exception e) {
		}
		return longTime;
	}

}
