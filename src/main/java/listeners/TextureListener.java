/*
 * Connects a TextureView's surface events to Camera2Controller. When the surface becomes
 * available, the listener records its size, chooses a preview size and applies the transform. A
 * later size change only reapplies the transform, and the other two events do no camera work.
 */
package listeners;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.TextureView;

import app.camera.scan.Camera2Controller;

// Fläche der Camera2-Vorschau: wenn sie bereitsteht, Größe merken, ausrichten und die Vorschau starten
public final class TextureListener implements TextureView.SurfaceTextureListener
{
    public final Camera2Controller controller;

    /**
     * kind is accepted but not kept.
     */
    public TextureListener( final int kind, final Camera2Controller controller )
    {
        this.controller = controller;
    }

    @Override
    public void onSurfaceTextureAvailable( final SurfaceTexture surface, final int width, final int height )
    {
        controller.screenSize = new Size(width, height);
        controller.tryConfigPreviewSize();
        Camera2Controller.configureTransform(controller, width, height);

        // getPreviewLayout is called here only when a preview has already been requested and
        // isFocusing() holds.
        if( controller.previewRequested && controller.isFocusing() ) {
            controller.getPreviewLayout();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged( final SurfaceTexture surface, final int width, final int height )
    {
        Camera2Controller.configureTransform(controller, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed( final SurfaceTexture surface )
    {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated( final SurfaceTexture surface )
    {
    }
}
