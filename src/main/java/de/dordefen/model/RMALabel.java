/*
 * Says whether an RMA label is visible and for which product SKU, read by Gson from the JSON keys
 * rmaLabelVisible and rmaProductSku.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class RMALabel {

    @SerializedName("rmaLabelVisible")
    private boolean isRmaLabelVisible;

    @SerializedName("rmaProductSku")
    private String rmaProductSku = "";

    public boolean isRmaLabelVisible() {
        return isRmaLabelVisible;
    }

    public void setRmaLabelVisible(boolean rmaLabelVisible) {
        isRmaLabelVisible = rmaLabelVisible;
    }

    /**
     * There is no null guard here, so a stored null is returned as null.
     */
    public String getRmaProductSku() {
        return rmaProductSku;
    }

    public void setRmaProductSku(String rmaProductSku) {
        this.rmaProductSku = rmaProductSku;
    }
}
