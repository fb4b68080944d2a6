/*
 * Runs one camera job on the controller, chosen by an integer action code. Code 0 re-lays out the
 * preview layout, and code 1 stops the preview. Code 2 stops the preview, then releases the camera
 * under the controller's lock. Any other code triggers auto-focus.
 */
package app.camera.scan;

import com.google.android.gms.internal.measurement.G2_2;

public final class CameraTask implements Runnable {
    public final int action;
    public final CameraPreviewController target;

    public CameraTask(CameraPreviewController cameraPreviewController, final int action) {
        this.action = action;
        this.target = cameraPreviewController;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                target.getPreviewLayout()
                        .requestLayout();
                break;
            case 1:
                target.stopCameraPreviewSynchronous2();
                break;
            case 2:
                final CameraPreviewController controller = target;
                try {
                    controller.stopCameraPreviewSynchronous2();
                    // Holding controller.cameraLock keeps the null check, release and reset of
                    // camera together.
                    final Object lock;
                    lock = controller.cameraLock;
                    synchronized (lock) {
                        if (controller.camera == null) {
                            // settings.cameraLock is opened on this no-camera path too, not only
                            // after a release. The break leaves the switch and the synchronized
                            // block.
                            controller.settings.cameraLock.open();
                            break;
                        }
                        controller.settings.cameraLock
                                .close();
                        FeedbackPlayer.applyDeviceQuirks();
                        controller.camera.release();
                        // Nulled so later checks under the lock treat the camera as released.
                        controller.camera = null;
                        com.quasavex.CameraController settings = controller.settings;
                        settings.cameraLock.open();
                    }
                } catch (Exception ex) {
                    // Any exception from stopping or releasing is caught and logged with the
                    // "CDL.Camera1" tag, so run() does not throw.
                    G2_2.j(ex, new StringBuilder("Error in releaseCameraSynchronous(): "),
                            "CDL.Camera1");
                }
                break;
            default:
                target.triggerAutoFocus();
                break;
        }
    }

}
