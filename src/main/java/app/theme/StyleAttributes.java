/*
 * Reads style attributes from the context once at construction: one boolean flag, three colors and
 * the display density. A color attribute that references a color resource resolves through
 * context.getColor. Otherwise its inline data is used, and it becomes 0 when the lookup returns
 * null. All fields are final, so a theme change needs a new instance.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.gms.internal.measurement.j2_2;

public final class StyleAttributes
{
    /**
     * Math.round of 5.1 gives 5.
     */
    public static final int DEFAULT_PADDING = (int)Math.round(5.1000000000000005);

    public final boolean enabled;

    public final int borderColor;

    public final int fillColor;

    public final int barcodeColor;

    public final float density;

    public StyleAttributes( final Context context )
    {
        final TypedValue _enabled = j2_2.t(context, 2130903441);

        // True only for a boolean-typed value with nonzero data; a missing or differently typed
        // value gives false.
        enabled = null != _enabled && TypedValue.TYPE_INT_BOOLEAN == _enabled.type && 0 != _enabled.data;

        int border;
        final TypedValue borderValue = j2_2.t(context, 2130903440);

        if( null != borderValue )
            border = 0 == borderValue.resourceId ? borderValue.data : context.getColor(borderValue.resourceId);
        else {
            border = 0;
        }

        borderColor = border;

        final TypedValue fillValue = j2_2.t(context, 2130903439);

        final int fill;

        if( null != fillValue )
            fill = 0 == fillValue.resourceId ? fillValue.data : context.getColor(fillValue.resourceId);
        else {
            fill = 0;
        }

        fillColor = fill;

        final TypedValue _barcodeColor = j2_2.t(context, 2130903316);

        int barcode;

        if( null != _barcodeColor )
            barcode = 0 == _barcodeColor.resourceId ? _barcodeColor.data : context.getColor(_barcodeColor.resourceId);
        else {
            barcode = 0;
        }

        barcodeColor = barcode;

        // Pixels per density-independent pixel, e.g. 2.0 on a 320 dpi screen.
        density = context.getResources().getDisplayMetrics().density;
    }
}
