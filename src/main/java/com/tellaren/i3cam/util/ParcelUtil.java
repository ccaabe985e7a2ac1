/*
 * Writes and reads a boolean, double arrays and string arrays on a Parcel, storing the boolean as
 * a one-element boolean array. Reads must run in the same order as the writes, and the size passed
 * to a get must equal the written length, because the read fills a preallocated array.
 */
package com.tellaren.i3cam.util;

import android.os.Parcel;

public class ParcelUtil {

    // boolean
    public static boolean getBoolean(Parcel in) {
        boolean[] bool = new boolean[1];
        in.readBooleanArray(bool);
        return bool[0];
    }

    public static void putBoolean(Parcel dest, boolean bool) {
        boolean[] bools = new boolean[1];
        bools[0] = bool;
        dest.writeBooleanArray(bools);
    }

    // double []
    public static double[] getDoubleArray(Parcel in, int size) {
        double[] val = new double[size];
        in.readDoubleArray(val);
        return val;
    }

    public static void putDoubleArray(Parcel dest, double[] val) {
        dest.writeDoubleArray(val);
    }

    // string []
    public static String[] getStringArray(Parcel in, int size) {
        String[] val = new String[size];
        in.readStringArray(val);
        return val;
    }

    public static void putStringArray(Parcel dest, String[] val) {
        dest.writeStringArray(val);
    }
}
