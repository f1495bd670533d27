/*
 * Converts between text and epoch timestamps using java.text.SimpleDateFormat, with one pattern
 * per method. Methods that format a long treat it as seconds and multiply it by 1000 before
 * building a Date, except snookerScheduleToLive and millionTimeToDateString, which take
 * milliseconds. Parsing methods that return a long give seconds or milliseconds as each doc
 * comment states, and 0 when the text does not match. Every method except long2StringByFormat
 * builds its own formatter per call, and all of them use the device's default time zone;
 * Locale.CHINA only affects locale text such as weekday names.
 */
package cn.calrinor.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式解析类
 */
public class DateTimeFormatUtil {
	
	/**
	 * 时间字符串转换为时间戳    （单位秒）
	 * @param dateString 时间字符串，如："2010-03-16 20:10"
	 * @return :返回的是对于的时间戳，解析失败时返回0
	 */
	public static long dateStringToStampSecond(String dateString) {
		// Parsing uses the default time zone, so the same text gives different stamps in different
		// zones. The formatter is lenient, so an out-of-range field such as minute 75 rolls into
		// the next hour instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		
		long l = 0;
		try {
			Date dt = sdf.parse(dateString);
			// The input has minute precision, so dividing by 1000 loses nothing: "1970-01-01
			// 08:00" in a UTC+8 zone gives 0.
			l=dt.getTime() /1000; //单位：秒
		} catch (ParseException e) {
			// A failed parse leaves l at 0, which the caller cannot tell apart from the epoch
			// instant. Only ParseException is caught, so a null string still throws.
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * 时间字符串转换为时间戳    （单位秒）
	 * @param dateString 时间字符串，如："2010-03-16"
	 * @return :返回的是对于的时间戳，解析失败时返回0
	 */
	public static long dateStringToStampSecondDate(String dateString) {
		String formatStr = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
		long l = 0L;
		try {
			Date dt = sdf.parse(dateString);
			l=dt.getTime() /1000; //单位：秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * 格式化比赛开始时间
	 * 
	 * Date格式化为"HH:mm" 例"14:40"
	 */
	public static String formatMatchBeginTimeForEnd(Date date) {
		String formatStr = "HH:mm";
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.CHINA);
		// Only the time of day is printed, so dates on different days can give the same text.
		return formatter.format(date);
	}
	
	/**
	 * 将date 转换成"dd-HH:mm" 
	 */
	public static String formatJZBDSFBeginTime(Date date) {
		// Prints the day of month, a dash, then the time: the 5th at 14:40 gives "05-14:40".
		String formatStr = "dd-HH:mm";
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.CHINA);
		return formatter.format(date);
	}
	
	/**
	 * 返回为形如HH:mm:ss的时间
	 */
	public static String formatRefreshTime(Date date) {
		String formatStr = "HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.CHINA);
		return formatter.format(date);
	}
	
	/**
	 * 将"HH:mm"格式的字符串解析为Date，例"14:40"，解析失败时返回null
	 */
	public static Date StrToDate(String str) {
		 
		// The text carries only hours and minutes, so the Date falls on 1970-01-01 in the default
		// zone. Failure returns null here, not 0.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 *  Date格式 到 String 格式
	 *  例yyyy-MM-dd E
	 */
	public static String formatmDailyMatchsDate(Date date) {
		// The E field adds an abbreviated weekday name after the date, in Chinese because of
		// Locale.CHINA.
		String formatStr = "yyyy-MM-dd E";
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.CHINA);
		return formatter.format(date);
	}
	
	
	/** 时间转字符串,此处时间戳必须是毫秒数
	 * @return "yyyyMMdd" 格式的日期
	 **/
	public static String snookerScheduleToLive(long time) {
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Unlike most formatters here, the argument is already in milliseconds and is not
		// multiplied.
		Date dt = new Date(time);
		return sdf.format(dt);
	}
	
	/**时间转字符串 此处时间戳会被*1000
	 * @param time 类似于：1416103236
	 * @return 语句：2014-11
	 */
	public static String startTime(long time) {
		String format = "yyyy-MM";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Seconds become milliseconds, so 0 gives "1970-01" in any zone at or east of UTC.
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	
	/** 时间转字符串
	 * @param time 类似于：1416103236
	 * @return 语句：11-16 13:53
	 */
	public static String long2String(long time) {
		String format = "MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// In a UTC+8 zone, 0 seconds formats as "01-01 08:00".
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 时间转字符串  
	 * @param time 类似于：1416103236
	 * @return 语句：2014-11-16
	 */
	public static String long2StringScorer(long time) {
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 圈子详情的时间转字符串
	 * @param time 类似于：1416103236
	 * @return 语句：11-16 13:53
	 */
	public static String circleDetailTimeshow(long time) {
		String format = "MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 时间转字符串
	 * @param time 类似于：1416103236
	 * @return 语句：2010-10-12 20:00
	 */
	public static String slGroup(long time) {
		String format = "yyyy-MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 时间转字符串
	 * @param time 类似于：1416103236
	 * @return 语句：2014-11-16  
	 */
	public static String billTimeShow(long time) {
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 字符串转时间戳（单位毫秒）
	 * @param time 类似于："20140101" 
	 * @return 时间戳，解析失败时返回0
	 */
	public static long fbDateSearch(String time) {
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		long l = 0;
		try {
			// With no separators in the pattern, the digits are read by position. Leniency accepts
			// "20140132" as 2014-02-01.
			Date dt = sdf.parse(time);
			l=dt.getTime(); //单位：毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/** 
	 * "yyyyMMdd" 格式的字符串转换为时间戳（单位毫秒）
	 * @param timeStr  类似于："20140101"
	 * @return 时间戳，解析失败时返回0
	 */
	public static long fbLiveScoreDateSearch(String timeStr) {
		
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		long l = 0;
		try {
			Date dt = sdf.parse(timeStr);
			l=dt.getTime(); //单位：毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/** "yyyyMMddHHmm" 格式的字符串转换为时间戳（单位毫秒）
	 * @param timeStr 类似于：201306291830
	 * @return 时间戳，解析失败时返回0
	 */
	public static long calculateWCTime(String timeStr) {
		String format = "yyyyMMddHHmm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		long l = 0;
		try {
			Date dt = sdf.parse(timeStr);
			// Returns milliseconds, unlike dateStringToStampSecond, which gives seconds for
			// similar minute-precision input.
			l = dt.getTime(); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/** 时间转字符串
	 * @param time 类似于：1416103236
	 * @return 语句：2014-11-16 13:53 
	 */
	public static String quizEndTime(long time) {
		String format = "yyyy-MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 长时间格式化成 "2014-11-24 18:00" */
	public static String long2StringRecord(long time) {
		String format = "yyyy-MM-dd HH:mm";
		time = time *1000L;
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time );
		return sdf.format(dt);
	}
	/** 
	 * 长时间格式化成 "2014-11-24"
	 */
	public static String setStartTime(long time) {
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 时间戳（单位秒）格式化成 "yyyy-MM-dd HH:mm:ss" */
	public static String stampToDateTime(long time) {
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	/** 时间转字符串
	 * @param time 类似于：1416103236
	 * @return 语句：13:53 
	 */
	public static String long2StringResult(long time) {
		String format = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	

	/** 时间转字符串  
	 * @param time 类似于：1416103236
	 * @return 语句：13:53
	 */ 
	public static String long2StringByHHmm(long time) {
		String format = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	
	/** 时间转字符串  
	 * @param time 类似于：1416103236
	 */
	public static String long2StringByFormat(SimpleDateFormat sdf, long time) {
		// The caller's formatter is used as is, so its pattern and zone apply. SimpleDateFormat is
		// not thread-safe, so one instance shared across threads needs outside synchronization.
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
	
	
	
	
	/**
	 * YYYYMMDD转成秒数， 
	 */
	public static long dateStringToTimestamp(String time){
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		long l = 0;
		try {
			Date dt = sdf.parse(time);
			// Gives the start of that day in the default zone, in seconds: "19700102" in a UTC
			// zone gives 86400.
			l=dt.getTime()/1000; //单位：秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * YYYYMMDD转成毫秒数， 
	 */
	public static long dateStringToMillionTime(String time){
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		long l = 0;
		try {
			Date dt = sdf.parse(time);
			// Same parse as dateStringToTimestamp but without the division, so the results differ
			// by a factor of 1000.
			l=dt.getTime(); //单位：毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * 将形如“20140512”的字符串转换为毫秒时间戳
	 * 错误时返回0L
	 * 
	 */
	public static long dateFormatStrToStr(String date){
		
		String formatStr = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
		long l = 0;
		try {
			Date dt = sdf.parse(date);
			l = dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/*
		日期转换成字符串,毫秒数形式，
	*/
	public static String millionTimeToDateString(long time) {
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Pairs with dateStringToMillionTime: in the same zone, its result formats back to the
		// same day.
		Date dt = new Date(time);
		return sdf.format(dt);
	}
	/*
		时间戳转为日期格式
	*/
	public static String timestampToDateString(String timeStamp) {
		// Long.parseLong throws NumberFormatException for non-numeric text, and nothing here
		// catches it; the parsed value is treated as seconds.
		long time = Long.parseLong(timeStamp);

		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date dt = new Date(time * 1000);
		return sdf.format(dt);
	}
}
