/*
 * Runs one of three actions chosen by kind when called: kind 0 builds an O1_2 from an
 * AppIdentity's sharedState, kind 1 runs state checks on a ServiceHandler's controller and worker
 * and then throws, and any other kind runs the target as a Runnable and returns null. The target's
 * runtime type must match the kind or call() fails with a ClassCastException.
 */
package app.dispatch2;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class CallableTask implements Callable {
    public final int kind;
    public final Object target;

    public CallableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return new com.google.android.gms.internal.measurement.O1_2(((AppIdentity) this.target).sharedState);
            case 1:
                ServiceHandler handler = (ServiceHandler) this.target;
                handler.controller.checkRunning();
                ServiceWorker worker = handler.controller.worker;
                UploadController.checkComponent(worker);
                worker.checkState();
                throw new IllegalStateException("Unexpected call on client side");
            default:
                ((Runnable) this.target).run();
                return null;
        }
    }

    /**
     * Always sets kind 1, so call() takes the ServiceHandler branch; only the handler is kept.
     */
    public CallableTask(ServiceHandler handler, EventRecord event, String value) {
        this.kind = 1;
        Objects.requireNonNull(handler);
        this.target = handler;
    }
}
