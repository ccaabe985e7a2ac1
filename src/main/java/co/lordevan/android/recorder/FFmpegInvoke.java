/*
 * Keeps a path given at construction and passes it with an argument array to a native run call,
 * returning -1 when that call throws.
 */
package co.lordevan.android.recorder;

public class FFmpegInvoke {

	private String mPath;
	
	public FFmpegInvoke(String path) {
		mPath = path;
	}

	public int run(String[] args) {
      try {
         return run(mPath, args);
      }
      catch(Exception e) {
         e.printStackTrace();
         return -1;
      }
	}
	
	private native int run(String path, String[] args);
	public native void YUVtoRBG(int[] rgb, byte[] yuv, int width, int height);
}
