/*
 * Holds one voucher record in which every attribute, including amounts, dates and flags, is a
 * String mapped to a snake_case JSON key through Gson's SerializedName. Getters replace a null
 * field with a default, so readers always get a String back without null checks. Any number or
 * date parsing is left to callers. The class has no logic beyond these accessors and no links to
 * the other model types.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class Voucher
{
	@SerializedName("id")
	private String id = "";

	@SerializedName("basket_id")
	private String basketId = "";

	@SerializedName("voucher_nr")
	private String voucherNr = "";

	@SerializedName("campaign")
	private String campaign = "";

	@SerializedName("promotion")
	private String promotion = "";

	@SerializedName("ordered_voucher")
	private String orderedVoucher = "";

	@SerializedName("user_id")
	private String userId = "";

	/**
	 * Stored and returned verbatim; this class neither compiles nor validates the value.
	 */
	@SerializedName("negate_sku_re")
	private String negateSkuRe = "";

	@SerializedName("allowed_product_skus_re")
	private String allowedProductSkusRe = "";

	@SerializedName("con_number")
	private String conNumber = "";

	@SerializedName("multi_cash")
	private String multiCash = "";

	/**
	 * The only field whose default and null fallback is "0" rather than an empty string. A caller
	 * parsing it as a number therefore gets zero instead of failing on an empty value.
	 */
	@SerializedName("voucher_amount")
	private String voucherAmount = "0";

	/**
	 * Dates are plain strings with no format enforced here. An unset date reads as an empty
	 * string, which callers must treat as absent before parsing.
	 */
	@SerializedName("validity_date")
	private String validityDate = "";

	/**
	 * Unlike voucherAmount, this defaults and falls back to an empty string, so code parsing it as
	 * a number must handle the empty case itself.
	 */
	@SerializedName("min_order_value")
	private String minOrderValue = "";

	/**
	 * The flag's encoding is not fixed by this class. Any string is accepted, and an unset flag
	 * reads as empty.
	 */
	@SerializedName("cashed_flag")
	private String cashedFlag = "";

	@SerializedName("cashed_date")
	private String cashedDate = "";

	@SerializedName("discount_information_type")
	private String discountInformationType = "";

	public String getId()
	{
		return id == null ? "" : id;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	public String getBasketId()
	{
		return basketId == null ? "" : basketId;
	}

	public void setBasketId(final String basketId)
	{
		this.basketId = basketId;
	}

	public String getVoucherNr()
	{
		return voucherNr == null ? "" : voucherNr;
	}

	public void setVoucherNr(final String voucherNr)
	{
		this.voucherNr = voucherNr;
	}

	public String getCampaign()
	{
		return campaign == null ? "" : campaign;
	}

	public void setCampaign(final String campaign)
	{
		this.campaign = campaign;
	}

	public String getPromotion()
	{
		return promotion == null ? "" : promotion;
	}

	public void setPromotion(final String promotion)
	{
		this.promotion = promotion;
	}

	public String getOrderedVoucher()
	{
		return orderedVoucher == null ? "" : orderedVoucher;
	}

	public void setOrderedVoucher(final String orderedVoucher)
	{
		this.orderedVoucher = orderedVoucher;
	}

	public String getUserId()
	{
		return userId == null ? "" : userId;
	}

	public void setUserId(final String userId)
	{
		this.userId = userId;
	}

	public String getNegateSkuRe()
	{
		return negateSkuRe == null ? "" : negateSkuRe;
	}

	public void setNegateSkuRe(final String negateSkuRe)
	{
		this.negateSkuRe = negateSkuRe;
	}

	public String getAllowedProductSkusRe()
	{
		return allowedProductSkusRe == null ? "" : allowedProductSkusRe;
	}

	public void setAllowedProductSkusRe(final String allowedProductSkusRe)
	{
		this.allowedProductSkusRe = allowedProductSkusRe;
	}

	public String getConNumber()
	{
		return conNumber == null ? "" : conNumber;
	}

	public void setConNumber(final String conNumber)
	{
		this.conNumber = conNumber;
	}

	public String getMultiCash()
	{
		return multiCash == null ? "" : multiCash;
	}

	public void setMultiCash(final String multiCash)
	{
		this.multiCash = multiCash;
	}

	/**
	 * Returns "0" for null, matching the field's default; for example, after
	 * setVoucherAmount(null) this still yields "0".
	 */
	public String getVoucherAmount()
	{
		return voucherAmount == null ? "0" : voucherAmount;
	}

	public void setVoucherAmount(final String voucherAmount)
	{
		this.voucherAmount = voucherAmount;
	}

	public String getValidityDate()
	{
		return validityDate == null ? "" : validityDate;
	}

	public void setValidityDate(final String validityDate)
	{
		this.validityDate = validityDate;
	}

	public String getMinOrderValue()
	{
		return minOrderValue == null ? "" : minOrderValue;
	}

	public void setMinOrderValue(final String minOrderValue)
	{
		this.minOrderValue = minOrderValue;
	}

	public String getCashedFlag()
	{
		return cashedFlag == null ? "" : cashedFlag;
	}

	public void setCashedFlag(final String cashedFlag)
	{
		this.cashedFlag = cashedFlag;
	}

	public String getCashedDate()
	{
		return cashedDate == null ? "" : cashedDate;
	}

	public void setCashedDate(final String cashedDate)
	{
		this.cashedDate = cashedDate;
	}

	public String getDiscountInformationType()
	{
		return discountInformationType == null ? "" : discountInformationType;
	}

	public void setDiscountInformationType(final String discountInformationType)
	{
		this.discountInformationType = discountInformationType;
	}

}
