package com.galvelor.hairshow;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
