/*
 * Declares what a camera backend offers the preview code: opening and closing, switching, zoom,
 * focus state, supported and current sizes, the preview and overlay layouts, and frame timing
 * data.
 */
package app.camera.scan;

import android.util.Size;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public interface CameraDriver {
    void closeCamera();

    void cancelAutoFocus();

    int getDisplayOrientation();

    int getFacing();

    void switchCamera();

    void setZoom(int value);

    void startPreview2();

    void openCamera2();

    boolean isModeSupported(int mode);

    int getMaxZoom();

    /**
     * A raw ArrayList, so this interface does not fix the element type.
     */
    ArrayList getSupportedSizes();

    Size getPreviewSize2();

    RelativeLayout getPreviewLayout();

    RelativeLayout getOverlayLayout();

    long getTimestamp();

    boolean isFocusing();

    String getCameraId();

    long[] getFpsRanges();
}
