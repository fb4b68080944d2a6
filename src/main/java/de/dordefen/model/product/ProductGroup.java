/*
 * A named group of Product items together with a separate item count, both read from JSON. The
 * name getter and the list getter swap null for an empty value.
 */
package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductGroup {

    private final String TAG = this.getClass().getName();

    @SerializedName("groupName")
    private String groupName = "";

    @SerializedName("items")
    private ArrayList<Product> products = new ArrayList<>();

    /**
     * itemCount is stored apart from the list and is not updated by setProducts. It can differ
     * from getProducts().size().
     */
    @SerializedName("itemCount")
    private int itemCount = 0;

    public String getGroupName() {
        if (this.groupName == null) return "";
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public ArrayList<Product> getProducts() {
        // On null this returns a fresh empty list that is not stored, so anything added to it is
        // lost. When the field is not null, the stored list itself is returned.
        if (this.products == null) return new ArrayList<>();
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
