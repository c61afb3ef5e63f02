package com.cylebex.droidicon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String APPLICATION_ID = "com.cylebex.droidicon";
  @Deprecated
  public static final String PACKAGE_NAME = "com.cylebex.droidicon";
}
