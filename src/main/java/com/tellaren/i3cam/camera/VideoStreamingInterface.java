/*
 * Declares the open and close pair a camera frame connection implements to begin and end capture.
 */
package com.tellaren.i3cam.camera;

import android.hardware.Camera;
import android.view.Surface;

/**
 * VideoFrameConnection의 인터페이스 클래스
 *
 */
public interface VideoStreamingInterface {
	void open(final String url, final Camera camera, final Surface surface, final Camera.Parameters params);
	void close();	
}
