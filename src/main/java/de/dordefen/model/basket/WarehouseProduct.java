/*
 * Describes one product line with its SKU, name, customer preference, loyalty points, ordered
 * quantity and available quantity, mapped by Gson from JSON keys of the same names. Strings start
 * empty and numbers start at zero. The string getters turn a null given to a setter back into an
 * empty string, so callers never receive null.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

public class WarehouseProduct {
    @SerializedName("sku")
    private String sku = "";
    @SerializedName("customerPreference")
    private String customerPreference = "";
    @SerializedName("loyaltyPoints")
    private int loyaltyPoints = 0;
    /**
     * Quantity and availableQuantity are stored independently; nothing here compares them or
     * rejects negative values.
     */
    @SerializedName("quantity")
    private int quantity = 0;
    @SerializedName("availableQuantity")
    private int availableQuantity = 0;
    @SerializedName("name")
    private String name = "";

    /**
     * Null, whether set directly or left by a setter, is reported as an empty string, matching the
     * field's initial value.
     */
    public String getSku() {
        if (sku == null) {
            return "";
        } else {
            return sku;
        }
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getCustomerPreference() {
        if (customerPreference == null) {
            return "";
        } else {
            return customerPreference;
        }
    }

    public void setCustomerPreference(String customerPreference) {
        this.customerPreference = customerPreference;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(int availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public String getName() {
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
