package com.ixdatia.datasdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  /**
   * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ixdatia.datasdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.ixdatia.datasdk";
  // Fields from default config.
  public static final String BASE_URL = "http://127.0.0.1:18080/";
  public static final String WX_API_URL = "http://127.0.0.1:18080/";
  public static final boolean LOG_DEBUG = false;
}
