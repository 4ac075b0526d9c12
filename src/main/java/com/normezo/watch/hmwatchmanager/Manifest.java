/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package com.normezo.watch.hmwatchmanager;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.normezo.watch.hmwatchmanager.permission.MIPUSH_RECEIVE";
  }
}
