package app.camera.scan;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;

import com.quasavex.CameraController;
import com.google.android.gms.internal.measurement.G2_2;

/* Importe der CameraX-internen Fälle (SequentialExecutor), nicht übersetzbar:
import W0.CallbackHolder;

import y.Logger;

import z.CancelableRunnable;

import z.SequentialQueue;
*/

public final class SequentialTask implements Runnable {
    public final int action;
    public final Object target;

    public SequentialTask(int n, Object object) {
        action = n;
        target = object;
    }

    /* CameraX-interner SequentialExecutor (R8 hierher verschmolzen), außerhalb des Builds:
    // Runs queued tasks one after another until the queue is empty.
    public void drainQueue() {
        boolean interrupted = false;
        boolean started = false;
        try {
            while (true) {
                Runnable runnable;
                SequentialQueue sequentialQueue = (SequentialQueue)target;
                synchronized (sequentialQueue.queue) {
                    if (!started) {
                        if (sequentialQueue.state == 4) {
                            return;
                        }
                        ++sequentialQueue.count;
                        sequentialQueue.state = 4;
                        started = true;
                    }
                    runnable = (Runnable)sequentialQueue.queue.poll();
                    if (runnable == null) {
                        sequentialQueue.state = 1;
                        return;
                    }
                }
                interrupted |= Thread.interrupted();
                try {
                    runnable.run();
                }
                catch (RuntimeException runtimeException) {
                    Logger.logError("SequentialExecutor", "Exception while executing runnable " + runnable, runtimeException);
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
    */

    @Override
    public final void run() {
        switch(action) {
            /* CameraX-interner Fall, außerhalb des Builds:
            case 2: {
                CallbackHolder callbackHolder = (CallbackHolder)target;
                if (((CancelableRunnable)callbackHolder.cancelable).pending.getAndSet(null) != null) {
                    ((Handler)callbackHolder.handler).removeCallbacks((CancelableRunnable)callbackHolder.cancelable);
                }
                return;
            }
            */
            case 1: {
                CameraXCamera cameraXCamera = (CameraXCamera)target;
                try {
                    cameraXCamera.imageAnalysis = cameraXCamera.buildAnalysisUseCase(cameraXCamera.focusModeForSettings());
                    cameraXCamera.buildAnalysisUseCase(cameraXCamera.focusModeForSettings());
                    cameraXCamera.rebuildCamera();
                    CameraController cameraController = cameraXCamera.settings;
                    StreamConfigurationMap streamConfigurationMap = cameraXCamera.cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    cameraController.getClass();
                    new Handler().postDelayed(new SequentialTask(0, this), 300L);
                }
                catch (Exception exception) {
                    G2_2.j(exception, new StringBuilder("Error in openCamera(): "), "CDCameraX");
                }
                return;
            }

            case 0: {
                CameraXCamera cameraXCamera = (CameraXCamera)((SequentialTask)target).target;
                if (cameraXCamera.scaleType != cameraXCamera.previewView.getScaleType()) {
                    cameraXCamera.scaleType = cameraXCamera.previewView.getScaleType();
                }
                cameraXCamera.scaleType = cameraXCamera.scaleType;
                cameraXCamera.previewView.setScaleType(cameraXCamera.scaleType);
                return;
            }

            /* CameraX-interner Fall, außerhalb des Builds:
            default: {
                try {
                    this.drainQueue();
                    return;
                }
                catch (Error error) {
                    SequentialQueue sequentialQueue = (SequentialQueue)target;
                    synchronized(sequentialQueue.queue) {
                        sequentialQueue.state = 1;
                    }
                    throw error;
                }
            }
            */
        }
    }
}
