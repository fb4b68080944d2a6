// Stand-in für die Flutter-Engine (io.flutter.plugin.common.BinaryMessenger): Nachrichten als Bytes auf benannten
// Kanälen. Zwei verbundene Enden: das der Plattform (für das Plugin) und "other", das der Dart-Seite.
package messaging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class Messenger
{
    public interface Handler
    {
        void onMessage( ByteBuffer message, Reply reply );
    }

    public interface Reply
    {
        // null: niemand hat die Nachricht behandelt
        void reply( ByteBuffer reply );
    }

    public final Messenger other;

    private final Map<String, Handler> handlers = new HashMap<>();

    public Messenger()
    {
        other = new Messenger(this);
    }

    private Messenger( final Messenger other )
    {
        this.other = other;
    }

    public void setMessageHandler( final String channel, final Handler handler )
    {
        if( null == handler ) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // An das andere Ende senden; ohne Handler dort kommt die leere Antwort
    public void send( final String channel, final ByteBuffer message, final Reply reply )
    {
        final Handler handler = other.handlers.get(channel);
        final Reply answer = null == reply ? r -> { } : reply;

        if( null == handler ) {
            answer.reply(null);
        } else {
            handler.onMessage(message, answer);
        }
    }
}
