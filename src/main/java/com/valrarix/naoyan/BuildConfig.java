package com.valrarix.naoyan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
