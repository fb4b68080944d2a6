/*
 * Holds one product line of a tracked order, with fields mapped to snake_case JSON keys by Gson.
 * Each String field defaults to empty and is read back as an empty string when null.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class TrackingProduct
{
	/**
	 * Repeats the order's transaction id on each line; it is set separately and is not copied from
	 * any TrackingOrder here.
	 */
	@SerializedName("transaction_id")
	private String transactionId = "";

	@SerializedName("name")
	private String name = "";

	@SerializedName("sku")
	private String sku = "";

	@SerializedName("category")
	private String category = "";

	@SerializedName("category_path")
	private String categoryPath = "";

	/**
	 * Price is a double and quantity an int, both defaulting to zero. Nothing here multiplies them
	 * or checks their sign.
	 */
	@SerializedName("price")
	private double price = 0.00D;

	@SerializedName("quantity")
	private int quantity = 0;

	/**
	 * Kept on each product as well as on TrackingOrder; nothing here keeps the two in step.
	 */
	@SerializedName("currency_code")
	private String currencyCode = "";

	public String getTransactionId()
	{
		return transactionId == null ? "" : transactionId;
	}

	public void setTransactionId(final String transactionId)
	{
		this.transactionId = transactionId;
	}

	public String getName()
	{
		return name == null ? "" : name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getSku()
	{
		return sku == null ? "" : sku;
	}

	public void setSku(final String sku)
	{
		this.sku = sku;
	}

	public String getCategory()
	{
		return category == null ? "" : category;
	}

	public void setCategory(final String category)
	{
		this.category = category;
	}

	public String getCategoryPath()
	{
		return categoryPath == null ? "" : categoryPath;
	}

	public void setCategoryPath(final String categoryPath)
	{
		this.categoryPath = categoryPath;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(final double price)
	{
		this.price = price;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(final int quantity)
	{
		this.quantity = quantity;
	}

	public String getCurrencyCode()
	{
		return currencyCode == null ? "" : currencyCode;
	}

	public void setCurrencyCode(final String currencyCode)
	{
		this.currencyCode = currencyCode;
	}
}
