/*
 * Connects the app to Amazon Device Messaging through the shared Notification contract.
 * isSupported asks ADM whether the device can use it, and isDeviceRegistered checks the stored
 * push id in preferences. registerDevice starts the nested handler service, then reports an id at
 * once or starts ADM registration, whose result arrives later through MessageHandlerBase's
 * callbacks. The static callback field is the only state the outer class and handler share, so
 * handler callbacks reach the app only after registerDevice has stored a callback.
 * MessageAlertReceiver sends incoming ADM broadcasts to that handler.
 */
package de.dordefen.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import de.dordefen.MyTimeApplication;
import de.dordefen.helper.Notification;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.PushNotificationPopup;

public class AmazonDeviceMessenger implements Notification {

    /**
     * Static so the handler service, which the system creates on its own, reaches the callback set
     * by registerDevice; while it is null, handler callbacks report nothing.
     */
    private static Notification.CallbackNotification mCallbackNotification;
	private final String TAG = this.getClass().getName();

    public AmazonDeviceMessenger() {

    }

    @Override
    public boolean isSupported(Context mContext) {
        // A null context yields false without creating an ADM object.
        boolean mSupported = false;

        if(mContext != null) {
            ADM mADM = new ADM(mContext);
            mSupported = mADM.isSupported();
        }

        return mSupported;
    }

    @Override
    public boolean isDeviceRegistered() {
        // "0" marks "no id stored"; any other stored string counts as registered.
        String registrationId = Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0");
        boolean isDeviceRegistered = !registrationId.equals("0");

        return isDeviceRegistered;
    }

    @Override
    public void registerDevice(Context mContext, CallbackNotification mCallback) {
        if(mContext != null && mCallback != null) {
            this.mCallbackNotification = mCallback;

            /** Dienst fuer Pushbenachrichtigungen starten */
            Intent startServiceMessageIntent = new Intent(mContext, MessageHandlerBase.class);
            // Started on every call, whether or not the device is already registered.
            mContext.startService(startServiceMessageIntent);

            /*** Geraeteregistrierung abschliessen */
            if(!isDeviceRegistered()) {
                if (isSupported(mContext)) {
                    ADM adm = new ADM(mContext);

                    // A null id means ADM has not registered this app yet, so registration must be
                    // started.
                    if (adm.getRegistrationId() == null) {
                        adm.startRegister();
                    } else {
                        String registrationId = adm.getRegistrationId();
                        this.mCallbackNotification.registeredSuccess(registrationId);
                    }
                }
            } else {
                String registrationId = Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0");
                this.mCallbackNotification.registeredSuccess(registrationId);
            }
        }
    }

    public static class MessageHandlerBase extends ADMMessageHandlerBase {
        private static final String TAG = "MessageHandlerBase";

        public MessageHandlerBase() {
            // Passes its own class name as the service name the base class needs.
            super(MessageHandlerBase.class.getName());
        }

        public MessageHandlerBase(final String className) {
            super(className);
        }

        @Override
        protected void onMessage(Intent mIntent) {
            final Bundle extras = mIntent.getExtras();

            // Missing or empty extras are dropped silently; a missing key yields null from
            // getString, and that null is passed on to the popup.
            if ((extras != null) && (!extras.isEmpty())) {
				final String icon = extras.getString(MyTimeApplication.PUSH_ICON);
				final String title = extras.getString(MyTimeApplication.PUSH_TITLE);
				final String message = extras.getString(MyTimeApplication.PUSH_BODY);
				final String targetSite = extras.getString(MyTimeApplication.PUSH_TARGET_SITE);
				final String targetId = extras.getString(MyTimeApplication.PUSH_TARGET_SITE_ID);

				PushNotificationPopup.getInstance().postNotificationPromo(this, icon, title, message, targetSite, targetId);
            }
        }

        @Override
        protected void onRegistered(final String newRegistrationId) {
            if(mCallbackNotification != null) {
                mCallbackNotification.registeredSuccess(newRegistrationId);
            }
        }

        @Override
        protected void onUnregistered(final String oldRegistrationId) {
            if(mCallbackNotification != null) {
                mCallbackNotification.unregistered();
            }
        }

        @Override
        protected void onRegistrationError(final String error) {
            // Maps ADM error strings to the codes the app uses; SERVICE_NOT_AVAILABLE and
            // AUTHENTICATION_FAILED give the same codes the Firebase path reports, and any other
            // string becomes ERROR_UNKNOWN.
            switch (error) {
                case "INVALID_SENDER":
                    if(mCallbackNotification != null) {
                        mCallbackNotification.registeredFailure("ERROR_INVALID_SENDER");
                    }
                    break;
                case "AUTHENTICATION_FAILED":
                    if(mCallbackNotification != null) {
                        mCallbackNotification.registeredFailure("ERROR_AUTHENTICATION_FAILED");
                    }
                    break;
                case "SERVICE_NOT_AVAILABLE":
                    if(mCallbackNotification != null) {
                        mCallbackNotification.registeredFailure("ERROR_SERVICE_NOT_AVAILABLE");
                    }
                    break;
                default:
                    if(mCallbackNotification != null) {
                        mCallbackNotification.registeredFailure("ERROR_UNKNOWN");
                    }
                    break;
            }
        }

        public static class MessageAlertReceiver extends ADMMessageReceiver {

            public MessageAlertReceiver() {
                // Binding the receiver to MessageHandlerBase routes ADM intents to that service.
                super(MessageHandlerBase.class);
            }
        }
    }
}
