package com.renvofen.device_case_app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renvofen.device_case_app";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.5";
    public static final int VERSION_CODE = 5;

}
