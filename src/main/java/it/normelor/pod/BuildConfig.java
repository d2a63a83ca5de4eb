package it.normelor.pod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "r3.ilms.pod";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.0.0.2";
  public static final int VERSION_CODE = 52;
}
