package com.calbezo.mamibaoxiang.ACSP;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int acsp_progress=0x7f020000;
        public static final int black=0x7f020007;
        public static final int icon=0x7f020001;
        public static final int lbsplash=0x7f020002;
        public static final int linearlayout_bg=0x7f020003;
        public static final int push_icon=0x7f020004;
        public static final int splash=0x7f020005;
        public static final int white=0x7f020006;
    }
    public static final class id {
        public static final int splash_img=0x7f080001;
        public static final int videoView1=0x7f080000;
    }
    public static final class layout {
        public static final int abvideo=0x7f030000;
        public static final int alert=0x7f030001;
        public static final int splash_activity=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int delete=0x7f060005;
        public static final int post=0x7f060004;
        public static final int request=0x7f060001;
        public static final int sns_test=0x7f060002;
        public static final int upload=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070001;
        public static final int AppTheme=0x7f070002;
        public static final int DefaultButtonText=0x7f070000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
