/*
 * Describes one filter as Gson reads it from JSON: its id, the category id it belongs to, a title,
 * an image, a represent value, its FilterItem entries and a product count. Each getter returns an
 * empty string or a fresh empty list in place of null. Callers therefore need no null checks, even
 * when the JSON holds an explicit null or a setter was given null.
 */
package de.dordefen.model.filter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Filter {
	
	@SerializedName("category_id")
	private String categoryId;
	
	@SerializedName("id")
	private String id;

	@SerializedName("title")
	private String title;
	
	@SerializedName("image")
	private String image;
	
	@SerializedName("represent")
	private String represent;
	
	@SerializedName("items")
	private ArrayList<FilterItem> items;
	
	/**
	 * The count is kept as the String it arrives as, so a caller that needs a number must parse it
	 * and handle the empty default.
	 */
	@SerializedName("productsQuantity")
	private String productsQuantity;
	
	public Filter() {
		this.categoryId = "";
		this.id = "";
		this.title = "";
		this.image = "";
		this.represent = "";
		this.items = new ArrayList<>();
		this.productsQuantity = "";
	}

	public String getCategoryId() {
		return categoryId == null ? "" : categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image == null ? "" : image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRepresent() {
		return represent == null ? "" : represent;
	}

	public void setRepresent(String represent) {
		this.represent = represent;
	}

	/**
	 * A null field yields a new list that is not stored, so items added to the returned value are
	 * kept only when the field already holds a list.
	 */
	public ArrayList<FilterItem> getItems() {
		return items == null ? new ArrayList<FilterItem>() : items;
	}

	public void setItems(ArrayList<FilterItem> items) {
		this.items = items;
	}

	public String getProductsQuantity() {
		return productsQuantity == null ? "" : productsQuantity;
	}

	public void setProductsQuantity(String productsQuantity) {
		this.productsQuantity = productsQuantity;
	}
}
