package app.camera.scan;

public final class ControllerTask implements Runnable {
    public final int action;
    public final CameraXCamera controller;


    public ControllerTask(CameraXCamera cameraXCamera, int n) {
        action = n;
        controller = cameraXCamera;

    }

    @Override
    public final void run() {
        switch( action ) {
            default: {
                FocusOverlayView.removeOverlays( controller.settings.listeners );
                return;
            }

            case 0: {
                if( controller.settings.autoIso ) {
                    FocusOverlayView.removeOverlays( controller.settings.listeners );
                }

            }
        }

    }
}
