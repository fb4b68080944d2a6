/*
 * Turns Dutch Post off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 158.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class DutchPostSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableDutchPost() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_DutchPost_Enable", 0);
        nativeLib.CRD_Set(1, 158, 0);
    }
}
