package com.ixdaro.xiaoviedeochat;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
