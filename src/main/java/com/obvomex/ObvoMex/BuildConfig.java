package com.obvomex.ObvoMex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obvomex.ObvoMex.Fanapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "makemojiBuilder_generated_app";
  public static final int VERSION_CODE = 1059;
  public static final String VERSION_NAME = "1059";
  // Fields from product flavor: makemoji
  public static final String FLAVOR_mm = "makemoji";
  // Fields from product flavor: builder_generated_app
  public static final String FLAVOR_default = "builder_generated_app";
}
