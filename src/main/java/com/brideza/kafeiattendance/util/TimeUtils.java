/*
 * Parses loosely formatted date and time strings into Date and formats them back in fixed,
 * zero-padded patterns. Each public method first normalizes its input through parse, getDate or
 * getHourAndMinute, so a comparison looks only at the part it names. Input that no supported
 * pattern accepts throws IllegalArgumentException.
 */
package com.brideza.kafeiattendance.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具：日期为 yyyy-MM-dd，日期时间为 yyyy-MM-dd HH:mm:ss，时间为 H:m
 */
public class TimeUtils {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	// 解析日期或日期时间
	private static Date parse(String str) {
		String s = str.trim();
		// Longer patterns come first because parse reads from the start and ignores trailing text,
		// so "yyyy-M-d" tried first would accept a full date-time and drop its time; non-lenient
		// mode rejects out-of-range fields such as minute 61.
		String[] formats = { "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d", "H:m:s", "H:m" };
		for (String f : formats) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(s);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		throw new IllegalArgumentException("时间格式有误：" + str);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static String moveDay(String date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(parse(date));
		// Calendar carries over month and year ends, and the result is always re-padded to
		// yyyy-MM-dd whatever the input format was.
		c.add(Calendar.DAY_OF_MONTH, days);
		return format("yyyy-MM-dd", c.getTime());
	}

	// 日期加一天
	public static String addOneDay(String date) {
		return moveDay(date, 1);
	}

	// 日期减一天
	public static String jianOneDay(String date) {
		return moveDay(date, -1);
	}

	// 比较两个日期（只比日期）：前者早返回 -1，相同 0，晚 1
	public static int conpareTime(String time1, String time2) {
		// Both sides are cut to the date, so two times on the same day compare as 0.
		return parse(getDate(time1)).compareTo(parse(getDate(time2)));
	}

	// 比较两个日期时间
	public static int conpareTime2(String time1, String time2) {
		return parse(time1).compareTo(parse(time2));
	}

	// 与今天比较（只比日期）
	public static int conpareNowTime(String date) {
		return conpareTime(date, format("yyyy-MM-dd", new Date()));
	}

	// 比较两个时:分
	public static int conpareHourTime(String time1, String time2) {
		// Both sides become time-only Dates on the same base day, so only hours and minutes count;
		// seconds are already dropped by the HH:mm step.
		return parse(getHourAndMinute(time1)).compareTo(parse(getHourAndMinute(time2)));
	}

	// 取日期部分 yyyy-MM-dd
	public static String getDate(String datetime) {
		// Only the text before the first space is parsed, so a date-time is cut to its date and
		// reformatted with zero padding.
		return format("yyyy-MM-dd", parse(datetime.trim().split(" ")[0]));
	}

	// 月日
	public static String getDayAndMonth(String datetime) {
		return format("M月d日", parse(datetime));
	}

	// 时:分 HH:mm
	public static String getHourAndMinute(String time) {
		String[] parts = time.trim().split(" ");
		// The last space-separated part is used, so both a bare time and a full date-time work; a
		// time part "8:5:30" becomes "08:05".
		return format("HH:mm", parse(parts[parts.length - 1]));
	}

	// 取年(0)、月(1)、日(2)
	public static String getTime(String datetime, int index) {
		Calendar c = Calendar.getInstance();
		c.setTime(parse(getDate(datetime)));
		// MONTH is zero-based, hence the +1; an index other than 0, 1 or 2 throws
		// ArrayIndexOutOfBoundsException.
		int[] values = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
		return values[index] + "";
	}

	// 星期几
	public static String getWeek(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(parse(getDate(date)));
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting one indexes WEEK, which starts with
		// Sunday.
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
