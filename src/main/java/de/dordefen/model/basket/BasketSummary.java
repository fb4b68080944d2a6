/*
 * Holds the basket totals, links and item lists read from JSON keys through Gson's SerializedName
 * annotations, each field starting as an empty string, empty list, zero or false. Setters store
 * whatever they are given, including null, and every String getter turns a stored null into an
 * empty string, so callers can read text fields without null checks. List getters return the
 * stored list itself, or a new empty list when the field is null. Amounts such as the purchase and
 * total values are kept as text; nothing here parses or checks them.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasketSummary {

    private final String TAG = getClass().getName();

    @SerializedName("checkoutUrl")
    private String checkoutUrl = "";

    @SerializedName("cartUrl")
    private String cartUrl = "";

    /**
     * The money fields are plain strings, so whatever text is stored, including any formatting, is
     * returned unchanged by the getters.
     */
    @SerializedName("purchaseValue")
    private String purchaseValue = "";

    @SerializedName("purchaseValueWithoutVoucher")
    private String purchaseValueWithoutVoucher = "";

    @SerializedName("grandNetTotalValue")
    private String grandNetTotalValue = "";

    /**
     * Read from the JSON key grandGrossTotalValue although the field and its accessors use the
     * name grandTotalValue; renaming the field keeps the mapping, while changing the annotation
     * breaks it.
     */
    @SerializedName("grandGrossTotalValue")
    private String grandTotalValue = "";

    @SerializedName("grandTotalSavings")
    private String grandTotalSavings = "";

    @SerializedName("profitItems")
    private ArrayList<Voucher> profitItems = new ArrayList<>();

    /**
     * Filled from the couponItems key; its accessors are named getVoucherItems and
     * setVoucherItems.
     */
    @SerializedName("couponItems")
    private ArrayList<Voucher> VoucherItems = new ArrayList<>();

    @SerializedName("additionalItems")
    private ArrayList<AdditionalItem> additionalItems = new ArrayList<>();

    /**
     * Primitive, so it can never be null and its getter returns it directly; it stays zero when
     * nothing sets it.
     */
    @SerializedName("articleCount")
    private int articleCount = 0;

    @SerializedName("shippingInfoUrl")
    private String shippingInfoUrl = "";

    @SerializedName("freshGuaranteeUrl")
    private String freshGuaranteeUrl = "";

    @SerializedName("cartPassesMinOrderValue")
    private boolean cartPassesMinOrderValue = false;

    public String getCheckoutUrl() {
        return checkoutUrl == null ? "" : checkoutUrl;
    }

    public void setCheckoutUrl(String checkoutUrl) {
        this.checkoutUrl = checkoutUrl;
    }

    public String getCartUrl() {
        return cartUrl == null ? "" : cartUrl;
    }

    public void setCartUrl(String cartUrl) {
        this.cartUrl = cartUrl;
    }

    public String getPurchaseValue() {
        return purchaseValue == null ? "" : purchaseValue;
    }

    public void setPurchaseValue(String purchaseValue) {
        this.purchaseValue = purchaseValue;
    }

    public String getPurchaseValueWithoutVoucher() {
        return purchaseValueWithoutVoucher == null ? "" : purchaseValueWithoutVoucher;
    }

    public void setPurchaseValueWithoutVoucher(String purchaseValueWithoutVoucher) {
        this.purchaseValueWithoutVoucher = purchaseValueWithoutVoucher;
    }

    public String getGrandNetTotalValue() {
        return grandNetTotalValue == null ? "" : grandNetTotalValue;
    }

    public void setGrandNetTotalValue(String grandNetTotalValue) {
        this.grandNetTotalValue = grandNetTotalValue;
    }

    public String getGrandTotalValue() {
        return grandTotalValue == null ? "" : grandTotalValue;
    }

    public void setGrandTotalValue(String grandTotalValue) {
        this.grandTotalValue = grandTotalValue;
    }

    public String getGrandTotalSavings() {
        return grandTotalSavings == null ? "" : grandTotalSavings;
    }

    public void setGrandTotalSavings(String grandTotalSavings) {
        this.grandTotalSavings = grandTotalSavings;
    }

    /**
     * The fallback list is not stored, so adding to it while the field is null leaves the summary
     * unchanged; a non-null list is returned by reference, and changes to it do change the
     * summary.
     */
    public ArrayList<Voucher> getProfitItems() {
        return profitItems == null ? new ArrayList<>() : profitItems;
    }

    public void setProfitItems(ArrayList<Voucher> profitItems) {
        this.profitItems = profitItems;
    }

    public ArrayList<Voucher> getVoucherItems() {
        return VoucherItems == null ? new ArrayList<>() : VoucherItems;
    }

    public void setVoucherItems(ArrayList<Voucher> voucherItems) {
        VoucherItems = voucherItems;
    }

    public ArrayList<AdditionalItem> getAdditionalItems() {
        return additionalItems == null ? new ArrayList<>() : additionalItems;
    }

    public void setAdditionalItems(ArrayList<AdditionalItem> additionalItems) {
        this.additionalItems = additionalItems;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public String getShippingInfoUrl() {
        return shippingInfoUrl == null ? "" : shippingInfoUrl;
    }

    public void setShippingInfoUrl(String shippingInfoUrl) {
        this.shippingInfoUrl = shippingInfoUrl;
    }

    public String getFreshGuaranteeUrl() {
        return freshGuaranteeUrl == null ? "" : freshGuaranteeUrl;
    }

    public void setFreshGuaranteeUrl(String freshGuaranteeUrl) {
        this.freshGuaranteeUrl = freshGuaranteeUrl;
    }

    public boolean isCartPassesMinOrderValue() {
        return cartPassesMinOrderValue;
    }

    public void setCartPassesMinOrderValue(boolean cartPassesMinOrderValue) {
        this.cartPassesMinOrderValue = cartPassesMinOrderValue;
    }
}
