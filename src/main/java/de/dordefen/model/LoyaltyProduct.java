/*
 * Loyalty-point data for one product, mapped from JSON by Gson, plus a selectedLoyaltyPoints count
 * that carries no SerializedName annotation. Point counts are plain ints with ZERO_POINTS as the
 * zero mark, and isSelectedLoyaltyPoints reports whether that count is anything other than zero.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class LoyaltyProduct {

    public final static int ZERO_POINTS = 0;

    /**
     * Holds the runtime class name, which for a subclass is the subclass's name.
     */
    private final String TAG = getClass().getName();

    @SerializedName("isLoyaltyProduct")
    private boolean isLoyaltyProduct;

    @SerializedName("areLoyaltyPointsCollectible")
    private boolean areLoyaltyPointsCollectible;

    @SerializedName("loyaltyPrice")
    private String loyaltyPrice;

    @SerializedName("neededLoyaltyPoints")
    private int neededLoyaltyPoints;

    @SerializedName("hasCustomerEnoughLoyaltyPoints")
    private boolean hasCustomerEnoughLoyaltyPoints;

    @SerializedName("markAsChecked")
    private boolean markAsChecked;

    /**
     * Starts at ZERO_POINTS. Nothing here bounds it, so its setter can store any int, including
     * negatives.
     */
    private int selectedLoyaltyPoints;

    /**
     * Every flag starts false, every point count at ZERO_POINTS and the price at an empty string,
     * so a key missing from the JSON keeps these values.
     */
    public LoyaltyProduct() {
        isLoyaltyProduct = false;
        areLoyaltyPointsCollectible = false;
        loyaltyPrice = "";
        neededLoyaltyPoints = ZERO_POINTS;
        hasCustomerEnoughLoyaltyPoints = false;
        markAsChecked = false;
        selectedLoyaltyPoints = ZERO_POINTS;
    }

    public boolean isLoyaltyProduct() {
        return isLoyaltyProduct;
    }

    public void setLoyaltyProduct(boolean loyaltyProduct) {
        isLoyaltyProduct = loyaltyProduct;
    }

    public boolean isAreLoyaltyPointsCollectible() {
        return areLoyaltyPointsCollectible;
    }

    public void setAreLoyaltyPointsCollectible(boolean areLoyaltyPointsCollectible) {
        this.areLoyaltyPointsCollectible = areLoyaltyPointsCollectible;
    }

    public String getLoyaltyPrice() {
        return loyaltyPrice == null ? "" : loyaltyPrice;
    }

    public void setLoyaltyPrice(String loyaltyPrice) {
        this.loyaltyPrice = loyaltyPrice;
    }

    public int getNeededLoyaltyPoints() {
        return neededLoyaltyPoints;
    }

    public void setNeededLoyaltyPoints(int neededLoyaltyPoints) {
        this.neededLoyaltyPoints = neededLoyaltyPoints;
    }

    public boolean hasCustomerEnoughLoyaltyPoints() {
        return hasCustomerEnoughLoyaltyPoints;
    }

    public void setHasCustomerEnoughLoyaltyPoints(boolean hasCustomerEnoughLoyaltyPoints) {
        this.hasCustomerEnoughLoyaltyPoints = hasCustomerEnoughLoyaltyPoints;
    }

    public boolean isMarkAsChecked() {
        return markAsChecked;
    }

    public void setMarkAsChecked(boolean markAsChecked) {
        this.markAsChecked = markAsChecked;
    }

    public int getSelectedLoyaltyPoints() {
        return selectedLoyaltyPoints;
    }

    public void setSelectedLoyaltyPoints(int selectedLoyaltyPoints) {
        this.selectedLoyaltyPoints = selectedLoyaltyPoints;
    }

    /**
     * Compares against ZERO_POINTS only, so any non-zero value counts as selected: 0 gives false,
     * 50 gives true, and -1 also gives true.
     */
    public boolean isSelectedLoyaltyPoints() {
        return getSelectedLoyaltyPoints() != ZERO_POINTS;
    }

}
