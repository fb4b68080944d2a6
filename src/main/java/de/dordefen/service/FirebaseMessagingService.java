/*
 * Handles Firebase Cloud Messaging and implements the same Notification contract as the ADM path.
 * onNewToken stores each new token under PUSH_DEVICE_ID, which isDeviceRegistered then reads.
 * onMessageReceived collects five fields from the data map and lets the notification payload
 * override title and body. It then compares title and body with the last pair shown, kept in
 * preferences, to skip a repeat before storing and posting a new one. registerDevice checks Play
 * services, then asks for the token asynchronously and reports the outcome through the callback.
 */
package de.dordefen.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import de.dordefen.MyTimeApplication;
import de.dordefen.helper.Notification;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.PushNotificationPopup;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService implements Notification {

    /**
     * Instance field: only the object on which registerDevice ran reports results, and a service
     * instance the system creates for messages has none set.
     */
    private CallbackNotification mCallbackNotification;
    private final String TAG = this.getClass().getName();

    /**
     * Hold the last shown title and message, reloaded from preferences on each received message.
     */
    private String mTitle = "";
    private String mMessage = "";

    public FirebaseMessagingService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        if(MyTimeApplication.isDevMode) {
            Log.d(TAG, "Neue Token empfangen: " + token);
        }

        // An empty token is not stored, so the previous id stays in place.
        if(!token.isEmpty()) {
            Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        final Map<String, String> mMap = remoteMessage.getData();
        final RemoteMessage.Notification mNotification = remoteMessage.getNotification();

        if(MyTimeApplication.isDevMode) {
            Log.d(TAG, "Eine Push-Nachricht empfangen!");
        }

        String pushMessage = "";
        String pushTitle = "";
        String pushImage = "";
        String pushTargetUrl = "";
        String pushTargetId = "";

        // Durchlaufe Nachrichteninhalt (Map) - bestehend aus <key,value>
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            if(entry.getKey().equals(MyTimeApplication.PUSH_TARGET_SITE)) {
                pushTargetUrl = entry.getValue();
            } else if(entry.getKey().equals(MyTimeApplication.PUSH_TARGET_SITE_ID)) {
                pushTargetId = entry.getValue();
            } else if(entry.getKey().equals(MyTimeApplication.PUSH_BODY)) {
                pushMessage = entry.getValue();
            } else if(entry.getKey().equals(MyTimeApplication.PUSH_TITLE)) {
                pushTitle = entry.getValue();
            } else if(entry.getKey().equals(MyTimeApplication.PUSH_ICON)) {
                pushImage = entry.getValue();
            }
        }

        // Text und Titel aus dem Notification-Objekt haben Vorrang vor den Daten
        if(mNotification != null) {
            // A null field still replaces the data value: data title "Sale" with a notification
            // lacking a title gives pushTitle "".
            pushMessage = (mNotification.getBody() != null) ? mNotification.getBody() : "";
            pushTitle = (mNotification.getTitle() != null) ? mNotification.getTitle() : "";
        }

        // Abgleich, ob die Push-Nachricht bereits angezeigt wurde
        mTitle = Preferences.readFromPreferences(Preferences.PUSH_APP_SAVE_TITLE, "");
        mMessage = Preferences.readFromPreferences(Preferences.PUSH_APP_SAVE_MESSAGE, "");

        // Die gleiche Push-Nachricht wurde bereits auf dem Gerät angezeigt --> Doppelte Push-Nachricht
        if(pushTitle.equals(mTitle) && pushMessage.equals(mMessage)) {
            if(MyTimeApplication.isDevMode) {
                Log.e(TAG, "Identische Push-Nachrichten erkannt! Anzeigen der redundanten Push-Nachricht auf dem Geraet nicht moeglich.");
                Log.d(TAG, "Push-Nachrichten - MessageId: " + remoteMessage.getMessageId());
                Log.d(TAG, "Push-Nachrichten Inhalt: " + remoteMessage.getData());
            }
        }

        // Neue Push-Nachricht merken und anzeigen
        else {
            // Saved before posting so that an identical message that arrives next is recognised as
            // a repeat.
            Preferences.saveToPreferences(Preferences.PUSH_APP_SAVE_MESSAGE, pushMessage);
            Preferences.saveToPreferences(Preferences.PUSH_APP_SAVE_TITLE, pushTitle);
            PushNotificationPopup.getInstance().postNotificationPromo(
                FirebaseMessagingService.this,
                pushImage,
                pushTitle,
                pushMessage,
                pushTargetUrl,
                pushTargetId);
        }
    }

    @Override
    public boolean isSupported(Context mContext) {
        // A null context cannot be checked, so it counts as unsupported.
        if(mContext == null) {
            return false;
        }

        boolean isSupported = true;

        // A NullPointerException from the availability check is treated as "not supported" rather
        // than passed on.
        try {
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
                isSupported = false;
            }
        } catch(NullPointerException e) {
            isSupported = false;
        }

        return isSupported;
    }

    @Override
    public boolean isDeviceRegistered() {
        String registrationId = Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0");
        // Same "0" check as the ADM path; the value comes from onNewToken.
        boolean isDeviceRegistered = !registrationId.equals("0");

        return isDeviceRegistered;
    }

    @Override
    public void registerDevice(Context mContext, CallbackNotification mCallback) {
        if(mContext != null && mCallback != null) {
            this.mCallbackNotification = mCallback;
            // Without Play services, failure is reported at once and no token is requested.
            if (!isSupported(mContext)) {
                this.mCallbackNotification.registeredFailure("ERROR_SERVICE_NOT_AVAILABLE");
                return;
            }

            // The listener runs later; it hands the token to the callback but does not write it to
            // preferences, since only onNewToken does that.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task) -> {
                if (task.isSuccessful()) {
                    if(task.getResult() != null) {
                        String token = task.getResult();

                        if(mCallbackNotification != null) {
                            mCallbackNotification.registeredSuccess(token);
                        }
                    } else {
                        if(mCallbackNotification != null) {
                            mCallbackNotification.registeredFailure("ERROR_NO_DATA_FROM_SERVER");
                        }
                    }

                } else {
                    if(MyTimeApplication.isDevMode) {
                        Log.e(TAG, "getInstanceId failed", task.getException());
                    }

                    if(mCallbackNotification != null) {
                        // Every failed task gets this code whatever the cause; the exception is
                        // logged only in dev mode.
                        mCallbackNotification.registeredFailure("ERROR_AUTHENTICATION_FAILED");
                    }
                }
            });
        }
    }
}
