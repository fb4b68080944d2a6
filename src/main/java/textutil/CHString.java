package textutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Text als wchar_t-Zeichenkette (4 Byte je Zeichen, mit 0 abgeschlossen) für den Decoder
public final class CHString
{
    public static ByteBuffer toWChar( final String text )
    {
        final int[] codePoints = text.codePoints().toArray();
        final ByteBuffer buffer = ByteBuffer.allocateDirect(4 * (codePoints.length + 1)).order(ByteOrder.nativeOrder());

        for( final int c : codePoints ) {
            buffer.putInt(c);
        }
        buffer.putInt(0);
        buffer.rewind();
        return buffer;
    }
}
