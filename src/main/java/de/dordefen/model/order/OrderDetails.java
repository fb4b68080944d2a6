/*
 * Holds the detailed view of one order as read from JSON, with Gson filling the annotated fields
 * under the given keys. Totals and the grouped items sit in a private Summary object under
 * "summary", and the outer class forwards purchase value, grand total and three item-list
 * accessors to it, so callers never handle Summary directly. The id is kept as a raw JsonElement
 * and read as text by getId, and the delivery status code is turned into a localized label through
 * Android string resources. Unlike the string getters in Summary, getDate, getDeliveryDate,
 * getPaymentMethod and the address and tracking getters return their field as stored, with no null
 * fallback.
 */
package de.dordefen.model.order;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.model.CustomerAddress;
import de.dordefen.model.basket.AdditionalItem;

import java.util.ArrayList;

public class OrderDetails {

    /**
     * Same codes as Order, plus awaiting_pickup and collected, which only this class maps to
     * labels.
     */
    public final static String STATUS_UNKNOWN = "unknown";
    public final static String STATUS_AWAITING_APPROVAL = "awaiting_approval";
    public final static String STATUS_AWAITING_EXECUTION = "awaiting_execution";
    public final static String STATUS_EXECUTING = "executing";
    public final static String STATUS_SHIPPED = "shipped";
    public final static String STATUS_CANCELED = "canceled";
    public final static String STATUS_AWAITING_PICKUP = "awaiting_pickup";
    public final static String STATUS_COLLECTED = "collected";
    /**
     * Kept as a raw JsonElement so a string or numeric id can be read; getId converts it.
     */
    @SerializedName("id")
    private JsonElement id = null;
    @SerializedName("date")
    private String date = "";
    /**
     * Starts as "", but getDeliveryDate has no null fallback if the JSON sets it to null.
     */
    @SerializedName("deliveryDate")
    private String deliveryDate = "";
    @SerializedName("orderDeliveryStatus")
    private String orderDeliveryStatus = STATUS_UNKNOWN;
    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("cancellationIsPossible")
    private boolean cancellationIsPossible;
    @SerializedName("paqatoLandingPageUrl")
    private String paqatoLandingPageUrl = "";
    @SerializedName("paymentMethod")
    private String paymentMethod = "";
    @SerializedName("invoiceAddress")
    private CustomerAddress invoiceAddress = new CustomerAddress();
    @SerializedName("shippingAddress")
    private CustomerAddress shippingAddress = new CustomerAddress();
    @SerializedName("tracking")
    private OrderTrackingUrls orderTrackingUrls = new OrderTrackingUrls();
    /**
     * Starts as an empty Summary; getSummary covers the case where it was set to null.
     */
    @SerializedName("summary")
    private Summary summary = new Summary();

    public String getId() {
        // Returns "" unless the id is a non-empty JSON primitive; a numeric id such as 4711 comes
        // back as "4711".
        if (id == null) return "";
        if (id.isJsonNull()) return "";
        if (id.getAsString() == null) return "";
        if (id.getAsString().isEmpty()) return "";
        if (!id.isJsonPrimitive()) return "";
        return id.getAsString();
    }

    /**
     * Serializes the string and parses it back into a JSON string primitive; null or empty input
     * keeps the current id.
     */
    public void setId(String orderId) {
        try {
            if (orderId != null && !orderId.isEmpty())
                id = new JsonParser().parse(new GsonBuilder().create().toJson(orderId));
        } catch (Exception e) {
            // Errors are swallowed and the id keeps its previous value; the trace is printed only
            // in dev mode.
            if (MyTimeApplication.isDevMode)
                e.printStackTrace();
        }
    }

