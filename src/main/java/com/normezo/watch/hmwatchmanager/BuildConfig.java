package com.normezo.watch.hmwatchmanager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.normezo.watch.hmwatchmanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mi";
  public static final int VERSION_CODE = 31903;
  public static final String VERSION_NAME = "2.9.0";
  public static final boolean TEST_MODE = false;
  public static final boolean TEST_MODE_BACK_DOOR = true;
  public static final boolean IS_OVERSEA = false;
  public static final boolean IS_TEST_HOSTS = false;
  public static final String BRANCH = "";
  public static final String BUILD_TIME = "20190607-10:01:32";
}
