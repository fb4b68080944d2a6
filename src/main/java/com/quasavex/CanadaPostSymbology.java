/*
 * Turns Canada Post off: saves 0 under its enable preference key, then passes 0 to the shared
 * native library with code 164.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

 public abstract  class CanadaPostSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCanadaPost() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_CanadaPost_Enable", 0);
        nativeLib.CRD_Set(1, 164, 0);
    }
}
