/*
 * Stand-in für Amazon Device Messaging (com.amazon.device.messaging.ADMMessageHandlerBase): der Dienst,
 * dem der ADM-Dienst des Geräts Nachrichten und Registrierungen zustellt. Ohne ADM-Dienst (siehe ADM)
 * kommt nichts an; ein gewöhnlicher Start des Dienstes ruft keinen der Rückrufe auf.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kein ADM-Dienst: es gibt keine Nachricht und keine Registrierung zuzustellen.
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);
}
