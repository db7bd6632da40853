package com.valralor.radiolive;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
