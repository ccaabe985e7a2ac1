/*
 * Static helpers that turn loosely formatted strings and objects into typed values with
 * caller-supplied fallbacks, format prices with thousands separators, pick a display price, pull
 * hostnames out of URLs, map between "Y"/"N" flags and booleans, and read single fields from JSON
 * text. Each method stands alone: none keeps state between calls, and parse failures are swallowed
 * and answered with the fallback rather than thrown.
 */
package com.tellaren.i3cam.common;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TokTools {
	private static final TokLog logger = new TokLog(TokTools.class);
	
	/**
	 * Only blank input falls back; otherwise the first character is returned as is, so " a" gives
	 * ' ' rather than 'a'.
	 */
	public static char getChar(String sValue, char sDefaultValue) {
		if (sValue == null || sValue.trim().length() == 0)
			return sDefaultValue;
		else
			return sValue.charAt(0);
	}
	
	/**
	 * Blank input and anything parseInt rejects give the default; the value is not trimmed before
	 * parsing, so "12 " also gives the default.
	 */
	public static int getValue(String sValue, int nDefaultValue) {
		
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return nDefaultValue;
			else
				return Integer.parseInt(sValue);
		} catch (Exception e) {
		}
		
		return nDefaultValue;
	}
	
	/**
	 * String.valueOf turns a null object into the text "null", which fails to parse and so yields
	 * the default.
	 */
	public static int getValue(Object oValue, int nDefaultValue) {
		String sValue= String.valueOf(oValue);
				
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return nDefaultValue;
			else
				return Integer.parseInt(sValue);
		} catch (Exception e) {
		}
		
		return nDefaultValue;
	}
	
	public static long getValue(String sValue, long nDefaultValue) {
		
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return nDefaultValue;
			else
				return Long.parseLong(sValue);
		} catch (Exception e) {
		}
		
		return nDefaultValue;
	}
	
	public static long getValue(Object oValue, long nDefaultValue) {
		String sValue= String.valueOf(oValue);
				
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return nDefaultValue;
			else
				return Long.parseLong(sValue);
		} catch (Exception e) {
		}
		
		return nDefaultValue;
	}
	
	public static float getFloat(Object oValue, float nDefaultValue) {
		String sValue= String.valueOf(oValue);
		
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return nDefaultValue;
			else
				return Float.parseFloat(sValue);
		} catch (Exception e) {
		}
		
		return nDefaultValue;
	}
	
	public static double getDouble(Object oValue, double nDefaultValue) {
		String sValue= String.valueOf(oValue);
		
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return nDefaultValue;
			else
				return Double.parseDouble(sValue);
		} catch (Exception e) {
		}
		
		return nDefaultValue;
	}
	
	/**
	 * The text "null" in any letter case counts as missing, as does blank input, so both "NULL"
	 * and "  " give the default.
	 */
	public static String getString(String sValue, String sDefaultValue) {
		if (sValue == null || sValue.trim().length() == 0)
			return sDefaultValue;
		else {
			if ("null".equals(sValue.toLowerCase()))
				return sDefaultValue;
			else
				return sValue;
		}
	}
	
	public static String getString(Object obj, String sDefaultValue) {
		String sValue= String.valueOf(obj);
		
		if (sValue == null || sValue.trim().length() == 0)
			return sDefaultValue;
		else {
			if ("null".equals(sValue.toLowerCase()))
				return sDefaultValue;
			else
				return sValue;
		}
	}
	
	/**
	 * Truncates to len characters without a suffix; unlike the two-argument form, the text "null"
	 * is returned as is.
	 */
	public static String getString(String sValue, String sDefaultValue, int len) {
		return getString(sValue, sDefaultValue, len, false);
	}
	
	public static String getString(String sValue, String sDefaultValue, int len, boolean bAppend) {
		if (sValue == null || sValue.trim().length() == 0)
			return sDefaultValue;
		else {
			// Example: "abcdef" with len 3 and bAppend true gives "abc ...", while "abc" is
			// returned unchanged with no suffix.
			if (sValue.length() > len)
				return sValue.substring(0, len) + (bAppend == true? " ...": "");
			else
				return sValue;
		}
	}
	
	/**
	 * Cuts at the character whose weight makes the running count reach len, and leaves that
	 * character out: "abcdef" with len 5 reaches 5 at index 4 and gives "abcd". The suffix is
	 * added whether or not a cut happened.
	 */
	public static String getStringEx(String sValue, String sDefaultValue, int len, boolean bAppend) {
		if (sValue == null || sValue.trim().length() == 0)
			return sDefaultValue;
		else {
			int stringCnt = 0;
			
			// characters above Latin-1 count as two, the others as one
			for(int i = 0; i < sValue.length(); i++){
				if(sValue.charAt(i) > 255)
					stringCnt += 2;
				else
					stringCnt += 1;
				
				if(stringCnt >= len){
					sValue = sValue.substring(0,i);
					break;
				}
			}
			
			return sValue + (bAppend == true? " ...": "");
			
		}
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so non-blank text such as "yes"
	 * or "1" gives false, not the default.
	 */
	public static boolean getBoolean(String sValue, boolean bDefaultValue) {
		try {
			if (sValue == null || sValue.trim().length() == 0)
				return bDefaultValue;
			else
				return Boolean.parseBoolean(sValue);
		} catch (Exception e) {
		}
		
		return bDefaultValue;
	}
	
	/**
	 * Stops at the first element that fails to parse and keeps the ones before it: "1,2,x,4" gives
	 * [1, 2]. Elements are not trimmed, so "1, 2" gives [1].
	 */
	public static ArrayList<Integer> getIntArray(String sValues) {
		ArrayList<Integer> array = new ArrayList<Integer>();
		
		if (sValues == null || sValues.trim().length() == 0)
			return array;
		
		String[] arr = sValues.split(",");
		
		try {
			for (int i = 0; i < arr.length; i++) {
				array.add(new Integer(Integer.parseInt(arr[i])));
			}
		} catch (Exception e) {
		}
		
		return array;
	}
	
	
	/**
	 * Works on the reversed text so groups are counted from the last digit: "1234567" becomes
	 * "7654321", then "765,432,1", then "1,234,567". No comma is added after the final character,
	 * so "123456" gives "123,456".
	 */
	public static String addComma(String number) {
		StringBuffer temp = new StringBuffer(number);

		temp.reverse();

		StringBuffer temp2 = new StringBuffer();

		for (int i = 0; i < temp.length(); i++) {
			temp2.append(temp.charAt(i));
			if ((i + 1) % 3 == 0 && i != temp.length() - 1) {
				temp2.append(',');
			}
		}

		temp2.reverse();

		return temp2.toString();
	}
	
	public static String addComma(long param) {
		// The grouping pattern puts a separator every three digits using the default locale's
		// symbol, so 1234567 usually becomes "1,234,567".
		DecimalFormat df = new DecimalFormat("###,###");
		return df.format(param);
	}
	
	
	public static String trimURLHostname(String url) {
		String REGEXP_HTTP =
			"(?x:\\b(" +
			"(?:http)://[-\\w]+(\\.\\w[-\\w]*)*\\." +
			"|" +
			"(?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+" +
			")" +
			"(?i:([a-z]{2,4})\\b)" +
			"(?::\\d+)?" +
			")";
		Pattern p = Pattern.compile(REGEXP_HTTP);
		Matcher m = p.matcher(url);
		if (m.find()) {
			return url.replaceAll(REGEXP_HTTP, "");
		} else {
			return url;
		}
	}
	
	public static String getURLHostname(String url) {
		String REGEXP_HTTP =
			"(?x:\\b(" +
			"(?:http)://[-\\w]+(\\.\\w[-\\w]*)*\\." +
			"|" +
			"(?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+" +
			")" +
			"(?i:([a-z]{2,4})\\b)" +
			"(?::\\d+)?" +
			")";
		Pattern p = Pattern.compile(REGEXP_HTTP);
		Matcher m = p.matcher(url);
		if (m.find()) {
			return url.substring(m.start(), m.end());
		} else {
			return url;
		}
	}
	
	public static boolean isZero(String sValue) {
		try {
			// Null, empty and any text that parses to zero (such as "00") count as zero; text that
			// fails to parse counts as non-zero.
			if (sValue == null || sValue.length() == 0 || Integer.parseInt(sValue) == 0)
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	public static String getPriceString(long customerPrice, long salesPrice) {
		// The sales price wins only when it is positive and below the customer price: (10000,
		// 8000) gives "8,000", while (10000, 0) or (10000, 12000) gives "10,000".
		long price = (0 < salesPrice && salesPrice < customerPrice)? salesPrice: customerPrice;
		DecimalFormat df = new DecimalFormat("###,###");
		return df.format(price);
	}
	
	
	public static String arrayToString(String[] arr) {
		StringBuffer sb = new StringBuffer();
		// Elements are joined as they are, so a null element appears as "null" and commas inside
		// elements are not escaped.
		for (String s: arr) {
			if (sb.length() > 0) sb.append(",");
			sb.append(s);
		}
		return sb.toString();
	}
	
	public static boolean isNull(String str) {
		if (null == str || "".equals(str))
			return true;
		return false;
	}
	
	public static boolean isEmpty(String str) {
		// Only the exact one-space string is treated as blank; two spaces or a tab count as
		// non-empty.
		if (null == str || "".equals(str) || " ".equals(str))
			return true;
		return false;
	}
	
	public static boolean isValidateKeyword(String keyword) {
		// Null or empty input is accepted before the pattern runs; otherwise every character must
		// fall in the character class.
		if (isNull(keyword)) return true;
		return keyword.matches("[\\s|0-9|a-z|A-Z|\ufffd\uaf66-\ufffd\ub015|\ufffd\ub016-\ufffd\ub02d|\u5a9b\ufffd-\ufffd\uc617]*");
	}
	
	
	public static boolean isYn2Bool(String str) {
		if (str == null)
			return false;
		
		if ("y".equals(str.toLowerCase()))
			return true;
		else
			return false;
	}
	
	/**
	 * Unlike the one-argument form, only "y" and "n" (any case) are recognised, and any other text
	 * gives the default.
	 */
	public static boolean isYn2Bool(String str, boolean defaultValue) {
		if (str == null)
			return defaultValue;
		if ("y".equals(str.toLowerCase()))
			return true;
		if ("n".equals(str.toLowerCase()))
			return false;
		return defaultValue;
	}
	
	public static String reverseYn(String str) {
		// Any value other than "n" in any case, including "y" and unknown text, gives "N"; str
		// must be non-null.
		if ("n".equals(str.toLowerCase()))
			return "Y";
		else
			return "N";
	}
	
	public static String getProfileValue(EditText et) {
		// An empty field falls back to its hint text, so a field the user left empty still reports
		// the value shown to them.
		if (TokTools.isNull(et.getText().toString())) {
			return et.getHint().toString();
		}
		else {
			return et.getText().toString();
		}
	}
	
	
	/**
	 * Each JSON helper parses the whole body again on every call; malformed JSON, a missing key or
	 * a value of the wrong type prints the stack trace and gives 0, false or null.
	 */
	public static int getJsonInt(String body, String tag) {
		try {
			JSONObject json = new JSONObject(body);
			return json.getInt(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static boolean getJsonBoolean(String body, String tag) {
		try {
			JSONObject json = new JSONObject(body);
			return json.getBoolean(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static String getJsonString(String body, String tag) {
		try {
			JSONObject json = new JSONObject(body);
			return json.getString(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean existJsonString(String body, String tag) {
		try {
			JSONObject json = new JSONObject(body);
			// has never throws, so false here comes either from a missing key or from a body that
			// could not be parsed.
			return json.has(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static String boolean2Yn(boolean bool) {
		if (bool) return "Y"; else return "N";
	}
	
	/**
	 * Same price choice as getPriceString, returned as a number instead of formatted text.
	 */
	public static long getPrice(long customerPrice, long salesPrice) {
		long price = (0 < salesPrice && salesPrice < customerPrice)? salesPrice: customerPrice;
		
		return price;
	}
	
}
