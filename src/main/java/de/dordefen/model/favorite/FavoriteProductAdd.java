/*
 * Groups the SKU, quantity and used loyalty points of several items under one list id and access
 * key, in the JSON shape Gson writes and reads through the annotated keys. Callers build items
 * with createProductAdd, fill them through their setters and add them to getProducts(). The
 * no-argument constructor sets the defaults, so a field missing from JSON keeps its default;
 * isAbsoluteQuantity starts as true.
 */
package de.dordefen.model.favorite;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoriteProductAdd {
	
	/**
	 * ProductAdd is an inner class, not a static one, so each instance needs an enclosing
	 * FavoriteProductAdd object; code outside this class gets one through createProductAdd.
	 */
	public class ProductAdd {
		@SerializedName("sku")
		private String sku;
		@SerializedName("usedLoyaltyPoints")
		private int usedLoyaltyPoints;
		@SerializedName("quantity")
		private int quantity;
		public String getSku() {
			return sku;
		}
		public void setSku(String sku) {
			this.sku = sku;
		}
		public int getUsedLoyaltyPoints() {
			return usedLoyaltyPoints;
		}
		public void setUsedLoyaltyPoints(int usedLoyaltyPoints) {
			this.usedLoyaltyPoints = usedLoyaltyPoints;
		}
		public int getQuantity() {
			return quantity;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
	}
	
	@SerializedName("isAbsoluteQuantity")
	private boolean isAbsoluteQuantity;
	
	@SerializedName("listId")
	private String listId;
	
	@SerializedName("accessKey")
	private String accessKey;
	
	@SerializedName("products")
	private ArrayList<ProductAdd> products;

	public FavoriteProductAdd() {
		this.isAbsoluteQuantity = true;
		this.listId = "";
		this.accessKey = "";
		this.products = new ArrayList<>();
	}
	
	/**
	 * The new item is tied to this object but is not added to products, so the caller must add it
	 * to the list.
	 */
	public ProductAdd createProductAdd() {
		return new ProductAdd();
	}

	public boolean isAbsoluteQuantity() {
		return isAbsoluteQuantity;
	}

	public void setAbsoluteQuantity(boolean isAbsoluteQuantity) {
		this.isAbsoluteQuantity = isAbsoluteQuantity;
	}

	public String getListId() {
		return listId == null ? "" : listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getAccessKey() {
		return accessKey == null ? "" : accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	/**
	 * If the field is null, the list returned is new and not stored, so items added to it are
	 * lost; call setProducts first in that case.
	 */
	public ArrayList<ProductAdd> getProducts() {
		return products == null ? new ArrayList<FavoriteProductAdd.ProductAdd>() : products;
	}

	public void setProducts(ArrayList<ProductAdd> products) {
		this.products = products;
	}
}
