package com.example.zshzsh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
