package com.solsaren.poweredby;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.solsaren.poweredby";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "external";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "2.8.3";
    public static final Boolean DOSH_LOGGING_ENABLED = false;
}
