/*
 * Holds one basket as Gson reads it from JSON: each field is bound to a JSON key by
 * @SerializedName, and the no-argument constructor seeds defaults that stay in place for any key
 * the JSON leaves out. Getters for strings and nested objects turn a null field into an empty
 * string or a new empty object, so callers can chain calls without null checks. Totals, savings,
 * voucher lists and the article count are not stored here but read through the nested
 * BasketSummary. The product list is built on demand by flattening the product groups, and
 * postal-code visibility also consults the BasketManager and UserLoginManager singletons.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

import de.dordefen.helper.BasketManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.model.product.Product;
import de.dordefen.model.product.ProductGroup;

import java.util.ArrayList;
import java.util.List;

public class Basket {

    /**
     * Computed per instance from the runtime class, so a subclass would report its own class name
     * here.
     */
    private final String TAG = getClass().getName();

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    /**
     * Bound to the lowercase key accesskey, unlike the camel-case accessKey key used by
     * BasketDeleteItem and BasketProductAdd, so the exact string must be kept.
     */
    @SerializedName("accesskey")
    private String accessKey;
    @SerializedName("variant")
    private String variant;

    @SerializedName("summary")
    private BasketSummary summary;

    /**
     * Bound to the JSON key groups; getProducts walks these groups to build a flat product list.
     */
    @SerializedName("groups")
    private ArrayList<ProductGroup> productGroups;

    @SerializedName("warehouseAvailabilityNote")
    private WarehouseNote warehouseNote;

    @SerializedName("postalCode")
    private PostalCode postalCode;

    @SerializedName("ageCheckError")
    private String ageCheckError;

    @SerializedName("cartMoincardComponent")
    private MoinCard moinCard;

    /**
     * This int counter and the others below it are not set by the constructor, so each stays 0
     * when its key is absent from the JSON.
     */
    @SerializedName("boxUsageSum")
    private int boxUsageSum;

    @SerializedName("freezeboxCount")
    private int freezeboxCount;

    @SerializedName("coolboxCount")
    private int coolboxCount;

    @SerializedName("loyaltyPoints")
    private int loyaltyPoints;

    @SerializedName("useBoxUsage")
    private int useBoxUsage;

    /**
     * Read together with rmaProduct: isRmaLabelVisible is true only when this flag is set and
     * rmaProduct is non-null.
     */
    @SerializedName("rmaLabelVisible")
    private boolean rmaLabelVisible;

    @SerializedName("rmaProduct")
    private Product rmaProduct;

    @SerializedName("sumPriceDisplayName")
    private String sumPriceDisplayName;

    @SerializedName("multibuyTotalSaveDisplayName")
    private String multibuyTotalSaveDisplayName;

    /**
     * This key uses underscores, unlike the camel-case keys around it, so a rename must keep this
     * exact string.
     */
    @SerializedName("multibuy_total_save")
    private String multibuyTotalSave;

    @SerializedName("boxCostsDisplayName")
    private String boxCostsDisplayName;

    @SerializedName("boxCostsRaw")
    private String boxCostsRaw;

    @SerializedName("sumDepositDisplayName")
    private String sumDepositDisplayName;

    @SerializedName("sumDepositRaw")
    private String sumDepositRaw;

    @SerializedName("depositCostsRaw")
    private String depositCostsRaw;

    @SerializedName("freshDeliveryFreeInPercent")
    private int freshDeliveryFreeInPercent;

    @SerializedName("freezeboxDepositCostsDisplayName")
    private String freezeboxDepositCostsDisplayName;

    @SerializedName("coolboxCostsRaw")
    private String coolboxCostsRaw;

    @SerializedName("shippingCostsDisplayName")
    private String shippingCostsDisplayName;

    @SerializedName("shippingCostsRaw")
    private String shippingCostsRaw;

    @SerializedName("coolboxDepositCostsDisplayName")
    private String coolboxDepositCostsDisplayName;

    @SerializedName("sumPriceTotalWithoutShipping")
    private String sumPriceTotalWithoutShipping;

    @SerializedName("freezeboxDepositCostsRaw")
    private String freezeboxDepositCostsRaw;

    @SerializedName("coolboxDepositCostsRaw")
    private String coolboxDepositCostsRaw;

    @SerializedName("freshDeliveryFreeText")
    private String freshDeliveryFreeText;


    /**
     * Standard constructor.
     */

    public Basket() {
        // Seeds defaults so that a response omitting a key still leaves a usable value;
        // postalCode, moinCard, ageCheckError and rmaProduct are left null here and depend on
        // their getters or callers for null handling.
        this.id = "";
        this.type = "";
        this.accessKey = "";
        this.variant = "";
        // Nested objects start as empty instances, so delegating getters such as getArticleCount
        // have something to read before any data arrives.
        this.summary = new BasketSummary();
        this.productGroups = new ArrayList<>();
        this.warehouseNote = new WarehouseNote();
        this.sumPriceDisplayName = "";
        this.multibuyTotalSaveDisplayName = "";
        this.multibuyTotalSave = "";
        this.boxCostsDisplayName = "";
        this.boxCostsRaw = "";
        this.sumDepositDisplayName = "";
        this.sumDepositRaw = "";
        // The raw deposit, shipping, freezebox deposit and coolbox deposit costs start as the
        // string 0,00 rather than empty, so they read as a zero amount with a comma decimal
        // separator, while boxCostsRaw and coolboxCostsRaw start empty.
        this.depositCostsRaw = "0,00";
        this.freezeboxDepositCostsDisplayName = "";
        this.coolboxCostsRaw = "";
        this.shippingCostsDisplayName = "";
        this.shippingCostsRaw = "0,00";
        this.coolboxDepositCostsDisplayName = "";
        this.sumPriceTotalWithoutShipping = "";
        this.freezeboxDepositCostsRaw = "0,00";
        this.coolboxDepositCostsRaw = "0,00";
        this.freshDeliveryFreeText = "";
    }


    /**
     * Each String getter that reads a field of this class works this way: a null field, whether
     * from a JSON null or from a setter, comes back as an empty string, so an isEmpty check is
     * enough for callers.
     */
    public String getId() {
        return (id == null) ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return (type == null) ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccessKey() {
        return (accessKey == null) ? "" : accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getVariant() {
        return (variant == null) ? "" : variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    /**
     * A null summary yields a new empty BasketSummary on every call, which is not stored; reads
     * then get its defaults, but writes made through it are not kept.
     */
    public BasketSummary getSummary() {
        return (summary == null) ? new BasketSummary() : summary;
    }

    public void setSummary(BasketSummary summary) {
        this.summary = summary;
    }

    /**
     * The article count, the min-order check, savings, purchase values, totals and the voucher,
     * profit and additional item lists all come through getSummary, so they all follow its null
     * handling.
     */
    public int getArticleCount() {
        return getSummary().getArticleCount();
    }

    public boolean isMinOrderLimitReached() {
        return getSummary().isCartPassesMinOrderValue();
    }

    public ArrayList<ProductGroup> getProductGroups() {
        // Returns the stored list itself, which callers can modify; when the field is null, a new
        // empty list is returned and anything added to it is not kept.
        return (productGroups == null) ? new ArrayList<ProductGroup>() : productGroups;
    }

    public void setProductGroups(ArrayList<ProductGroup> productGroups) {
        this.productGroups = productGroups;
    }

    public WarehouseNote getWarehouseNote() {
        return (warehouseNote == null) ? new WarehouseNote() : warehouseNote;
    }

    public void setWarehouseNote(WarehouseNote warehouseNote) {
        this.warehouseNote = warehouseNote;
    }

    public PostalCode getPostalCode() {
        // postalCode is not set by the constructor, so until JSON or setPostalCode supplies one,
        // this returns a fresh empty PostalCode on each call.
        return (postalCode == null) ? new PostalCode() : postalCode;
    }

    public void setPostalCode(PostalCode postalCode) {
        this.postalCode = postalCode;
    }

    public boolean isPostalCodeVisible() {
        // Checks the local basket held by BasketManager, not this instance, so the answer depends
        // on that singleton's state; when that basket shows in-store picking, the postal code is
        // hidden whatever this basket holds.
        if (BasketManager.getInstance().getLocalBasket().isInstorePickingVisible()) {
            return false;
        } else {
            // Otherwise, the postal code is visible only when it carries a non-empty reason and
            // the shop features enable postal codes; the reason is tested first, so the feature
            // lookup is skipped when the reason is empty.
            return !getPostalCode().getReason().isEmpty() && UserLoginManager.getInstance().getShopFeatures().isPostalCodeEnabled();
        }
    }

    public boolean isInstorePickingVisible() {
        // True when this basket's postal code reports in-store picking; with no postal code set,
        // it asks a new empty PostalCode.
        return getPostalCode().isInstorePickingAvailable();
    }

    public String getAgeCheckError() {
        return (ageCheckError == null) ? "" : ageCheckError;
    }

    public void setAgeCheckError(String ageCheckError) {
        this.ageCheckError = ageCheckError;
    }

    public boolean isAgeCheckValid() {
        // An empty or null ageCheckError both count as valid, since getAgeCheckError maps null to
        // an empty string.
        return getAgeCheckError().isEmpty();
    }

    public MoinCard getMoinCard() {
        return (moinCard == null) ? new MoinCard() : moinCard;
    }

    public void setMoinCard(MoinCard moinCard) {
        this.moinCard = moinCard;
    }

    public boolean isShiftedDeliveryVisible() {
        // Visible when the warehouse note has a non-empty shifted delivery date; with a null note,
        // a new empty WarehouseNote is asked instead.
        return !getWarehouseNote().getShiftedDeliveryDateGerman().isEmpty();
    }

    public String getGrandTotalSavings() {
        return getSummary().getGrandTotalSavings();
    }

    public void setGrandTotalSavings(String grandTotalSavings) {
        // Writes into the summary, so it takes effect only while summary is non-null, because
        // otherwise getSummary hands back an instance that is not stored; the same holds for every
        // summary setter below.
        getSummary().setGrandTotalSavings(grandTotalSavings);
    }

    public ArrayList<Voucher> getProfitItems() {
        return getSummary().getProfitItems();
    }

    public ArrayList<Voucher> getVoucherItems() {
        return getSummary().getVoucherItems();
    }

    public ArrayList<AdditionalItem> getAdditionalItems() {
        return getSummary().getAdditionalItems();
    }

    public String getDepositCostsRaw() {
        return (depositCostsRaw == null) ? "" : depositCostsRaw;
    }

    public void setDepositCostsRaw(String depositCostsRaw) {
        this.depositCostsRaw = depositCostsRaw;
    }

    public int getBoxUsageSum() {
        // The plain int accessors need no null handling, and an absent JSON key leaves 0.
        return boxUsageSum;
    }

    public void setBoxUsageSum(int boxUsageSum) {
        this.boxUsageSum = boxUsageSum;
    }

    public int getFreezeboxCount() {
        return freezeboxCount;
    }

    public void setFreezeboxCount(int freezeboxCount) {
        this.freezeboxCount = freezeboxCount;
    }

    public String getCoolboxCostsRaw() {
        return (coolboxCostsRaw == null) ? "" : coolboxCostsRaw;
    }

    public void setCoolboxCostsRaw(String coolboxCostsRaw) {
        this.coolboxCostsRaw = coolboxCostsRaw;
    }

    public String getShippingCostsRaw() {
        return (shippingCostsRaw == null) ? "" : shippingCostsRaw;
    }

    public void setShippingCostsRaw(String shippingCostsRaw) {
        this.shippingCostsRaw = shippingCostsRaw;
    }

    public int getCoolboxCount() {
        return coolboxCount;
    }

    public void setCoolboxCount(int coolboxCount) {
        this.coolboxCount = coolboxCount;
    }

    public String getPurchaseValue() {
        return getSummary().getPurchaseValue();
    }

    public void setPurchaseValue(String purchaseValue) {
        getSummary().setPurchaseValue(purchaseValue);
    }

    public String getPurchaseValueWithoutVoucher() {
        return getSummary().getPurchaseValueWithoutVoucher();
    }

    public void setPurchaseValueWithoutVoucher(String purchaseValueWithoutVoucher) {
        getSummary().setPurchaseValueWithoutVoucher(purchaseValueWithoutVoucher);
    }

    public String getGrandNetTotalValue() {
        return getSummary().getGrandNetTotalValue();
    }

    public void setGrandNetTotalValue(String grandNetTotalValue) {
        getSummary().setGrandNetTotalValue(grandNetTotalValue);
    }

    public String getGrandTotalValue() {
        return getSummary().getGrandTotalValue();
    }

    public void setGrandTotalValue(String grandTotalValue) {
        getSummary().setGrandTotalValue(grandTotalValue);
    }

    public String getFreezeboxDepositCostsRaw() {
        return (freezeboxDepositCostsRaw == null) ? "" : freezeboxDepositCostsRaw;
    }

    public void setFreezeboxDepositCostsRaw(String freezeboxDepositCostsRaw) {
        this.freezeboxDepositCostsRaw = freezeboxDepositCostsRaw;
    }

    public String getCoolboxDepositCostsRaw() {
        return (coolboxDepositCostsRaw == null) ? "" : coolboxDepositCostsRaw;
    }

    public void setCoolboxDepositCostsRaw(String coolboxDepositCostsRaw) {
        this.coolboxDepositCostsRaw = coolboxDepositCostsRaw;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public int getUseBoxUsage() {
        return useBoxUsage;
    }

    public void setUseBoxUsage(int useBoxUsage) {
        this.useBoxUsage = useBoxUsage;
    }

    public List<Product> getProducts() {
        // An empty group list short-circuits to a new empty list.
        if (getProductGroups().isEmpty()) {
            return new ArrayList<>();
        } else {
            // Builds a new list on each call, in group order, with each group's products kept in
            // their own order; for example, groups holding 2 and 3 products give a list of 5.
            // Changing the list does not change the groups, though the Product objects are shared.
            ArrayList<Product> products = new ArrayList<>();
            for (ProductGroup group : getProductGroups()) {
                products.addAll(group.getProducts());
            }
            return products;
        }
    }

    public int getFreshDeliveryFreeInPercent() {
        // The percentage is passed through as read from JSON; no range check is made here.
        return freshDeliveryFreeInPercent;
    }

    public void setFreshDeliveryFreeInPercent(int freshDeliveryFreeInPercent) {
        this.freshDeliveryFreeInPercent = freshDeliveryFreeInPercent;
    }

    public String getFreshDeliveryFreeText() {
        return (freshDeliveryFreeText == null) ? "" : freshDeliveryFreeText;
    }

    public void setFreshDeliveryFreeText(String freshDeliveryFreeText) {
        this.freshDeliveryFreeText = freshDeliveryFreeText;
    }

    public boolean isRmaLabelVisible() {
        // Both conditions are needed: with the flag set but rmaProduct absent from the JSON, this
        // returns false.
        return rmaLabelVisible && getRmaProduct() != null;
    }

    public void setRmaLabelVisible(boolean rmaLabelVisible) {
        this.rmaLabelVisible = rmaLabelVisible;
    }

    public Product getRmaProduct() {
        // Unlike most getters here, this returns null when unset, since neither the constructor
        // nor any guard supplies a default.
        return rmaProduct;
    }

    public void setRmaProduct(Product rmaProduct) {
        this.rmaProduct = rmaProduct;
    }

    public String getSumPriceDisplayName() {
        return (sumPriceDisplayName == null) ? "" : sumPriceDisplayName;
    }

    public void setSumPriceDisplayName(String sumPriceDisplayName) {
        this.sumPriceDisplayName = sumPriceDisplayName;
    }

    public String getMultibuyTotalSaveDisplayName() {
        return (multibuyTotalSaveDisplayName == null) ? "" : multibuyTotalSaveDisplayName;
    }

    public void setMultibuyTotalSaveDisplayName(String multibuyTotalSaveDisplayName) {
        this.multibuyTotalSaveDisplayName = multibuyTotalSaveDisplayName;
    }

    public String getBoxCostsDisplayName() {
        return (boxCostsDisplayName == null) ? "" : boxCostsDisplayName;
    }

    public void setBoxCostsDisplayName(String boxCostsDisplayName) {
        this.boxCostsDisplayName = boxCostsDisplayName;
    }

    public String getBoxCostsRaw() {
        return (boxCostsRaw == null) ? "" : boxCostsRaw;
    }

    public void setBoxCostsRaw(String boxCostsRaw) {
        this.boxCostsRaw = boxCostsRaw;
    }

    public String getSumDepositDisplayName() {
        return (sumDepositDisplayName == null) ? "" : sumDepositDisplayName;
    }

    public void setSumDepositDisplayName(String sumDepositDisplayName) {
        this.sumDepositDisplayName = sumDepositDisplayName;
    }

    public String getSumDepositRaw() {
        return (sumDepositRaw == null) ? "" : sumDepositRaw;
    }

    public void setSumDepositRaw(String sumDepositRaw) {
        this.sumDepositRaw = sumDepositRaw;
    }

    public String getFreezeboxDepositCostsDisplayName() {
        return (freezeboxDepositCostsDisplayName == null) ? "" : freezeboxDepositCostsDisplayName;
    }

    public void setFreezeboxDepositCostsDisplayName(String freezeboxDepositCostsDisplayName) {
        this.freezeboxDepositCostsDisplayName = freezeboxDepositCostsDisplayName;
    }

    public String getShippingCostsDisplayName() {
        return (shippingCostsDisplayName == null) ? "" : shippingCostsDisplayName;
    }

    public void setShippingCostsDisplayName(String shippingCostsDisplayName) {
        this.shippingCostsDisplayName = shippingCostsDisplayName;
    }

    public String getCoolboxDepositCostsDisplayName() {
        return (coolboxDepositCostsDisplayName == null) ? "" : coolboxDepositCostsDisplayName;
    }

    public void setCoolboxDepositCostsDisplayName(String coolboxDepositCostsDisplayName) {
        this.coolboxDepositCostsDisplayName = coolboxDepositCostsDisplayName;
    }

    public String getSumPriceTotalWithoutShipping() {
        // Like the other display and raw strings, this starts empty from the constructor and falls
        // back to an empty string when null.
        return (sumPriceTotalWithoutShipping == null) ? "" : sumPriceTotalWithoutShipping;
    }

    public void setSumPriceTotalWithoutShipping(String sumPriceTotalWithoutShipping) {
        this.sumPriceTotalWithoutShipping = sumPriceTotalWithoutShipping;
    }

}
