package plugins;

import binding.PluginBinding;

// Stand-in für die Flutter-Engine (io.flutter.embedding.engine.plugins.FlutterPlugin): die Schnittstelle eines Plugins
public interface EnginePlugin
{
    void onAttachedToEngine( PluginBinding binding );

    void onDetachedFromEngine( PluginBinding binding );
}
