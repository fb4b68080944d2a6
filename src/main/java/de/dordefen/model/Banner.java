/*
 * Describes a banner mapped from JSON, with a type, a list of images and a delay; the getters
 * replace null or invalid values with defaults.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Banner {
    @SerializedName("type")
    private String type = "";
    @SerializedName("images")
    private List<Image> images = new ArrayList<>();
    @SerializedName("delay")
    private int delay = 5;

    public String getType() {
        return type != null ? type : "";
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Image> getImages() {
        // On null a fresh list is returned but not stored, so items added to it are lost.
        return images != null ? images : new ArrayList<Image>();
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public int getDelay() {
        // Any delay below 1, such as 0 or -3, reports the default of 5.
        return delay < 1 ? 5 : delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
