package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.util.TypedValue;

public final class j2_2
{
    // Application-Context des Scanners, gesetzt von QuasavexPlatformView (wie AppContext.context)
    public static Context a;

    // Attribut aus dem Theme des Context auflösen; null, wenn das Theme es nicht setzt
    public static TypedValue t( final Context context, final int attribute )
    {
        final TypedValue value = new TypedValue();

        return context.getTheme().resolveAttribute(attribute, value, true) ? value : null;
    }

    public static Context m()
    {
        return a;
    }

    // Einstellungen in "CDSDK_Settings", siehe AppContext
    public static int q( final String key, final int defaultValue )
    {
        return AppContext.getIntSettingFromPref(key, defaultValue);
    }

    public static void x( final String key, final int value )
    {
        AppContext.saveIntSettingToPref(key, value);
    }

    public static void y( final String key, final String value )
    {
        AppContext.saveStringSettingToPref(key, value);
    }
}
