// Stand-in für die Flutter-Engine (io.flutter.plugin.common.MethodChannel): Methodenaufrufe und Antworten über einen
// Messenger, kodiert mit MessageCodec (Aufruf = [Name, Argumente], Antwort = Wert, keine Antwort = nicht behandelt)
package channels;

import app.dispatch.MethodResult;

import calls.MethodCall;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import messaging.CallHandler;
import messaging.MessageCodec;
import messaging.Messenger;

public final class MethodChannel
{
    private final Messenger messenger;

    private final String name;

    public MethodChannel( final Messenger messenger, final String name )
    {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler( final CallHandler handler )
    {
        if( null == handler ) {
            messenger.setMessageHandler(name, null);
            return;
        }
        // Flutter's MethodChannel answers with a success or error envelope and turns a handler's
        // RuntimeException into an error reply. This stub instead sends the bare encoded value and
        // lets exceptions propagate.
        messenger.setMessageHandler(name, ( message, reply ) -> {
            final List<?> call = (List<?>)MessageCodec.INSTANCE.decodeMessage(message);

            handler.onMethodCall(new MethodCall((String)call.get(0), call.get(1)), new MethodResult()
            {
                @Override
                public void reply( final Object result )
                {
                    reply.reply(MessageCodec.INSTANCE.encodeMessage(result));
                }

                @Override
                public void notHandled()
                {
                    reply.reply(null);
                }
            });
        });
    }

    // invokeMethod(): Aufruf an die andere Seite; callback darf null sein
    public void invoke( final String method, final Object arguments, final MethodResult callback )
    {
        final ByteBuffer message = MessageCodec.INSTANCE.encodeMessage(Arrays.asList(method, arguments));

        messenger.send(name, message, null == callback ? null : reply -> {
            if( null == reply ) {
                callback.notHandled();
            } else {
                callback.reply(MessageCodec.INSTANCE.decodeMessage(reply));
            }
        });
    }
}
