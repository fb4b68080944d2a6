/*
 * Display data for one grid tile, filled through its setters rather than from JSON. The setters
 * store null as given, the string getters return an empty string in its place, and both numbers
 * start at 0.
 */
package de.dordefen.model;

public class CustomGridItem {

    private int itemType = 0;
    private int tileId = 0;
    private String title = "";
    private String image = "";
    private String speechText = "";

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSpeechText() {
        return speechText == null ? "" : speechText;
    }

    public void setSpeechText(String speechText) {
        this.speechText = speechText;
    }
}
