/*
 * Holds one order as read from JSON, with Gson filling the annotated fields under the given keys.
 * Getters replace null with defaults, so callers get "", "0.00", "0" or empty collections instead
 * of null. Fields that can arrive in more than one JSON shape (id, vouchers, invoices) are kept as
 * raw JsonElement and converted on each read: getId yields a string, getVouchers deserializes each
 * array entry into a Voucher, and getInvoices flattens an object or array into strings. The
 * delivery status code becomes a localized label through Android string resources, which needs a
 * Context. List and address getters create and store an empty instance on first read, so later
 * changes to the returned object stay on the order.
 */
package de.dordefen.model.order;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.model.CustomerAddress;
import de.dordefen.model.Voucher;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Order model class
 */
public class Order {

    /**
     * Status codes compared against orderDeliveryStatus in getOrderDeliveryStatusText; any other
     * value, including "unknown", is shown as "Unbekannt".
     */
    public final static String STATUS_UNKNOWN = "unknown";
    public final static String STATUS_AWAITING_APPROVAL = "awaiting_approval";
    public final static String STATUS_AWAITING_EXECUTION = "awaiting_execution";
    public final static String STATUS_EXECUTING = "executing";
    public final static String STATUS_SHIPPED = "shipped";
    public final static String STATUS_CANCELED = "canceled";

    /**
     * Kept as a raw JsonElement so the id can be read whether the JSON holds it as a string or as
     * a number; getId turns it into text.
     */
    @SerializedName("id")
    private JsonElement id = null;

    @SerializedName("datePurchased")
    private String datePurchased = "";

    @SerializedName("grandTotal")
    private String grandTotal = "";

    /**
     * Defaults to STATUS_UNKNOWN, which falls through to the default label.
     */
    @SerializedName("orderDeliveryStatus")
    private String orderDeliveryStatus = STATUS_UNKNOWN;

    @SerializedName("articleCount")
    private String articleCount = "";

    @SerializedName("tracking")
    private OrderTrackingUrls orderTrackingUrls = new OrderTrackingUrls();

    /**
     * Starts at -1 until setItemViewType assigns a type; within this class it is only read back by
     * its getter.
     */
    private int itemViewType = -1;

    /**
     * Money amounts are held as text; the getter falls back to "0.00" when the field is null.
     */
    private String shippingCosts = "0.00";

    /**
     * Raw JSON form of the vouchers; getVouchers deserializes it again on every call rather than
     * caching Voucher objects.
     */
    private JsonElement vouchers;

    private List<String> deliveryNotes;

    private String currencyValue = "";

    private String freezebox = "";

    private String coolbox = "";

    private List<String> trackingLinks;

    private String subTotal = "";

    private List<Product> items;

    private String depositSum = "0.00";

    private String paymentMethodText = "";

    private CustomerAddress customerAddress;

    private String boxCosts = "0";

    /**
     * Raw JSON invoices, either an object whose values or an array whose entries are the invoice
     * strings.
     */
    private JsonElement invoices;

    /**
     * Created lazily by getVouchers and reused on later calls.
     */
    private MyTimeJsonUtility myTimeJsonUtility;

    private CustomerAddress deliveryAddress;


    public String getId() {
        // Returns "" unless id is a non-empty JSON primitive; a numeric id such as 4711 comes back
        // as "4711".
        if (id == null) return "";
        if (id.isJsonNull()) return "";
        if (id.getAsString() == null) return "";
        if (id.getAsString().isEmpty()) return "";
        if (!id.isJsonPrimitive()) return "";
        return id.getAsString();
    }

    /**
     * Wraps the string as a JSON string primitive by serializing it and parsing it back, e.g. A17
     * becomes the JSON literal "A17" and then a primitive holding A17; null or empty input leaves
     * the current id unchanged.
     */
    public void setId(String orderId) {
        try {
            if (orderId != null && !orderId.isEmpty())
                id = new JsonParser().parse(new GsonBuilder().create().toJson(orderId));
        } catch (Exception e) {
            // Errors are swallowed and the id keeps its previous value; the stack trace is printed
            // only when MyTimeApplication.isDevMode is set.
            if (MyTimeApplication.isDevMode)
                e.printStackTrace();
        }
    }

