/*
 * Draws a closed four-sided outline over a camera preview from four points captured when the view
 * is built, and offers a static helper that detaches a list of these overlays from the preview's
 * overlay layout. The coordinates are copied into final float fields, so drawing does not depend
 * on the list afterwards.
 */
package app.camera.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.internal.measurement.AppContext;

import java.util.Iterator;
import java.util.List;

public final class FocusOverlayView extends View {
    /**
     * Alpha 150 of 255 makes the green outline partly see-through.
     */
    public static int OUTLINE_COLOR = Color.argb(150, 50, 205, 50);
    public final float point0X;
    public final float point0Y;
    public final float point1X;
    public final float point1Y;
    public final float point2X;
    public final float point2Y;
    public final float point3X;
    public final float point3Y;

    /**
     * Needs at least four points, or List.get throws IndexOutOfBoundsException; points past the
     * fourth are ignored.
     */
    public FocusOverlayView(List<PointF> points) {
        super(AppContext.getApplicationContext());

        point0X = points.get(0).x;
        point0Y = points.get(0).y;
        point1X = points.get(1).x;
        point1Y = points.get(1).y;
        point2X = points.get(2).x;
        point2Y = points.get(2).y;
        point3X = points.get(3).x;
        point3Y = points.get(3).y;
    }

    public static void removeOverlays(List<FocusOverlayView> overlays) {
        // A null or empty list returns at once.
        if (overlays == null || overlays.size() <= 0) {
            return;
        }
        try {
            Iterator<FocusOverlayView> iterator = overlays.listIterator();
            while (iterator.hasNext()) {
                FocusOverlayView overlay = iterator.next();
                // Removing through the iterator empties the caller's list without a
                // ConcurrentModificationException.
                iterator.remove();
                ViewGroup previewOverlayLayout =
                        com.quasavex.CameraController.instance.cameraDriver.getOverlayLayout();
                // With no layout, the overlay still leaves the list but is not detached from any
                // view.
                if (previewOverlayLayout != null) {
                    previewOverlayLayout.removeView(overlay);
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        WindowManager cameraService =
                (WindowManager) AppContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Nothing is drawn if the window service is unavailable.
        if (cameraService == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(OUTLINE_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10.0f);

        Path path = new Path();

        path.moveTo(point0X, point0Y);
        path.lineTo(point1X, point1Y);
        path.lineTo(point2X, point2Y);
        path.lineTo(point3X, point3Y);
        // Returning to point 0 closes the fourth edge, giving the path 0→1→2→3→0.
        path.lineTo(point0X, point0Y);

        canvas.drawPath(path, paint);
    }
}
