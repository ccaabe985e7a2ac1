/*
 * Converts strings and arbitrary objects into primitive and boxed values, and packs int and long
 * values into big-endian byte arrays and back. The to* string parsers let parse errors propagate
 * to the caller, while the get*Value methods turn failures into a fallback value. toByteArray
 * writes the most significant byte first and toInt/toLong read in that same order, so a value
 * written at an offset reads back unchanged from that offset.
 */
package com.tellaren.i3cam.util;

public final class TypeUtil {

	public static final Boolean toBoolean(String s) {
		return Boolean.valueOf(s);
	}

	public static final boolean toboolean(String s) {
		return Boolean.valueOf(s).booleanValue();
	}

	public static final byte tobyte(String s) {
		return Byte.parseByte(s);

	}

	public static void toByteArray(int data, byte[] buf) {
		toByteArray(data, buf, 0);
	}

	/**
	 * Writes four bytes starting at offset, most significant first, so 0x01020304 becomes 01 02 03
	 * 04; buf needs at least offset + 4 elements or the write throws partway through.
	 */
	public static void toByteArray(int data, byte[] buf, int offset) {
		buf[offset + 0] = (byte) (data >>> 24);
		buf[offset + 1] = (byte) (data >>> 16);
		buf[offset + 2] = (byte) (data >>> 8);
		buf[offset + 3] = (byte) (data >>> 0);
	}

	public static void toByteArray(long data, byte[] buf) {
		toByteArray(data, buf, 0);
	}

	public static void toByteArray(long data, byte[] buf, int offset) {
		buf[offset + 0] = (byte) (data >>> 56);
		buf[offset + 1] = (byte) (data >>> 48);
		buf[offset + 2] = (byte) (data >>> 40);
		buf[offset + 3] = (byte) (data >>> 32);
		buf[offset + 4] = (byte) (data >>> 24);
		buf[offset + 5] = (byte) (data >>> 16);
		buf[offset + 6] = (byte) (data >>> 8);
		buf[offset + 7] = (byte) (data >>> 0);
	}

	public static int toInt(byte[] bytes, int off) {
		// Each byte is masked with 0xFF because Java bytes are signed; unmasked, 0xFF would widen
		// to -1 and fill the higher bits with ones.
		return ((bytes[off + 0] & 0x000000FF) << 24)
				+ ((bytes[off + 1] & 0x000000FF) << 16)
				+ ((bytes[off + 2] & 0x000000FF) << 8)
				+ ((bytes[off + 3] & 0x000000FF) << 0);
	}

	public static int toInt(byte[] bytes) {
		return toInt(bytes, 0);
	}

	public static long toLong(byte[] buf, int off) {
		// The long mask keeps each shift in 64-bit arithmetic; on an int, a shift of 56 would be
		// taken modulo 32 and act as 24.
		return ((long) (buf[off + 0] & 0x00000000000000FFL) << 56)
				+ ((long) (buf[off + 1] & 0x00000000000000FFL) << 48)
				+ ((long) (buf[off + 2] & 0x00000000000000FFL) << 40)
				+ ((long) (buf[off + 3] & 0x00000000000000FFL) << 32)
				+ ((long) (buf[off + 4] & 0x00000000000000FFL) << 24)
				+ ((long) (buf[off + 5] & 0x00000000000000FFL) << 16)
				+ ((long) (buf[off + 6] & 0x00000000000000FFL) << 8)
				+ ((long) (buf[off + 7] & 0x00000000000000FFL) << 0);
	}

	public static long toLong(byte[] buff) {
		return toLong(buff, 0);
	}

	public static final Byte toByte(String s) {
		return new Byte(s);
	}

	public static final char tochar(String s) {
		// An empty string throws ArrayIndexOutOfBoundsException and null throws
		// NullPointerException.
		return s.toCharArray()[0];
	}

	public static final Character toCharacter(String s) {
		return new Character(s.toCharArray()[0]);
	}

	public static final double todouble(String s) {
		return Double.valueOf(s).doubleValue();
	}

	public static final Double toDouble(String s) {
		return Double.valueOf(s);
	}

	public static final float tofloat(String s) {
		return Float.valueOf(s).floatValue();
	}

	public static final Float toFloat(String s) {
		return new Float(s);
	}

