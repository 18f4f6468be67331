package com.nordemex.mobile.isai.appbabyschool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nordemex.mobile.isai.kcyingge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kcyingge";
  public static final int VERSION_CODE = 2021113001;
  public static final String VERSION_NAME = "1.0.21";
}
