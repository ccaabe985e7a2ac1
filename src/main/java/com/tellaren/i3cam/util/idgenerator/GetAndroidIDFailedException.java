/*
 * Checked exception for a failed Android ID lookup; only its own package can construct it.
 */
package com.tellaren.i3cam.util.idgenerator;

public class GetAndroidIDFailedException extends Exception {

    GetAndroidIDFailedException(String reason) {
        super(reason);
    }

    GetAndroidIDFailedException(Exception e) {
        super(e);
    }
}
