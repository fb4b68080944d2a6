/*
 * Holds one command read from JSON, where Gson maps the annotated keys onto fields: an action name
 * plus its targets (category, product, merchant, url, search filter). Getters turn null into empty
 * strings or defaults. getAction turns a command that has no target into idle, except the
 * multi-product search.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class Action {
    public static final String CMD_IDLE = "idle";
    public static final String CMD_SETMERCHANTID = "setMerchantID";
    public static final String CMD_OPENPRODUCTDETAILVIEW = "openProductDetailView";
    public static final String CMD_OPENINTERNALLY = "openInternally";
    public static final String CMD_OPENEXTERNALLY = "openExternally";
    public static final String CMD_OPENCATEGORY = "openCategory";
    public static final String CMD_OPENMULTIPRODUCTSEARCH = "openMultiProductSearch";

    @SerializedName("action")
    private String action = CMD_IDLE;
    @SerializedName("categoryID")
    private String categoryID = "";
    @SerializedName("productSku")
    private String productSku = "";
    @SerializedName("productID")
    private String productID = "";

    @SerializedName("merchantID")
    private String merchantID = "";
    @SerializedName("url")
    private String url = "";
    @SerializedName("filter")
    private Filter filter = new Filter();


    public String getAction() {
        // If category, product, merchant and url are all empty, any action except
        // openMultiProductSearch is overwritten with idle in the field itself. For example,
        // openCategory with an empty categoryID returns idle, and later calls also return idle.
        if (getCategoryID().equals("") && getProductSku().equals("") && getMerchantID().equals("") && getUrl().equals("")&& !CMD_OPENMULTIPRODUCTSEARCH.equals(action)){
            action = CMD_IDLE;
        }
        // A null action is reported as idle but is not stored.
        return action != null ? action : CMD_IDLE;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategoryID() {
        return categoryID != null ? categoryID : "";
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getProductSku() {
        // A non-empty productID wins over productSku, so either JSON key can supply the product
        // value.
        if (productID != null && !productID.equals("")) return productID;
        return productSku != null ? productSku : "";
    }

    public void setProductSku(String productSku) {
        // Both fields are set so that an older productID cannot shadow the new value.
        this.productID = this.productSku = productSku;
    }

    public String getMerchantID() {
        return merchantID != null ? merchantID : "";
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Filter getFilter() {
        // When the field is null, a fresh empty Filter is returned but not stored, so changes to
        // it are lost.
        return filter != null ? filter : new Filter();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Non-static inner class, so each Filter belongs to an enclosing Action instance.
     */
    public class Filter {
        @SerializedName("pf_search")
        private String search = "";

        public String getSearch() {
            return search != null ? search : "";
        }

        public void setSearch(String search) {
            this.search = search;
        }
    }
}