    public void setId(JsonElement orderId) {
        this.id = orderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    private String getOrderDeliveryStatus() {
        return orderDeliveryStatus == null ? STATUS_UNKNOWN : orderDeliveryStatus;
    }

    private void setOrderDeliveryStatus(String orderDeliveryStatus) {
        this.orderDeliveryStatus = orderDeliveryStatus;
    }

    public String getOrderDeliveryStatusText(Context context) {
        // Without a Context the resources cannot be read, so the fixed German fallback is
        // returned.
        if (context == null) return "Unbekannt";
        final String status = getOrderDeliveryStatus();
        String statusValue = "Unbekannt";
        final Resources resources = context.getResources();
        // Each of the seven known codes maps to its own string resource; any other value keeps
        // "Unbekannt".
        switch (status) {
            case STATUS_AWAITING_APPROVAL:
                statusValue = resources.getString(R.string.hintStatusAwaitingApproval);
                break;
            case STATUS_AWAITING_EXECUTION:
                statusValue = resources.getString(R.string.hintStatusAwaitingExecution);
                break;
            case STATUS_AWAITING_PICKUP:
                statusValue = resources.getString(R.string.hintStatusAwaitingPickup);
                break;
            case STATUS_EXECUTING:
                statusValue = resources.getString(R.string.hintStatusExecuting);
                break;
            case STATUS_SHIPPED:
                statusValue = resources.getString(R.string.hintStatusShipped);
                break;
            case STATUS_CANCELED:
                statusValue = resources.getString(R.string.hintStatusCanceled);
                break;
            case STATUS_COLLECTED:
                statusValue = resources.getString(R.string.hintStatusCollected);
                break;
            default:
                break;
        }
        return statusValue;
    }

    /**
     * Reflects the cancellationIsPossible flag from the JSON.
     */
    public boolean isCancellationPossible() {
        return cancellationIsPossible;
    }

    public void setCancellationPossible(boolean cancellationIsPossible) {
        this.cancellationIsPossible = cancellationIsPossible;
    }

    public String getPaqatoLandingPageUrl() {
        return paqatoLandingPageUrl == null ? "" : paqatoLandingPageUrl;
    }

    public void setPaqatoLandingPageUrl(String paqatoLandingPageUrl) {
        this.paqatoLandingPageUrl = paqatoLandingPageUrl;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public CustomerAddress getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(CustomerAddress invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public CustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(CustomerAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public OrderTrackingUrls getOrderTrackingUrls() {
        return orderTrackingUrls;
    }

    public void setOrderTrackingUrls(OrderTrackingUrls orderTrackingUrls) {
        this.orderTrackingUrls = orderTrackingUrls;
    }

    private Summary getSummary() {
        // Returns a new Summary when the field is null without assigning it, so the forwarding
        // setters have no lasting effect while summary is null.
        return summary == null ? new Summary() : summary;
    }

    private void setSummary(Summary summary) {
        this.summary = summary;
    }

    public String getPurchaseValue() {
        return getSummary().getPurchaseValue();
    }

    public void setPurchaseValue(String purchaseValue) {
        getSummary().setPurchaseValue(purchaseValue);
    }

    /**
     * The value comes from the JSON key grandGrossTotalValue inside summary.
     */
    public String getGrandTotalValue() {
        return getSummary().getGrandTotalValue();
    }

    public void setGrandTotalValue(String grandTotalValue) {
        getSummary().setGrandTotalValue(grandTotalValue);
    }

    /**
     * Hands out Summary's stored list, so adding to it changes the order unless that list field
     * was null.
     */
    public ArrayList<AdditionalItem> getAdditionalItems() {
        return getSummary().getAdditionalItems();
    }

    public void setAdditionalItems(ArrayList<AdditionalItem> additionalItems) {
        getSummary().setAdditionalItems(additionalItems);
    }

    public ArrayList<AdditionalItem> getCouponItems() {
        return getSummary().getCouponItems();
    }

    public void setCouponItems(ArrayList<AdditionalItem> couponItems) {
        getSummary().setCouponItems(couponItems);
    }

    public ArrayList<AdditionalItem> getProfitItems() {
        return getSummary().getProfitItems();
    }

    public void setProfitItems(ArrayList<AdditionalItem> profitItems) {
        getSummary().setProfitItems(profitItems);
    }

    /**
     * Non-static inner class holding totals and item groups; grandTotalSavings and articleCount
     * have no forwarding accessors in OrderDetails, so outside code cannot reach them.
     */
    private class Summary {

        @SerializedName("purchaseValue")
        private String purchaseValue = "";
        /**
         * Mapped from grandGrossTotalValue, so the field name and the JSON key differ.
         */
        @SerializedName("grandGrossTotalValue")
        private String grandTotalValue = "";
        @SerializedName("grandTotalSavings")
        private String grandTotalSavings = "";
        @SerializedName("profitItems")
        private ArrayList<AdditionalItem> profitItems = new ArrayList<>();
        @SerializedName("couponItems")
        private ArrayList<AdditionalItem> couponItems = new ArrayList<>();
        @SerializedName("additionalItems")
        private ArrayList<AdditionalItem> additionalItems = new ArrayList<>();
        /**
         * A plain int, left at 0 when the key is absent.
         */
        @SerializedName("articleCount")
        private int articleCount = 0;

        public String getPurchaseValue() {
            return purchaseValue == null ? "" : purchaseValue;
        }

        public void setPurchaseValue(String purchaseValue) {
            this.purchaseValue = purchaseValue;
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

        public ArrayList<AdditionalItem> getProfitItems() {
            // Returns a new empty list when the field is null, without storing it, so items added
            // to that list are not kept.
            return profitItems == null ? new ArrayList<AdditionalItem>() : profitItems;
        }

        public void setProfitItems(ArrayList<AdditionalItem> profitItems) {
            this.profitItems = profitItems;
        }

        public ArrayList<AdditionalItem> getCouponItems() {
            return couponItems == null ? new ArrayList<AdditionalItem>() : couponItems;
        }

        public void setCouponItems(ArrayList<AdditionalItem> couponItems) {
            this.couponItems = couponItems;
        }

        public ArrayList<AdditionalItem> getAdditionalItems() {
            return additionalItems == null ? new ArrayList<AdditionalItem>() : additionalItems;
        }

        public void setAdditionalItems(ArrayList<AdditionalItem> additionalItems) {
            this.additionalItems = additionalItems;
        }

        public int getArticleCount() {
            // Read and written only inside Summary, since the outer class does not forward it.
            return articleCount;
        }

        public void setArticleCount(int articleCount) {
            this.articleCount = articleCount;
        }
    }
}
