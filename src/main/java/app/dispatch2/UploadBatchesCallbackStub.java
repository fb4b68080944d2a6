/*
 * Receives an UploadBatchList through a Binder transaction and publishes it to a thread waiting on
 * a shared AtomicReference. Code 2 is read with the list's CREATOR and forwarded to
 * onUploadBatches. Other codes return false. The connector is kept only to reach its logger.
 */
package app.dispatch2;

import android.os.Parcel;

import java.util.concurrent.atomic.AtomicReference;

public final class UploadBatchesCallbackStub extends com.google.android.gms.internal.measurement.y_2 implements UploadBatchesCallback {
    public final AtomicReference resultRef;
    public final MeasurementServiceConnector client;

    public UploadBatchesCallbackStub(MeasurementServiceConnector client, AtomicReference resultRef) {
        super("com.google.android.gms.measurement.internal.IUploadBatchesCallback");
        this.resultRef = resultRef;
        this.client = client;
    }

    @Override // app.dispatch2.UploadBatchesCallback
    public final void onUploadBatches(UploadBatchList uploadBatches) {
        // The batch count is logged and the reference is set before notifyAll, all under the
        // reference's monitor, so a waiter woken by this call sees the new value.
        AtomicReference atomicReference = this.resultRef;
        synchronized (atomicReference) {
            MeasurementServiceConnector client = this.client;
            AnalyticsLogger analyticsLogger = ((MeasurementAppContext) client.owner).logger;
            MeasurementAppContext.checkInitialized(analyticsLogger);
            // A null argument fails here at the size call, before the reference is set or any
            // waiter is notified.
            analyticsLogger.channel.logValue(uploadBatches.batches.size(), "[sgtm] Got upload batches from service. count");
            atomicReference.set(uploadBatches);
            atomicReference.notifyAll();
        }
    }

    @Override // com.google.android.gms.internal.measurement.y_2
    public final boolean b(int code, Parcel in, Parcel out) {
        if (code == 2) {
            UploadBatchList batchList = (UploadBatchList) com.google.android.gms.internal.measurement.z_2.a(in, UploadBatchList.CREATOR);
            com.google.android.gms.internal.measurement.z_2.d(in);
            onUploadBatches(batchList);
            return true;
        }
        return false;
    }
}
