/*
 * Turns Australia Post off: saves 0 under its enable preference key, then passes 0 to the shared
 * native library with code 157.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class AustraliaPostSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableAustraliaPost() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_AustraliaPost_Enable", 0);
        nativeLib.CRD_Set(1, 157, 0);
    }
}
