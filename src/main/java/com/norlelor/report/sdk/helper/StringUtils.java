/*
 * Small text helpers: a check for null or empty strings, and today's or a given day as yyyy-MM-dd
 * in US locale.
 */
package com.norlelor.report.sdk.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The date as yyyy-MM-dd; null means today. */
	public static String getDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date == null ? new Date() : date);
	}
}
