/*
 * Static date helpers: an epoch sentinel for missing dates, shared SimpleDateFormat patterns,
 * whole-day differences, short relative-time labels, a localized "member for" text built from
 * plural resources, birth-date formatting through Joda-Time, and age in whole years. Formatting
 * uses the device's default locale and time zone.
 */
package com.obvomex.ObvoMex.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.logs.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

@SuppressLint("SimpleDateFormat")
public abstract class DateUtils {
	/**
	 * Treats null, the NULL_DATE instance and any Date at the epoch as empty.
	 */
	public static boolean isEmptyDate(Date date) {
		return date == null || date == NULL_DATE || date.getTime() == 0;
	}

	/**
	 * Epoch sentinel that ConversionHelper returns for null or unparseable input instead of null.
	 */
	static final Date NULL_DATE = new Date(0);
	/**
	 * Shared, mutable formatter instances; the Z pattern expects a numeric offset such as +0000.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
	public static final SimpleDateFormat OBVOMEX_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

	/**
	 * Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1. A
	 * d2 earlier than d1 makes the result negative.
	 */
	public static final int daysBetween(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}
	/**
	 * Days until now Positive values means in past, negative - in future.
	 */
	public static int daysBetweenNow(Date targetDate) {
		return daysBetween(targetDate, new Date());
	}

	public static String timeDiffBetweenNow(Date d2) {
		return timeDiffBetweenNow(d2, true);
	}

	/**
	 * Minutes run from d2 to now. Future times give a negative count and fall into "Just now". For
	 * example, 59 minutes gives "59m", 90 minutes gives "1h", and 1440 minutes or more switches to
	 * a formatted date, with the weekday and time only when detailed is true.
	 */
	public static String timeDiffBetweenNow(Date d2, boolean detailed) {

		Date d1 = new Date();

		String res = "";

		int min = (int) ((d1.getTime() - d2.getTime()) / (1000 * 60));

		int count;

		if (min < 1) {
			res += "Just now";
		} else if (min < 60 && min >= 1) {
			count = min;
			if (count == 1)
				res += Integer.toString(count) + "m";
			else
				res += Integer.toString(count) + "m";
		} else if (min < (60 * 24) && min >= 60) {
			count = min / 60;
			if (count == 1)
				res += Integer.toString(count) + "h";
			else
				res += Integer.toString(count) + "h";
		} else {
			if (detailed) {
				SimpleDateFormat df = new SimpleDateFormat("E MM/dd/yy 'at' hh:mm aaa");
				res += df.format(d2);
			} else {
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
				res += df.format(d2);
			}

		}
		return res;
	}

	/**
	 * Converts the elapsed seconds and picks the largest unit whose whole count is at least 1. A
	 * year is 31,557,600 s and a month is 2,635,200 s. For example, 10 days is 864,000 s: that is
	 * 0 years and 0 months but 864,000 / 604,800 = 1 week, so the text uses the week plural with
	 * count 1.
	 */
	public static CharSequence generateTimeTextForUser(final Resources res, Date createdUserDate) {
		long timeBetweenNow = (new Date().getTime() - createdUserDate.getTime()) / 1000;

		int tunitTimeCount;
		String unitTime;
		// 365.25 days
		if ((tunitTimeCount = (int) (timeBetweenNow / 31557600L)) > 0)
			unitTime = res.getQuantityString(R.plurals.unit_time_year, tunitTimeCount, tunitTimeCount);
		// 30.5 days
		else if ((tunitTimeCount = (int) (timeBetweenNow / 2635200L)) > 0)
			unitTime = res.getQuantityString(R.plurals.unit_time_month, tunitTimeCount, tunitTimeCount);
		else if ((tunitTimeCount = (int) (timeBetweenNow / (86400 * 7))) > 0)
			unitTime = res.getQuantityString(R.plurals.unit_time_week, tunitTimeCount, tunitTimeCount);
		else if ((tunitTimeCount = (int) (timeBetweenNow / 86400)) > 0)
			unitTime = res.getQuantityString(R.plurals.unit_time_day, tunitTimeCount, tunitTimeCount);
		else if ((tunitTimeCount = (int) (timeBetweenNow / 3600)) > 0)
			unitTime = res.getQuantityString(R.plurals.unit_time_hour, tunitTimeCount, tunitTimeCount);
		else
			unitTime = res.getQuantityString(R.plurals.unit_time_minute, tunitTimeCount = (int) (timeBetweenNow / 60), tunitTimeCount);

		return res.getString(R.string.profile_text_member_for, unitTime);
	}

	/**
	 * Parses an ISO-8601 string with Joda and reformats it as MM/dd/yyyy. Any failure, including
	 * null input, is logged and returns null.
	 */
	public static String formatBirthDate(String dateStr) {
		String result = null;
		try {
			DateTime dateTime = DateTime.parse(dateStr);
			String pattern = "MM/dd/yyyy";
			result = dateTime.toString(DateTimeFormat.forPattern(pattern));
		} catch (Exception e) {
			L.e(e.toString());
		}
		return result;
	}

	/**
	 * Joda months are 1-based, so month 13 or day 32 throws, is logged and returns null.
	 */
	public static String formatBirthDate(int year, int month, int day) {
		String result = null;
		try {
			DateTime dateTime = new DateTime(year, month, day, 0, 0);
			String pattern = "MM/dd/yyyy";
			result = dateTime.toString(DateTimeFormat.forPattern(pattern));
		} catch (Exception e) {
			L.e(e.toString());
		}
		return result;

	}

	public static String getTodayDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}

	/**
	 * Expects OBVOMEX_DATE_FORMAT. Calendar.MONTH is zero-based, so the code adds 1 before
	 * comparing with Joda's 1-based month. For example, with a birth month index of 5 (June) and a
	 * current month of 5 (May), the comparison is 5 < 6, so one year is subtracted. Unparseable
	 * input returns 0, the same value as an infant's age.
	 */
	public static int getAge(String dob) {
		Date date = null;
		try
		{
			date = OBVOMEX_DATE_FORMAT.parse(dob);
		}catch (Exception ex)
		{
			System.out.println(ex);
		}
		if (date != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			final int year = cal.get(Calendar.YEAR);
			final int month = cal.get(Calendar.MONTH);
			final int day = cal.get(Calendar.DAY_OF_MONTH);

			LocalDate now = new LocalDate();
			int age = now.getYear() - year;
			if (now.getMonthOfYear() < month + 1 || (now.getMonthOfYear() == month + 1 && now.getDayOfMonth() < day))
				age--;
			return age;
		}
		else
		{
			return 0;
		}
	}
}
