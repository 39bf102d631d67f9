package com.app.xiaoju;

/** @noinspection ALL*/
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f0500be;
        public static final int purple_500 = 0x7f0500bf;
        public static final int purple_700 = 0x7f0500c0;
        public static final int teal_200 = 0x7f0500ce;
        public static final int teal_700 = 0x7f0500cf;
        public static final int white = 0x7f0500d4;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 0x7f070067;
        public static final int ic_launcher_foreground = 0x7f070068;
    }

    public static final class id {
        private id() {}

        public static final int activity_main = 0x7f080043;
        public static final int btn = 0x7f080059;
        public static final int btn_image = 0x7f08005a;
        public static final int btn_text = 0x7f08005b;
        public static final int btn_url = 0x7f08005c;
        public static final int webView = 0x7f0801a8;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int activity_text = 0x7f0b001d;
        public static final int activity_weixin = 0x7f0b001e;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0c0000;
        public static final int ic_launcher_round = 0x7f0c0001;
        public static final int icon = 0x7f0c0002;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0e001b;
    }

    public static final class style {
        private style() {}

        public static final int Theme_Xiaoju = 0x7f0f01d2;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f110000;
        public static final int data_extraction_rules = 0x7f110001;
    }
}
