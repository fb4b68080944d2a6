/*
 * Receives a list of TriggerUri objects through a Binder transaction and hands it to a waiting
 * thread through a shared AtomicReference. Transaction code 2 is read into a typed list and passed
 * to onTriggerUris. Any other code returns false, meaning the transaction was not handled here.
 */
package app.dispatch2;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class TriggerUrisCallbackStub extends com.google.android.gms.internal.measurement.y_2 implements TriggerUrisCallback {
    public final AtomicReference resultRef;

    public TriggerUrisCallbackStub(MeasurementServiceConnector client, AtomicReference resultRef) {
        super("com.google.android.gms.measurement.internal.ITriggerUrisCallback");
        this.resultRef = resultRef;
    }

    @Override // com.google.android.gms.internal.measurement.y_2
    public final boolean b(int code, Parcel in, Parcel out) {
        if (code == 2) {
            ArrayList createTypedArrayList = in.createTypedArrayList(TriggerUri.CREATOR);
            com.google.android.gms.internal.measurement.z_2.d(in);
            onTriggerUris(createTypedArrayList);
            return true;
        }
        return false;
    }

    @Override // app.dispatch2.TriggerUrisCallback
    public final void onTriggerUris(List list) {
        // The reference also serves as the monitor: setting the list and calling notifyAll while
        // holding its lock lets any thread waiting on the same object wake and read the result.
        AtomicReference atomicReference = this.resultRef;
        synchronized (atomicReference) {
            atomicReference.set(list);
            atomicReference.notifyAll();
        }
    }
}
