/*
 * Stand-in für Amazon Device Messaging (com.amazon.device.messaging.ADMMessageHandlerBase): der Dienst,
 * dem der ADM-Dienst des Geräts Nachrichten und Registrierungen zustellt. Ohne ADM-Dienst (siehe ADM)
 * kommt nichts an; eine dennoch zugestellte Sendung wird wie im Original auf die Rückrufe verteilt.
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
        if (intent == null) {
            return;
        }
        if ("com.amazon.device.messaging.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(intent);
        } else if ("com.amazon.device.messaging.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) {
                onRegistrationError(intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(intent.getStringExtra("unregistered"));
            } else {
                onRegistered(intent.getStringExtra("registration_id"));
            }
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);
}
