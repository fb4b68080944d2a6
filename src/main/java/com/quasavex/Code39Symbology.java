/*
 * Turns Code 39 off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 111.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Code39Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCode39() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_Enable", 0);
        nativeLib.CRD_Set(1, 111, 0);
    }
}
