/*
 * Stand-in für econda droidtrack (de.econda.droidtrack.BasketItem): ein Produkt in einem
 * Seitenaufruf. Hält nur die Werte fest, die die App setzt.
 */
package de.econda.droidtrack;

import java.util.List;

public class BasketItem {

    private String sku;
    private String productId;
    private String productName;
    private double price;
    private String productGroup;
    private int quantity;
    private List<String> variants;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setVariants(List<String> variants) {
        this.variants = variants;
    }

    @Override
    public String toString() {
        return sku + "/" + productId + "/" + productName + "/" + price + "/" + productGroup + "/" + quantity + "/" + variants;
    }
}
