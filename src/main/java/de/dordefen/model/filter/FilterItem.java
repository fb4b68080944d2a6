/*
 * One node of a filter tree parsed from JSON, where items holds child filters of the same type to
 * any depth.
 */
package de.dordefen.model.filter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilterItem {

	@SerializedName("name")
	private String name;

	@SerializedName("quantity")
	private int quantity;

	@SerializedName("category_id")
	private String categoryId;

	@SerializedName("items")
	private ArrayList<FilterItem> items;

	public FilterItem() {
		this.name = "";
		this.quantity = 0;
		this.categoryId = "";
		this.items = new ArrayList<>();
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getCategoryId() {
		return categoryId == null ? "" : categoryId;
	}

	/**
	 * A null child list is replaced by an empty stored list, so callers can iterate without a null
	 * check.
	 */
	public ArrayList<FilterItem> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}
}
