// Stand-in für die native Decoder-Bibliothek libcortexdecoder.so hinter com.quasavex.NativeLib: unter Robolectric
// bekommen deren native Methoden hier einen Java-Rumpf (Anmeldung: @Config(shadows = ShadowNativeLib.class)).
// Merkt sich die gesetzten Parameter, liest im Bild (Luminanz, Parameter 0..3) innerhalb der Region (306..309) mit
// ZXing die eingeschalteten Symbologien, auch um 90° gedreht für aufrecht stehende 1D-Codes, und antwortet in den
// Formen, die BarcodeDecoder liest. Lizenz: jeder Schlüssel wird abgelehnt; ohne Aktivierung wird nichts gelesen.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLib.class)
public class ShadowNativeLib
{
    // Schaltparameter der Symbologien, ZXing-Format und Bit der Tabelle 402
    private static final int[] ENABLE_IDS = { 101, 102, 103, 104, 105, 110, 111, 112, 113, 114, 115, 116, 117, 118 };

    private static final BarcodeFormat[] FORMATS = { BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE,
            BarcodeFormat.AZTEC, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8 };

    private static final int[] MASKS = { 2, 4, 8, 16, 32, 8192, 1024, 16384, 2048, 4096, 32768, 65536, 131072, 262144 };

    // Antwort auf den Lizenzschlüssel (Parameter 37): ERR_INVALID_VALUE, für LicenseManager "invalid"
    private static final int KEY_REFUSED = 903;

    private static boolean activated;

    private final Map<Integer, Integer> values = new HashMap<>();

    private ByteBuffer frame;

    private int maxCodes = 1;

    private final List<Result> results = new ArrayList<>();

    private final List<int[]> corners = new ArrayList<>();

    // Nur Tests rufen das auf: Decodieren erlauben, ohne dass ein Schlüssel angenommen wird
    public static void activateForTest()
    {
        activated = true;
    }

    // Robolectric setzt eigene Shadows nicht zurück: Tests, die aktivieren, rufen das danach auf
    public static void deactivateForTest()
    {
        activated = false;
    }

    @Implementation
    protected int CRD_Create()
    {
        return 1;
    }

    @Implementation
    protected int CRD_Set( final int handle, final int id, final int value )
    {
        values.put(id, value);
        return 0;
    }

    @Implementation
    protected int CRD_Set( final int handle, final int id, final ByteBuffer value )
    {
        if( 37 == id ) {
            return KEY_REFUSED;
        }
        if( 0 == id ) {
            frame = value;
        }
        return 0;
    }

    @Implementation
    protected int CRD_Get( final int handle, final int id, final int maxStringSize )
    {
        return values.getOrDefault(id, 0);
    }

    @Implementation
    protected int CRD_InitMulti( final int handle, final int count )
    {
        maxCodes = Math.max(1, count);
        results.clear();
        corners.clear();
        return 0;
    }

    // Anzahl der gefundenen Codes, 0 = nichts, 905 = keine Symbologie eingeschaltet
    @Implementation
    protected int CRD_DecodeMulti( final int handle, final int count )
    {
        if( !activated || null == frame ) {
            return 0;
        }
        final List<BarcodeFormat> formats = new ArrayList<>();
        for( int i = 0; i < ENABLE_IDS.length; i++ ) {
            if( 1 == values.getOrDefault(ENABLE_IDS[i], 0) ) {
                formats.add(FORMATS[i]);
            }
        }
        if( formats.isEmpty() ) {
            return 905;
        }
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        // Region: links, oben, Breite, Höhe; ohne Region das ganze Bild
        final int stride = values.getOrDefault(3, 0);
        int left = values.getOrDefault(306, 0), top = values.getOrDefault(307, 0);
        int width = values.getOrDefault(308, 0), height = values.getOrDefault(309, 0);
        if( 0 == width || 0 == height ) {
            left = top = 0;
            width = values.getOrDefault(1, 0);
            height = values.getOrDefault(2, 0);
        }
        final byte[] luminance = new byte[width * height];
        for( int y = 0; y < height; y++ ) {
            frame.get((top + y) * stride + left, luminance, y * width, width);
        }

        final Result[] found = decode(luminance, width, height, hints);
        if( 0 < found.length ) {
            for( final Result result : found ) {
                add(result, left, top, false, height);
            }
        } else {
            // aufrecht stehende 1D-Codes: dieselbe Region um 90° im Uhrzeigersinn gedreht
            final byte[] rotated = new byte[width * height];
            for( int y = 0; y < width; y++ ) {
                for( int x = 0; x < height; x++ ) {
                    rotated[y * height + x] = luminance[(height - 1 - x) * width + y];
                }
            }
            for( final Result result : decode(rotated, height, width, hints) ) {
                add(result, left, top, true, height);
            }
        }
        return results.size();
    }

    private Result[] decode( final byte[] luminance, final int width, final int height, final Map<DecodeHintType, Object> hints )
    {
        final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);

        try {
            return new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch( final NotFoundException e ) {
            return new Result[0];
        }
    }

    // Ecken im Bild: 4 Punkte (1D-Codes liefern 2, der letzte wird wiederholt), bei Drehung zurückgerechnet
    private void add( final Result result, final int left, final int top, final boolean rotated, final int height )
    {
        if( results.size() >= maxCodes ) {
            return;
        }
        final ResultPoint[] points = result.getResultPoints();
        final int[] xy = new int[8];
        for( int i = 0; i < 4 && 0 < points.length; i++ ) {
            final ResultPoint point = points[Math.min(i, points.length - 1)];
            xy[2 * i] = left + (int)(rotated ? point.getY() : point.getX());
            xy[2 * i + 1] = top + (int)(rotated ? height - 1 - point.getX() : point.getY());
        }
        results.add(result);
        corners.add(xy);
    }

    // 403 = Länge des Textes, 402 = Bit der Symbologie; andere Eigenschaften (411, 412, 420) sind 0
    @Implementation
    protected int CRD_GetMulti( final int property, final int index )
    {
        if( index >= results.size() ) {
            return 0;
        }
        switch( property ) {
            case 403:
                return results.get(index).getText().getBytes(StandardCharsets.UTF_8).length;
            case 402:
                for( int i = 0; i < FORMATS.length; i++ ) {
                    if( FORMATS[i] == results.get(index).getBarcodeFormat() ) {
                        return MASKS[i];
                    }
                }
                return 0;
            default:
                return 0;
        }
    }

    // 404 = Text (UTF-8), 400 = 32 Byte Ecken (je x, y als int32 little-endian)
    @Implementation
    protected byte[] CRD_GetMulti2( final int property, final int length, final int index )
    {
        if( 404 == property ) {
            return results.get(index).getText().getBytes(StandardCharsets.UTF_8);
        }
        final ByteBuffer bytes = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        for( final int value : corners.get(index) ) {
            bytes.putInt(value);
        }
        return bytes.array();
    }
}
