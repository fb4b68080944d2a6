package app.camera.scan;

import com.quasavex.BarcodeDecoder;

import java.nio.ByteBuffer;

public final class FrameTask implements Runnable {
    public final CameraDriver source;
    public final int frameWidth, frameHeight, mode;

    /**
     * Constructor, only sets properties
     * @param source the source of the frame
     * @param frameWidth width of frame
     * @param frameHeight height of frame
     * @param mode 0 when the source is a CameraPreviewController, otherwise a CameraXCamera
     */
    public FrameTask(final CameraDriver source, int frameWidth, int frameHeight, int mode) {
        this.mode = mode;
        this.source = source;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                final BarcodeDecoder barcodeDecoder = BarcodeDecoder.cachedInstance;
                if (barcodeDecoder.canDecode) {
                    final ByteBuffer fbf = ((CameraPreviewController)source).previewByteBuffer;
                    barcodeDecoder
                            .decodeFrame(frameWidth, frameHeight, fbf, frameWidth);
                }
            break;
            default:
                // CameraXCamera
                final BarcodeDecoder decoder = BarcodeDecoder.cachedInstance;
                if (decoder.canDecode) {
                    final ByteBuffer fbf = ((CameraXCamera)source).frameBuffer;
                    decoder
                            .decodeFrame(frameWidth, frameHeight, fbf, frameWidth);
                }
            break;
        }
    }
}
