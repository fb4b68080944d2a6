/*
 * On engine attachment, registers a factory under the view type "QuasavexPlatformView", so each
 * such Dart view becomes a QuasavexPlatformView; detaching does nothing.
 */
package app.barcode;

import binding.PluginBinding;

import io.flutter.plugin.platform.PlatformViewRegistry;

import messaging.Messenger;

import plugins.EnginePlugin;

public class QuasavexPlugin implements EnginePlugin {

    @Override
    public final void onAttachedToEngine( final PluginBinding binding )
    {
        QuasavexViewFactory factory = new QuasavexViewFactory((Messenger)binding.messenger);
        ((PlatformViewRegistry)binding.registry).registerViewFactory("QuasavexPlatformView", factory);
    }

    @Override
    public final void onDetachedFromEngine( final PluginBinding binding )
    {

    }
}
