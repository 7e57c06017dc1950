package com.bridatro.fitepl1213.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bridatro.fitepl1213.activity";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.0.10";
  public static final int VERSION_CODE = 59;
}
