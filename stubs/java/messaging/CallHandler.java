// Stand-in für die Flutter-Engine (MethodChannel.MethodCallHandler)
package messaging;

import app.dispatch.MethodResult;

import calls.MethodCall;

public interface CallHandler
{
    void onMethodCall( MethodCall call, MethodResult result );
}
