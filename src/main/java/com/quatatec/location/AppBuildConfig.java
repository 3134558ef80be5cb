/*
 * Fixed build constants for this app: a release, non-debug build with its application id, version
 * code and version name.
 */
package com.quatatec.location;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatatec.location";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.1.8";
}
