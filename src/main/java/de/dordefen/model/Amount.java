/*
 * Holds quantity rules for a product, mapped from JSON by Gson: a default, minimum, maximum, step
 * size and a unit label, each with a default that stays in place when the field is absent.
 */
package de.dordefen.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.dordefen.R;

public class Amount {
    private final String TAG = getClass().getName();

    @SerializedName("default")
    private int aDefault = 1;
    @SerializedName("min")
    private int min = 1;
    @SerializedName("max")
    private int max = Integer.MAX_VALUE;
    @SerializedName("step")
    private int step = 1;
    @SerializedName("pieceWithDevice")
    private String unit = "";

    public int getDefault() {
        return aDefault;
    }

    public void setDefault(int aDefault) {
        this.aDefault = aDefault;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * A stored maximum of 0 is read as unbounded, so 0 reports Integer.MAX_VALUE just like the
     * default.
     */
    public int getMax() {
        return max == 0 ? Integer.MAX_VALUE : max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Without a context no resource can be loaded, so the result is empty. A null or empty unit
     * falls back to the localized default unit string.
     */
    public String getUnit(Context context) {
        if (context == null) return "";
        return unit != null && !unit.isEmpty() ? unit : context.getResources().getString(R.string.desc_product_unit);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
