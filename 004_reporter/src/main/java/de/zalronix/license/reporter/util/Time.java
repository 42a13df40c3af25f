/*
 * Holds millisecond duration constants and formats dates as text in the default time zone, writing
 * "NULL" for a null Date.
 */
package de.zalronix.license.reporter.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Time {
	public static final long SEC = 1000L;
	public static final long MIN = 60L * SEC;
	public static final long HOUR = 60L * MIN;
	public static final long DAY = 24L * HOUR;
	public static final long WEEK = 7L * DAY;
	/**
	 * 365 × 86,400,000 = 31,536,000,000 ms, which needs the long arithmetic the L suffixes force.
	 */
	public static final long YEAR_365 = 365L * DAY;
	public static final long YEAR_366 = 366L * DAY;

	private static final String SDF = "yyyy.MM.dd HH:mm:ss";
	private static final String SDF2 = "HH:mm:ss:SSS";
	private static final String SDF_SHORT = "HH:mm:ss";

	/**
	 * A new SimpleDateFormat per call means no formatter instance is shared between threads.
	 */
	public static final String formatDate(Date date) {
		if (null == date) return "NULL";
		return (new SimpleDateFormat(SDF).format(date));
	}

	public static final String formatDate2(Date date) {
		if (null == date) return "NULL";
		return (new SimpleDateFormat(SDF2).format(date));
	}

	/**
	 * Wraps the epoch milliseconds in a Date, so this overload never yields "NULL".
	 */
	public static final String formatDate(long date) {
		return (formatDate(new Date(date)));
	}

	/**
	 * In a UTC default zone, 1500 gives "00:00:01:500".
	 */
	public static final String formatDate2(long date) {
		return (formatDate2(new Date(date)));
	}

	public static final String formatDateShort(Date date) {
		if (null == date) return "NULL";
		return (new SimpleDateFormat(SDF_SHORT).format(date));
	}

	public static final String formatDateShort(long date) {
		return (formatDateShort(new Date(date)));
	}

}
