/*
 * Gson-mapped container of three lists of tracking links, each bound to the JSON name in its
 * annotation, with the inner entry type holding one URL and its link text. The getters never hand
 * back null: a list or string that was set to null comes back as a new empty list or an empty
 * string.
 */
package de.dordefen.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderTrackingUrls {

    @SerializedName("identCodeUrls")
    private ArrayList<TrackingUrl> identCodeUrls = new ArrayList<>();
    @SerializedName("deliveryNoteUrls")
    private ArrayList<TrackingUrl> deliveryNoteUrls = new ArrayList<>();
    @SerializedName("invoiceUrls")
    private ArrayList<TrackingUrl> invoiceUrls = new ArrayList<>();

    /**
     * When the field is null, the returned list is a new one each call, so items added to it are
     * not kept.
     */
    public ArrayList<TrackingUrl> getIdentCodeUrls() {
        return identCodeUrls == null ? new ArrayList<TrackingUrl>() : identCodeUrls;
    }

    public void setIdentCodeUrls(ArrayList<TrackingUrl> identCodeUrls) {
        this.identCodeUrls = identCodeUrls;
    }

    public ArrayList<TrackingUrl> getDeliveryNoteUrls() {
        return deliveryNoteUrls == null ? new ArrayList<TrackingUrl>() : deliveryNoteUrls;
    }

    public void setDeliveryNoteUrls(ArrayList<TrackingUrl> deliveryNoteUrls) {
        this.deliveryNoteUrls = deliveryNoteUrls;
    }

    public ArrayList<TrackingUrl> getInvoiceUrls() {
        return invoiceUrls == null ? new ArrayList<TrackingUrl>() : invoiceUrls;
    }

    public void setInvoiceUrls(ArrayList<TrackingUrl> invoiceUrls) {
        this.invoiceUrls = invoiceUrls;
    }

    /**
     * Non-static inner class, so building one by hand needs an enclosing instance, as in outer.new
     * TrackingUrl().
     */
    public class TrackingUrl {

        @SerializedName("url")
        private String url = "";
        @SerializedName("linkText")
        private String linkText = "";

        /**
         * Returns "" rather than null, so callers can use the result without a null check even
         * after setUrl(null).
         */
        public String getUrl() {
            return url == null ? "" : url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLinkText() {
            return linkText == null ? "" : linkText;
        }

        public void setLinkText(String linkText) {
            this.linkText = linkText;
        }
    }
}
