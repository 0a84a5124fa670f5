/*
 * Formats millisecond timestamps or Dates as date or date-time strings in the device's default
 * time zone. A new SimpleDateFormat is made per call, so that non-thread-safe class is never
 * shared.
 */
package com.google.lzl.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String getYMDFromLong(long time) {
		return getYMDFromLong(new Date(time));
	}

	public static String getYMDFromLong(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String getyyyyMMddHHmmss(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
}
