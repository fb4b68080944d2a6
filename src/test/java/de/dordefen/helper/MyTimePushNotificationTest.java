/*
 * Tests MyTimePushNotification end to end against the test server from ShopTestSupport. The app
 * start sends the push settings, and the answer to the notification permission request sends them
 * again. The request itself appears only from launch PUSH_LAUNCH onward and only when Google Play
 * services is installed. Each test resets the launch counter and the per-session flag before
 * starting MainActivity, because the singleton and the preferences survive between tests. Devices
 * before Android 13 are simulated by overwriting SDK_INT and restoring it afterwards.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.api.PushService;
import de.dordefen.api.ServiceGenerator;

/**
 * Push-Einstellungen: der App-Start schickt {regId, customerId, enabled, device} an den Server, die Antwort auf die
 * Berechtigungsabfrage (Android 13+) schickt sie erneut. Mit Google Play services fragt die App ab dem 5. Start:
 * ab Android 13 über den Launcher, davor einmal über ihren eigenen Dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTimePushNotificationTest
{
    /** Was der Server zur Registrierungs-ID gespeichert hat. */
    public static JsonObject registration(String regId)
    {
        // The server looks the stored settings up by regId; the data object of the response body
        // holds them.
        JsonObject query = new JsonObject();
        query.addProperty("regId", regId);
        try
        {
            // execute() blocks until the server answers, so this can be called repeatedly from a
            // waitFor condition.
            return ServiceGenerator.createService(PushService.class, UrlManager.SHOP_URL).pushStatus(query).execute().body()
                .getAsJsonObject().getAsJsonObject("data");
        }
        catch (IOException e)
        {
            // Turning the IOException into an AssertionError lets it be thrown from an unchecked
            // context such as a waitFor lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void startAndPermissionAnswerSendSettings() throws Exception
    {
        // der Singleton lebt in der Sandbox weiter: ein früherer Test hat die Sitzung schon gezählt
        java.lang.reflect.Field started = MyTimePushNotification.class.getDeclaredField("isPushStarted");
        started.setAccessible(true);
        // The field is private, hence reflection; setting it to false lets this test's launch be
        // counted again.
        started.set(MyTimePushNotification.getInstance(), false);
        ShopTestSupport.server();
        Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, "fcm-token-2");
        // Storing PUSH_LAUNCH - 1 means the single increment in this test reaches exactly
        // PUSH_LAUNCH.
        Preferences.saveToPreferences(Preferences.PUSH_APP_LAUNCHES, MyTimePushNotification.PUSH_LAUNCH - 1);
        MyTimePushNotification.getInstance().resetFirstPushStart(); // Sitzung eines früheren Tests beendet (onStop)
        MainActivity activity = ShopTestSupport.startApp();

        // 5. Start erreicht, einmal je Sitzung gezählt; ohne Google Play services fragt die App nicht
        MyTimePushNotification.getInstance().askForPushNotification(activity);
        assertEquals(MyTimePushNotification.PUSH_LAUNCH, Preferences.readFromPreferences(Preferences.PUSH_APP_LAUNCHES, 0));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The settings are sent asynchronously, so the test polls the server until it has stored
        // enabled 0, since permission has not been granted yet.
        ShopTestSupport.waitFor(() -> is(registration("fcm-token-2"), "enabled", "0"));
        JsonObject sent = registration("fcm-token-2");
        assertEquals("0", sent.get("customerId").getAsString());
        assertEquals("Android", sent.get("device").getAsString());

        ShopTestSupport.settle(); // alle Sendungen des Starts sind angekommen
        // Opens the request directly, because without Play services the launch rule would not ask.
        activity.openPushPermissionDialog();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself: the test grants the
        // permission in the shadow, then delivers the result by hand with the recorded request
        // code.
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The answer sends the settings again, now with enabled 1.
        ShopTestSupport.waitFor(() -> is(registration("fcm-token-2"), "enabled", "1"));
        // The granted answer is also kept in preferences.
        assertEquals(true, Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, false));
    }

    /**
     * Gerät mit Google Play services: Paket com.google.android.gms (und Play Store), signiert mit dem Google-Zertifikat,
     * das play-services-basement zur Prüfung mitbringt (Feld zzn.zzb der Version 18.9.0).
     */
    public static void installPlayServices() throws Exception
    {
        // The field is static, hence get(null); its list elements are byte arrays and only the
        // first is used. A missing class or field makes Class.forName or getDeclaredField throw,
        // failing every test that calls this helper.
        java.lang.reflect.Field certificates = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzb");
        certificates.setAccessible(true);
        Signature google = new Signature((byte[]) ((List<?>) certificates.get(null)).get(0));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"})
        {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Uses the version code the client library itself declares, so the library's version
            // check finds the required version installed.
            info.setLongVersionCode(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            info.signatures = new Signature[]{google};
            // Both signatures and signingInfo are filled so either way of reading the package
            // signature sees the certificate; SigningInfo is created and filled through its
            // shadow.
            info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Installing into the shadow package manager makes both packages visible to the app
            // for the rest of the test.
            shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(info);
        }
    }

    /** Eine neue Sitzung (die vorige endete mit onStop) mit dem angegebenen Start als nächstem. */
    private static MainActivity startAsLaunch(int launch) throws Exception
    {
        installPlayServices();
        ShopTestSupport.server();
        Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, "fcm-token-4");
        // launch - 1 is stored because starting the app counts one more launch, which makes the
        // given number the current launch.
        Preferences.saveToPreferences(Preferences.PUSH_APP_LAUNCHES, launch - 1);
        // Clears the per-session flag so startApp counts as a new session.
        MyTimePushNotification.getInstance().resetFirstPushStart();
        return ShopTestSupport.startApp();
    }

    @Test
    public void fifthStartAsksThroughLauncher() throws Exception
    {
        // One launch before PUSH_LAUNCH asks nothing, even with Play services installed.
        assertNull(shadowOf(startAsLaunch(MyTimePushNotification.PUSH_LAUNCH - 1)).getLastRequestedPermission());

        MainActivity activity = startAsLaunch(MyTimePushNotification.PUSH_LAUNCH);
        // At PUSH_LAUNCH on the default SDK level the request goes straight to the system
        // permission request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void beforeAndroid13OwnDialogOnlyOnce() throws Exception
    {
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is the last level before Android 13, which has no POST_NOTIFICATIONS permission;
        // the real value is restored in finally because the field is static.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try
        {
            ShopTestSupport.pushToken("fcm-token-4");
            MainActivity activity = startAsLaunch(MyTimePushNotification.PUSH_LAUNCH);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.dialogTextPushNotification), dialog.getContentView().getText().toString());
            // This path makes no system permission request.
            assertNull(shadowOf(activity).getLastRequestedPermission());

            // Accepting the dialog sends the settings with enabled 1.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            ShopTestSupport.waitFor(() -> is(registration("fcm-token-4"), "enabled", "1"));

            // The next launch after the dialog has been answered shows no new dialog, so the
            // latest dialog is still the same object.
            startAsLaunch(MyTimePushNotification.PUSH_LAUNCH + 1);
            assertEquals(dialog, ShadowDialog.getLatestDialog());
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static boolean is(JsonObject o, String key, String value)
    {
        // Returns false when the key is absent, so a waitFor on a registration not yet stored
        // keeps polling.
        return o.has(key) && o.get(key).getAsString().equals(value);
    }
}
