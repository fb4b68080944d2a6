// Stand-in für die Flutter-Engine (FlutterPlugin.FlutterPluginBinding): was die Engine einem Plugin beim Anmelden gibt
package binding;

import io.flutter.plugin.platform.l_2;

import messaging.Messenger;

public final class PluginBinding
{
    public final Object messenger;

    public final Object registry;

    public PluginBinding( final Messenger messenger, final l_2 registry )
    {
        this.messenger = messenger;
        this.registry = registry;
    }
}
