/*
 * Carries the parameters of a catalog or product query, mapped to JSON keys by Gson: format,
 * paging, sort order, parent id, two offer flags, facet filters and search text. Every value
 * except the facet map is a string. Each getter substitutes a default when its field has been set
 * to null, so no getter returns null.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CatalogOrProduct {

    /**
     * Each flag has its own true and false constants, but NO_OFFERS and ONLY_OFFERS use the same
     * pair of values.
     */
    public static final String NO_OFFERS_TRUE = "1";
    public static final String NO_OFFERS_FALSE = "";
    public static final String ONLY_OFFERS_TRUE = "1";
    public static final String ONLY_OFFERS_FALSE = "";
    @SerializedName("format")
    private String format = "";
    @SerializedName("page_size")
    private String pageSize = "";
    /**
     * Paging values travel as strings, so an unset page is an empty string rather than 0.
     */
    @SerializedName("page")
    private String page = "";
    @SerializedName("sort")
    private String sort = "";
    @SerializedName("parent_id")
    private String parentId = "";
    /**
     * Starts as true, and getNoOffers also falls back to true on null. onlyOffers starts as false
     * and falls back to false.
     */
    @SerializedName("no_offers")
    private String noOffers = NO_OFFERS_TRUE;
    @SerializedName("only_offers")
    private String onlyOffers = ONLY_OFFERS_FALSE;
    /**
     * Maps each facet name to its selected values. The Java name differs from the JSON key
     * filterFacet, so renaming the field does not change the payload.
     */
    @SerializedName("filterFacet")
    private Map<String, ArrayList<String>> filterFactMap = new HashMap<>();
    @SerializedName("search_query")
    private String searchQuery = "";

    public String getFormat() {
        return format != null ? format : "";
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPageSize() {
        return pageSize != null ? pageSize : "";
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPage() {
        return page != null ? page : "";
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSort() {
        return sort != null ? sort : "";
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getParentId() {
        return parentId != null ? parentId : "";
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Map<String, ArrayList<String>> getFilterFactMap() {
        // On null a fresh empty map is returned but not stored, so entries put into it are lost.
        // Attach a map with setFilterFactMap instead.
        return filterFactMap != null ? filterFactMap : new HashMap<String, ArrayList<String>>();
    }

    public void setFilterFactMap(Map<String, ArrayList<String>> filterFactMap) {
        this.filterFactMap = filterFactMap;
    }

    public String getNoOffers() {
        return noOffers != null ? noOffers : NO_OFFERS_TRUE;
    }

    public void setNoOffers(String noOffers) {
        this.noOffers = noOffers;
    }

    public String getSearchQuery() {
        return searchQuery != null ? searchQuery : "";
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getOnlyOffers() {
        return onlyOffers != null ? onlyOffers : ONLY_OFFERS_FALSE;
    }

    public void setOnlyOffers(String onlyOffers) {
        this.onlyOffers = onlyOffers;
    }
}
