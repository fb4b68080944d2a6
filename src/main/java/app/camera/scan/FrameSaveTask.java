/*
 * Runnable that hands one preview frame to the shared BarcodeDecoder. When decoding is disabled it
 * closes the Image and stops; otherwise it decodes at the stored width and height.
 */
package app.camera.scan;

import android.media.Image;

import com.quasavex.BarcodeDecoder;

public final class FrameSaveTask implements Runnable {
    public final Camera2Controller controller;
    public final Image image;
    public final int width;
    public final int height;

    public FrameSaveTask(Camera2Controller controller, Image image, int width, int height) {
        this.controller = controller;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        BarcodeDecoder cachedInstance = BarcodeDecoder.cachedInstance;
        if(!cachedInstance.canDecode) {
            image.close();
            return;
        }
        // Pixels are read from controller.frameBuffer rather than from image, and width is passed
        // again as the fourth argument.
        if(cachedInstance.canDecode) {
            Camera2Controller camera2Controller = controller;
            cachedInstance.decodeFrame(width, height, camera2Controller.frameBuffer, width);
        }
    }
}
