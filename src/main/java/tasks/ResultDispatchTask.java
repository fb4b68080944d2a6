/*
 * Holds the outline points and the preview layout. run() adds a full-size FocusOverlayView for
 * those points and registers it in CameraController.instance.listeners.
 */
package tasks;

import android.graphics.PointF;
import android.widget.RelativeLayout;

import app.camera.scan.FocusOverlayView;

import com.quasavex.CameraController;

import java.util.List;

// Auf dem Hauptthread: einen erkannten Code in der Vorschau mit seinem Umriss hervorheben;
// das nächste Bild entfernt ihn wieder (ControllerTask)
public final class ResultDispatchTask implements Runnable
{
    public final List<PointF> points;

    public final RelativeLayout layout;

    public ResultDispatchTask( final int kind, final List<PointF> points, final RelativeLayout layout )
    {
        this.points = points;
        this.layout = layout;
    }

    @Override
    public void run()
    {
        final CameraController controller = CameraController.instance;
        final FocusOverlayView overlay = new FocusOverlayView(points);

        // OUTLINE_COLOR is static, so the highlight color set here holds for every overlay, not
        // only this one.
        FocusOverlayView.OUTLINE_COLOR = controller.highlightColor;
        // This changes the view hierarchy, so run() must execute on the main thread.
        layout.addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        controller.listeners.add(overlay);
    }
}
