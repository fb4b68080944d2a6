// Stand-in für die Flutter-Engine (io.flutter.plugin.platform.PlatformViewRegistry und ihr Erzeugen von Ansichten)
package io.flutter.plugin.platform;

import android.content.Context;

import app.barcode.QuasavexViewFactory;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry
{
    /**
     * Holds only QuasavexViewFactory instances, while Flutter's registry accepts any
     * PlatformViewFactory.
     */
    private final Map<String, QuasavexViewFactory> factories = new HashMap<>();

    // false, wenn der Typ schon eine Fabrik hat
    public boolean registerViewFactory( final String viewTypeId, final QuasavexViewFactory factory )
    {
        if( factories.containsKey(viewTypeId) ) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    // Was die Engine auf Wunsch der Dart-Seite tut: Erzeugungsparameter mit dem Codec der Fabrik lesen, Ansicht erzeugen
    public PlatformView create( final String viewTypeId, final Context context, final int viewId, final ByteBuffer creationParams )
    {
        final QuasavexViewFactory factory = factories.get(viewTypeId);

        if( null == factory ) {
            throw new IllegalStateException("Keine Fabrik für den Ansichtstyp " + viewTypeId);
        }
        final Object args = null == creationParams ? null : factory.methodChannel.decodeMessage(creationParams);

        return factory.create(context, viewId, args);
    }
}
