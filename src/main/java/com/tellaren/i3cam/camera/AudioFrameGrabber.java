package com.tellaren.i3cam.camera;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tellaren.i3cam.common.TokLog;

/**
 * Audio frame grabber 클래스
 *
 */
public class AudioFrameGrabber {

	/**
	 * Lines below use one logger for all output from this grabber.
	 */
	private TokLog logger = new TokLog(VideoFrameConnection.class);
	private int frequency;
	private volatile boolean cancel = false;
	private Thread thread;
	private FrameCallback frameCallback;
	private Context context;
	
	private final float MAX_SEEKBAR_VOLUME = 100.0f;
	private final float MAX_AUDIO_VOLUME = 2.0f;
	
	public AudioFrameGrabber(Context context) {
		this.context = context;
	}

	/**
	 * 오디오 프레임을 가져올 콜백 함수를 세팅한다.
	 * @param callback
	 */
	public void setFrameCallback(FrameCallback callback) {
		frameCallback = callback;
	}
	
	/**
	 * 오디오 블럭을 생성한다.
	 * @param frequency
	 */
	public void start(int frequency) {
		logger.d("start");
		this.frequency = frequency;
		cancel = false;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				recordThread();
			}
		});
		thread.start();
		
	}

	/**
	 * thread에서 동작하는 함수로써, synchronous 함수다.
	 */
	public void recordThread() {
		logger.d("recordThread");
		
		//TODO: microphone 파라미터를 프리퍼런스로 세팅할수 있게한다.
		int minBufferSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		logger.i("AudioRecord buffer size: " + minBufferSize);
		AudioRecord recorder = new AudioRecord(
				  MediaRecorder.AudioSource.CAMCORDER,
				  frequency,
				  AudioFormat.CHANNEL_CONFIGURATION_MONO,
				  AudioFormat.ENCODING_PCM_16BIT,
				  minBufferSize
				);
		recorder.startRecording();
		// AudioRecord sizes are in bytes and each 16-bit mono sample takes two, so the short
		// buffer holds minBufferSize / 2 samples.
		short[] sampleBuffer = new short[minBufferSize / 2];
		while(!cancel) {
			if(frameCallback == null) {
				continue;
			}

			int recBufferSize = recorder.read(sampleBuffer, 0, sampleBuffer.length);
			if (recBufferSize > 0) {				
				// 볼륨을 증폭하고 short 범위로 자른다.
				for(int i = 0; i < recBufferSize; ++i) {
					// Each sample is doubled and then clamped, so 20000 becomes 40000 and is cut
					// to 32767, and -20000 becomes -32768.
					int amplified = (int) (sampleBuffer[i] * MAX_AUDIO_VOLUME);
					sampleBuffer[i] = (short)Math.max(Math.min(amplified, Short.MAX_VALUE), Short.MIN_VALUE);
				}

				if (frameCallback != null) {
					// Only the first recBufferSize entries are valid, and the same array is
					// refilled by the next read.
					frameCallback.handleFrame(sampleBuffer, recBufferSize);
				}										
			} else if (recBufferSize != 0) {
				// Negative read results are error codes. A read of zero is neither passed on nor
				// reported.
				logger.w("Error calling recorder.read: " + recBufferSize);
				
				if(frameCallback != null)
					frameCallback.onError();
			}
		}
		recorder.stop();
		recorder.release();
		logger.d("exit recordThread");
	}
	
	/**
	 * AudioFrameGrabber 를 멈춘다.
	 */
	public void stop() {
		logger.d("stop");
		// The loop checks this flag before each read, so join returns once the current read ends
		// and the recorder is stopped and released. start must have run first, because thread is
		// only set there.
		cancel = true;
		try {
			thread.join();
		} catch (InterruptedException e) {
			logger.e("", e);
		}
	}

	public interface FrameCallback {		
		void handleFrame(short[] audioData, int size);
		void onError();
		boolean isVideoFrameStarted();
	}
	
	/**
	 * AudioFrameGrubber가 현재 동작되고 있는지 체크한다.
	 * @return
	 */
	public boolean isAudioCaptureMode() {
		// This is also true before start is ever called, since cancel begins as false.
		return !cancel;
	}
}
