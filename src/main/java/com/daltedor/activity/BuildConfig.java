package com.daltedor.activity;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
