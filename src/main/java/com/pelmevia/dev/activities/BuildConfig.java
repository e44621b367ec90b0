package com.pelmevia.dev.activities;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelmevia.shravasti_prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pelmevia";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.0.26";
}
