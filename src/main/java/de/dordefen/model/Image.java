/*
 * Describes one image entry with a type, a description, per-device image data and an array of
 * Action objects, mapped from JSON by Gson. Getters never return null: missing nested data comes
 * back as a new empty ImageDevices or an empty Action array.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("type")
    private String type;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private ImageDevices imageDevices;

    @SerializedName("actions")
    private Action[] actions;

    public Image() {
        type = "";
        description = "";
        imageDevices = new ImageDevices();
        actions = new Action[0];
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Falls back to the fixed text "Werbung" rather than an empty string, but only when the field
     * was set to null, since the constructor default is an empty string.
     */
    public String getDescription() {
        return description == null ? "Werbung" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ImageDevices getImageDevices() {
        return imageDevices == null ? new ImageDevices() : imageDevices;
    }

    public void setImageDevices(ImageDevices imageDevices) {
        this.imageDevices = imageDevices;
    }

    public Action[] getActions() {
        return actions == null ? new Action[0] : actions;
    }

    public void setActions(Action[] actions) {
        this.actions = actions;
    }

}
