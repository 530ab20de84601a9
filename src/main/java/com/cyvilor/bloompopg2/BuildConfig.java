package com.cyvilor.bloompopg2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
