// Stand-in für die Flutter-Engine (io.flutter.plugin.common.MethodCall): Name und Argumente eines Aufrufs
package calls;

public final class MethodCall
{
    public final String method;

    public final Object arguments;

    public MethodCall( final String method, final Object arguments )
    {
        this.method = method;
        this.arguments = arguments;
    }
}
