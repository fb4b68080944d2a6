/*
 * Saves the DotCode enable flag as 1 or 0 in preferences, then sends that same value to the shared
 * native library under code 133.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class DotCodeSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setDotCodeEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_DotCode_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 133, enable ? 1 : 0);
    }
}
