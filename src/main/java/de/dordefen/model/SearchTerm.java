/*
 * Wraps one search term under the JSON key "searchTerm". The getter turns null into "" so callers
 * can use it without a null check.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class SearchTerm {

    @SerializedName("searchTerm")
    private String searchTerm = "";

    public String getSearchTerm() {

        if (searchTerm == null) {
            return "";
        }

        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
