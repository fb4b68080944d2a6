/*
 * Stand-in für Amazon Device Messaging (com.amazon.device.messaging.ADMMessageReceiver): der Empfänger,
 * der Sendungen des ADM-Dienstes an den ADMMessageHandlerBase-Dienst der App weiterreicht. Ohne
 * ADM-Dienst kommt keine Sendung; eine dennoch zugestellte wird wie im Original weitergereicht.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<? extends ADMMessageHandlerBase> handlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, handlerClass));
    }
}
