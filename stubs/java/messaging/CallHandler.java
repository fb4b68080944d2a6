package messaging;

import app.dispatch.MethodResult;

import calls.MethodCall;

// Stand-in für die Flutter-Engine (MethodChannel.MethodCallHandler)
public interface CallHandler
{
    void onMethodCall( MethodCall call, MethodResult result );
}
