/*
 * Collects stand-alone helpers that the rest of the app calls directly. They cover directory and
 * file creation, copying and deletion; storage and network queries; date and duration strings in
 * Korean or digit-only forms; hex dumps and XOR checksums of byte buffers; big-endian byte
 * assembly; HTTP downloads; bitmap scaling, rounding and saving; screen size lookup; and copying
 * private fields into maps. All methods are static except the two imageDownload overloads, which
 * both pass the response body through readBody. The only shared state is the Canvas, Paint and two
 * Rect objects in static fields, which createBitmapThumbnail reconfigures on every call.
 */
package com.tellaren.i3cam.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.loader.content.CursorLoader;

import com.tellaren.i3cam.vo.Size;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

	// purpose:썸네일 생성하기
	private static final Paint sPaint = new Paint();
	/**
	 * sBounds and sOldBounds are the destination and source rectangles, and sCanvas the drawing
	 * surface, reused by every createBitmapThumbnail call. Each call retargets the canvas at its
	 * new bitmap and overwrites both rectangles, so their contents after a call belong to that
	 * call only.
	 */
	private static final Rect sBounds = new Rect();
	private static final Rect sOldBounds = new Rect();
	private static Canvas sCanvas = new Canvas();

	/**
	 * mkdirs also creates any missing parent directories; an existing path is left untouched.
	 */
	public static void createDirectoryOnly(String sPath)
	{
		File file = new File(sPath);
		if(file.exists() == false) {
			file.mkdirs();
		}
	}

	/**
	 * createNomediaFile runs even when the directory already existed, so an older directory gains
	 * the marker on a later call with the flag set.
	 */
	public static void createDirectory(String sPath, boolean isCreateNomediaFile)
	{
		File file = new File(sPath);
		if(file.exists() == false) {
			file.mkdirs();
		}

		if (isCreateNomediaFile) {
			createNomediaFile(sPath);
		}
	}

	/**
	 * Same effect as createDirectoryOnly.
	 */
	public static void createCameraDirectory(String sPath){
		File file = new File(sPath);
		if(file.exists() == false)
		{
			file.mkdirs();
		}

	}


	// - 주의 : 미디어 스캐닝을 통해 폴더를 인식하기 전에 .nomedia를 먼저 만들어야 폴더가 미디어로 인식되지 않음
	public static boolean createNomediaFile(String sPath)
	{
		// mkdirs runs unconditionally so the marker can be placed even when the caller skipped
		// createDirectory. true is returned also when the marker was already present; false only
		// when createNewFile throws.
		try {
			File dirFile = new File(sPath);
			dirFile.mkdirs();
			File nomediaFile = new File(sPath+"/.nomedia");
			if (!nomediaFile.exists()) {
				nomediaFile.createNewFile();
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static long getFileSize(String file)
	{
	    long ret=0;
	    // A missing path yields 0, the same value as an existing empty file, so the result alone
	    // cannot tell the two apart.
	    if(!new File(file).exists()){
	    	ret = 0;
	    }
	    else
	    {
	    	File file1 = new File(file);
	    	ret = file1.length();
	    }

	    return ret;
	}

	public static boolean isExistFile(String sFile)
	{
		File file = new File(sFile);
		if (file.exists()) {
			return true;
		}

		return false;
	}

    public static String getPhoneNumber(Context ctx){
        TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service may report no number; that null is turned into an empty string so
        // callers never receive null from here.
        String sNum = tManager.getLine1Number();
        if(sNum == null){
        	sNum = "";
        }

        return sNum;
    }

    public static void setDirectionArrows(int gLength, int cFlipperNum, ImageButton img_left, ImageButton img_right) {
		// cFlipperNum is a zero-based page index and gLength the page count. The left arrow is
		// hidden and unclickable on index 0, the right one on index gLength - 1. With one page
		// both arrows disappear; with gLength 5 and index 2 both show.
		if(0 == cFlipperNum){//첫번째 장면일때
			img_left.setVisibility(View.GONE);
			img_left.setClickable(false);
		}else{
			img_left.setVisibility(View.VISIBLE);
			img_left.setClickable(true);
		}

		if(gLength - 1 == cFlipperNum){//마지막번째 장면일때
			img_right.setVisibility(View.GONE);
			img_right.setClickable(false);
		}else{
			img_right.setVisibility(View.VISIBLE);
			img_right.setClickable(true);
		}
	}

    public static String getDateStr(String strDate) {
    	// Expects at least eight characters: four-digit year, two-digit month, two-digit day. A
    	// shorter string throws StringIndexOutOfBoundsException, as nothing here catches it.
    	String year = strDate.substring(0, 4);
    	String month = strDate.substring(4, 6);

    	// A leading zero is dropped from month and day only, so a month of 07 prints as 7 while 10
    	// stays 10; the year is copied as is.
    	if (month.substring(0, 1).equals("0")) {
			month = strDate.substring(5, 6);
		}

    	String day = strDate.substring(6, 8);
    	if (day.substring(0, 1).equals("0")) {
			day = strDate.substring(7, 8);
		}

    	return year + "년 " + month + "월 " + day + "일";
    }

	public static String getTimeHMS(int time) {
		// time is in seconds: nTotal holds whole minutes, nHour whole hours, and nMinutes receives
		// time % 60, the leftover seconds. For 3725, nTotal is 62, nHour 1 and the result is 1시간
		// 2분 5초; 125 gives 2분 5초 and 45 gives 45초.
		int nTotal = time/60;
		int nHour = nTotal/60;
		int nMinutes = time % 60;

		if (nHour > 0) {
			return nHour + "시간 " + (nTotal % 60) + "분 " + nMinutes + "초";
		} else {
			if (nTotal > 0) {
				return nTotal + "분 " + nMinutes + "초";
			} else {
				return nMinutes + "초";
			}
		}
	}

	public static String getTimeMS(int time) {
		// Minutes are not folded into hours, so 3725 gives 62분 5초; under one minute only the
		// seconds part appears.
		int nMinutes = time/60;
		int nSecond = time%60;

		if (nMinutes > 0) {
			return nMinutes + "분 " + nSecond + "초";
		} else {
			return nSecond + "초";
		}
	}

	public static String getTimeHM(int time) {
		// Splits time by 60, labelling the quotient 시간 and the remainder 분, so 125 becomes "2 시간 5
		// 분". A zero part is left out: 5 gives " 5 분" with a leading space, and 0 gives an empty
		// string.
		int nMinutes = time/60;
		int nSecond = time%60;

		String strTime = "";
		if (nMinutes > 0) {
			strTime += nMinutes + " 시간";
		}

		if (nSecond > 0) {
			strTime += " " + nSecond + " 분";
		}

		return strTime;
	}
	
	public static String getTime(int time) {
		String strTime = "";
		// Formats seconds as m:ss with minutes neither padded nor capped: 7 gives 0:07, 65 gives
		// 1:05 and 3600 gives 60:00.
		if(time<60) {
			String strSecond = ""+time;
			if (strSecond.length() == 1) {
				strSecond = "0" + strSecond;
			}
			strTime = "0:"+strSecond;
		} else {
			int m = time/60;
			int s = time % 60;
			
			strTime = m+":";

			String strSecond = ""+s;
			if (strSecond.length() == 1) {
				strSecond = "0" + strSecond;
			}
			strTime += strSecond;
		}
		return strTime;
	}

	public static byte getCheckSum(byte[] buf, int nMaxSize) {
        // XOR of the first nMaxSize bytes. nMaxSize must not exceed buf.length or the loop throws
        // ArrayIndexOutOfBoundsException, and 0 yields 0. Because XOR ignores order, swapped bytes
        // produce the same checksum.
        byte result = 0;

        for (int i = 0; i < nMaxSize; i++) {
            result ^= buf[i];
        }

        return result;
    }

	public static int getCheckSum(int[] buf, int nMaxSize) {
		// Only the low eight bits of each int take part, so 0x1FF counts as 0xFF. The byte result
		// is sign-extended on return, so a checksum of 0xFF comes back as -1 rather than 255.
		byte result = 0;

		for (int i = 0; i < nMaxSize; i++) {
			result ^= (byte)(buf[i] & 0xff);
		}

		return result;
	}

	public static String getDateFormat(int nStartYear, int nStartMonth, int nStartDay, int nStartHour, int nStartMinute, int nStartSecond) {
		// The year is written unpadded, while month, day, hour, minute and second are zero-padded
		// to two digits, giving Y년MM월DD일 HH:mm:ss. Values are not checked, so a month of 13 passes
		// straight through.
		String strDefaultDate = "";

		//년
		strDefaultDate += String.valueOf(nStartYear) + "년";

		//월
		String strMonth = String.valueOf(nStartMonth);
		if(strMonth.length() == 1){
			strMonth = "0" + strMonth;
		}
		strDefaultDate += strMonth + "월";

		//일자
		String strDay = String.valueOf(nStartDay);
		if(strDay.length() == 1){
			strDay = "0" + strDay;
		}
		strDefaultDate += strDay + "일 ";

		//시
		String strHour = String.valueOf(nStartHour);
		if(strHour.length() == 1){
			strHour = "0" + strHour;
		}
		strDefaultDate += strHour + ":";

		//분
		String strMinute = String.valueOf(nStartMinute);
		if(strMinute.length() == 1){
			strMinute = "0" + strMinute;
		}
		strDefaultDate += strMinute + ":";

		//초
		String strSecond = String.valueOf(nStartSecond);
		if(strSecond.length() == 1){
			strSecond = "0" + strSecond;
		}
		strDefaultDate += strSecond;

		return strDefaultDate;
	}

	public static String getIngTimeFormat(long nSecondTime) {
		String strTime = "";
		int nLength = 0;

		//Hour
		int nHour = ((int)nSecondTime / 60) / 60;
		nLength = nHour * 60 * 60;
		nSecondTime -= nLength;

		//Minute
		long nMinute = (int) nSecondTime / 60;
		String strMinute = String.valueOf(nMinute);
		if(strMinute.length() == 1){
			strMinute = "0" + strMinute;
		}
		strTime += strMinute + ":";

		//Second
		long nSecond = (int) nSecondTime % 60;
		String strSecond = String.valueOf(nSecond);
		if(strSecond.length() == 1){
			strSecond = "0" + strSecond;
		}
		strTime += strSecond;

		return strTime;
	}

	public static String getDefaultTimeFormat(int nDefaultTime) {
		String strTime = "";
		int nLength = 0;
		int nDefTime = nDefaultTime;

		//Hour
		int nHour = (nDefTime / 60) / 60;
		nLength = nHour * 60 * 60;
		nDefTime -= nLength;

		//Minute
		int nMinute = nDefTime / 60;
		String strMinute = String.valueOf(nMinute);
		if(strMinute.length() == 1){
			strMinute = "0" + strMinute;
		}
		strTime += strMinute + ":";

		//Second
		int nSecond = nDefTime % 60;
		String strSecond = String.valueOf(nSecond);
		if(strSecond.length() == 1){
			strSecond = "0" + strSecond;
		}
		strTime += strSecond;

		return strTime;
	}

	public static String getCurrentDateFormatYMD() {
		String strDate = "";

		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;

		nYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the + 1 before padding; the other date helpers below
		// do the same.
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);

		strDate += String.valueOf(nYear) + "년";
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month + "월";

		String day = String.valueOf(nDay);
		if (day.length() == 1) {
			day = "0" + day;
		}
		// The result ends with a space after 일.
		strDate += day + "일 ";

		return strDate;
	}
	
	public static String getCurrentDateFormat() {
		String strDate = "";
		
		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		int nHour = -1;
		int nMinute = -1;
		int nSecond = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		// Calendar.HOUR_OF_DAY is the 24-hour field (0-23), as no AM/PM marker is added.
		nHour = cal.get(Calendar.HOUR_OF_DAY);
		nMinute = cal.get(Calendar.MINUTE);
		nSecond = cal.get(Calendar.SECOND);
		
		// Same layout as the int-based getDateFormat, filled from the current local time.
		strDate += String.valueOf(nYear) + "년";
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month + "월";
		
		String day = String.valueOf(nDay);
		if (day.length() == 1) {
			day = "0" + day;
		}
		strDate += day + "일 ";
		
		String hour = String.valueOf(nHour);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		strDate += hour + ":";
		
		String minute = String.valueOf(nMinute);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		strDate += minute + ":";
		
		String second = String.valueOf(nSecond);
		if (second.length() == 1) {
			second = "0" + second;
		}
		strDate += second;
		
		return strDate;
	}
	
	/**
	 * Produces 14 digits in the order yyyyMMdd, then hour, minute and second. The hour comes from
	 * the 24-hour field.
	 */
	public static String getCurrentDateFormat_patt_forRecord() {
		String strDate = "";
		
		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		int nHour = -1;
		int nMinute = -1;
		int nSecond = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		nHour = cal.get(Calendar.HOUR_OF_DAY);
		nMinute = cal.get(Calendar.MINUTE);
		nSecond = cal.get(Calendar.SECOND);
		
		strDate += String.valueOf(nYear);
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month;
		
		String day = String.valueOf(nDay);
		if (day.length() == 1) {
			day = "0" + day;
		}
		strDate += day;
		
		String hour = String.valueOf(nHour);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		strDate += hour;
		
		String minute = String.valueOf(nMinute);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		strDate += minute;
		
		String second = String.valueOf(nSecond);
		if (second.length() == 1) {
			second = "0" + second;
		}
		strDate += second;
		
		return strDate;
	}
	
	/**
	 * Produces 12 digits in the order yyyyMMdd, then hour and minute. The hour comes from the
	 * 24-hour field.
	 */
	public static String getCurrentDateFormat_patt() {
		String strDate = "";
		
		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		int nHour = -1;
		int nMinute = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		nHour = cal.get(Calendar.HOUR_OF_DAY);
		nMinute = cal.get(Calendar.MINUTE);
		
		strDate += String.valueOf(nYear);
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month;
		
		String day = String.valueOf(nDay);
		if (day.length() == 1) {
			day = "0" + day;
		}
		strDate += day;
		
		String hour = String.valueOf(nHour);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		strDate += hour;
		
		String minute = String.valueOf(nMinute);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		strDate += minute;
		
		return strDate;
	}
	
	public static String getCurrentDateFormat_patt_forTest(int day) {
		String strDate = "";
		
		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		int nHour = -1;
		int nMinute = -1;
		
		// Moves back by day days before reading the fields, so 1 gives yesterday at the current
		// hour and minute, and a negative value moves forward. Calendar.add carries across month
		// and year boundaries. The output has the same 12 digits as getCurrentDateFormat_patt.
		cal.add(Calendar.DATE, (day*-1));
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		nHour = cal.get(Calendar.HOUR_OF_DAY);
		nMinute = cal.get(Calendar.MINUTE);
		
		strDate += String.valueOf(nYear);
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month;
		
		String strday = String.valueOf(nDay);
		if (strday.length() == 1) {
			strday = "0" + strday;
		}
		strDate += strday;
		
		String hour = String.valueOf(nHour);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		strDate += hour;
		
		String minute = String.valueOf(nMinute);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		strDate += minute;
		
		return strDate;
	}
	
	public static String getCurrentDateFormat_patt_forTest_month(int month) {
		String strDate = "";
		
		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		int nHour = -1;
		int nMinute = -1;
		
		// Calendar.add keeps the day of month when the target month has it and otherwise clamps to
		// that month's last day, so a 31st stepping back into a 30-day month becomes the 30th.
		cal.add(Calendar.MONTH, (month*-1));
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		nHour = cal.get(Calendar.HOUR_OF_DAY);
		nMinute = cal.get(Calendar.MINUTE);
		
		strDate += String.valueOf(nYear);
		String strmonth = String.valueOf(nMonth);
		if (strmonth.length() == 1) {
			strmonth = "0" + strmonth;
		}
		strDate += strmonth;
		
		String strday = String.valueOf(nDay);
		if (strday.length() == 1) {
			strday = "0" + strday;
		}
		strDate += strday;
		
		String hour = String.valueOf(nHour);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		strDate += hour;
		
		String minute = String.valueOf(nMinute);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		strDate += minute;
		
		return strDate;
	}
	
	/**
	 * Pads month and day from the arguments to two digits but not the year: year 5, month 3, day 9
	 * would give 50309.
	 */
	public static String getCurrentDate(int nStartYear, int nStartMonth, int nStartDay) {
		String strDate = "";
		
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		
		nYear = nStartYear;
		nMonth = nStartMonth;
		nDay = nStartDay;
		
		strDate += String.valueOf(nYear);
		
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month;
		
		String day = String.valueOf(nDay);
		if (day.length() == 1) {
			day = "0" + day;
		}
		strDate += day;
		
		return strDate;
	}
	
	public static String getCurrentDate() {
		String strDate = "";
		
		Calendar cal = Calendar.getInstance();
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		
		strDate += String.valueOf(nYear);
		
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month;
		
		String day = String.valueOf(nDay);
		if (day.length() == 1) {
			day = "0" + day;
		}
		strDate += day;
		
		return strDate;
	}
	
	public static String getDateFormat(String date) {
		// Inserts dots into a yyyyMMdd prefix, ignoring any characters after the eighth; a null or
		// shorter string is caught and turned into an empty string.
		try {
			String strDate = "";
			
			strDate += date.substring(0, 4) + ".";
			strDate += date.substring(4, 6) + ".";
			strDate += date.substring(6, 8);
			
			return strDate;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getYear(String date) {
		// As in getDateFormat(String), a null or too-short string yields an empty string; getMonth
		// and getDay below follow the same rule.
		try {
			String strDate = "";
			
			strDate += date.substring(0, 4);
			
			return strDate;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getMonth(String date) {
		try {
			String strDate = "";
			
			// The two month digits come back unchanged, keeping any leading zero, unlike
			// getDateStr.
			strDate += date.substring(4, 6);
			
			return strDate;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getDay(String date) {
		try {
			String strDate = "";
			
			strDate += date.substring(6, 8);
			
			return strDate;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getOldDate(int day) {
		Calendar cal = Calendar.getInstance();
		// Subtracts day calendar days from today and formats yyyyMMdd; 0 gives today and a
		// negative value a future date.
		cal.add(Calendar.DATE, (day*-1));
		
		String strDate = "";
		
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		
		strDate += String.valueOf(nYear);
		
		String month = String.valueOf(nMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		strDate += month;
		
		String sday = String.valueOf(nDay);
		if (sday.length() == 1) {
			sday = "0" + sday;
		}
		strDate += sday;
		
		return strDate;
	}
	
	public static String getOldMonth(int month) {
		Calendar cal = Calendar.getInstance();
		// Month steps follow the same Calendar.add clamping as
		// getCurrentDateFormat_patt_forTest_month.
		cal.add(Calendar.MONTH, (month*-1));
		
		String strDate = "";
		
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		
		strDate += String.valueOf(nYear);
		
		String smonth = String.valueOf(nMonth);
		if (smonth.length() == 1) {
			smonth = "0" + smonth;
		}
		strDate += smonth;
		
		String sday = String.valueOf(nDay);
		if (sday.length() == 1) {
			sday = "0" + sday;
		}
		strDate += sday;
		
		return strDate;
	}
	
	public static String getAddDate(int day) {
		Calendar cal = Calendar.getInstance();
		// Mirror of getOldDate that adds the days instead of subtracting them.
		cal.add(Calendar.DATE, day);
		
		String strDate = "";
		
		int nYear = -1;
		int nMonth = -1;
		int nDay = -1;
		
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
		nDay = cal.get(Calendar.DATE);
		
		strDate += String.valueOf(nYear);
		
		String smonth = String.valueOf(nMonth);
		if (smonth.length() == 1) {
			smonth = "0" + smonth;
		}
		strDate += smonth;
		
		String sday = String.valueOf(nDay);
		if (sday.length() == 1) {
			sday = "0" + sday;
		}
		strDate += sday;
		
		return strDate;
	}
	
	public static String toHex(int value)
	{
		final StringBuffer result = new StringBuffer("0x");

		// Only the low byte of value is shown, as two upper-case hex digits after 0x: 10 gives
		// 0x0A and 0x1AB gives 0xAB. Masking with 15 keeps each nibble to a single digit.
		byte byte_1 = (byte) (value >>> 4 & 15);
		byte byte_2 = (byte) (value >>> 0 & 15);

		result.append(Integer.toHexString(byte_1).toUpperCase());
		result.append(Integer.toHexString(byte_2).toUpperCase());

		return result.toString();
	}

	public static String toHexs(byte[] data, int len)
	{
		String result = "";
		// Writes two upper-case digits per byte with no separator for the first len bytes: {0x0A,
		// 0xFF} gives 0AFF. A len of 0 gives an empty string, and len beyond data.length throws.
		for (int p = 0; p < len; p++)
		{
			int value = data[p]&0xff;	// convert value to UNSIGN
			final StringBuffer result1 = new StringBuffer("");

			byte byte_1 = (byte) (value >>> 4 & 15);
			byte byte_2 = (byte) (value >>> 0 & 15);

			result1.append(Integer.toHexString(byte_1).toUpperCase());
			result1.append(Integer.toHexString(byte_2).toUpperCase());

			result += result1.toString();
		}

		return result;
	}
	
	public static void logHexs(String TAG, byte[] data, int len)
	{	
		String result = "";
		// Uses the same per-byte digits as toHexs, each prefixed with 0x and followed by a comma
		// and space, including after the last byte. The whole line is logged once at debug level
		// under TAG.
		for(int p = 0; p < len; p++)
		{
			int value = data[p]&0xff;	// convert value to UNSIGN
			final StringBuffer result1 = new StringBuffer("0x");
			
			byte byte_1 = (byte) (value >>> 4 & 15);
			byte byte_2 = (byte) (value >>> 0 & 15);
			
			result1.append(Integer.toHexString(byte_1).toUpperCase());
			result1.append(Integer.toHexString(byte_2).toUpperCase());
			
			result += result1.toString() + ", ";
		}
		
		Log.d(TAG, result);
	}

	public static String toHexDigits(int value)
	{
		// Same as toHex without the 0x prefix.
		final StringBuffer result = new StringBuffer();

		byte byte_1 = (byte) (value >>> 4 & 15);
		byte byte_2 = (byte) (value >>> 0 & 15);

		result.append(Integer.toHexString(byte_1).toUpperCase());
		result.append(Integer.toHexString(byte_2).toUpperCase());

		return result.toString();
	}

	public static boolean externalMemoryAvailable() {
	 	// True only for the fully mounted state; read-only media and every other state count as
	 	// unavailable.
	 	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableInternalMemorySize() {
	 	File path = Environment.getDataDirectory();
	 	StatFs stat = new StatFs(path.getPath());

		// Both factors are long, so the byte count is multiplied in 64 bits.
		long blockSize = stat.getBlockSize();
	 	long availableBlocks = stat.getAvailableBlocks();

	 	return availableBlocks*blockSize;
	}

	public static long getTotalInternalMemorySize() {
	 	File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());

	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();

	    return totalBlocks*blockSize;
	 }

	public static long getAvailableExternalMemorySize() {
	    // -1 marks unmounted storage, which callers can tell apart from a real count of zero free
	    // bytes.
	    if(externalMemoryAvailable()) {
	    	File path = Environment.getExternalStorageDirectory();
	            StatFs stat = new StatFs(path.getPath());

	            long blockSize = stat.getBlockSize();
	            long availableBlocks = stat.getAvailableBlocks();

	      return availableBlocks*blockSize;
	    } else {
	       return -1;
	    }
	}

	 public static long getTotalExternalMemorySize() {
	     if(externalMemoryAvailable()) {
	     	File path = Environment.getExternalStorageDirectory();
	            StatFs stat = new StatFs(path.getPath());

	            long blockSize = stat.getBlockSize();
	            long totalBlocks = stat.getBlockCount();

	       return totalBlocks*blockSize;
	     } else {
	        return -1;
	     }
	 }

	//check network
	public static boolean isNetworkAvailable(Context context)
	{
		// A null active network means no connection; otherwise the network's own connected flag
		// decides.
		NetworkInfo active = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		if(null==active){
			return false;
		} else {
			return active.isConnected();
		}
	}

	public static boolean isWifi(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if(ni != null)
			{
				// Only the type of the active network is checked, not whether it is connected.
				if (ni.getType() == ConnectivityManager.TYPE_WIFI)
				{
					return true;
				}
			}

		}

		return false;
	}

	public static boolean isMobile(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if(ni != null)
			{
				// As in isWifi, a missing service or active network yields false.
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					return true;
				}
			}
		}

		return false;
	}

	public byte[] imageDownload(String sImageURL){
		try{
			// URLDecoder.decode turns %xx sequences back into characters and + into spaces before
			// the URL is parsed; this one-argument form uses the platform default charset.
			String sUrl = URLDecoder.decode(sImageURL); //URL 인코딩 걸리는거 해결
			URL url = new URL(sUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.connect();

			InputStream is = conn.getInputStream();

			byte[] bytearray;
			// getContentLength gives the Content-Length header, or -1 when it is absent, which
			// tells readBody how much to read.
			bytearray = readBody(is, conn.getContentLength());
			is.close();
			conn.disconnect();

			return bytearray;

		}catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// null is returned only for URL or I/O failures; other runtime exceptions propagate.
		return null;
	}

	public int imageDownload(String sImageURL, String sFile){
		try{
			String sUrl = URLDecoder.decode(sImageURL); //URL 인코딩 걸리는거 해결
			URL url = new URL(sUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.connect();

			InputStream is = conn.getInputStream();

			byte[] bytearray;
			bytearray = readBody(is, conn.getContentLength());

			// The whole body is held in memory, then written in one call, replacing any existing
			// file at sFile.
			FileOutputStream fos = new FileOutputStream(sFile);
			fos.write(bytearray);
			fos.close();
			is.close();
			conn.disconnect();

			// 0 means success and -1 any caught URL or I/O failure.
			return 0;

		}catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}

	private static byte[] readBody(InputStream is, int contentLength) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// remaining counts the bytes still expected. A positive length caps the reads at that many
		// bytes, a negative one reads until end of stream, and 0 skips reading and returns an
		// empty array.
		int remaining = contentLength;
		int len;
		// For a length of 10000, the first read asks for up to 8192 bytes; if it gets them,
		// remaining drops to 1808, the next read asks for at most 1808, and the loop stops at 0. A
		// stream that ends early still ends the loop through the -1 check.
		while (remaining != 0 && (len = is.read(buf, 0, remaining > 0 ? Math.min(buf.length, remaining) : buf.length)) != -1) {
			bos.write(buf, 0, len);
			if (remaining > 0) {
				remaining -= len;
			}
		}
		return bos.toByteArray();
	}

	public static Bitmap createBitmapThumbnail(Bitmap bitmap, int scaleOutWidth, int scaleOutHeight) {

		// Null input and non-positive target sizes yield null instead of a bitmap.
		if(bitmap == null) {
			return null;
		}
		if(scaleOutWidth <= 0 || scaleOutHeight <= 0) {
			return null;
		}

		Bitmap thumb  = null;

		int	width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// no scaling needed when the bitmap already fits
		if (scaleOutWidth >= width && scaleOutHeight >= height) {
			// When the bitmap already fits inside the box, the caller's own bitmap comes back, not
			// a copy.
			return bitmap;
		}

		// The longer side keeps its requested size and the other is derived from the aspect ratio.
		// 800x600 into 200x200 gives ratio 1.33 and a 200x150 thumbnail; 100x300 into 200x200
		// gives 66x200. A square source keeps the requested box unchanged, so it can be stretched.
		// A very wide or tall source can round the short side down to 0, which Bitmap.createBitmap
		// rejects with an exception.
		float ratio = (float)width / height;
		if (width > height) {
			scaleOutHeight = (int) (scaleOutWidth / ratio);
		} else if (height > width) {
			scaleOutWidth = (int) (scaleOutHeight * ratio);
		}

		// create a bitmap of we own the size
		thumb = Bitmap.createBitmap(scaleOutWidth, scaleOutHeight, Bitmap.Config.RGB_565);

		// draw the original bitmap scaled onto it
		final Canvas canvas = sCanvas;
		final Paint paint = sPaint;
		// Pointing the shared canvas at the new bitmap makes the later drawBitmap land in thumb.
		// Filtering smooths the downscale, and RGB_565 means the thumbnail has no alpha channel.
		canvas.setBitmap(thumb);
		paint.setDither(false);
		paint.setFilterBitmap(true);

		final Rect bounds = sBounds;
		// The destination rectangle starts at 0,0 and covers the whole thumbnail, while the source
		// rectangle covers the whole original, so the image is scaled to fill thumb.
		bounds.set((scaleOutWidth - scaleOutWidth) / 2, (scaleOutHeight - scaleOutHeight) / 2, scaleOutWidth, scaleOutHeight);

		final Rect old = sOldBounds;
		old.set(0, 0, width, height);

		canvas.drawBitmap(bitmap, old, bounds, paint);

		return thumb;
	}

	public static boolean saveBitmap(Bitmap bm, String sPathName)
	{
		File file = new File(sPathName);

		OutputStream outStream = null;
		try {
			// createNewFile only creates a missing file; FileOutputStream then truncates any
			// existing content before the JPEG is written at quality 100.
			file.createNewFile();
			outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();

			// TokUtil.recycleBitmap receives bm only after a successful write; on failure the
			// method returns false without passing bm on.
			TokUtil.recycleBitmap(bm);

			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(outStream != null) {
				try {
					// A second close after the successful one above has no effect on a
					// FileOutputStream; this path matters when compress or the first close throws.
					outStream.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public static boolean saveBitmapAndResize(Bitmap bm, String sPathName, int nWidth, int nHeight)
	{
		Bitmap nbm = Bitmap.createScaledBitmap(bm, nWidth, nHeight, true);
		// The source is handed to TokUtil.recycleBitmap straight after scaling, before the file is
		// written. This happens even when writing later fails. At the same size the scaler returns
		// the source itself, which is kept for writing.
		if (nbm != bm)
			TokUtil.recycleBitmap(bm);

		File file = new File(sPathName);

		OutputStream outStream = null;
		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);
			nbm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();

			// The scaled copy is handed over only after writing; as in saveBitmap, a failed write
			// returns false without passing nbm on.
			TokUtil.recycleBitmap(nbm);

			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(outStream != null) {
				try {
					outStream.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
		// ARGB_8888 lets the cut-off corners be fully transparent.
		Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		// The rounded rectangle serves as a mask: only its alpha matters, and the grey colour
		// never shows. With SRC_IN set next, source pixels are kept only where the mask was
		// painted, so corners of radius pixels become transparent.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return roundCornerBitmap;
	}

	public static boolean copyfile(String srFile, String dtFile){
		File f1 = new File(srFile);
		File f2 = new File(dtFile);
		// try-with-resources closes both streams on every path, including failures.
		try (InputStream in = new FileInputStream(f1);
			//For Overwrite the file.
			OutputStream out = new FileOutputStream(f2)){

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file and 0 only for an empty buffer, so > 0 stops exactly
			// at the end here.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			return true;
		}
		catch(FileNotFoundException ex){
			// A missing source or an unwritable destination lands here; both failure paths log and
			// fall through to return false.
			Log.e("com.tellaren.i3cam", ex.getMessage(), ex);
		}
		catch(IOException e){
			Log.e("com.tellaren.i3cam", e.getMessage(), e);
		}

		return false;
	}

	public static boolean deletefile(String srFile) {
		boolean ret = false;

		try {
			// false covers both a missing file and a delete that fails.
			if (Utils.isExistFile(srFile)) {
				File file = new File(srFile);
				ret = file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static int getLcdSizeWidth(Context con){
		// Each call looks the display up again through getLcdSize.
		int w = getLcdSize(con).getWidth();

		return w;
	}
	public static int getLcdSizeHeight(Context con){
		int h = getLcdSize(con).getHeight();

		return h;
	}

	public static Size getLcdSize(Context con){
		Display display = ((WindowManager)con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = 0;
		int height = 0;
		 
		Point point = new Point();
		 // From HONEYCOMB_MR2 on, getSize fills the point; older releases fall back to the
		 // separate width and height getters. The returned Size also carries the display density
		 // factor.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			 display.getSize(point);
		 } else {
			 point.x = display.getWidth();
			 point.y = display.getHeight();
		 }
		float rate = con.getResources().getDisplayMetrics().density;	 
		 
		width = point.x;
		height = point.y;

		return new Size(width, height, rate);
	}
	
	public static String getRealPathFromURI(Context mContext, Uri imageUri) {
		final String[] proj = {MediaStore.Images.Media.DATA};
		// loadInBackground runs the query on the calling thread, so the caller blocks until it
		// finishes.
		CursorLoader cursorLoader = new CursorLoader(mContext, imageUri, proj, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row is read; a null cursor, a missing DATA column or an empty result
		// throws instead of returning null.
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	public static List<Map<String, Object>> getMapListToElementList(List elementList) {
		List<Map<String, Object>> mapList = new ArrayList<>();

		// Each element becomes one map, in list order; a null element throws inside class2Map.
		for (Object elementData: elementList) {
			Map<String, Object> elementItemListMap = class2Map(elementData);

			mapList.add(elementItemListMap);
		}

		return mapList;
	}

	public static Map<String, Object> class2Map(Object object) {
		// getDeclaredFields returns only fields declared by the object's own class, so inherited
		// fields never reach the map. Fields holding null are stored as null entries, which
		// HashMap allows.
		Field[] field = object.getClass().getDeclaredFields();

		Map<String, Object> existMap = new HashMap<>();

		for (int i = 0 ; i < field.length ; i++) {
			// Only fields whose modifier set is exactly private are copied, because getModifiers()
			// is compared with Modifier.PRIVATE rather than masked. Fields that are private
			// static, private final or package-private are left out of the map.
			if (field[i].getModifiers() == Modifier.PRIVATE) {  // private字段
				// setAccessible lets get read private fields; an access failure is printed and
				// that field is left out of the map.
				field[i].setAccessible(true); // 设置些属性是可以访问的

				try {
					if (field[i].get(object) instanceof String && field[i].get(object) == null) {
						existMap.put(field[i].getName(), field[i].get(object));
					} else {
						existMap.put(field[i].getName(), field[i].get(object));
					}


					existMap.put(field[i].getName(), field[i].get(object));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		return existMap;
	}



	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
	    // The output is always w by h, whatever the size of input; input is drawn unscaled at 0,0,
	    // so a larger input is cropped and a smaller one leaves transparent area.
	    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    // pixels is scaled by display density, so 10 at a density of 2.0 gives a 20-pixel corner
	    // radius.
	    float densityMultiplier = context.getResources().getDisplayMetrics().density;        
	    
	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, w, h);
	    final RectF rectF = new RectF(rect);
	    
	    //make sure that our rounded corner is scaled appropriately
	    float roundPx = pixels * densityMultiplier;
	 
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    //draw rectangle in which we will inset the image
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);        

	    //paint in the corners that we don't want rounded
	    if(squareTL) {canvas.drawRect(0, 0, w/2, h/2, paint);}
	    // Together with the line above and the two below, each true flag fills one quadrant of the
	    // mask with a plain rectangle, covering that rounded corner so it stays square; with all
	    // four true, the mask is the full rectangle.
	    if(squareTR) {canvas.drawRect(w/2, 0, w, h/2, paint);}
	    if(squareBL) {canvas.drawRect(0, h/2, w/2, h, paint);}
	    if(squareBR) {canvas.drawRect(w/2, h/2, w, h, paint);}
	 
	    // Now we need to set the PorterDuff Transfer Mode to SRC_IN so we don't overwrite anything.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    // SRC_IN keeps input pixels only inside the painted mask, leaving the unpainted corners
	    // transparent.
	    canvas.drawBitmap(input, 0, 0, paint);
	 
	    return output;
	}

	public static int getFileSizeAtURL(URL url) throws Exception {
		int size = 0;

		try {
			// openConnection does not contact the server; reading the content length triggers the
			// request. The value is -1 when the server sends no length, and any failure is
			// rethrown unchanged.
			HttpURLConnection uc = (HttpURLConnection)url.openConnection();

			size = uc.getContentLength();

			uc.disconnect();
		} catch (Exception e) {
			throw e;
		}

		return size;
	}

	public static void downFromURL(String url, String name) {
		try {
			URL myFileUrl = null;
			myFileUrl= new URL(url);

			URLConnection conn = myFileUrl.openConnection();

			conn.connect();

			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

			// The response is decoded to a bitmap and re-encoded as PNG, so the saved file is a
			// PNG whatever the source format. name is resolved against the root of external
			// storage. Failures, including a response that does not decode, are printed and
			// swallowed.
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			in.close();

			File file = new File(Environment.getExternalStorageDirectory(), name);

			file.createNewFile();

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getImageFile(String imgPath, int width, int height) {
		Bitmap file = null;

		try {
			// The full image is decoded first and then scaled without filtering. The original is
			// recycled only when createScaledBitmap returned a new object, since at identical size
			// it can return the source itself.
			Bitmap orgImg = BitmapFactory.decodeFile(imgPath);
			file = Bitmap.createScaledBitmap(orgImg, width, height, false);

			if (file != orgImg)
				orgImg.recycle();
		} catch (Exception e) {
			e.printStackTrace();

			// An unreadable path leaves orgImg null, so scaling throws and the method returns
			// null.
			return null;
		}

		return file;
	}

	public static Bitmap getImageURL(String url, int width, int height) {
		Bitmap file = null;

		try {
			URL myFileUrl = null;
			myFileUrl= new URL(url);

			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();

			conn.connect();

			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

			// Does the same decode, unfiltered scale and conditional recycle as getImageFile, for
			// a network source. On failure it returns whatever file holds at that point, which is
			// null if scaling had not completed.
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			file = Bitmap.createScaledBitmap(bitmap, width, height, false);

			in.close();

			if (file != bitmap)
				bitmap.recycle();

			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}
	
	public static int bytes2Int(byte high, byte low) {
		
		int value = 0;
		
		// Combines the bytes big-endian. Masking with 0xFF stops sign extension of negative bytes,
		// so 0x12, 0x34 give 0x1234 (4660), and 0xFF, 0xFF give 65535 rather than -1.
		value += (((int)high & 0x000000FF) << 8);
		value += (((int)low & 0x000000FF) << 0);
		
		return value;
	}
	
	public static int bytes3Int(byte high, byte center, byte low) {
		
		int value = 0;
		
		// Same scheme over three bytes, giving results from 0 to 16777215.
		value += (((int)high & 0x000000FF) << 16);
		value += (((int)center & 0x000000FF) << 8);
		value += (((int)low & 0x000000FF) << 0);
		
		return value;
	}
	
	public static int bytes4Int(byte first, byte second, byte third, byte four){
		
		int value = 0;
		
		// With four bytes the first one's top bit lands in the int's sign bit, so a first byte of
		// 0x80 or above yields a negative value.
		value += (((int)first & 0x000000FF) << 24);
		value += (((int)second & 0x000000FF) << 16);
		value += (((int)third & 0x000000FF) << 8);
		value += (((int)four & 0x000000FF) << 0);
		
		return value;
	}

	public static String getUnit(int nUnit) {
		// 1 maps to Kg and 9 to %; every other code, including 0 and negatives, falls back to Cm.
		if(nUnit == 1)
			return "Kg";
		else if(nUnit == 9)
			return "%";
		else
			return "Cm";
	}
}
