package com.seltatro.mushroomjump;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
