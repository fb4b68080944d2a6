/*
 * Builds a Gson-serializable request holding a list of product entries, each with a sku, customer
 * preference, loyalty points and quantity, plus an isAbsoluteQuantity flag, a list id and an
 * access key. ProductAdd is a non-static inner class, so each entry needs an enclosing
 * BasketProductAdd, which createProductAdd supplies. Entries are attached by passing a complete
 * list to setProducts.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasketProductAdd {

    /**
     * Because the class is non-static, creating one requires an outer instance, hence
     * createProductAdd. Its fields start as null and 0 and its getters return them unchanged;
     * Gson's default settings leave null fields out of the JSON.
     */
    public class ProductAdd {

        @SerializedName("sku")
        private String sku;

        @SerializedName("customerPreference")
        private String customerPreference;

        @SerializedName("usedLoyaltyPoints")
        private int usedLoyaltyPoints;

        @SerializedName("quantity")
        private int quantity;


        /**
         * Standard constructor.
         */

        public ProductAdd() {

        }


        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getCustomerPreference() {
            return customerPreference;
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

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

    }


    @SerializedName("isAbsoluteQuantity")
    private boolean isAbsoluteQuantity;

    @SerializedName("products")
    private ArrayList<ProductAdd> products;

    @SerializedName("listId")
    private String listId;

    @SerializedName("accessKey")
    private String accessKey;


    /**
     * Standard constructor.
     */

    public BasketProductAdd() {
        // Defaults to true, so the isAbsoluteQuantity key is sent as true unless
        // setAbsoluteQuantity(false) is called.
        this.isAbsoluteQuantity = true;
    }


    public boolean isAbsoluteQuantity() {
        return isAbsoluteQuantity;
    }

    public void setAbsoluteQuantity(boolean absoluteQuantity) {
        isAbsoluteQuantity = absoluteQuantity;
    }

    public ArrayList<ProductAdd> getProducts() {
        // A null list yields a fresh empty list that is not stored, so adding to it does nothing;
        // build the list and pass it to setProducts instead.
        return (products == null) ? new ArrayList<ProductAdd>() : products;
    }

    public void setProducts(ArrayList<ProductAdd> products) {
        this.products = products;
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

    public ProductAdd createProductAdd() {
        return new ProductAdd();
    }

}
