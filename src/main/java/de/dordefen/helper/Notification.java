package de.dordefen.helper;

import android.content.Context;

public interface Notification
{
    /**
     * Prueft ob Benachrichtigungen unterstuetzt werden
     *
     * @return boolean
     */
    boolean isSupported(Context aContext);

    /**
     * Prueft ob das Geraet registriert ist
     *
     * @return boolean
     */
    boolean isDeviceRegistered();

    /**
     * Registriert das Geraet fuer Benachrichtigungen
     *
     * @param aContext
     */
    void registerDevice(Context aContext, CallbackNotification aCallbackNotification);

    public interface CallbackNotification
    {
        public void registeredSuccess(String aToken);

        public void registeredFailure(@NotificationConstants.ErrorCode String aCode);

        public void unregistered();
    }
}
