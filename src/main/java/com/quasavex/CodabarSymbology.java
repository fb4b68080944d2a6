/*
 * Saves the Codabar enable flag as 1 or 0 in preferences, then sends that same value to the shared
 * native library under code 114.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class CodabarSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setCodabarEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 114, enable ? 1 : 0);
    }
}
