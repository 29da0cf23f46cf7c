package com.jalralin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.umlaut.crowd";
  public static final String BUILD_TYPE = "qualityinfo";
  public static final String FLAVOR = "fusedlib21";
  public static final String BUILD_BRANCH = "20240228130032";
}
