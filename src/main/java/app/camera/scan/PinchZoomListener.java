/*
 * Turns pinch gestures into camera zoom. Each scale event multiplies the current zoom ratio by the
 * gesture's scale factor, clamps the result to the camera's minimum and maximum ratio, stores it
 * in settings.zoomLevel and applies it with setZoomRatio. Nothing changes until both
 * cameraInfoHolder and boundCamera are set.
 */
package app.camera.scan;

import android.view.ScaleGestureDetector;

import androidx.camera.core.ZoomState;

import x.CameraInfoImpl;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraXCamera controller;

    public PinchZoomListener(CameraXCamera c) {
        super();
        controller = c;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        CameraXCamera cameraXCamera = controller;
        CameraInfoImpl cameraInfoHolder = cameraXCamera.cameraInfoHolder;
        if(cameraInfoHolder != null && cameraXCamera.boundCamera != null) {
            float zoomRatio = ((ZoomState)cameraInfoHolder.cameraInfo.getZoomState().getValue()).getZoomRatio();
            float scaled = scaleGestureDetector.getScaleFactor() * zoomRatio;
            float maxZoom = ((ZoomState)cameraXCamera.cameraInfoHolder.cameraInfo.getZoomState().getValue()).getMaxZoomRatio();
            // Example: a ratio of 2.0 and a factor of 1.5 give 3.0; with a maximum of 2.5 the
            // result is 2.5.
            float zoom = Math.max(((ZoomState)cameraXCamera.cameraInfoHolder.cameraInfo.getZoomState().getValue()).getMinZoomRatio(), Math.min(scaled, maxZoom));
            cameraXCamera.settings.zoomLevel = zoom;
            cameraXCamera.setZoomRatio(zoom);
        }
        // Returning true, even when no camera is bound, tells the detector the event was handled,
        // so the next scale factor is measured from this event rather than accumulated.
        return true;
    }
}
