package com.DrameRo;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f0f0051;
        public static final int hello_world = 0x7f0f00e5;
        public static final int menu_settings = 0x7f0f0126;
        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f110011;
        public static final int AppTheme = 0x7f110012;
        private style() {}
    }
}
