package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

 public abstract  class Ean13Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setEan13Enabled(boolean enable) {
        j2_2.x("CDSDK_SYM_EAN13_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 117, enable ? 1 : 0);
    }
}
