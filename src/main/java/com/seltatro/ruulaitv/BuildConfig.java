package com.seltatro.ruulaitv;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltatro.mushroomjump";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armMushroomShafa";
  public static final int VERSION_CODE = 171;
  public static final String VERSION_NAME = "1.7.20160615";
  // Fields from the variant
  public static final String FLAVOR_abi = "arm";
  public static final String FLAVOR_game = "mushroom";
  public static final String FLAVOR_channel = "Shafa";
}
