/*
 * Turns Han Xin off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 127.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class HanXinSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableHanXin() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_HanXin_Enable", 0);
        nativeLib.CRD_Set(1, 127, 0);
    }
}
