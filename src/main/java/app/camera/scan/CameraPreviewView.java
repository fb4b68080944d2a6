/*
 * A SurfaceView that shows the camera preview for a CameraPreviewController. It registers itself
 * as the holder's callback and stores the holder in the controller's settings. Its surface
 * lifecycle sets settings.running and closes the camera when the surface goes away. onMeasure
 * oversizes the view to cover its container at the preview's aspect ratio, then centers it with
 * translation.
 */
package app.camera.scan;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

public final class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    public final CameraPreviewController presenter;

    public CameraPreviewView(final CameraPreviewController presenter, Context context) {
        super(context);
        this.presenter = presenter;
        final com.quasavex.CameraController settings = presenter.settings;
        settings.previewHolder = getHolder();
        settings.previewHolder.addCallback(this);
        // 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
        settings.previewHolder.setType(3);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int containerWidth = getMeasuredWidth();
        int containerHeight = getMeasuredHeight();

        final CameraPreviewController presenter = this.presenter;
        Size cameraPreviewSize = presenter.settings.cameraDriver.getPreviewSize2();
        // No preview size yet means the default measurement from super.onMeasure stands.
        if (cameraPreviewSize != null) {
            int previewWidth = cameraPreviewSize.getWidth();
            int previewHeight = cameraPreviewSize.getHeight();

            int displayOrientation = presenter.getDisplayOrientation();
            // Width and height are swapped for any orientation other than 90 or 270.
            if (displayOrientation != 90 && displayOrientation != 270) {
                int width = previewWidth;
                previewWidth = previewHeight;
                previewHeight = width;
            }
            // scale the preview so it covers the whole container, then center it
            int scaledContainerWidth = containerWidth * previewWidth;
            int scaledContainerHeight = containerHeight * previewHeight;
            int measuredWidth;
            int measuredHeight;
            // Both sides are cross-multiplied to compare aspect ratios without division. Example:
            // container 1080x2000, orientation 0, preview 1280x720 swaps to 720x1280. That gives
            // 777600 < 2560000, so the width becomes 2560000/720 = 3555 (truncated) and the height
            // stays 2000.
            if (scaledContainerWidth < scaledContainerHeight) {
                measuredWidth = scaledContainerHeight / previewWidth;
                measuredHeight = containerHeight;
            } else {
                measuredHeight = scaledContainerWidth / previewHeight;
                measuredWidth = containerWidth;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);

            // A negative offset shifts the oversized view back so its center lines up with the
            // container. In the example, (1080 - 3555) / 2 = -1237.5.
            float offsetX = ((float) (containerWidth - measuredWidth)) / 2.0f;
            float offsetY = ((float) (containerHeight - measuredHeight)) / 2.0f;
            String.format(Locale.getDefault(), "onMeasure: offset %f %f",
                    offsetX, offsetY);
            setTranslationX(offsetX);
            setTranslationY(offsetY);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraPreviewController presenter = this.presenter;
        int displayOrientation = presenter.getDisplayOrientation();
        // The camera can be null here, and the resulting exception is logged rather than thrown.
        try {
            presenter.camera.setDisplayOrientation(displayOrientation);
        } catch (Exception ex) {
            Log.e("CDL.CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        CameraPreviewController presenter = this.presenter;
        presenter.settings.running = true;
        // A preview requested before the surface existed is picked up here once the surface is
        // ready.
        if (presenter.previewRequested
                && !presenter.previewRunning) {
            presenter.getPreviewLayout();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        CameraPreviewController presenter = this.presenter;
        presenter.settings.running = false;
        // The camera is closed with the surface, so reopening depends on a later surfaceCreated.
        presenter.closeCamera();
    }
}
