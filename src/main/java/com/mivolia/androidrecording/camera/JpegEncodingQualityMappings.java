/*
 * Turns a quality name into a JPEG encoding quality number. A static block fills a map from each
 * of three names to a level once at class load. On FROYO and later that level is passed to
 * CameraProfile; otherwise a fixed table indexed by name is read. Unknown names fall back to 85.
 */
package com.mivolia.androidrecording.camera;

import android.media.CameraProfile;
import android.os.Build;

import java.util.HashMap;

public class JpegEncodingQualityMappings {
    private static final int DEFAULT_QUALITY = 85;
    private static final String SUPERFINE = "superfine";
    private static final String FINE = "fine";
    private static final String NORMAL = "normal";

    private static int[] mQualityNumbers;
    private static String[] mQualityStrings;
    private static HashMap<String, Integer> mHashMap =
            new HashMap<String, Integer>();
    static {
        // Before FROYO the stored 0, 1 and 2 only mark the name as known; the value itself is
        // never read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mHashMap.put(NORMAL, CameraProfile.QUALITY_LOW);
        else
		mHashMap.put(NORMAL, 0);
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mHashMap.put(FINE, CameraProfile.QUALITY_MEDIUM);
        else
		mHashMap.put(FINE, 1);
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mHashMap.put(SUPERFINE, CameraProfile.QUALITY_HIGH);
        else
		mHashMap.put(SUPERFINE, 2);
		
        mQualityStrings = new String[]{
                SUPERFINE, FINE, NORMAL
        };
        // Parallel to mQualityStrings by index: superfine 85, fine 75, normal 65.
        mQualityNumbers = new int[] {
                DEFAULT_QUALITY, 75, 65
        };
    }

    // Return an integer between 1 and 100. The parameter quality could be
    // "normal", "fine" or "superfine".
    public static int getQualityNumber(String quality) {
        // Null or unlisted names miss the map and get 85 on every platform.
        Integer num = mHashMap.get(quality);
        if (num == null) {
            return DEFAULT_QUALITY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return CameraProfile.getJpegEncodingQualityParameter(num.intValue());
        }
        // Fall back to the fixed quality table.
        int pos = Util.indexOf(mQualityStrings, quality);
        if ((pos == -1) || (pos > mQualityNumbers.length - 1)) {
            return DEFAULT_QUALITY;
        }

        try {
            return mQualityNumbers[pos];
        } catch (NumberFormatException ex) {
            return DEFAULT_QUALITY;
        }
    }
}
