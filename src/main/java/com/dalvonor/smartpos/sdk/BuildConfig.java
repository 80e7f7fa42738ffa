package com.dalvonor.smartpos.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvonor.smartpos.sdk";
  public static final String BUILD_TYPE = "out";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.0.2";
}
