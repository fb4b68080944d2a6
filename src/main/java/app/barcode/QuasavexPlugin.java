package app.barcode;

import binding.PluginBinding;

import io.flutter.plugin.platform.l_2;

import messaging.Messenger;

import plugins.EnginePlugin;

public class QuasavexPlugin implements EnginePlugin {

    @Override
    public final void onAttachedToEngine( final PluginBinding binding )
    {
        QuasavexViewFactory factory = new QuasavexViewFactory((Messenger)binding.messenger);
        ((l_2)binding.registry).j("QuasavexPlatformView", factory);
    }

    @Override
    public final void onDetachedFromEngine( final PluginBinding binding )
    {

    }
}
