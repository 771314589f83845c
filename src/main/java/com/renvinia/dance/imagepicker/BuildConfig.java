package com.renvinia.dance.imagepicker;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
