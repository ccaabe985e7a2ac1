/*
 * Wraps a gallery BaseImage together with a numeric ID and a selection flag. getPath and isVideo
 * read from the wrapped image and check for null first. The no-argument constructor leaves the
 * image unset, so until setBaseImage is called, getPath returns null and isVideo returns false.
 */
package com.tellaren.i3cam.vo;

import android.provider.MediaStore;

import com.tellaren.i3cam.common.TokLog;
import com.mivolia.androidrecording.camera.gallery.BaseImage;

public class PhotoVo {

    private final TokLog logger = new TokLog(PhotoVo.class);
    private BaseImage baseImage;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean isSelected;
    private long id;

    public PhotoVo() {

    }

    public PhotoVo(long id, BaseImage baseImage) {
        this.id = id;
        this.baseImage = baseImage;
    }

    public BaseImage getBaseImage() {
        return baseImage;
    }

    public void setBaseImage(BaseImage baseImage) {
        this.baseImage = baseImage;
    }

    public boolean isSelected() {
        return isSelected ;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public String getPath() {
        if (baseImage != null) {
            return baseImage.getPath();
        }
        return null;
    }

    // media type 3 marks a video
    public boolean isVideo() {
        return baseImage != null && baseImage.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
