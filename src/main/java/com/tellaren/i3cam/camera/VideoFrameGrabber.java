/*
 * Feeds camera preview frames to a callback through one preallocated buffer. start sizes the
 * buffer from the preview size and format, queues it with the camera and installs a preview
 * callback that forwards each frame and queues the same buffer again. stop only sets a flag; after
 * that frames are neither forwarded nor queued again.
 */
package com.tellaren.i3cam.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.tellaren.i3cam.common.TokLog;

/**
 * 비디오 프레임 그랩퍼 클래스.
 *
 */
public class VideoFrameGrabber {

	private TokLog logger = new TokLog(VideoFrameGrabber.class);
	
	private Camera camera;
	private FrameCallback frameCallback;
	/**
	 * Cleared by start and set by stop; checked on each preview callback.
	 */
	private boolean cancel = false;
	
	public void setFrameCallback(FrameCallback callback) {
		frameCallback = callback;
	}
	
	/**
	 * 카메라로부터 프레임을 가져오는 callback함수를 세팅한다. 
	 * 이때 byte buffer를 미리 생성해서 넘겨줘야 한다.
	 * @param theCamera
	 * @param cameraParameters
	 * @return
	 */
	public Camera.Size start(final Camera theCamera, Camera.Parameters cameraParameters) {
		
	    camera = theCamera;
	    cancel = false;
	    final Camera.Size previewSize = cameraParameters.getPreviewSize();	    
	    // Multiplying before dividing by 8 keeps the result exact, e.g. 640x480 at 12 bits per
	    // pixel gives 640*480*12/8 = 460800 bytes.
	    final byte[] buffer = new byte[previewSize.width * previewSize.height 
	                                   * ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat()) / 8];	    		
	    // With a null camera no callback is installed, but the preview size is still returned.
	    if (camera != null) {
	    	camera.addCallbackBuffer(buffer);
	        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
	            @Override
	            public void onPreviewFrame(byte[] yuv_image, Camera camera) {
	                if(!cancel) {
						if (frameCallback != null){
						   frameCallback.handleFrame(yuv_image);
						}
	                    // The same array is queued again after the handler returns, so the next
	                    // frame overwrites it; the camera here is the callback parameter, not the
	                    // field.
	                    if(camera != null)
	                        camera.addCallbackBuffer(buffer);
	                }
	            }
	        });
	    }		
		
		return previewSize;
	}
	
	/**
	 * VideoFrameGrabber를 멈춘다.
	 */
	public void stop() {
		cancel = true;
	}

	public interface FrameCallback {
		void handleFrame(byte[] yuv_image);
		void onError();
	}
}
