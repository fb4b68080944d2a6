/*
 * Handles the camera's auto-focus completion callback by clearing the controller's autoFocusing
 * flag.
 */
package app.camera.scan;

import android.hardware.Camera;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final CameraPreviewController presenter;

    public AutoFocusListener(CameraPreviewController cameraPreviewController) {
        presenter = cameraPreviewController;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        CameraPreviewController presenter = this.presenter;
        // The flag is cleared whether or not focusing succeeded, so another focus request can
        // follow.
        presenter.autoFocusing = false;
    }
}
