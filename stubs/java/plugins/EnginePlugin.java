// Stand-in für die Flutter-Engine (io.flutter.embedding.engine.plugins.FlutterPlugin): die Schnittstelle eines Plugins
package plugins;

import binding.PluginBinding;

public interface EnginePlugin
{
    void onAttachedToEngine( PluginBinding binding );

    void onDetachedFromEngine( PluginBinding binding );
}
