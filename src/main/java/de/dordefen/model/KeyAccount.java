/*
 * Holds a key-account id, a minimum order value and a flag for hiding shipping info, mapped from
 * JSON by Gson.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class KeyAccount {

    public final static int NOT_KEY_ACCOUNT = -1;

    @SerializedName("id")
    private int id;

    @SerializedName("minOrderValue")
    private int minOrderValue;

    @SerializedName("shippingInfoInvisible")
    private boolean shippingInfoInvisible;

    public KeyAccount() {
        // Starts at -1, the same value as NOT_KEY_ACCOUNT, so an object whose JSON has no id keeps
        // that marker value.
        id = -1;
        minOrderValue = 0;
        shippingInfoInvisible = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMinOrderValue() {
        return minOrderValue;
    }

    public void setMinOrderValue(int minOrderValue) {
        this.minOrderValue = minOrderValue;
    }

    public boolean isShippingInfoInvisible() {
        return shippingInfoInvisible;
    }

    public void setShippingInfoInvisible(boolean shippingInfoInvisible) {
        this.shippingInfoInvisible = shippingInfoInvisible;
    }

}
