package com.dravivik.roatewords;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
