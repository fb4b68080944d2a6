/*
 * Runnable that performs one of four camera operations on a shared Camera2Controller, chosen by
 * the int passed to the constructor: 2 closes the camera device, 1 asks the preview view for a new
 * layout, 0 sends one autofocus trigger, and any other value stops the preview session and closes
 * the image reader. The task keeps no state beyond the action code and the controller. All its
 * effects land on controller fields (cameraDevice, captureSession, imageReader, previewStarted)
 * and on the settings object reached through the controller. The image reader is closed under
 * controller.lock, the same monitor PreviewFrameListener holds while it processes a frame.
 */
package app.camera.scan;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;

import com.quasavex.BarcodeDecoder;
import com.quasavex.CameraController;
import com.google.android.gms.internal.measurement.G2_2;

public final class CameraActionTask implements Runnable {
    public final int action;
    public final Camera2Controller controller;

    public CameraActionTask(Camera2Controller camera2Controller, int n) {
        action = n;
        controller = camera2Controller;
    }

    @Override
    public final void run() {
        CaptureRequest.Builder builder;
        CameraCaptureSession cameraCaptureSession;
        switch (action) {
            case 2: {
                // The device is checked, closed and nulled while holding the controller's monitor,
                // so two close tasks cannot both see a non-null device and close it twice.
                synchronized (controller) {
                    if (controller.cameraDevice != null) {
                        controller.cameraDevice.close();
                        controller.cameraDevice = null;
                        controller.settings.getClass();
                    }
                    // This call sits outside the null check, so it runs on every action-2 task,
                    // including when cameraDevice was already null.
                    controller.settings.cameraLock.open();
                }
                return;
            }
            case 1: {
                controller.cameraPreview.requestLayout();
                return;
            }
            case 0: {
                builder = controller.captureRequestBuilder;
                // Nothing is sent unless a request builder exists and previewStarted is true; the
                // default branch clears previewStarted, so an autofocus task that runs after a
                // stop does nothing.
                if (builder != null && controller.previewStarted) {
                    try {
                        CameraController settings = controller.settings;
                        // frozen works as a one-shot latch: the first task sets it and sends the
                        // two captures, and later tasks skip them until frozen is set back to
                        // false.
                        if (!settings.frozen) {
                            settings.frozen = true;
                            // Start one autofocus cycle, then reset the trigger.
                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
                            cameraCaptureSession = controller.captureSession;
                            CaptureRequest request = builder.build();
                            BarcodeDecoder barcodeDecoder = BarcodeDecoder.cachedInstance;
                            cameraCaptureSession.capture(request, null, barcodeDecoder.cameraHandler);
                            // In Camera2, 1 is CONTROL_AF_TRIGGER_START and 0 is
                            // CONTROL_AF_TRIGGER_IDLE; the second capture resends the builder with
                            // IDLE so later requests built from the same builder do not restart
                            // focus.
                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                            controller.captureSession.capture(builder.build(), null, barcodeDecoder.cameraHandler);
                        }
                        controller.settings.getClass();
                    }
                    catch (Exception exception) {
                        // Any exception from building or sending the captures, including one from
                        // a null captureSession, is passed to G2_2.j with this prefix and the
                        // CDL.Camera2 tag, and the task then returns normally.
                        G2_2.j(exception, new StringBuilder("mCameraDevice.autoFocus(autoFocusCallback): "), "CDL.Camera2");
                    }
                }
                return;
            }
            default: {
                // Cleared before the session is torn down, so case 0 skips its captures from this
                // point on.
                controller.previewStarted = false;
                if (controller.captureSession != null) {
                    try {
                        // Reading the shared instance makes sure the feedback player is initialized.
                        FeedbackPlayer feedbackPlayer = FeedbackPlayer.sharedInstance;
                        String string = Build.MODEL;
                        // On model strings matching these names, in-flight captures are aborted
                        // before the repeating request is stopped; other models only stop
                        // repeating.
                        if (string.contains("Nexus 5") || string.contains("Nexus 5X") || string.contains("Nexus 6P")) {
                            controller.captureSession.abortCaptures();
                        }
                        controller.captureSession.stopRepeating();
                    }
                    catch (CameraAccessException cameraAccessException) {
                        // A CameraAccessException from abortCaptures or stopRepeating is only
                        // logged, and the session is still closed and nulled below.
                        Log.e("CDL.Camera2", "Error in stopCameraPreviewSynchronous(): " + cameraAccessException.getMessage());
                    }
                    controller.captureSession.close();
                    controller.captureSession = null;
                }
                // Closing under controller.lock, the monitor PreviewFrameListener holds around
                // processImage, means a frame already being processed finishes before the reader
                // closes.
                synchronized (controller.lock) {
                    ImageReader imageReader = controller.imageReader;
                    if (imageReader != null) {
                        imageReader.close();
                        controller.imageReader = null;
                    }
                }
                return;
            }
        }
    }
}
