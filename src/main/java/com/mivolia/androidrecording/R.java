package com.mivolia.androidrecording;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int focus_focus_failed=0x7f0700c8;
        public static final int focus_focused=0x7f0700c9;
        public static final int focus_focusing=0x7f0700ca;
        public static final int ic_launcher=0x7f0700d1;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name=0x7f0e0024;
        public static final int details_ok=0x7f0e0054;
        public static final int gallery_camera_bucket_name=0x7f0e0057;
        public static final int gallery_camera_videos_bucket_name=0x7f0e0058;
        public static final int image_file_name_format=0x7f0e005f;
        public static final int spaceIsLow_content=0x7f0e00e1;
        public static final int video_file_name_format=0x7f0e00f2;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f0f0007;
        public static final int AppTheme=0x7f0f0008;

        private style() {}
    }
}
