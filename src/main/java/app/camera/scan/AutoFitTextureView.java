/*
 * Sizes the camera preview view so the preview covers the space offered by the layout without
 * distortion, and records which part of the preview is actually visible. onMeasure scales the view
 * up to the preview's aspect ratio, centres the overflow with negative translations, then maps the
 * visible window into preview pixel coordinates. The result is written into the shared controller
 * settings' focusRegion.
 */
package app.camera.scan;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;
import android.view.TextureView;

import com.quasavex.BarcodeConfig;
import com.quasavex.CameraController;

import java.util.Locale;

public final class AutoFitTextureView extends TextureView {
    /**
     * Supplies the preview size and the settings that receive the computed region.
     */
    public final Camera2Controller controller;

    public AutoFitTextureView(Camera2Controller camera2Controller, Context context) {
        super(context);
        controller = camera2Controller;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        final Camera2Controller controller1 = controller;
        Size size = controller1.previewSize;

        Size oriented = BarcodeConfig.getOrientedSize(size, controller1.settings.cameraDriver);
        // With no oriented preview size, the measurement from super.onMeasure stands and
        // focusRegion is untouched.
        if (oriented != null) {

            final int width = oriented.getWidth();
            final int height = oriented.getHeight();

            final int resultWidth;

            int resultHeight;
            // grow the view so the preview fills it without changing its aspect ratio
            if ((measuredWidth * height) < (measuredHeight * width)) {
                resultWidth = (measuredHeight * width) / height;
                resultHeight = measuredHeight;
            } else {
                resultWidth = measuredWidth;
                resultHeight = (measuredWidth * height) / width;
            }

            setMeasuredDimension(resultWidth, resultHeight);

            // Half the overflow, negative, so the oversized view stays centred; here (-180, 0).
            float[] offset = {(measuredWidth - resultWidth) / 2.0f,
                    (measuredHeight - resultHeight) / 2.0f};

            String.format(Locale.getDefault(), "onMeasure: offset %f %f", offset[0], offset[1]);

            setTranslationX(offset[0]);
            setTranslationY(offset[1]);

            // Converts view pixels to preview pixels: 1440/1920 = 0.75, so the rect becomes (135,
            // 0, 810, 1440).
            double scale = height * 1.0 / resultHeight;
            Rect rect = new Rect(
                    (int) ((-offset[0]) * scale),
                    (int) ((-offset[1]) * scale),
                    (int) (((double) measuredWidth) * scale),
                    (int) (((double) measuredHeight) * scale)
            );

            int displayOrientation = controller1.settings.cameraDriver.getDisplayOrientation();
            // Swaps x and y so the region follows the sensor axes when the display is rotated.
            if (displayOrientation == 90 || displayOrientation == 270)
                rect = new Rect(rect.top, rect.left, rect.bottom, rect.right);

            int leftMargin = rect.left;
            int topMargin = rect.top;
            int rightMargin = rect.right;
            int bottomMargin = rect.bottom;
            CameraController cc = controller1.settings;

            String.format(Locale.getDefault(), "setDefaultRegionOfInterest(%d, %d, %d, %d)",
                    leftMargin, topMargin, rightMargin, bottomMargin);

            if (cc.focusRegion == null) {
                cc.focusRegion = new Rect(0, 0, 0, 0);
            }

            Rect rect2 = cc.focusRegion;
            rect2.left = leftMargin;
            // The rect's right and bottom are added to left and top as extents.
            rect2.right = leftMargin + rightMargin;
            rect2.top = topMargin;
            rect2.bottom = topMargin + bottomMargin;
        }
    }
}
