/*
 * Two static helpers: one appends an exception's message to the caller's builder and logs the
 * result at error level under the given tag, the other turns a resolution code into its name.
 */
package com.google.android.gms.internal.measurement;

import android.util.Log;

public final class G2_2
{
    // Fehler mit Meldungstext ins Log schreiben
    public static void j( final Exception e, final StringBuilder message, final String tag )
    {
        message.append(e.getMessage());
        Log.e(tag, message.toString());
    }

    // Name eines Auflösungswerts (1 = 3840x2160 … 4 = 640x360)
    public static String n( final int resolution )
    {
        switch( resolution ) {
            case 1:
                return "RESOLUTION_3840x2160";
            case 2:
                return "RESOLUTION_1920x1080";
            case 3:
                return "RESOLUTION_1280x720";
            case 4:
                return "RESOLUTION_640x360";
            // Codes outside 1 to 4 give the text "null", not a null reference.
            default:
                return "null";
        }
    }
}
