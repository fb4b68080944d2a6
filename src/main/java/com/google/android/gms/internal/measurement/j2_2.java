package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.util.TypedValue;

public final class j2_2
{
    // Attribut aus dem Theme des Context auflösen; null, wenn das Theme es nicht setzt
    public static TypedValue t( final Context context, final int attribute )
    {
        final TypedValue value = new TypedValue();

        return context.getTheme().resolveAttribute(attribute, value, true) ? value : null;
    }
}
