/*
 * Derives target box sizes from a fixed table keyed by the CameraController driver's getFacing()
 * value, and parses hex color strings. maxWidth and maxHeight pick a pair per facing value, from
 * 2160 by 3840 for 1 down to 360 by 640 for 4, with 720 by 1280 for any other value.
 * getPreferWidth scales the width by 200/360, and getPreferHeight scales the height by 150/640 or
 * reuses the preferred width for a square box. The debug flag, set from outside, turns on logging
 * in each calculation.
 */
package app.barcode;

import android.util.Log;

import com.quasavex.CameraController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public final class ScanConfig
{
    /**
     * Only read by toString; the no-argument constructor sets it to 0.
     */
    public final int variant;

    public final String tag;

    /**
     * Public and mutable; DestinationBoxView.setDebugMode writes it.
     */
    public boolean debug;

    public ScanConfig( final int variant, final String tag, final boolean debug )
    {
        this.variant = variant;
        this.tag = tag;
        this.debug = debug;
    }

    public ScanConfig()
    {
        variant = 0;
        tag = ScanConfig.class.getName();
    }

    /**
     * Same parsing as DestinationBoxView.setColor, but the result is returned: null, empty or
     * unparsable input gives 0xFFFF00FF. Up to 16 hex digits parse as long and only the low 32
     * bits survive the cast, so "1FF00FF00" gives 0xFF00FF00; longer strings throw and fall back
     * to the default.
     */
    public int parseColor( final String hex )
    {
        int color = 0xFFFF00FF;

        if( null != hex && !hex.isEmpty() ) {
            final String hexValue = new BigInteger(hex.getBytes(StandardCharsets.UTF_8))
                    .toString(16);

            try {
                color = (int)Long.parseLong(hex, 16);
                if( color >= Integer.MAX_VALUE || color <= Integer.MIN_VALUE ) {
                    color = 0xFFFF00FF;
                }
            } catch( final Exception e ) {
                color = 0xFFFF00FF;
                if( debug ) {
                    Log.d(tag, "Farbe fuer den Rahmen ist unkorrekt! HexCode: " + hexValue);
                }
            }
        }

        return color;
    }

    /**
     * A null scanner gives 0, which makes both preferred sizes 0 and collapses the drawn box to
     * its top-left corner.
     */
    public int maxHeight( final CameraController scanner )
    {
        if( null == scanner ) {
            return 0;
        } else {
            int height;

            switch( scanner.cameraDriver.getFacing() ) {
                case 1:
                    height = 3840;
                    break;
                case 2:
                    height = 1920;
                    break;
                case 3:
                    height = 1280;
                    break;
                case 4:
                    height = 640;
                    break;
                default:
                    Log.w(tag, "Default height selected: 1280");
                    height = 1280;
            }

            if( debug ) {
                Log.d(tag, "Camera max. height: " + height);
            }

            return height;
        }
    }

    public int maxWidth( final CameraController scanner )
    {
        if( null == scanner ) {
            return 0;
        } else {
            int width;

            switch( scanner.cameraDriver.getFacing() ) {
                case 1:
                    width = 2160;
                    break;
                case 2:
                    width = 1080;
                    break;
                case 3:
                    width = 720;
                    break;
                case 4:
                    width = 360;
                    break;
                default:
                    Log.w(tag, "Default height selected: 720");
                    width = 720;
            }

            if( debug ) {
                Log.d(tag, "Camera max. width: " + width);
            }

            return width;
        }
    }

    public float getPreferHeight( final CameraController scanner, final boolean square )
    {
        float height;

        if( square ) {
            height = getPreferWidth(scanner);
        } else {
            // Float division keeps fractions, e.g. facing 2 gives 1920 / 640 * 150 = 450.
            height = (float)maxHeight(scanner) / 640 * 150;
        }

        if( debug ) {
            Log.d(tag, "getPreferHeight: " + height);
        }

        return height;
    }

    public float getPreferWidth( final CameraController scanner )
    {
        // E.g. facing 2 gives 1080 / 360 * 200 = 600; the same value becomes the height when
        // square is true.
        float width = (float)maxWidth(scanner) / 360 * 200;

        if( debug ) {
            Log.d(tag, "getPreferWidth: " + width);
        }

        return width;
    }

    @Override
    public String toString()
    {
        // Variant 1 gives the form "{app.barcode.ScanConfig}false"; every other variant falls back
        // to Object's class-and-hash form.
        switch( variant ) {
            case 1:
                return "{" + tag + "}" + debug;
            default:
                return super.toString();
        }
    }
}
