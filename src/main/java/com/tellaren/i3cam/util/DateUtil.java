/*
 * Formats epoch milliseconds or Date values as text and converts a date string from one pattern to
 * another. date builds a new formatter on every call, while the underscore and slash helpers reuse
 * two shared static formatters through getDate. A null date gives null, and a failed parse gives
 * an empty string.
 */
package com.tellaren.i3cam.util;

import com.tellaren.i3cam.common.TokLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static final TokLog logger = new TokLog(DateUtil.class);

	/**
	 * Shared static instances reused by every call to getUnderscoreDateTime and getSlashDateTime.
	 */
	public static SimpleDateFormat underscoreDateTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	public static String date (long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd", Locale.getDefault());
		// The long is boxed, and DateFormat.format(Object) accepts a Number as milliseconds since
		// the epoch.
		return sdf.format(mtime);
	}
	public static String date (String pattern, long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat (pattern, Locale.getDefault());
		return sdf.format(mtime);
	}
	
	/**
	 * @param strDate     target string
	 * @param srcFormat   target string format
	 * @param destFormat  result string format
	 * @return new Date format String
	 */
	public static String stringToFormat(String strDate, String srcFormat, String destFormat) {
		String result = "";
		
		try {
			// A parse failure is logged and the empty result is returned; on success the result is
			// also printed to standard output.
			Date date = new SimpleDateFormat(srcFormat, Locale.getDefault()).parse(strDate);
			result = new SimpleDateFormat(destFormat, Locale.getDefault()).format(date);
			System.out.println(result);
		} catch (ParseException e) {
			logger.e(e.getMessage());
		}
		
		return result;
	}

	/**
	 * 날짜, 시간 => 2017_12_11_17_19_11
	 */
	public static String getUnderscoreDateTime(Date date) {
		return getDate(date, underscoreDateTimeFormat);
	}

	/**
	 * 날짜, 시간 => 2017/10/30 14:13
	 */
	public static String getSlashDateTime(Date date) {
		return getDate(date, slashDateTimeFormat);
	}
	
	public static String getDate(Date date, SimpleDateFormat sdf) {
		if(date==null)
			return null;
		
		else
			return sdf.format(date);
	}
	
}
