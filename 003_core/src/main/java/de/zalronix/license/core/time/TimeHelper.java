package de.zalronix.license.core.time;

import java.util.Calendar;

/**
 * Time values of the licensing: milliseconds since the epoch, years as calendar years.
 */
public final class TimeHelper {

	private TimeHelper() {
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * @return the timestamp of January 1st, 00:00:00.000 of the given year.
	 */
	public static long getStartOfYear(int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return the calendar year of the given timestamp (e.g. of {@link #getStartOfYear(int)}).
	 */
	public static int getYear(long startOfYear) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startOfYear);
		return calendar.get(Calendar.YEAR);
	}
}
