/*
 * Holds four shop feature flags: loyaltyPoints, nettoPrice, postalCode and moinCard. Gson reads
 * them from the keys loyaltypoints, shownettoprice, postal_code and moincard.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class ShopFeatures {

    /**
     * Every flag starts false, so a key missing from the JSON leaves that feature off when Gson
     * fills an instance built by the no-arg constructor.
     */
    @SerializedName("loyaltypoints")
    private boolean loyaltyPoints = false;

    @SerializedName("shownettoprice")
    private boolean nettoPrice = false;

    @SerializedName("postal_code")
    private boolean postalCode = false;

    @SerializedName("moincard")
    private boolean moinCard = false;

    public boolean isLoyaltyPointsEnabeld() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(boolean loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public boolean isNettoPriceEnabeld() {
        return nettoPrice;
    }

    public void setNettoPrice(boolean nettoPrice) {
        this.nettoPrice = nettoPrice;
    }

    public boolean isPostalCodeEnabled() {
        return postalCode;
    }

    public void setPostalCode(boolean postalCode) { this.postalCode = postalCode; }

    public boolean isMoinCardEnabled() {
        return moinCard;
    }

    public void setMoinCard(boolean moinCard) {this.moinCard = moinCard;}
}
