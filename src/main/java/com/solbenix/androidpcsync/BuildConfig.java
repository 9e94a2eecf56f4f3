package com.solbenix.androidpcsync;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
