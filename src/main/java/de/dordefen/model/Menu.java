/*
 * Describes one menu tile read from JSON: its title, image, target app, login and guest-mode flags
 * and speech text. Strings start empty and the getters turn null back into a default, with the
 * target app falling back to ALL_APPS instead of an empty string.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class Menu {

    /**
     * Default for whichApp, used by both the constructor and getWhichApp when the field is null.
     */
    public static final String ALL_APPS = "all";

    @SerializedName("title")
    private String title;
    /**
     * The only field without a SerializedName key; as an int it is 0 until setTileId is called.
     */
    private int tileId;
    @SerializedName("image")
    private String image;
    @SerializedName("whichApp")
    private String whichApp;
    /**
     * Read from the JSON key "loggedInRequire", which lacks the final letter of the field name;
     * both boolean flags default to false.
     */
    @SerializedName("loggedInRequire")
    private boolean loggedInRequired;
    @SerializedName("availableInGuestMode")
    private boolean availableInGuestMode;
    @SerializedName("speechText")
    private String speechText;

    public Menu() {
        title = "";
        image = "";
        whichApp = ALL_APPS;
        loggedInRequired = false;
        availableInGuestMode = false;
        speechText = "";
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTileId() {
        return tileId;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWhichApp() {
        return whichApp == null ? ALL_APPS : whichApp;
    }

    public void setWhichApp(String whichApp) {
        this.whichApp = whichApp;
    }

    public boolean isLoggedInRequired() {
        return loggedInRequired;
    }

    public void setLoggedInRequired(boolean loggedInRequired) {
        this.loggedInRequired = loggedInRequired;
    }

    public boolean isAvailableInGuestMode() {
        return availableInGuestMode;
    }

    public void setAvailableInGuestMode(boolean availableInGuestMode) {
        this.availableInGuestMode = availableInGuestMode;
    }

    public String getSpeechText() {
        return speechText == null ? "" : speechText;
    }

    public void setSpeechText(String speechText) {
        this.speechText = speechText;
    }
}
