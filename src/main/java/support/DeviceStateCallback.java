/*
 * Keeps controller.cameraDevice in step with the camera's state. Each of the three outcomes counts
 * openLatch down, so a waiting thread is released whether or not the camera opened, and it then
 * finds cameraDevice null on failure.
 */
package support;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

import app.camera.scan.Camera2Controller;

// Zustand der Camera2-Kamera: geöffnet merken, bei Trennung oder Fehler schließen; der Öffnende wartet auf openLatch
public final class DeviceStateCallback extends CameraDevice.StateCallback
{
    public final Camera2Controller controller;

    public DeviceStateCallback( final int kind, final Camera2Controller controller )
    {
        this.controller = controller;
    }

    @Override
    public void onOpened( final CameraDevice camera )
    {
        controller.cameraDevice = camera;
        controller.openLatch.countDown();
    }

    @Override
    public void onDisconnected( final CameraDevice camera )
    {
        camera.close();
        controller.cameraDevice = null;
        controller.openLatch.countDown();
    }

    @Override
    public void onError( final CameraDevice camera, final int error )
    {
        // The error is logged with its code and then handled exactly like a disconnect.
        Log.e("CDL.Camera2", "CameraDevice error: " + error);
        onDisconnected(camera);
    }
}
