/*
 * Keeps one static Context, which must be assigned before any settings call because each call asks
 * that Context for the private preferences file anew. Reads fall back to the given default when a
 * key is missing. Writes use apply, so they return before the value reaches disk.
 */
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.content.SharedPreferences;

// Context des Scanners und seine Einstellungen (SharedPreferences "CDSDK_Settings")
public final class AppContext
{
    public static Context context;

    public static Context getApplicationContext()
    {
        return context;
    }

    private static SharedPreferences settings()
    {
        return context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
    }

    public static int getIntSettingFromPref( final String key, final int defaultValue )
    {
        return settings().getInt(key, defaultValue);
    }

    public static void saveIntSettingToPref( final String key, final int value )
    {
        settings().edit().putInt(key, value).apply();
    }

    public static void saveStringSettingToPref( final String key, final String value )
    {
        settings().edit().putString(key, value).apply();
    }
}
