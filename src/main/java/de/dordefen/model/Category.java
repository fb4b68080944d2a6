/*
 * A category as delivered in JSON and filled by Gson through the annotated names. The initial
 * values stand for missing keys, and the string getters also turn an explicit null into an empty
 * string.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id")
    private String id = "";

    @SerializedName("name")
    private String name = "";

    @SerializedName("image")
    private String image = "";

    @SerializedName("numOfProducts")
    private int numOfProducts = 0;

    @SerializedName("description")
    private String description = "";

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public int getNumOfProducts() {
        return numOfProducts;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }
}
