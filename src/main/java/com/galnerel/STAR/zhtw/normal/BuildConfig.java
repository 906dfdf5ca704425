package com.galnerel.STAR.zhtw.normal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
