/*
 * Stand-in für den Bewertungsdienst des Play Stores (com.android.vending,
 * com.google.android.finsky.inappreviewservice.InAppReviewService), an den sich die Play-Review-Bibliothek
 * bindet. Der Play Store ist außerhalb eines Geräts nicht zu haben. Wie das Original beantwortet der Dienst
 * requestInAppReview (IInAppReviewService, Aufruf 2) mit einem Bundle, dessen "confirmation_intent" die
 * Bewertungskarte des Play Stores öffnet.
 */
package com.google.android.finsky.inappreviewservice;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class InAppReviewService extends Service {

    private static final String SERVICE = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    private static final String CALLBACK = "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback";

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != 2) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(SERVICE);
                data.readString(); // Paketname der App
                if (data.readInt() != 0) {
                    Bundle.CREATOR.createFromParcel(data); // Versionsangaben der Bibliothek
                }
                IBinder callback = data.readStrongBinder();

                Bundle result = new Bundle();
                result.putParcelable("confirmation_intent", PendingIntent.getActivity(InAppReviewService.this, 0,
                    new Intent("com.google.android.finsky.REVIEW").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken(CALLBACK);
                answer.writeInt(1);
                result.writeToParcel(answer, 0);
                callback.transact(2, answer, null, IBinder.FLAG_ONEWAY);
                answer.recycle();
                return true;
            }
        };
    }
}
