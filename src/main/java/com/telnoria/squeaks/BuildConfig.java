package com.telnoria.squeaks;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.telnoria.squeaks";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 10036;
    public static final String VERSION_NAME = "4.0.0.2";
}
