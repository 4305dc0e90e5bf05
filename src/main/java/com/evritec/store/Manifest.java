/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.evritec.store;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.evritec.store.permission.JPUSH_MESSAGE";
  }
}
