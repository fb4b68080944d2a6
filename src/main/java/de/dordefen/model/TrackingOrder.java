/*
 * Holds one order's totals, shipping, currency, customer location and product lines as a data
 * object whose fields map to snake_case JSON keys through Gson's SerializedName annotations. Every
 * String field starts as an empty string, and each String getter turns a null into a fallback, so
 * callers never receive null text. Numeric fields are plain doubles that default to zero. Product
 * lines are TrackingProduct objects kept in a list that is created on first read.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackingOrder
{

	@SerializedName("transaction_id")
	private String transactionId = "";

	@SerializedName("affiliation")
	private String affiliation = "";

	@SerializedName("revenue")
	private double revenue = 0.00D;

	@SerializedName("tax")
	private double tax = 0.00D;

	@SerializedName("shipping")
	private double shipping = 0.00D;

	@SerializedName("shipping_name")
	private String shippingName = "";

	@SerializedName("shipping_sku")
	private String shippingSku = "";

	@SerializedName("currency_code")
	private String currencyCode = "";

	/**
	 * Left null at construction, unlike every other field, until getProducts or setProducts runs.
	 */
	@SerializedName("products")
	private List<TrackingProduct> products;

	@SerializedName("customer_id")
	private String customerId = "";

	@SerializedName("customer_postcode")
	private String customerPostcode = "";

	@SerializedName("customer_city")
	private String customerCity = "";

	@SerializedName("customer_country")
	private String customerCountry = "";

	public double getShipping()
	{
		return shipping;
	}

	public void setShipping(final double shipping)
	{
		this.shipping = shipping;
	}

	/**
	 * Unlike the other String getters, a null yields a non-empty fixed label. A fresh order still
	 * returns the empty default, so the label appears only after the field is set to null.
	 */
	public String getShippingName()
	{
		return shippingName == null ? "Versandkosten" : shippingName;
	}

	public void setShippingName(final String shippingName)
	{
		this.shippingName = shippingName;
	}

	public String getShippingSku()
	{
		return shippingSku == null ? "" : shippingSku;
	}

	public void setShippingSku(final String shippingSku)
	{
		this.shippingSku = shippingSku;
	}

	public String getTransactionId()
	{
		return transactionId == null ? "" : transactionId;
	}

	public void setTransactionId(final String transactionId)
	{
		this.transactionId = transactionId;
	}

	public String getAffiliation()
	{
		return affiliation == null ? "" : affiliation;
	}

	public void setAffiliation(final String affiliation)
	{
		this.affiliation = affiliation;
	}

	public double getRevenue()
	{
		return revenue;
	}

	public void setRevenue(final double revenue)
	{
		this.revenue = revenue;
	}

	public double getTax()
	{
		return tax;
	}

	public void setTax(final double tax)
	{
		this.tax = tax;
	}

	public String getCurrencyCode()
	{
		return currencyCode == null ? "" : currencyCode;
	}

	public void setCurrencyCode(final String currencyCode)
	{
		this.currencyCode = currencyCode;
	}

	/**
	 * Creates and stores an empty ArrayList when the field is null, so items added to the returned
	 * list stay on the order.
	 */
	public List<TrackingProduct> getProducts()
	{
		if(products == null)
		{
			products = new ArrayList<>();
		}
		return products;
	}

	/**
	 * Stores the given reference as is, so later changes to that list show through getProducts.
	 * Passing null makes the next getProducts call install a new empty list.
	 */
	public void setProducts(final List<TrackingProduct> products)
	{
		this.products = products;
	}

	public String getCustomerId()
	{
		return customerId == null ? "" : customerId;
	}

	public void setCustomerId(final String customerId)
	{
		this.customerId = customerId;
	}

	public String getCustomerPostcode()
	{
		return customerPostcode == null ? "" : customerPostcode;
	}

	public void setCustomerPostcode(final String customerPostcode)
	{
		this.customerPostcode = customerPostcode;
	}

	public String getCustomerCity()
	{
		return customerCity == null ? "" : customerCity;
	}

	public void setCustomerCity(final String customerCity)
	{
		this.customerCity = customerCity;
	}

	public String getCustomerCountry()
	{
		return customerCountry == null ? "" : customerCountry;
	}

	public void setCustomerCountry(final String customerCountry)
	{
		this.customerCountry = customerCountry;
	}
}
