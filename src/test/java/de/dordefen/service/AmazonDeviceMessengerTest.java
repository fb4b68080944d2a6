/*
 * Checks the Amazon Device Messaging path on a device without an ADM service. There, registration
 * reports the device as unsupported, starts MessageHandlerBase and calls none of the callbacks. A
 * message delivered as a RECEIVE broadcast is passed by the app's receiver to MessageHandlerBase.
 * The test then runs that service by hand and checks that a notification with the right title and
 * product target appears.
 */
package de.dordefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.dordefen.MyTimeApplication;
import de.dordefen.ShopTestSupport;
import de.dordefen.helper.Notification;

/**
 * ADM (Kindle): ohne ADM-Dienst nimmt die Registrierung den Zweig "nicht unterstützt"; eine zugestellte Nachricht
 * geht wie bei Amazon über den Empfänger an den Dienst und wird angezeigt.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonDeviceMessengerTest
{
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void withoutAdmNoRegistration()
    {
        // Records every callback, so an empty list shows that none fired.
        List<String> calls = new ArrayList<>();
        AmazonDeviceMessenger messenger = new AmazonDeviceMessenger();
        messenger.registerDevice(context, new Notification.CallbackNotification()
        {
            public void registeredSuccess(String token) { calls.add(token); }
            public void registeredFailure(String code) { calls.add(code); }
            public void unregistered() { calls.add("unregistered"); }
        });

        assertFalse(messenger.isSupported(context));
        // Registration still starts the handler service; only the started class is checked, not
        // what the service does with the intent.
        assertEquals(AmazonDeviceMessenger.MessageHandlerBase.class.getName(), shadowOf((android.app.Application) context).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of(), calls);
    }

    @Test
    public void messageIsShownLikeFcm()
    {
        // The category and package restrict delivery to the app's own receiver.
        context.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory("de.dordefen").setPackage("de.dordefen")
            .putExtra(MyTimeApplication.PUSH_TITLE, "Wochenangebot")
            .putExtra(MyTimeApplication.PUSH_BODY, "Neue Angebote sind da")
            .putExtra(MyTimeApplication.PUSH_ICON, "ic_neu")
            .putExtra(MyTimeApplication.PUSH_TARGET_SITE, MyTimeApplication.PUSH_TARGET_SITE_ID_PRODUCT)
            .putExtra(MyTimeApplication.PUSH_TARGET_SITE_ID, "4711"));
        // Idling the main looper delivers the broadcast, and its receiver starts the service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is run here through a
        // real service lifecycle.
        Robolectric.buildService(AmazonDeviceMessenger.MessageHandlerBase.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted later, so the test polls until exactly one exists.
        ShopTestSupport.waitFor(() -> shadowOf(manager).size() == 1);
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Wochenangebot", shadowOf(notification).getContentTitle().toString());
        // The tap intent carries the target id on to the app.
        assertEquals("4711", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(MyTimeApplication.PUSH_TARGET_SITE_ID));
    }
}
