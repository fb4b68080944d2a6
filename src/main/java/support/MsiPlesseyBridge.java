/*
 * Once the capture session is configured, the controller's camera settings are applied step by
 * step. Then the repeating preview request starts, with results going to
 * controller.sessionStateCallback on the camera handler of BarcodeDecoder.cachedInstance. If the
 * device is already closed, nothing is done; if configuration fails, previewStarted is cleared.
 */
package support;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

import app.camera.scan.Camera2Controller;

import com.google.android.gms.internal.measurement.G2_2;
import com.quasavex.BarcodeDecoder;
import com.quasavex.CameraController;

// Aufnahmesitzung der Camera2-Vorschau: eingerichtet, dann Fokus, Belichtung, Zoom und Weißabgleich setzen und
// die Vorschau wiederholt aufnehmen
public final class MsiPlesseyBridge extends CameraCaptureSession.StateCallback
{
    public final Camera2Controller controller;

    public MsiPlesseyBridge( final int kind, final Camera2Controller controller )
    {
        this.controller = controller;
    }

    @Override
    public void onConfigured( final CameraCaptureSession session )
    {
        // cameraDevice is null once DeviceStateCallback has handled a disconnect or error, so the
        // session is neither stored nor used then.
        if( null == controller.cameraDevice ) {
            return;
        }
        final CameraController settings = controller.settings;

        controller.captureSession = session;
        try {
            Camera2Controller.setCenterFocus(controller);
            Camera2Controller.setCenterMetering(controller);
            Camera2Controller.setBestVideoStabilization(controller);
            controller.isModeSupported(settings.focusMode);
            controller.setZoom(settings.zoomLevel);
            controller.setWhiteBalance(settings.whiteBalance, settings.autoExposure);
            // The saved exposure compensation preference is read into settings.frameCount, with 0
            // when none is stored.
            settings.frameCount = settings.preferences.getInt("custom_exposure_comp_val", 0);
            controller.switchCamera();
            // An exception in any step above skips this call, so the preview is not started.
            session.setRepeatingRequest(controller.captureRequestBuilder.build(), controller.sessionStateCallback, BarcodeDecoder.cachedInstance.cameraHandler);
        } catch( final Exception e ) {
            G2_2.j(e, new StringBuilder("Error in onConfigured: "), "CDL.Camera2");
        }
    }

    @Override
    public void onConfigureFailed( final CameraCaptureSession session )
    {
        Log.e("CDL.Camera2", "onConfigureFailed");
        controller.previewStarted = false;
    }
}
