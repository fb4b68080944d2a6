// Stand-in für die Flutter-Engine (FlutterPlugin.FlutterPluginBinding): was die Engine einem Plugin beim Anmelden gibt
package binding;

import io.flutter.plugin.platform.PlatformViewRegistry;

import messaging.Messenger;

public final class PluginBinding
{
    public final Object messenger;

    public final Object registry;

    /**
     * Unlike Flutter's binding, no application context is passed.
     */
    public PluginBinding( final Messenger messenger, final PlatformViewRegistry registry )
    {
        this.messenger = messenger;
        this.registry = registry;
    }
}
