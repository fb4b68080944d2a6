/*
 * Draws a rounded outline centred in the camera's assumed maximum frame, sized by ScanConfig from
 * the controller's facing value, as a target box for scanning. onDraw reads color, stroke width,
 * squareness and the size table fresh on each draw, so the setters only change fields. Only
 * setColor asks for a redraw; the other setters show at the next draw. setDebugMode also flips the
 * ScanConfig's debug flag so its size calculations log as well.
 */
package app.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.quasavex.CameraController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public final class DestinationBoxView extends View
{
    public final Paint paint;

    /**
     * Filled only in debug mode, with the last drawn bounds, for the log line.
     */
    public final Rect boxRect;

    public final String logTag;

    /**
     * ARGB value; starts at 0xFFFF00FF and goes back to it when setColor cannot parse its input.
     */
    public int borderColor;

    public int strokeWidth;

    public final CameraController scanner;

    public boolean square;

    public boolean debugMode;

    /**
     * Built with the no-argument constructor, so its debug flag starts false until setDebugMode
     * sets it.
     */
    public final ScanConfig config;

    public DestinationBoxView( final Context context, final CameraController scanner )
    {
        super(context);
        this.logTag = DestinationBoxView.class.getName();
        this.paint = new Paint();
        this.square = false;
        this.scanner = scanner;
        this.boxRect = new Rect();
        this.borderColor = 0xFFFF00FF;
        this.strokeWidth = 4;
        this.config = new ScanConfig();
    }

    @Override
    public final void onDraw( final Canvas canvas )
    {
        final Paint paint = this.paint;

        paint.setColor(this.borderColor);
        paint.setStrokeWidth((float)this.strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        final ScanConfig settings = this.config;
        final CameraController scanner = this.scanner;
        final float width = settings.getPreferWidth(scanner);
        // Example for facing 3: maxWidth 720 gives width 720 / 360 * 200 = 400, and maxHeight 1280
        // gives height 1280 / 640 * 150 = 300, or 400 when square.
        final float height = settings.getPreferHeight(scanner, this.square);

        // Continuing the example, the centre is (360, 640), so the box runs from (160, 490) to
        // (560, 790) when not square.
        final int xCentre = settings.maxWidth(scanner) / 2;
        final int yCentre = settings.maxHeight(scanner) / 2;

        // Math.round returns an int that is widened back to float, so each edge lands on a whole
        // pixel.
        final float left = Math.round((float)xCentre - width / 2.0F);
        final float top = Math.round((float)yCentre - height / 2.0F);
        final float right = Math.round((float)xCentre + width / 2.0F);
        final float bottom = Math.round((float)yCentre + height / 2.0F);

        // Both corner radii are 40 pixels, drawn with the stroke-only paint set up above.
        canvas.drawRoundRect(left, top, right, bottom, 40.0F, 40.0F, paint);

        if( this.debugMode ) {
            final Rect _boxRect = this.boxRect;

            _boxRect.set((int)left, (int)top, (int)right, (int)bottom);
            Log.d(this.logTag, "DestinationBox Size: " + this.boxRect);
            Log.d(this.logTag, "DestinationBox Border Color: " + this.borderColor);
        }

    }

    /**
     * The string is parsed as base 16 through long and narrowed to int, so "80FF0000" keeps its
     * alpha byte while six digits like "FF0000" give alpha 0 and a transparent border. A leading #
     * or other non-hex text throws, and the catch resets borderColor to the default. Null or empty
     * input leaves the color unchanged.
     */
    public void setColor( final String hex )
    {
        if( null != hex && !hex.isEmpty() ) {
            final String hexValue = new BigInteger(hex.getBytes(StandardCharsets.UTF_8))
                    .toString(16);

            try {
                final int color = (int)Long.parseLong(hex, 16);
                if (color >= Integer.MAX_VALUE) {
                    return;
                }

                if (color <= Integer.MIN_VALUE) {
                    return;
                }

                borderColor = color;
                invalidate();
            } catch( final Exception e ) {
                if( debugMode ) {
                    Log.d(logTag, "Farbe fuer den Rahmen ist unkorrekt! HexCode: " + hexValue);
                }

                borderColor = 0xFFFF00FF;
            }
        }
    }

    /**
     * Keeps this view's flag and the ScanConfig flag in step, so drawing and size calculations log
     * together.
     */
    public void setDebugMode( final boolean enabled )
    {
        debugMode = enabled;
        config.debug = enabled;
    }

    /**
     * Null is ignored, keeping the previous shape.
     */
    public void setIsSquare( final Boolean value )
    {
        if( null != value ) {
            square = value;
        }
    }

    /**
     * Null or negative values are ignored; zero is accepted, which Paint draws as a hairline.
     */
    public void setStrokeWidth( final Integer width )
    {
        if( null != width && width >= 0 ) {
            strokeWidth = width;
        }
    }
}
