package com.seltevio.dlfootball;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
