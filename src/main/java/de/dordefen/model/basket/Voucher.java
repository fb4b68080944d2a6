/*
 * Adds a voucher code and a removable flag to the inherited basket item, read from the JSON keys
 * voucherCode and removable; the code getter never returns null.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

public class Voucher extends AdditionalItem {
    @SerializedName("voucherCode")
    private String voucherCode = "";
    /**
     * Starts true, so a voucher stays removable unless the flag is set false.
     */
    @SerializedName("removable")
    private boolean removable = true;

    public String getVoucherCode() {
        if (voucherCode == null) {
            return "";
        } else {
            return voucherCode;
        }
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
