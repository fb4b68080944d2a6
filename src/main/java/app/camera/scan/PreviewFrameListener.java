/*
 * Receives each image-available callback from the Camera2 ImageReader and processes the frame
 * under controller.lock. CameraActionTask's preview-stop path takes the same lock before closing
 * the reader. After processing, if settings.listeners holds any entry, a ControllerTask with
 * action 17 is posted to the main looper 300 ms later, which removes focus overlays. Any Exception
 * or Error is logged with tag CDL.Camera2 and not rethrown.
 */
package app.camera.scan;

import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.internal.measurement.G2_2;


import java.util.ArrayList;

public final class PreviewFrameListener implements ImageReader.OnImageAvailableListener {
    public final Camera2Controller controller;


    public PreviewFrameListener(Camera2Controller camera2Controller) {
        controller = camera2Controller;

    }


    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        try {
            Object object;
            object = controller.lock;
            synchronized (object) {
                controller.processImage(imageReader);
                ArrayList listeners = controller.settings.listeners;
                if(listeners != null) {
                    int size = listeners.size();
                    if(size > 0) {
                        try {
                            // A new main-thread Handler is created for each frame; action 17 falls
                            // to ControllerTask's default branch, so overlays are removed whatever
                            // autoIso is.
                            new Handler(Looper.getMainLooper()).postDelayed(new ControllerTask(controller, 17), 300L);
                        } catch(Exception e) {
                            Log.e("CDL.Camera2", e.getMessage());
                        }
                    }
                }
                return;
            }
        } catch(Exception e) {
            G2_2.j(e, new StringBuilder("Error in onPreviewFrame: "), "CDL.Camera2");
            return;
        } catch(Error e) {
            Log.e("CDL.Camera2", "Error in onPreviewFrame: " + e.getMessage());
        }
    }
}
