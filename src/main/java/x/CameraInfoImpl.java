package x;

import androidx.camera.core.CameraInfo;

// Angaben der gebundenen CameraX-Kamera (Zoomzustand) für die Zoomgeste
public final class CameraInfoImpl
{
    public final CameraInfo cameraInfo;

    public CameraInfoImpl( final CameraInfo cameraInfo )
    {
        this.cameraInfo = cameraInfo;
    }
}
