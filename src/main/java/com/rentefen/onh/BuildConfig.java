package com.rentefen.onh;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
