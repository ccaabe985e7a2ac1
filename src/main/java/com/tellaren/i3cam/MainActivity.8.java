package com.tellaren.i3cam;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.OnScreenHint;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.common.TokUtil;
import com.tellaren.i3cam.core.ImageUtils;
import com.tellaren.i3cam.preference.I3Preference;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.camera.Util;
import com.mivolia.androidrecording.camera.gallery.BaseImage;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener, ShutterButton.OnShutterButtonListener,
        RadioGroup.OnCheckedChangeListener {
    private final static TokLog logger = new TokLog(MainActivity.class);
    private int shutterSound;
    private SoundPool soundPool;

    private boolean isFIrstGPSAlarm;
    private int m_iLogoOnOff;
    private boolean m_flashCheck;
    private boolean mPausing;
    private Handler mHandler = new MainHandler();
    private boolean CheckmScreenReceiver;
    BroadcastReceiver mScreenReceiver;
    private int currentScreenMode;
    /** Touch Effect. */
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;
    private int mTouchSlop;
    private boolean moving;
    private int firstX;
    private int firstY;
    private int lastX;
    private int lastY;

    private RelativeLayout layout_camera_preview;
    private AdaptiveSurfaceView mSurfaceView;
    private RotateImageView watermark;
    private ImagePictureManager imagePictureManager;

    private VideoRecordingManager recordingManager;

    private RotateImageView btn_11;

    private ThumbnailController mThumbController;
    private Uri mLastContentUri;

    private BroadcastReceiver mReceiver;
    private OnScreenHint mStorageHint;
    private int mStorageStatus;
    private ContentResolver mContentResolver;

    String strFileName;
    AlertDialog takePictureDialog;
    private boolean isPossibleResolutionChange;
    private int WRITE_REQUEST_CODE;


    public boolean onTouchHandleMove(View view, MotionEvent me) {
        // dx and dy come from the positions stored by earlier events, before this event updates
        // them, so the slop test lags by one event.
        int dx = lastX - firstX;
        int dy = lastY - firstY;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) me.getRawX();
                lastY = (int) me.getRawY();

                firstX = lastX;
                firstY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                int localDX = ((int) me.getRawX()) - lastX;
                int localDY = ((int) me.getRawY()) - lastY;

                lastX = (int) me.getRawX();
                lastY = (int) me.getRawY();

                // Touch를 하고 이동 변화량이 약간되었다고 해서 바로 움직이지는 않게 한다.
                if (moving || (Math.abs(dx) >= mTouchSlop)
                        || (Math.abs(dy) >= mTouchSlop)) {
                    moving = true;

                    // Only single-pointer moves shift the view, but the clamps below still run for
                    // any pointer count.
                    if (me.getPointerCount() == 1) {
                        layoutParams.leftMargin += localDX;
                        layoutParams.topMargin += localDY;
                    }

                    // 위쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.topMargin < 0) {
                        layoutParams.topMargin = 0;
                    }

                    // 왼쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.leftMargin < 0) {
                        layoutParams.leftMargin = 0;
                    }

                    // 오른쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.leftMargin > (maxWidth - mSurfaceView.getWidth())) {
                        layoutParams.leftMargin = maxWidth
                                - mSurfaceView.getWidth();
                    }

                    // 아래쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.topMargin > (maxHeight - mSurfaceView.getHeight())) {
                        layoutParams.topMargin = maxHeight
                                - mSurfaceView.getHeight();
                    }

                    mSurfaceView.setLayoutParams(layoutParams);
                    mSurfaceView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                moving = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

    public boolean onTouchHandleResize(View view, MotionEvent me) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) me.getRawX();
                lastY = (int) me.getRawY();
                firstX = lastX;
                firstY = lastY;
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                int localDX = ((int) me.getRawX()) - lastX;
                int localDY = ((int) me.getRawY()) - lastY;

                layoutParams.width += localDX;
                layoutParams.height += localDY;

                // lastX only advances while the width is within minWidth to maxWidth. Otherwise
                // the next delta is measured from the last in-range touch point, while the width
                // keeps the change already added.
                if ((layoutParams.width >= minWidth)
                        && (layoutParams.width <= maxWidth)) {
                    lastX = (int) me.getRawX();
                }

                if ((layoutParams.height >= minHeight)
                        && (layoutParams.height <= maxHeight)) {
                    lastY = (int) me.getRawY();
                }

                mSurfaceView.setLayoutParams(layoutParams);
                mSurfaceView.requestLayout();
        }
        return true;
    }

    public class setThreadFlashOn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The timer is started here on the UI thread, before doInBackground runs, so the
            // background step can measure from it.
            m_timerOnStart.Start();
            super.onPreExecute();
        }

        // Turns the torch on for about one second, then off again.
        @Override
        protected Void doInBackground(Void... voids) {
            Camera camera = getCamera();
            Camera.Parameters mParam = camera
                    .getParameters();
            mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(mParam);
            double timeCount = m_timerOnStart.Check() / 1000.0;
            // This loop spins without sleeping until the timer has advanced more than one second
            // past the reading taken just before it, keeping the pool thread busy the whole time.
            while(true){
                if ((m_timerOnStart.Check() / 1000.0 - timeCount) > 1.0)
                    break;
            }
            mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(mParam);
            return null;
        }



        @Override
        protected void onPostExecute(Void values) {
            super.onPostExecute(values);
        }

    }



    private void removeOnGlobalLayoutListener(View v,
                                              ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 only the older, misspelled method exists.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private void updateAndShowStorageHint(boolean mayHaveSd) {
        mStorageStatus = getStorageStatus(mayHaveSd);
        showStorageHint();
    }

    private void showStorageHint() {
        String errorMessage = null;
        // Codes follow getStorageStatus. Status 0 removes any hint that is showing.
        switch (mStorageStatus) {
            case 3:
                errorMessage = getString(R.string.access_sd_fail);
                break;
            case 2:
                errorMessage = getString(R.string.no_storage);
                break;
            case 1:
                errorMessage = getString(R.string.spaceIsLow_content);
                break;
            default:
                break;
        }

        if (errorMessage != null) {
            if (mStorageHint == null) {
                mStorageHint = OnScreenHint.makeText(this, errorMessage);
            } else {
                mStorageHint.setText(errorMessage);
            }

            mStorageHint.show();
        } else if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
    }

    private void installIntentFilter() {
        // install an intent filter to receive SD card related events.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media events carry file: URIs, and without this data scheme the filter would not match
        // them.
        intentFilter.addDataScheme("file");
        mReceiver = new MyBroadcastReceiver();
        registerReceiver(mReceiver, intentFilter);
        Log.d("intent", "installINtentfilter");
        IntentFilter screenOn = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOn.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, screenOn);
        // Records that mScreenReceiver has been registered.
        CheckmScreenReceiver = true;
    }

    private void updateLastVideo() {
        ArrayList<BaseImage> bis = ImageManager
                .loadThumbnailList(getContext(), mContentResolver, 1, true, 1);
        // Loads at most one thumbnail. An empty or null result clears the thumbnail controller.
        if ((bis != null) && (bis.size() > 0)) {
            BaseImage bi = bis.get(0);

            Uri imgFileUri = bi.fullSizeImageUri();
            logger.e(imgFileUri.getPath());
            mThumbController.setData(imgFileUri, bi.miniThumbBitmap());
        } else {
            mThumbController.setData(null, null);
        }
    }

    /**
     * The last image is reloaded only when the current URI is no longer valid.
     */
    private void updateThumbnailButton() {
        // Update last image if URI is invalid.
        if (!mThumbController.isUriValid()) {
            updateLastVideo();
        }

        mThumbController.updateDisplayIfNeeded();
    }

    private static long getAvailableStorage() {
        try {
            if (!ImageManager.hasStorage()) {
                return -1L;
            }

            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // Both factors are cast to long before multiplying; 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000, which overflows an int.
            return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        } catch (Exception e) {
            logger.e("Fail to access sdcard", e);
        }
        // -1 means no storage and -2 means access failed; getStorageStatus maps these to status
        // codes.
        return -2L;
    }

    /**
     * Returns 0 when enough space is free, 1 when under 524288 bytes (512 KiB), 2 when there is no
     * storage or mayHaveSd is false, and 3 when access failed.
     */
    private int getStorageStatus(boolean mayHaveSd) {
        long remaining = mayHaveSd ? getAvailableStorage() : -1L;

        if (remaining == -1L) {
            return 2;
        } else if (remaining == -2L) {
            return 3;
        } else if (remaining < 524288L) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onShutterButtonFocus(ShutterButton mButton, boolean b) {
        if (mPausing || (recordingManager == null) || (imagePictureManager == null)) {
            return;
        }

        boolean backCamera = ((mButton.getId() == R.id.shutter_button_temp) || mButton.getId() == R.id.shutter_button);
        if (!backCamera || I3Preference.isImageSave() == 0) {
            return;
        }

        if (!recordingManager.isRecording()) {
            imagePictureManager.doFocus(b);
        }
        else {
            // While recording, a focus press takes a snapshot instead of focusing.
            imagePictureManager.doSnap();
        }
    }

    @Override
    public void onShutterButtonClick(ShutterButton mButton) {
        if (mPausing) {
            return;
        }
        if (m_flashCheck) {
            // The torch only pulses in screen modes 11 to 15, and only when m_flashCheck is set.
            if (currentScreenMode == 11
                    || currentScreenMode == 12
                    || currentScreenMode == 13
                    || currentScreenMode == 14
                    || currentScreenMode == 15)
                new setThreadFlashOn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        boolean backCamera = (mButton.getId() == R.id.shutter_button_temp || mButton.getId() == R.id.shutter_button);
        if (backCamera) {
            strFileName = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // 최신 GPS 갱신 alarm 리셋
            isFIrstGPSAlarm = false;
            double latitude = 0.0, longitude = 0.0;
            // Latitude and longitude are always 0.0 here, so the prefix is always
            // "-0.000000-0.000000" ahead of the "_yyyyMMdd_HHmmss" stamp. String.format uses the
            // default locale, so the decimal separator follows it.
            strFileName = String.format("-%.6f-%.6f", latitude, longitude) + strFileName;

            if (I3Preference.isImageSave() == 0) {
                // With image saving off, no snap is taken; message 7 is posted after 10 ms
                // instead.
                mHandler.sendEmptyMessageDelayed(7, 10L);
                return;
            }
            imagePictureManager.doSnap(strFileName);
        }
    }

    private void shootSound() {
        soundPool.play(shutterSound, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    private void capture() {
        // Mode 2 hides the watermark before the screenshot so it is left out of the image, and
        // starts a CSV document request with the same name stem.
        if (I3Preference.isImageSave() == 2) {
            isPossibleResolutionChange = false;
            writeCsvTemperature(strFileName);
            watermark.setVisibility(View.GONE);
        }
        showPreviewSizeToast(getCamera());
        byte[] data = getTakeScreenshot();
        if (data != null)
            storeImage(data, strFileName, null);
        // The watermark is restored to m_iLogoOnOff only for modes 2 and above with the watermark
        // on.
        if (I3Preference.isImageSave() >= 2 && I3Preference.isWatermarkOn())
            watermark.setVisibility(m_iLogoOnOff);

        // Always dismissed, so takePictureDialog must not be null by the time capture runs.
        takePictureDialog.dismiss();
    }

    private void writeCsvTemperature(String strDateTime) {
        String folderPath = Environment.getExternalStorageDirectory() + "/DCIM/I3Systems";
        File dir = new File(folderPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // With strFileName as the stem, the title becomes "IMG" plus that stem plus "_TEMP",
        // matching the "_IR.jpg" image name.
        String fileName = "IMG" + strDateTime + "_TEMP";

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker before your app creates the document.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        // The system picker creates the document; its result comes back under WRITE_REQUEST_CODE.
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    private synchronized static String GetFilePath(String rootpath,
                                                   String filename, String extension) {
        File extStorageDirectory;

        // If external storage is not mounted, the path falls back to the system root directory.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            extStorageDirectory = Environment.getRootDirectory();
        } else {
            extStorageDirectory  = Environment.getExternalStorageDirectory();
        }

        String rootPath = extStorageDirectory.getAbsolutePath() + rootpath;
        // rootpath should start with "/": for example "/DCIM", "a" and ".jpg" give
        // "<storage>/DCIM/a.jpg". Only the folder is created, not the file.
        String sdPath = extStorageDirectory.getAbsolutePath() + rootpath + "/" + filename + extension;
        File dir = new File(rootPath);

        if(!dir.exists()){
            dir.mkdirs();
        }

        return sdPath;
    }

    /**
     * 이미지 변수를 파일로 저장함
     */
    private int storeImage(byte[] data) {
        try {
            long dateTaken = System.currentTimeMillis();
            String title = imagePictureManager.createName(dateTaken);
            String filename = title + ".jpg";

            int[] degree = new int[1];

            mLastContentUri = ImageManager.addImage(
                    mContentResolver,
                    title,
                    dateTaken,
                    null,
                    ImageManager.CAMERA_IMAGE_BUCKET_NAME,
                    filename,
                    null,
                    data,
                    degree);

            // addImage reports the rotation through degree[0]. On an exception, 0 is returned and
            // mLastContentUri keeps its earlier value.
            return degree[0];
        } catch (Exception ex) {
            logger.e("Exception while compressing image.", ex);
        }

        return 0;
    }

    private int storeImage(byte[] data, String strDateTime) {
        try {
            long dateTaken = System.currentTimeMillis();

            String title = imagePictureManager.createName(dateTaken);
            // The display title still comes from createName, while the file name uses the caller's
            // stem.
            String filename = "IMG" + strDateTime + "_IR.jpg";

            int[] degree = new int[1];

            mLastContentUri = ImageManager.addImage(
                    mContentResolver,
                    title,
                    dateTaken,
                    null,
                    ImageManager.CAMERA_IMAGE_BUCKET_NAME,
                    filename,
                    null,
                    data,
                    degree);

            return degree[0];
        } catch (Exception ex) {
            logger.e("Exception while compressing image.", ex);
        }

        return 0;
    }

    private void setLastPictureThumb(byte[] data, int degree, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/16 of each dimension; a 1920x1080 JPEG gives a thumbnail of about 120x68.
        options.inSampleSize = 16;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        bitmap = Util.rotate(bitmap, degree);

        mThumbController.setData(uri, bitmap);
    }

    /**
     * 마지막 picture thumb 설정
     */
    public int storeImage(final byte[] data, Camera camera) {
        int degree = storeImage(data);

        // Other apps are told about the new picture through the URI just stored, so
        // storeImage(data) must run first.
        sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", mLastContentUri));
        setLastPictureThumb(data, degree, mLastContentUri);

        // The thumbnail display refresh is delayed by 1000 ms.
        mThumbController.updateDisplayIfNeeded(1000);

        return degree;
    }

    /**
     * 마지막 picture thumb 설정
     */
    public int storeImage(final byte[] data, String strDateTime, Camera camera) {
        int degree = storeImage(data, strDateTime);

        sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", mLastContentUri));
        setLastPictureThumb(data, degree, mLastContentUri);

        mThumbController.updateDisplayIfNeeded(1000);

        return degree;
    }

    private byte[] getTestData() {
        Bitmap bitmap = Bitmap.createBitmap(btn_11.getWidth(), btn_11.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        btn_11.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    /**
     * 프리뷰 YUV 데이터를 JPEG으로 변환해 DCIM에 저장함
     */
    private synchronized void test(byte[] data, Camera camera) {
        shootSound();

        final Camera.Parameters PARAM = camera.getParameters();
        final int IMAGE_FORMAT = PARAM.getPreviewFormat();

        final int WIDTH = PARAM.getPreviewSize().width;
        final int HEIGHT = PARAM.getPreviewSize().height;

        // The rotation is 0 here, so the frame keeps the preview's width and height.
        byte[] outByteArray = ImageUtils.rotateYuvImage(this, data, WIDTH, HEIGHT, 0);

        // YuvImage only accepts the NV21 and YUY2 formats, so this needs the preview format to be
        // one of them.
        YuvImage image = new YuvImage(outByteArray, IMAGE_FORMAT, WIDTH, HEIGHT, null);
        Rect rectangle = new Rect(0, 0, WIDTH, HEIGHT);
        ByteArrayOutputStream streamComp = new ByteArrayOutputStream();

        image.compressToJpeg(rectangle, 100, streamComp);

        byte[] data2 = streamComp.toByteArray();
        long dateTaken = System.currentTimeMillis();
        String title = dateTaken + ".jpg";
        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        int[] degree = new int[1];

        // Saved in the public DCIM folder, with the capture time in milliseconds as both title and
        // file name.
        mLastContentUri = ImageManager.addImage(
                mContentResolver,
                dateTaken + "",
                dateTaken,
                null,
                directory,
                title,
                null,
                data2,
                degree);
    }
    private byte[] getTakeScreenshot() {
        getCamera();
        // The capture is half the preview layout in each dimension; a 1080x1920 layout gives
        // 540x960.
        Bitmap capturedBitmap = getCaptureI3CameraView(layout_camera_preview.getWidth() / 2, layout_camera_preview.getHeight() / 2);
        byte[] capturedData = null;

        // Returns null when no bitmap was captured. The bitmap is recycled once its bytes are
        // copied out.
        if (capturedBitmap != null) {
            capturedData = TokUtil.bitmapToByteArray(capturedBitmap);
            TokUtil.recycleBitmap(capturedBitmap);
        }

        return capturedData;
    }

}