    public void setId(JsonElement orderId) {
        this.id = orderId;
    }

    public String getDatePurchased() {
        return datePurchased == null ? "" : datePurchased;
    }

    public void setDatePurchased(String datePurchased) {
        this.datePurchased = datePurchased;
    }

    public String getGrandTotal() {
        return grandTotal == null ? "" : grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Never returns null, so the string switch in getOrderDeliveryStatusText cannot receive a null
     * value.
     */
    private String getOrderDeliveryStatus() {
        return orderDeliveryStatus == null ? STATUS_UNKNOWN : orderDeliveryStatus;
    }

    private void setOrderDeliveryStatus(String orderDeliveryStatus) {
        this.orderDeliveryStatus = orderDeliveryStatus;
    }

    public String getOrderDeliveryStatusText(Context context) {
        // Without a Context no resource lookup is possible, so the fixed German fallback text is
        // returned.
        if (context == null) return "Unbekannt";
        String status = getOrderDeliveryStatus();
        String statusValue = "Unbekannt";
        final Resources resources = context.getResources();
        // A status such as "awaiting_pickup", which only OrderDetails maps, reaches the default
        // branch here and keeps "Unbekannt".
        switch (status) {
            case STATUS_AWAITING_APPROVAL:
                statusValue = resources.getString(R.string.hintStatusAwaitingApproval);
                break;
            case STATUS_AWAITING_EXECUTION:
                statusValue = resources.getString(R.string.hintStatusAwaitingExecution);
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
            default:
                break;
        }
        return statusValue;
    }

    public String getArticleCount() {
        return articleCount == null ? "" : articleCount;
    }

    public void setArticleCount(String articleCount) {
        this.articleCount = articleCount;
    }

    public OrderTrackingUrls getOrderTrackingUrls() {
        // Returns a fresh empty OrderTrackingUrls when the field is null, without assigning it to
        // the field.
        return orderTrackingUrls == null ? new OrderTrackingUrls() : orderTrackingUrls;
    }

    public void setOrderTrackingUrls(OrderTrackingUrls orderTrackingUrls) {
        this.orderTrackingUrls = orderTrackingUrls;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int orderItemType) {
        this.itemViewType = orderItemType;
    }

    public String getShippingCosts() {
        return shippingCosts == null ? "0.00" : shippingCosts;
    }

    public void setShippingCosts(String shippingCosts) {
        this.shippingCosts = shippingCosts;
    }

    public String getCurrencyValue() {
        return currencyValue == null ? "" : currencyValue;
    }

    public void setCurrencyValue(String currencyValue) {
        this.currencyValue = currencyValue;
    }

    public List<Voucher> getVouchers() {
        // The list is built anew on each call, so adding to or removing from it does not change
        // the order.
        final List<Voucher> vouchers = new ArrayList<>();
        if (this.vouchers == null) return vouchers;
        if (this.vouchers.isJsonNull()) return vouchers;
        // Null, JSON null and an empty array all give an empty list before the utility is created.
        if (this.vouchers.isJsonArray() && this.vouchers.getAsJsonArray().size() < 1) return vouchers;
        if (myTimeJsonUtility == null)
            myTimeJsonUtility = new MyTimeJsonUtility();
        Voucher voucher;
        JsonArray vouchersJsonArray;
        JsonObject jsonObject;
        final JsonParser jsonParser = new JsonParser();
        if (this.vouchers.isJsonObject()) {
            // Vouchers delivered as an object are not supported
            return vouchers;
        } else if (this.vouchers.isJsonArray()) {
            vouchersJsonArray = this.vouchers.getAsJsonArray();
            if (vouchersJsonArray != null) {
                int i = 0, size = vouchersJsonArray.size();
                for (; i < size; i++) {
                    // Each array entry is taken as a JsonObject and re-parsed from its text before
                    // deserialization; entries the utility turns into null are skipped, so three
                    // entries with one null result give a list of two.
                    jsonObject = vouchersJsonArray.get(i).getAsJsonObject();
                    voucher = myTimeJsonUtility.deserialize(jsonParser.parse(jsonObject.toString()), Voucher.class);
                    if (voucher != null)
                        vouchers.add(voucher);
                }
            }
        }
        return vouchers;
    }

    public void setVouchers(JsonElement vouchers) {
        this.vouchers = vouchers;
    }

    public List<String> getDeliveryNotes() {
        // Creates and stores an empty list on first read, so items added through the returned list
        // stay on the order.
        if (deliveryNotes == null) deliveryNotes = new ArrayList<>();
        return deliveryNotes;
    }

    public void setDeliveryNotes(List<String> deliveryNotes) {
        this.deliveryNotes = deliveryNotes;
    }

    public String getFreezebox() {
        return freezebox == null ? "" : freezebox;
    }

    public void setFreezebox(String freezebox) {
        this.freezebox = freezebox;
    }

    public String getCoolbox() {
        return coolbox == null ? "" : coolbox;
    }

    public void setCoolbox(String coolbox) {
        this.coolbox = coolbox;
    }

    public List<String> getTrackingLinks() {
        if (trackingLinks == null) trackingLinks = new ArrayList<>();
        return trackingLinks;
    }

    public void setTrackingLinks(List<String> trackingLinks) {
        this.trackingLinks = trackingLinks;
    }

    public String getSubTotal() {
        return subTotal == null ? "" : subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public List<Product> getItems() {
        if (items == null) items = new ArrayList<>();
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public String getDepositSum() {
        // Falls back to "0.00" like shippingCosts, whereas boxCosts falls back to "0".
        return depositSum == null ? "0.00" : depositSum;
    }

    public void setDepositSum(String depositSum) {
        this.depositSum = depositSum;
    }

    public String getPaymentMethodText() {
        return paymentMethodText == null ? "" : paymentMethodText;
    }

    public void setPaymentMethodText(String paymentMethodText) {
        this.paymentMethodText = paymentMethodText;
    }

    public CustomerAddress getCustomerAddress() {
        // Created and stored on first read, so edits to the returned address persist on the order.
        if (customerAddress == null) customerAddress = new CustomerAddress();
        return customerAddress;
    }

    public void setCustomerAddress(CustomerAddress customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getBoxCosts() {
        return boxCosts == null ? "0" : boxCosts;
    }

    public void setBoxCosts(String boxCosts) {
        this.boxCosts = boxCosts;
    }

    public List<String> getInvoices() {
        // Built per call from the raw JSON, so changes to the returned list are not kept.
        List<String> invoices = new ArrayList<>();
        if (this.invoices == null) return invoices;
        // For an object only the values are kept, in entry order, and the keys are dropped:
        // {"a":"x.pdf","b":"y.pdf"} gives [x.pdf, y.pdf].
        if (this.invoices.isJsonObject()) {
            final JsonObject jsonObject = this.invoices.getAsJsonObject();
            for (Map.Entry<String, JsonElement> invoice : jsonObject.entrySet())
                invoices.add(invoice.getValue().getAsString());
        } else if (this.invoices.isJsonArray()) {
            // Each array entry is read with getAsString, so numeric entries come back as their
            // text.
            final JsonArray jsonArray = this.invoices.getAsJsonArray();
            if (jsonArray != null)
                for (int i = 0; i < jsonArray.size(); i++)
                    invoices.add(jsonArray.get(i).getAsString());
        }
        // Any other shape, such as a JSON primitive or JSON null, leaves the list empty.
        return invoices;
    }

    public void setInvoices(JsonElement invoices) {
        this.invoices = invoices;
    }

    public CustomerAddress getDeliveryAddress() {
        if (deliveryAddress == null) deliveryAddress = new CustomerAddress();
        return deliveryAddress;
    }

    public void setDeliveryAddress(CustomerAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }
}
