package com.zenbelio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
