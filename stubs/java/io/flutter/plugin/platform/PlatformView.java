// Stand-in für die Flutter-Engine (io.flutter.plugin.platform.PlatformView): eine native Ansicht in der Flutter-Oberfläche
package io.flutter.plugin.platform;

import android.view.View;

/**
 * Flutter's interface also has default hooks for attaching to and detaching from the Flutter view,
 * which this one lacks.
 */
public interface PlatformView
{
    View getView();

    // die Engine gibt die Ansicht frei
    void dispose();
}
