/*
 * Pairs a type code, VIEW_PRODUCT_AND_EDIT (0) or VIEW_ADD (1), with a MultiProductSearch. New
 * items start as type 0 with an empty search.
 */
package de.dordefen.model;

public class MultiProductSearchItem {

    public static final int VIEW_PRODUCT_AND_EDIT = 0;
    public static final int VIEW_ADD = 1;

    private int multiProductSearchItemType = VIEW_PRODUCT_AND_EDIT;
    private MultiProductSearch multiProductSearch = new MultiProductSearch();

    public int getMultiProductSearchItemType() {
        return multiProductSearchItemType;
    }

    public void setMultiProductSearchItemType(int multiProductSearchItemType) {
        this.multiProductSearchItemType = multiProductSearchItemType;
    }

    public MultiProductSearch getMultiProductSearch() {
        // A null search yields a fresh empty instance that is not stored, so changes made to it
        // are not kept by this item.
        if (multiProductSearch == null) {
            return new MultiProductSearch();
        }

        return multiProductSearch;
    }

    public void setMultiProductSearch(MultiProductSearch multiProductSearch) {
        this.multiProductSearch = multiProductSearch;
    }
}
