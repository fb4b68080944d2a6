package com.quasavex;

public abstract class SymbologyConstants {
    public static final NativeLib nativeLib;

    static {
        // Runs once at class initialization, so every access sees one shared reference.
        nativeLib = NativeLib.sharedInstance;
    }
}
