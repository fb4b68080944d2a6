/*
 * Wraps one row of a category list, marked by categoryItemType as a plain category or a slideshow;
 * a category and a banner both exist from construction.
 */
package de.dordefen.model;

public class CategoryItem {
    public static final int ITEM_CATEGORY = 0;
    public static final int ITEM_SLIDESHOW = 1;

    private int categoryItemType = ITEM_CATEGORY;
    private Category category = new Category();
    private Banner banner = new Banner();

    public int getCategoryItemType() {
        return categoryItemType;
    }

    public void setCategoryItemType(int categoryItemType) {
        this.categoryItemType = categoryItemType;
    }

    public Category getCategory() {
        // Unlike getBanner, this has no null guard, so after setCategory(null) it returns null.
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Banner getBanner() {
        // A null banner yields a new default Banner that is not stored.
        return banner != null ? banner : new Banner();
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }


}
