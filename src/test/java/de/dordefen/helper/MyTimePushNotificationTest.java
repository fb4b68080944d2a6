package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.api.PushService;
import de.dordefen.api.ServiceGenerator;

/**
 * Push-Einstellungen: der App-Start schickt {regId, customerId, enabled, device} an den Server, die Antwort auf die
 * Berechtigungsabfrage (Android 13+) schickt sie erneut.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTimePushNotificationTest
{
    /** Was der Server zur Registrierungs-ID gespeichert hat. */
    public static JsonObject registration(String regId)
    {
        JsonObject query = new JsonObject();
        query.addProperty("regId", regId);
        try
        {
            return ServiceGenerator.createService(PushService.class, UrlManager.SHOP_URL).pushStatus(query).execute().body()
                .getAsJsonObject().getAsJsonObject("data");
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startAndPermissionAnswerSendSettings() throws Exception
    {
        // der Singleton lebt in der Sandbox weiter: ein früherer Test hat die Sitzung schon gezählt
        java.lang.reflect.Field started = MyTimePushNotification.class.getDeclaredField("isPushStarted");
        started.setAccessible(true);
        started.set(MyTimePushNotification.getInstance(), false);
        ShopTestSupport.server();
        Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, "fcm-token-2");
        Preferences.saveToPreferences(Preferences.PUSH_APP_LAUNCHES, MyTimePushNotification.PUSH_LAUNCH - 1);
        MyTimePushNotification.getInstance().resetFirstPushStart(); // Sitzung eines früheren Tests beendet (onStop)
        MainActivity activity = ShopTestSupport.startApp();

        // 5. Start erreicht, einmal je Sitzung gezählt; ohne Google Play services fragt die App nicht
        MyTimePushNotification.getInstance().askForPushNotification(activity);
        assertEquals(MyTimePushNotification.PUSH_LAUNCH, Preferences.readFromPreferences(Preferences.PUSH_APP_LAUNCHES, 0));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ShopTestSupport.waitFor(() -> is(registration("fcm-token-2"), "enabled", "0"));
        JsonObject sent = registration("fcm-token-2");
        assertEquals("0", sent.get("customerId").getAsString());
        assertEquals("Android", sent.get("device").getAsString());

        ShopTestSupport.settle(); // alle Sendungen des Starts sind angekommen
        activity.openPushPermissionDialog();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShopTestSupport.waitFor(() -> is(registration("fcm-token-2"), "enabled", "1"));
        assertEquals(true, Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, false));
    }

    private static boolean is(JsonObject o, String key, String value)
    {
        return o.has(key) && o.get(key).getAsString().equals(value);
    }
}
