/*
 * Checks FirebaseMessagingService by feeding it intents shaped the way Google Play services
 * delivers them. A new token is stored in preferences. A message becomes one notification on the
 * promo channel, and tapping it opens MainActivity with the message target. An external target
 * opens a browser view instead, and a message without a target shows nothing. Two messages with
 * the same title and target leave a single notification.
 */
package de.dordefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.dordefen.MyTimeApplication;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.Preferences;

/**
 * FCM: der Dienst bekommt Token und Nachrichten so, wie Google Play services sie zustellt (Intent an handleIntent).
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest
{
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Only the message id, title, target and target id vary; body and icon are the same for every
     * message.
     */
    private static Intent message(String id, String title, String target, String targetId)
    {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("google.message_id", id)
            .putExtra(MyTimeApplication.PUSH_TITLE, title)
            .putExtra(MyTimeApplication.PUSH_BODY, "Nur heute im Angebot")
            .putExtra(MyTimeApplication.PUSH_ICON, "ic_aktion")
            .putExtra(MyTimeApplication.PUSH_TARGET_SITE, target)
            .putExtra(MyTimeApplication.PUSH_TARGET_SITE_ID, targetId);
    }

    private List<Notification> notifications()
    {
        // Reads the notifications currently posted, through the shadow NotificationManager.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tokenIsSavedAndMessageShownOnceWithItsTarget()
    {
        // setupService creates the service through its lifecycle, so handleIntent runs as it would
        // for a delivered message.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

        // A NEW_TOKEN intent carries the token in its token extra.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // The default 0 would show if the token had not been stored.
        assertEquals("fcm-token-1", Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0"));

        service.handleIntent(message("m1", "Frische Erdbeeren", MyTimeApplication.PUSH_TARGET_SITE_ID_CATEGORY, "210100000"));
        // A different message id with the same title and target still leaves one notification.
        service.handleIntent(message("m2", "Frische Erdbeeren", MyTimeApplication.PUSH_TARGET_SITE_ID_CATEGORY, "210100000"));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("mytime_de_channel_promo", notification.getChannelId());
        assertEquals("Frische Erdbeeren", shadowOf(notification).getContentTitle().toString());
        assertEquals("Nur heute im Angebot", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap opens MainActivity, which receives the target type and id as extras.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(MyTimeApplication.PUSH_TARGET_SITE_ID_CATEGORY, tap.getStringExtra(MyTimeApplication.PUSH_TARGET_SITE));
        assertEquals("210100000", tap.getStringExtra(MyTimeApplication.PUSH_TARGET_SITE_ID));
    }

    @Test
    public void externalPageOpensTheBrowser()
    {
        Robolectric.setupService(FirebaseMessagingService.class)
            .handleIntent(message("m3", "Rezepte", MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_EXTERN, "https://example.org/rezepte"));

        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // For an external target the tap intent is ACTION_VIEW on the URL, not MainActivity.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/rezepte", tap.getDataString());
    }

    @Test
    public void messageWithoutTargetIsNotShown()
    {
        // Empty target type and target id.
        Robolectric.setupService(FirebaseMessagingService.class)
            .handleIntent(message("m4", "Ohne Ziel", "", ""));

        assertTrue(notifications().isEmpty());
    }
}
