/*
 * Image metadata read from JSON: a file name, a source path, a thumbnail path and an alt text.
 * Each getter returns "" in place of null, so callers can test emptiness directly and need no null
 * check.
 */
package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

public class ProductImage {

    @SerializedName("filename")
    private String filename = "";

    @SerializedName("src")
    private String src = "";

    @SerializedName("thumb")
    private String thumb = "";

    @SerializedName("alt")
    private String alt = "";

    public String getFilename() {
        if (this.filename == null) return "";
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * src and thumb are separate fields, so a caller that wants one of them cannot rely on the
     * other being filled.
     */
    public String getSrc() {
        if (this.src == null) return "";
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getThumb() {
        if (this.thumb == null) return "";
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAlt() {
        if (this.alt == null) return "";
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
}
