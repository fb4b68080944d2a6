/*
 * Controls the three composite-code components. Each setter saves a 1 or 0 preference and then
 * sends the same value to the shared native library under its own code: 107, 108 or 109.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class CompositeCodeSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setCompositeComponentAEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_ComponentAEnable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 107, enable ? 1 : 0);
    }

    public static void setCompositeComponentBEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_ComponentBEnable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 108, enable ? 1 : 0);
    }

    public static void setCompositeComponentCEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_ComponentCEnable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 109, enable ? 1 : 0);
    }

    /**
     * Clears all three components through their setters, so each one is both saved and sent. It
     * then saves 0 for the UPC/EAN requirement flag and sends 0 under code 298.
     */
    public static void disableCompositeCode() {
        setCompositeComponentAEnabled(false);
        setCompositeComponentBEnabled(false);
        setCompositeComponentCEnabled(false);
        AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_Required_UPC_EAN", 0);
        nativeLib.CRD_Set(1, 298, 0);
    }
}
