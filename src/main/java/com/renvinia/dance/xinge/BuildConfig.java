package com.renvinia.dance.xinge;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
