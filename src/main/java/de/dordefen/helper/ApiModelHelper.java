package de.dordefen.helper;

import android.app.NotificationChannel;

import androidx.activity.ComponentActivity;

public final class ApiModelHelper
{
    /**
     * Erstellt einen NotificationChannel.
     */
    public static NotificationChannel createNotificationChannel(String aChannelID, CharSequence aPappName, int aAppImportance)
    {
        return new NotificationChannel(aChannelID, aPappName, aAppImportance);
    }

    /**
     * Prueft, ob eine Begruendung fuer die angefragte Berechtigung angezeigt werden soll.
     */
    public static boolean shouldShowPermissionRationale(ComponentActivity aActivity, String aPermission)
    {
        return aActivity.shouldShowRequestPermissionRationale(aPermission);
    }
}
