package app.dispatch;

// Stand-in für die Flutter-Engine (MethodChannel.Result): die Antwort auf einen Methodenaufruf
public interface MethodResult
{
    // success()
    void reply( Object result );

    // notImplemented()
    void notHandled();
}
