package com.talrora.camera;

public final class R {
    private R() {}

    public static final class id {
        public static final int captureButtonId = 2131296399;
        public static final int controlViewId = 2131298125;
        public static final int flashButtonId = 2131296400;
        public static final int previewViewId = 2131296398;
        public static final int ratioButtonId = 2131296401;
        public static final int settingViewId = 2131298126;
        public static final int switchButtonId = 2131296402;
        public static final int thumbnailViewId = 2131297688;
        public static final int zoomBarId = 2131297689;
        public static final int zoomViewId = 2131298134;

        private id() {}
    }

    public static final class layout {
        public static final int activityCameraLayout = 2131493239;
        public static final int cameraControlLayout = 2131493240;
        public static final int cameraSettingLayout = 2131493241;

        private layout() {}
    }
}
