package com.quavifen.ytsl;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
