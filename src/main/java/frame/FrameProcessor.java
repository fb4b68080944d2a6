package frame;

import android.graphics.Matrix;

// Umrechnung zwischen Bild- und Vorschaukoordinaten (CameraX)
public final class FrameProcessor
{
    public final Matrix matrix = new Matrix();
}
