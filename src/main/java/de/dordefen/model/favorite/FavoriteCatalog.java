/*
 * A favourites catalog parsed from JSON, with its products as a nested list. Id and access key can
 * also be changed after parsing, and the string getters give empty strings for null.
 */
package de.dordefen.model.favorite;

import com.google.gson.annotations.SerializedName;

import de.dordefen.model.product.Product;

import java.util.ArrayList;

public class FavoriteCatalog {

    @SerializedName("id")
    private int id = 0;

    @SerializedName("name")
    private String name = "";

    @SerializedName("accesskey")
    private String accesskey = "";

    @SerializedName("quantity")
    private int quantity = 0;

    @SerializedName("products")
    private ArrayList<Product> products = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getAccesskey() {
        return accesskey == null ? "" : accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * A null list is replaced by an empty one, and the stored list itself is returned, so changes
     * to it change the catalog.
     */
    public ArrayList<Product> getProducts() {
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }
}
