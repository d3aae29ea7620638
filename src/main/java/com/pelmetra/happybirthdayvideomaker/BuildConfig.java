package com.pelmetra.happybirthdayvideomaker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
