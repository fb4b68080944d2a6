/*
 * Holds a favorites list as Gson reads it from JSON: a numeric id, a type, an access key and the
 * product groups it contains. The getters never return null and put an empty string or a fresh
 * empty list in its place, so isFavoriteEmpty only has to check whether any group is present.
 */
package de.dordefen.model.favorite;

import com.google.gson.annotations.SerializedName;

import de.dordefen.model.product.ProductGroup;

import java.util.ArrayList;

public class Favorite {
	
	@SerializedName("id")
	private int id;
	
	@SerializedName("type")
	private String type;
	
	@SerializedName("accesskey")
	private String accesskey;
	
	@SerializedName("groups")
	private ArrayList<ProductGroup> productGroups;
	
	public Favorite() {
		this.id = 0;
		this.type = "";
		this.accesskey = "";
		this.productGroups = new ArrayList<>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccesskey() {
		return accesskey == null ? "" : accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	/**
	 * When the field is null the returned list is a new one that is not stored, so adding to it
	 * leaves this object unchanged.
	 */
	public ArrayList<ProductGroup> getProductGroups() {
		return productGroups == null ? new ArrayList<ProductGroup>() : productGroups;
	}

	public void setProductGroups(ArrayList<ProductGroup> productGroups) {
		this.productGroups = productGroups;
	}
	
	public boolean isFavoriteEmpty() {
		return getProductGroups().isEmpty();
	}
}
