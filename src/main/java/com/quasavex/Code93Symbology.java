/*
 * Turns Code 93 off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 112.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Code93Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCode93() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Code93_Enable", 0);
        nativeLib.CRD_Set(1, 112, 0);
    }
}
