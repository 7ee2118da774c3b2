package com.ixdatia.datasdk;

public final class R {
    private R() {}

    public static final class string {
        public static final int CommonException = 0x7f0c0000;
        public static final int app_name = 0x7f0c0035;
        private string() {}
    }
}
