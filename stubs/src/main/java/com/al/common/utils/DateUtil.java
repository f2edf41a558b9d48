package com.al.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's common library: date formatting.
 */
public class DateUtil {

	/** The CEP time stamp. */
	private static final String DEFAULT_PATTERN = "yyyyMMddHHmmss";

	public static String getNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getDefaultFormateTimeString(Date date) {
		return new SimpleDateFormat(DEFAULT_PATTERN).format(date);
	}
}
