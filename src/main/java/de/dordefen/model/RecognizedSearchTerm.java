/*
 * Search terms parsed from JSON; the getter gives null when the key is missing.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecognizedSearchTerm {

    @SerializedName("searchTerms")
    private List<SearchTerm> searchTerms;

    public List<SearchTerm> getSearchTerms() {
        return searchTerms;
    }
}
