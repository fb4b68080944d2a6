/*
 * Gson-bound holder of a sku, customer preference, used loyalty points, a key, a list id and an
 * access key. The constructor fills every field with an empty string or 0, and each String getter
 * turns a null back into an empty string.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

public class BasketDeleteItem {

    @SerializedName("sku")
    private String sku;

    @SerializedName("customerPreference")
    private String customerPreference;

    @SerializedName("usedLoyaltyPoints")
    private int usedLoyaltyPoints;

    /**
     * Serialized under the short JSON key key, not under the field's name.
     */
    @SerializedName("key")
    private String specialProductKey;

    @SerializedName("listId")
    private String listId;

    /**
     * Bound to accessKey in camel case, while Basket reads the lowercase accesskey.
     */
    @SerializedName("accessKey")
    private String accessKey;


    /**
     * Standard constructor.
     */

    public BasketDeleteItem() {
        // Empty strings rather than null mean that Gson, which by default leaves out null fields,
        // writes these keys with empty values unless a setter later stores null.
        this.sku = "";
        this.customerPreference = "";
        this.usedLoyaltyPoints = 0;
        this.specialProductKey = "";
        this.listId = "";
        this.accessKey = "";
    }


    public String getSku() {
        return (sku == null) ? "" : sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getCustomerPreference() {
        return (customerPreference == null) ? "" : customerPreference;
    }

    public void setCustomerPreference(String customerPreference) {
        this.customerPreference = customerPreference;
    }

    public int getUsedLoyaltyPoints() {
        return usedLoyaltyPoints;
    }

    public void setUsedLoyaltyPoints(int usedLoyaltyPoints) {
        this.usedLoyaltyPoints = usedLoyaltyPoints;
    }

    public String getSpecialProductKey() {
        return (specialProductKey == null) ? "" : specialProductKey;
    }

    public void setSpecialProductKey(String specialProductKey) {
        this.specialProductKey = specialProductKey;
    }

    public String getListId() {
        return (listId == null) ? "" : listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getAccessKey() {
        return (accessKey == null) ? "" : accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

}
