/*
 * Models one row of a category chooser list, tagged as a parent or a child by
 * chooseCategoryItemType and carrying a FilterItem, a title, a category id and a count.
 */
package de.dordefen.model;

import de.dordefen.model.filter.FilterItem;

public class ChooseCategoryItem {
    /**
     * Row type tags; new items start as parents.
     */
    public static final int ITEM_CATEGORY_PARENT = 0;
    public static final int ITEM_CATEGORY_CHILD = 1;


    private int chooseCategoryItemType = ITEM_CATEGORY_PARENT;
    private FilterItem filterItem = new FilterItem();
    private String title = "";
    private String categoryId = "";
    /**
     * Starts at 0. The field and its accessors share this spelling, so a rename touches every
     * caller.
     */
    private int quantitiy;

    public int getChooseCategoryItemType() {
        return chooseCategoryItemType;
    }

    public void setChooseCategoryItemType(int chooseCategoryItemType) {
        this.chooseCategoryItemType = chooseCategoryItemType;
    }

    public FilterItem getFilterItem() {
        // These getters return fields as stored, with no null fallback, so a null passed to a
        // setter comes back as null.
        return filterItem;
    }

    public void setFilterItem(FilterItem filterItem) {
        this.filterItem = filterItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getQuantitiy() {
        return quantitiy;
    }

    public void setQuantitiy(int quantitiy) {
        this.quantitiy = quantitiy;
    }
}
