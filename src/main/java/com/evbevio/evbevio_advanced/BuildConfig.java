package com.evbevio.evbevio_advanced;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
