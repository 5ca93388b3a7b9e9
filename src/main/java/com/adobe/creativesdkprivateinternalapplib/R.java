package com.adobe.creativesdkprivateinternalapplib;

public final class R {
    public static final class string {
        public static final int app_name = 2131689720;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755035;
        public static final int AppTheme = 2131755036;
    }
}
