/*
 * Turns Code 49 off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 149.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Code49Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCode49() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Code49_Enable", 0);
        nativeLib.CRD_Set(1, 149, 0);
    }
}
