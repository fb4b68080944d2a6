/*
 * Holds one extra basket line as a text, a value and a value type. All are Strings mapped to JSON
 * keys by Gson, and null fields are read back as empty strings.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

public class AdditionalItem
{
	private final String TAG = getClass().getName();
	/**
	 * Public string constants on the class; the valueType field itself accepts any string.
	 */
	public final static String PRICE = "price";
	public final static String POINTS = "points";

	@SerializedName("text")
	private String text = "";

	@SerializedName("valueType")
	private String valueType = "";

	@SerializedName("value")
	private String value = "";

	public String getText()
	{
		return text == null ? "" : text;
	}

	public void setText(final String text)
	{
		this.text = text;
	}

	public String getValueType()
	{
		return valueType == null ? "" : valueType;
	}

	public void setValueType(final String valueType)
	{
		this.valueType = valueType;
	}

	public String getValue()
	{
		return value == null ? "" : value;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}
}
