package de.dordefen.model.favorite;

public class FavoriteListItem {
	@SuppressWarnings("unused")
	private final String TAG = getClass().getName();
	
	public static final int NEW = 0;
	public static final int HEADER = 1;
	public static final int FAVORITELIST = 2;
	public static final int EMPTY = 3;
	
	private int mItemType;
	private String mHeader;
	private FavoriteCatalog mFavoriteCatalog;
	private boolean isSelected;
	
	/**
	 * @return the NEW, HEADER, FAVORITELIST or EMPTY
	 */
	public int getItemType() {
		return mItemType;
	}
	/**
	 * @param mItemType NEW, HEADER, FAVORITELIST or EMPTY
	 */
	public void setItemType(int mItemType) {
		this.mItemType = mItemType;
	}
	/**
	 * @return the mHeader
	 */
	public String getHeader() {
		return mHeader;
	}
	/**
	 * @param mHeader the mHeader to set
	 */
	public void setHeader(String mHeader) {
		this.mHeader = mHeader;
	}
	/**
	 * @return mFavoriteCatalog
	 */
	public FavoriteCatalog getFavoriteList() {
		return mFavoriteCatalog;
	}
	/**
	 * @param mFavoriteCatalog the mFavoriteCatalog to set
	 */
	public void setFavoriteList(FavoriteCatalog mFavoriteCatalog) {
		this.mFavoriteCatalog = mFavoriteCatalog;
	}
	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * @param isSelected the isSelected to set
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
