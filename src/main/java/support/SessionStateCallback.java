/*
 * Every capture result of the preview session goes to Camera2Controller.handleCaptureResult, with
 * 0 marking a partial result and 1 a completed one. One frame can therefore reach the handler
 * several times, first in parts and then in full.
 */
package support;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.camera.scan.Camera2Controller;

// Ergebnisse der Vorschau-Aufnahmen: Teilergebnisse nur für den Fokus, fertige auch für ISO und Belichtung
public final class SessionStateCallback extends CameraCaptureSession.CaptureCallback
{
    public final Camera2Controller controller;

    /**
     * kind is not stored.
     */
    public SessionStateCallback( final int kind, final Camera2Controller controller )
    {
        this.controller = controller;
    }

    @Override
    public void onCaptureProgressed( final CameraCaptureSession session, final CaptureRequest request, final CaptureResult partialResult )
    {
        Camera2Controller.handleCaptureResult(controller, partialResult, 0);
    }

    @Override
    public void onCaptureCompleted( final CameraCaptureSession session, final CaptureRequest request, final TotalCaptureResult result )
    {
        Camera2Controller.handleCaptureResult(controller, result, 1);
    }
}
