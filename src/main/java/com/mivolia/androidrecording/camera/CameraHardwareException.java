package com.mivolia.androidrecording.camera;

/**
 * A checked exception representing an error condition that is thrown when the
 * camera is being used and a serious error not caused by the application
 * occurs. e.g. Camera service died.
 */
@SuppressWarnings("serial")
public class CameraHardwareException extends Exception {
	/**
	 * Only wraps a cause; the detail message becomes cause.toString() when cause is non-null.
	 */
	public CameraHardwareException(Throwable cause) {
		super(cause);
	}
}
