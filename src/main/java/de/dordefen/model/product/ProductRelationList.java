/*
 * A list of related Product objects read from the JSON key "elements". It offers two lookups by
 * SKU: the products other than a given SKU, and the first product that matches it.
 */
package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductRelationList {

    @SerializedName("elements")
    private ArrayList<Product> productList = new ArrayList<>();

    public ArrayList<Product> getProductList() {
        if (this.productList == null) return new ArrayList<>();
        return productList;
    }

    /**
     * For a non-empty sku this builds a new list without the matching products. For a null or
     * empty sku it returns the stored list itself, so changes a caller makes to the result then
     * change this object. A product with a null SKU compares as "".
     */
    public ArrayList<Product> getProductListAlternative(String sku) {
        ArrayList<Product>productList = new ArrayList<>();
        if (sku != null && !sku.isEmpty()) {
            for(Product product : this.getProductList()) {
                if (!product.getSku().equals(sku)) {
                    productList.add(product);
                }
            }
        } else {
            return this.getProductList();
        }
        return productList;
    }

    /**
     * Returns the first product whose SKU equals sku. It returns null when sku is null or empty or
     * when nothing matches.
     */
    public Product getSelectionProduct(String sku) {
        Product selectionProduct = null;
        if (sku != null && !sku.isEmpty()) {
            for(Product product : this.getProductList()) {
                if (product.getSku().equals(sku)) {
                    selectionProduct = product;
                    break;
                }
            }
        }
        return selectionProduct;
    }

    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }
}
