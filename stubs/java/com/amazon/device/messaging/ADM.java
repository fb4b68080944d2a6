/*
 * Stand-in für Amazon Device Messaging (com.amazon.device.messaging.ADM). Das echte SDK kommt nur aus
 * dem Amazon-Entwicklerportal, sein Laufzeitteil ist ein Dienst der Fire-Geräte. Außerhalb davon gibt
 * es keinen ADM-Dienst: isSupported() meldet das, eine Registrierung gibt es nicht.
 */
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** Kein Fire-Gerät, kein ADM-Dienst. */
    public boolean isSupported() {
        // Always false, unlike ADM on Fire devices.
        return false;
    }

    /** Ohne ADM-Dienst gibt es keine Registrierungs-ID. */
    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
        throw new IllegalStateException("ADM wird auf diesem Gerät nicht unterstützt");
    }
}
