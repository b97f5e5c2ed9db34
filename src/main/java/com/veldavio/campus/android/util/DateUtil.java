/*
 * Formats and parses dates for display. A lazily created singleton formats Date values or converts
 * a date string between two patterns, and a per-thread formatter parses "yyyy-MM-dd HH:mm:ss"
 * strings. formatTimeAgo asks computeDiff for the largest calendar field that differs between two
 * times, then picks a Chinese relative label from that field and amount, using format for the
 * clock text. Joda-Time helpers give whole seconds, days or years between two DateTime values.
 */
package com.veldavio.campus.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Seconds;
import org.joda.time.Years;

public class DateUtil
{
	private static final String TAG = "DateTimeUtil";

	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static DateUtil instance;

	/**
	 * 全部用ms做单位
	 */
	private static final long MILLIS_PER_SECOND = 1000;
	private static final long MILLIS_PER_MINUTE = 1000 * 60;
	private static final long MILLIS_PER_HOUR = 1000 * 60 * 60;
	private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
	private static final long MILLIS_PER_WEEK = 1000 * 60 * 60 * 24 * 7;

	public static DateUtil getInstance()
	{
		if (instance == null)
		{
			instance = new DateUtil();
		}
		return instance;
	}

	private DateUtil()
	{

	}

	/**
	 * Returns null when date is null or formatting throws, including when createFormat returned
	 * null for a rejected pattern.
	 */
	public String format(Date date, String format)
	{
		String ret = null;
		if(date != null)
		{
			try
			{
				SimpleDateFormat sdf = createFormat(format);
				ret = sdf.format(date);
			}
			catch (Exception e)
			{
			}
		}
		return ret;
	}

	/**
	 * Parses date with format and re-renders it with outformat; on a parse failure or a rejected
	 * pattern the input string comes back unchanged.
	 */
	public String convertFormat(String format, String outformat, String date)
	{
		SimpleDateFormat sdfMine = createFormat(format);
		SimpleDateFormat sdfOut = createFormat(outformat);
		if (sdfOut != null && sdfMine != null)
		{
			try
			{
				return sdfOut.format(sdfMine.parse(date));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				Log.e("ParseException", e.toString());
			}
		}
		return date;
	}

	/**
	 * Returns null instead of throwing when the pattern is rejected, so callers must check the
	 * result.
	 */
	private SimpleDateFormat createFormat(String pattern) throws RuntimeException
	{
		SimpleDateFormat sdf = null;
		try
		{
			sdf = new SimpleDateFormat(pattern);
		}
		catch (Exception e)
		{
			Log.e("Exception", e.toString());
		}
		return sdf;
	}

	/**
	 * SimpleDateFormat keeps mutable state while parsing, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue()
		{
			return createDateFormat();
		}

		protected SimpleDateFormat createDateFormat()
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * Returns null when the string does not match the pattern.
	 */
	public static Date parseDate(String dateString)
	{
		Date date = null;
		try
		{
			date = dateFormatter.get().parse(dateString);
		}
		catch (ParseException e)
		{

		}
		return date;
	}

	/**
	 * 计算相对时间
	 * @param time 要显示的时间
	 * @param now 当前时间
	 */
	public String formatTimeAgo(Date time, Date now) {
		String ret;
		DateDiff diff = computeDiff(time, now);

		// Real elapsed milliseconds, used only in the hour case to show minutes when less than an
		// hour has passed.
		long millis = now.getTime() - time.getTime();

		// Example: time 10:58 and now 11:02 on the same day give unit HOUR with amount 1; millis
		// is 240000, below MILLIS_PER_HOUR, so the label is "4分钟前".
		switch (diff.unit) {
		case Calendar.MINUTE:
			if (diff.amount > 1) {
				ret = diff.amount + "分钟前";
			} else {
				ret = "刚刚";
			}
			break;
		case Calendar.HOUR:
			if (diff.amount > 1) {
				ret = "今天" + getInstance().format(time, "HH:mm");
			} else if (millis < MILLIS_PER_HOUR) {
				ret = toMinutes(millis) + "分钟前";
			} else {
				ret = "今天" + getInstance().format(time, "HH:mm");
			}
			break;
		case Calendar.DAY_OF_MONTH:
			if (diff.amount < 2) {
				if (diff.amount >= 1) {
					ret = "昨天" + getInstance().format(time, "HH:mm");
				} else {
					ret = "今天" + getInstance().format(time, "HH:mm");
				}
			} else {
				ret = getInstance().format(time, "MM-dd HH:mm");
			}
			break;
		case Calendar.MONTH:
			ret = getInstance().format(time, "MM-dd");
			break;
		case Calendar.YEAR:
			if (diff.amount > 1) {
				ret = getInstance().format(time, "yyyy-MM-dd");
			} else {
				ret = getInstance().format(time, "MM-dd");
			}
			break;
		// Unit 0 means the two times match down to the minute.
		default:
			ret = "刚刚";
			break;
		}

		return ret;
	}

	/**
	 * 计算两个时间的差值
	 */
	private static DateDiff computeDiff(Date date1, Date date2) {
		// Fields are compared from year down to minute; the first with a positive difference wins,
		// and a zero or negative difference falls through to the next smaller field. Example:
		// 23:50 yesterday and 00:10 today in the same month give DAY_OF_MONTH with amount 1.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		DateDiff diff = new DateDiff();
		// 0 when no unit down to minutes differs
		int unit = 0;

		diff.amount = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);

		if (diff.amount > 0) {
			unit = Calendar.YEAR;
		} else {
			diff.amount = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);

			if (diff.amount > 0) {
				unit = Calendar.MONTH;
			} else {
				diff.amount = cal2.get(Calendar.DAY_OF_MONTH)
						- cal1.get(Calendar.DAY_OF_MONTH);

				if (diff.amount > 0) {
					unit = Calendar.DAY_OF_MONTH;
				} else {
					diff.amount = cal2.get(Calendar.HOUR_OF_DAY)
							- cal1.get(Calendar.HOUR_OF_DAY);

					if (diff.amount > 0) {
						unit = Calendar.HOUR;
					} else {
						diff.amount = cal2.get(Calendar.MINUTE)
								- cal1.get(Calendar.MINUTE);

						if (diff.amount > 0) {
							unit = Calendar.MINUTE;
						}
					}
				}
			}
		}

		diff.unit = unit;
		return diff;
	}

	/**
	 * Holds a Calendar field constant and the difference found in that field.
	 */
	private static class DateDiff {
		int unit;
		int amount;
	}

	/**
	 * Millisecond conversions by truncating integer division, each built on the previous one.
	 */
	private static long toSeconds(long date)
	{
		return date / 1000L;
	}

	private static long toMinutes(long date)
	{
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date)
	{
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date)
	{
		return toHours(date) / 24L;
	}

	private static long toMonths(long date)
	{
		return toDays(date) / 30L;
	}

	private static long toYears(long date)
	{
		return toMonths(date) / 365L;
	}

	/**
	 * Counts whole units from time1 to time2; the result is negative when time2 is earlier.
	 */
	public static int secondsBetween(DateTime time1, DateTime time2)
	{
		Seconds seconds = Seconds.secondsBetween(time1, time2);
		return seconds.getSeconds();
	}

	public static int daysBetween(DateTime time1, DateTime time2)
	{
		Days days = Days.daysBetween(time1, time2);
		return days.getDays();
	}

	public static int yearsBetween(DateTime time1, DateTime time2)
	{
		Years years = Years.yearsBetween(time1, time2);
		return years.getYears();
	}
}
