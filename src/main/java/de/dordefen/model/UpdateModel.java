/*
 * An update notice parsed from JSON. Message and button text read as empty strings when missing or
 * null, and a missing flag means no update.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class UpdateModel {

    @SerializedName("updateAvailable")
    private boolean updateAvailable = false;

    @SerializedName("message")
    private String message = "";

    @SerializedName("buttonText")
    private String buttonText = "";

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getButtonText() {
        return buttonText == null ? "" : buttonText;
    }
}
