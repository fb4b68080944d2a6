// Stand-in für die Flutter-Engine (MethodChannel.Result): die Antwort auf einen Methodenaufruf
package app.dispatch;

public interface MethodResult
{
    // success()
    void reply( Object result );

    // notImplemented()
    void notHandled();
}
