// Stand-in für die Flutter-Engine (io.flutter.plugin.common.StandardMessageCodec): Werte als Bytes,
// mit den Typen, die über die Kanäle des Plugins gehen (null, bool, int, long, double, String, List, Map)
package messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCodec
{
    public static final MessageCodec INSTANCE = new MessageCodec();

    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7, LIST = 12, MAP = 13;

    public ByteBuffer encodeMessage( final Object message )
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            writeValue(new DataOutputStream(bytes), message);
        } catch( final IOException e ) {
            throw new IllegalStateException(e);
        }
        final ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.size());

        buffer.put(bytes.toByteArray());
        buffer.rewind();
        return buffer;
    }

    /**
     * Flutter's codec returns null for a null buffer and rejects leftover bytes as corrupted; this
     * stub throws on null and ignores trailing bytes.
     */
    public Object decodeMessage( final ByteBuffer message )
    {
        message.rewind();
        return readValue(message);
    }

    /**
     * Lengths and counts are written as fixed four-byte big-endian ints. Flutter's
     * StandardMessageCodec uses a one-, three- or five-byte size and native byte order, so these
     * bytes differ from the real format.
     */
    private static void writeValue( final DataOutputStream out, final Object value ) throws IOException
    {
        if( null == value ) {
            out.writeByte(NULL);
        } else if( value instanceof Boolean ) {
            out.writeByte((Boolean)value ? TRUE : FALSE);
        } else if( value instanceof Integer ) {
            out.writeByte(INT);
            out.writeInt((Integer)value);
        } else if( value instanceof Long ) {
            out.writeByte(LONG);
            out.writeLong((Long)value);
        } else if( value instanceof Double ) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double)value);
        } else if( value instanceof String ) {
            final byte[] text = ((String)value).getBytes(StandardCharsets.UTF_8);
            out.writeByte(STRING);
            out.writeInt(text.length);
            out.write(text);
        } else if( value instanceof List ) {
            out.writeByte(LIST);
            out.writeInt(((List<?>)value).size());
            for( final Object item : (List<?>)value ) {
                writeValue(out, item);
            }
        } else if( value instanceof Map ) {
            out.writeByte(MAP);
            out.writeInt(((Map<?, ?>)value).size());
            for( final Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet() ) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    private static Object readValue( final ByteBuffer in )
    {
        final byte type = in.get();

        switch( type ) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                return in.getDouble();
            case STRING:
                final byte[] text = new byte[in.getInt()];
                in.get(text);
                return new String(text, StandardCharsets.UTF_8);
            case LIST:
                final int count = in.getInt();
                final ArrayList<Object> list = new ArrayList<>(count);
                for( int i = 0; i < count; i++ ) {
                    list.add(readValue(in));
                }
                return list;
            case MAP:
                final int size = in.getInt();
                final HashMap<Object, Object> map = new HashMap<>();
                for( int i = 0; i < size; i++ ) {
                    map.put(readValue(in), readValue(in));
                }
                return map;
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }
}