	public static final int toint(String s) {
		return Integer.parseInt(s);
	}

	public static final Integer toInteger(String s) {
		return new Integer(s);
	}

	public static final long tolong(String s) {
		return Long.parseLong(s);
	}

	public static final Long toLong(String s) {
		return new Long(s);
	}

	public static final Short toShort(String s) {
		return new Short(s);
	}

	public static final short toshort(String s) {
		return Short.parseShort(s);
	}
	
	/**
	 * 
	 * 안전하게 Object 객체를  Boolean 값으로 리턴한다.
	 */
	public static boolean getBooleanValue(Object o, boolean defaultValue) {
		if(o == null){
			return defaultValue;
		}
		// Input is compared by its string form, case ignored, so Boolean.TRUE, Integer 1 and "Yes"
		// are all true, while "2" or "maybe" fall back to defaultValue.
		String s = String.valueOf(o);
		
		if ("true".equalsIgnoreCase(s)||"on".equalsIgnoreCase(s) || "1".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "t".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) ){
			return true ;
		}else if("false".equalsIgnoreCase(s) || "off".equalsIgnoreCase(s) || "0".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s) || "n".equalsIgnoreCase(s) || "f".equalsIgnoreCase(s)){
			return false ;
		}else{
			return defaultValue ;
		}
	}
	
	/**
	 * 
	 * 안전하게 Object 객체를  Boolean 값으로 리턴한다.
	 */
	public static boolean getBooleanValue(Object o) {
		return getBooleanValue(o, false) ;
	}
	
	/**
	 * 
	 * 안전하게 Object 객체를 Integer 값으로 리턴한다.
	 */
	public static int getIntegerValue(Object o, int defaultValue) {
		try {
			// Null becomes the text "null", so null, non-numeric, out-of-range or space-padded
			// input makes parseInt throw and the method returns defaultValue.
			return Integer.parseInt( String.valueOf(o) );
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * 
	 * 안전하게 Object 객체를 Integer 값으로 리턴한다.
	 */
	public static int getIntegerValue(Object o) {
		return getIntegerValue(o, Integer.MIN_VALUE) ;
	}
	
	public static long getLongValue(Object o, long defaultValue) {
		try {
			return Long.parseLong( String.valueOf(o) );
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public static long getLongValue(Object o) {
		return getLongValue(o, Long.MIN_VALUE) ;
	}
	
	public static double getDoubleValue(Object o) {
		// Double.MIN_VALUE is the smallest positive double rather than the most negative, so a
		// failed parse here yields a tiny positive number; getFloatValue works the same way with
		// Float.MIN_VALUE.
		return getDoubleValue(o, Double.MIN_VALUE) ;
	}
	
	public static double getDoubleValue(Object o, double defaultValue) {
		try {
			return Double.parseDouble( String.valueOf(o) );
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public static float getFloatValue(Object o) {
		return getFloatValue(o, Float.MIN_VALUE) ;
	}
	
	public static float getFloatValue(Object o, float defaultValue) {
		try {
			return Float.parseFloat( String.valueOf(o) );
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public static String getStringValue(Object o, String defaultValue) {
		// Only null gets defaultValue; an empty string is returned as is.
		if(o == null) {
			return defaultValue;
		}else {
			return String.valueOf(o) ;		
		}
	}

	public static String getStringValue(Object o) {
		return getStringValue(o, "") ;
	}

	public static String getStringValue(int i) {
		return getStringValue(String.valueOf(i), "") ;
	}
	
	public static void main (String args[]){
		System.out.println();
	}
	
	/**
	 * Allocates a new array in the byte order that toInt reads back.
	 */
	public static byte[] toByteArray(int data) { 
        return new byte[] {
                (byte)(data >>> 24),
                (byte)(data >>> 16),
                (byte)(data >>> 8),
                (byte)(data >>> 0)
        };
	}
	
	public static byte[] toByteArray(long data) { 
        return new byte[] {
                (byte)(data >>> 56),
                (byte)(data >>> 48),
                (byte)(data >>> 40),
                (byte)(data >>> 32),
                (byte)(data >>> 24),
                (byte)(data >>> 16),
                (byte)(data >>> 8),
                (byte)(data >>> 0)
        };
	}
}
