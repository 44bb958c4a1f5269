package org.telnonia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
