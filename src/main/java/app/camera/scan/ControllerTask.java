/*
 * Runnable that removes focus overlays through CameraController.instance.listeners. Action 0
 * removes them only when autoIso is set, and any other action removes them unconditionally.
 * PreviewFrameListener posts it with action 17, which takes the unconditional path.
 */
package app.camera.scan;

public final class ControllerTask implements Runnable {
    public final int action;
    public final CameraDriver controller;


    public ControllerTask(CameraDriver cameraXCamera, int n) {
        action = n;
        controller = cameraXCamera;

    }

    @Override
    public final void run() {
        switch( action ) {
            default: {
                FocusOverlayView.removeOverlays( com.quasavex.CameraController.instance.listeners );
                return;
            }

            case 0: {
                if( com.quasavex.CameraController.instance.autoIso ) {
                    FocusOverlayView.removeOverlays( com.quasavex.CameraController.instance.listeners );
                }

            }
        }

    }
}
