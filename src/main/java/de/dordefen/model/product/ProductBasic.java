/*
 * Product fields that Gson maps from JSON keys through @SerializedName. The keys are names, stock
 * data, several price forms, temperature and weight flags and a delivery flag. Each String getter
 * returns "" when its field is null, so a JSON null or a null passed to a setter reads as empty.
 * Strings that are absent from the JSON keep their "" initializer. isLowestPriceAvailable builds
 * on that rule, so callers can test with isEmpty() and never check for null.
 */
package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

public class ProductBasic {

    /**
     * Holds the runtime class name, so a subclass instance carries the subclass name rather than
     * this class's name.
     */
    private final String TAG = this.getClass().getName();

    @SerializedName("sku")
    private String sku = "";

    @SerializedName("ean")
    private String ean = "";

    @SerializedName("name")
    private String name = "";

    @SerializedName("weight")
    private String weight = "";

    @SerializedName("manufacturer")
    private String manufacturer = "";

    @SerializedName("old_price")
    private String oldPrice = "";

    /**
     * dataPrice is the only numeric price and defaults to 0.0 when the key is missing. The other
     * prices stay as strings and must be parsed before any arithmetic.
     */
    @SerializedName("data-price")
    private double dataPrice = 0.0;

    @SerializedName("price")
    private String price = "";

    @SerializedName("bulk_price")
    private String bulkPrice = "";

    @SerializedName("lowestPrice")
    private String lowestPrice = "";

    @SerializedName("deposit")
    private String deposit = "";

    @SerializedName("cold")
    private boolean coldIconVisible = false;

    @SerializedName("frozen")
    private boolean frozenIconVisible = false;

    @SerializedName("by_weight")
    private boolean weightIconVisible = false;

    /**
     * Has no initializer, so it starts as false like the other flags.
     */
    @SerializedName("isDeliverableFromThuToSat")
    private boolean deliverableFromThuToSat;


    public String getSku() {
        // The guard turns a null, whether from JSON or from setSku(null), into "", so callers may
        // call equals or isEmpty on the result.
        if (this.sku == null) return "";
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getEan() {
        if (this.ean == null) return "";
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getName() {
        if (this.name == null) return "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeight() {
        if (this.weight == null) return "";
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getManufacturer() {
        if (this.manufacturer == null) return "";
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getOldPrice() {
        if (this.oldPrice == null) return "";
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * This getter needs no null guard, because a primitive double cannot hold null.
     */
    public double getDataPrice() {
        return dataPrice;
    }

    public void setDataPrice(double dataPrice) {
        this.dataPrice = dataPrice;
    }

    public String getPrice() {
        if (this.price == null) return "";
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBulkPrice() {
        if (this.bulkPrice == null) return "";
        return bulkPrice;
    }

    public void setBulkPrice(String bulkPrice) {
        this.bulkPrice = bulkPrice;
    }

    public String getLowestPrice() {
        if (this.lowestPrice == null) return "";
        return lowestPrice;
    }

    public void setLowestPrice(String lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    /**
     * This reads through getLowestPrice, so a null field counts as unavailable. For example, null
     * or "" gives false, while a value of " " or "0" gives true, because it is not empty.
     */
    public boolean isLowestPriceAvailable() {
        if (!getLowestPrice().isEmpty()) {
            return true;
        }
        return false;
    }

    public String getDeposit() {
        if (this.deposit == null) return "";
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public boolean isColdIconVisible() {
        return coldIconVisible;
    }

    public void setColdIconVisible(boolean coldIconVisible) {
        this.coldIconVisible = coldIconVisible;
    }

    public boolean isFrozenIconVisible() {
        return frozenIconVisible;
    }

    public void setFrozenIconVisible(boolean frozenIconVisible) {
        this.frozenIconVisible = frozenIconVisible;
    }

    public boolean isWeightIconVisible() {
        return weightIconVisible;
    }

    public void setWeightIconVisible(boolean weightIconVisible) {
        this.weightIconVisible = weightIconVisible;
    }

    public boolean isDeliverableFromThuToSat() {
        return deliverableFromThuToSat;
    }

    public void setDeliverableFromThuToSat(boolean deliverableFromThuToSat) {
        this.deliverableFromThuToSat = deliverableFromThuToSat;
    }
}
