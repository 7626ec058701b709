package com.alletix.icouse;

public final class Manifest {
    public static final class permission {
        /**
         * The app's custom push-message permission name, held as a string constant.
         */
        public static final String JPUSH_MESSAGE = "com.alletix.cyzb.permission.JPUSH_MESSAGE";
    }
}
