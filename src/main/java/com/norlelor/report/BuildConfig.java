package com.norlelor.report;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norlelor.report";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "adaptive";
  public static final int VERSION_CODE = 47492;
  public static final String VERSION_NAME = "1.0";
}
