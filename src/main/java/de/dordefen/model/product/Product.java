package de.dordefen.model.product;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.model.Amount;
import de.dordefen.model.Banner;
import de.dordefen.model.LoyaltyProduct;
import de.dordefen.model.PrefOption;
import de.dordefen.model.basket.Notes;

import java.util.ArrayList;

public class Product {
    @NonNull
    private final String TAG;

    @SerializedName("listitemid")
    private String specialProductId;

    @SerializedName("image")
    private ProductImage image = new ProductImage();

    @SerializedName("images")
    private ArrayList<ProductImage> productImages = new ArrayList<>();

    @SerializedName("deliveryAreaAvailability")
    private DeliveryAreaAvailability deliveryAreaAvailability = new DeliveryAreaAvailability();

    @SerializedName("needsAgeVerification")
    private boolean needsAgeVerification = false;

    @SerializedName("ageVerificationNoticeUrl")
    String ageVerificationNoticeUrl = "";

    @SerializedName("productbasic")
    private ProductBasic productBasic = new ProductBasic();

    @SerializedName("disturberInfo")
    private DisturberInfo disturberInfo = new DisturberInfo();

    @SerializedName("customerPreference")
    private String customerPreference = "";

    @SerializedName("amount")
    private Amount amountBasic = new Amount();

    @SerializedName("prefOptionArray")
    private ArrayList<PrefOption> prefOptions = new ArrayList<>();

    @SerializedName("type")
    private String type = "";

    @SerializedName("loyaltyProductData")
    private LoyaltyProduct loyaltyProduct = new LoyaltyProduct();

    @SerializedName("unavailable")
    private boolean unavailable = false;

    @SerializedName("productRelationList")
    private ProductRelationList productRelationList = new ProductRelationList();

    @SerializedName("productPackageGroup")
    private ProductPackageGroup productPackageGroup = new ProductPackageGroup();

    @SerializedName("usedLoyaltyPoints")
    private int usedLoyaltyPoints = 0;

    @SerializedName("notes")
    private Notes notes = new Notes();

    private String last_order_date = "";

    private int total_order_qty;

    private String favorite_list_id = "";

    private String depositValue = "";

    private int quantity = 1;

    private int itemViewType = -1;

    private Banner banner = new Banner();

    private ProductEnergyLabel energyLabel;

    private boolean isInBasket = false;

    private boolean isInFavoriteList = false;

    private boolean isSelected = false;

    public Product() {
        TAG = getClass().getName();
    }

    /**
     * @return the special product id
     */
    @NonNull
    public String getSpecialProductId() {
        return specialProductId == null ? "" : specialProductId;
    }

    /**
     * @param specialProductId the special product id
     */
    public void setSpecialProductId(String specialProductId) {
        this.specialProductId = specialProductId;
    }

    /**
     * @return the basic product attributes
     */
    @NonNull
    private ProductBasic getProductBasic() {
        return productBasic == null ? new ProductBasic() : productBasic;
    }

    /**
     * @param productBasic the basic product attributes
     */
    private void setProductBasic(ProductBasic productBasic) {
        this.productBasic = productBasic;
    }

    /**
     * @return the disturber info
     */
    @NonNull
    public DisturberInfo getDisturberInfo() {
        return disturberInfo == null ? new DisturberInfo() : disturberInfo;
    }

    /**
     * @param disturberInfo the disturber info
     */
    public void setDisturberInfo(DisturberInfo disturberInfo) {
        this.disturberInfo = disturberInfo;
    }

    /**
     * Check if disturber info is available (type is not empty).
     *
     * @return true if the type of the disturber info is not empty
     */
    public boolean isDisturberInfoAvaiable() {
        return !getDisturberInfo().getType().isEmpty();
    }

    /**
     * @return the customer preference
     */
    @NonNull
    public String getCustomerPreference() {
        return customerPreference == null ? "" : customerPreference;
    }

    /**
     * Check if the customer preference is not empty.
     *
     * @return true if not empty
     */
    public boolean isCustomerPreferenceProduct() {
        return !getCustomerPreference().isEmpty();
    }

    /**
     * @param customerPreference the customer preference
     */
    public void setCustomerPreference(String customerPreference) {
        this.customerPreference = customerPreference;
    }

    /**
     * @return the product sku
     */
    public String getSku() {
        return getProductBasic().getSku();
    }

    /**
     * @param sku the product sku
     */
    public void setSku(String sku) {
        getProductBasic().setSku(sku);
    }

    /**
     * @return the product ean
     */
    public String getEan() {
        return getProductBasic().getEan();
    }

    /**
     * @param ean the product ean
     */
    public void setEan(String ean) {
        getProductBasic().setEan(ean);
    }

    /**
     * @return the product weight
     */
    public String getWeight() {
        return getProductBasic().getWeight();
    }

    /**
     * @param weight the product weight
     */
    public void setWeight(String weight) {
        getProductBasic().setWeight(weight);
    }

    /**
     * @return the product name
     */
    public String getTitle() {
        return getProductBasic().getName();
    }

    /**
     * @param title the product name
     */
    public void setTitle(String title) {
        getProductBasic().setName(title);
    }

    /**
     * @return the product manufacturer
     */
    public String getManufacturer() {
        return getProductBasic().getManufacturer();
    }

    /**
     * @param manufacturer the product manufacturer
     */
    public void setManufacturer(String manufacturer) {
        getProductBasic().setManufacturer(manufacturer);
    }

    /**
     * @return the product old price used for reductions
     */
    public String getOldPrice() {
        return getProductBasic().getOldPrice();
    }

    /**
     * @param oldPrice the product old price used for reductions
     */
    public void setOldPrice(String oldPrice) {
        getProductBasic().setOldPrice(oldPrice);
    }

    /**
     * @return the data formatted price
     */
    public double getDataPrice() {
        return getProductBasic().getDataPrice();
    }

    /**
     * @param dataPrice the data formatted price
     */
    public void setDataPrice(double dataPrice) {
        getProductBasic().setDataPrice(dataPrice);
    }

    public boolean isPriceReduced() {
        return !getProductBasic().getOldPrice().isEmpty();
    }

    /**
     * @return the actual product price
     */
    public String getPrice() {
        return getProductBasic().getPrice();
    }

    /**
     * @param price the actual product price
     */
    public void setPrice(String price) {
        getProductBasic().setPrice(price);
    }

    /**
     * @return the basic charge
     */
    public String getBasicCharge() {
        return getProductBasic().getBulkPrice();
    }

    /**
     * @param basicCharge the basic charge
     */
    public void setBasicCharge(String basicCharge) {
        getProductBasic().setBulkPrice(basicCharge);
    }

    /**
     * @return the product deposit value
     */
    public String getDeposit() {
        return getProductBasic().getDeposit();
    }

    /**
     * @param deposit the product deposit value
     */
    public void setDeposit(String deposit) {
        getProductBasic().setDeposit(deposit);
    }

    /**
     * @return the product lowest price
     */
    public String getLowestPrice() {
        return getProductBasic().getLowestPrice();
    }

    /**
     * @param lowestPrice the product lowest price
     */
    public void setLowestPrice(String lowestPrice) {
        getProductBasic().setLowestPrice(lowestPrice);
    }

    /**
     * @return true if the lowest price is available
     */
    public boolean isLowestPriceAvailable() {
        return getProductBasic().isLowestPriceAvailable();
    }

    /**
     * @return true if cold icon must be visible for this product
     */
    public boolean isColdIconVisible() {
        return getProductBasic().isColdIconVisible();
    }

    /**
     * @param coldIconVisible true if the cold icon must be visible for this product
     */
    public void setColdIconVisible(boolean coldIconVisible) {
        getProductBasic().setColdIconVisible(coldIconVisible);
    }

    /**
     * @return true if frozen icon must be visible for this product
     */
    public boolean isFrozenIconVisible() {
        return getProductBasic().isFrozenIconVisible();
    }

    /**
     * @param frozenIconVisible true if the frozen icon must be visible for this product
     */
    public void setFrozenIconVisible(boolean frozenIconVisible) {
        getProductBasic().setFrozenIconVisible(frozenIconVisible);
    }

    /**
     * @return true if weight icon must be visible for this product
     */
    public boolean isWeightIconVisible() {
        return getProductBasic().isWeightIconVisible();
    }

    /**
     * @param weightIconVisible true if the weight icon must be visible for this product
     */
    public void setWeightIconVisible(boolean weightIconVisible) {
        getProductBasic().setWeightIconVisible(weightIconVisible);
    }

    /**
     * @return true if the products will be delivered from Thursday to Saturday
     */
    public boolean isDeliverableFromThuToSat() {
        return getProductBasic().isDeliverableFromThuToSat();
    }

    /**
     * @param deliverableFromThuToSat true if the products will be delivered from Thursday to
     *                                Saturday
     */
    public void setDeliverableFromThuToSat(boolean deliverableFromThuToSat) {
        getProductBasic().setDeliverableFromThuToSat(deliverableFromThuToSat);
    }

    /**
     * @return the standard amount of the product
     */
    @NonNull
    public Amount getAmountBasic() {
        return amountBasic == null ? new Amount() : amountBasic;
    }

    /**
     * @param amountBasic the standard amount of the product
     */
    public void setAmountBasic(Amount amountBasic) {
        this.amountBasic = amountBasic;
    }

    @NonNull
    public ArrayList<PrefOption> getPrefOptions() {
        return prefOptions == null ? new ArrayList<>() : prefOptions;
    }

    public void setPrefOptions(ArrayList<PrefOption> prefOptions) {
        this.prefOptions = prefOptions;
    }

    /**
     * @return the product maximum order quantity
     */
    public int getMaxOrderQuantityValue() {
        return getAmountBasic().getMax();
    }

    /**
     * @param max the product maximum order quantity
     */
    public void setMaxOrderQuantityValue(int max) {
        getAmountBasic().setMax(max);
    }

    /**
     * @return the product minimum order quantity
     */
    public int getMinOrderQuantityValue() {
        return getAmountBasic().getMin();
    }

    /**
     * @param min the product minimum order quantity
     */
    public void setMinOrderQuantityValue(int min) {
        getAmountBasic().setMin(min);
    }

    /**
     * @return the product order step quantity
     */
    public int getSteppingQuantityValue() {
        return getAmountBasic().getStep();
    }

    /**
     * @param step the product order step quantity
     */
    public void setSteppingQuantityValue(int step) {
        getAmountBasic().setStep(step);
    }

    /**
     * @return the type of the product
     */
    @NonNull
    public String getType() {
        return type == null ? "" : type;
    }

    /**
     * @param type the type of the product
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the loyalty product
     */
    @NonNull
    private LoyaltyProduct getLoyaltyProduct() {
        return loyaltyProduct == null ? new LoyaltyProduct() : loyaltyProduct;
    }

    /**
     * @param loyaltyProduct the loyalty product
     */
    private void setLoyaltyProduct(LoyaltyProduct loyaltyProduct) {
        this.loyaltyProduct = loyaltyProduct;
    }

    /**
     * @return true when product is a loyalty product
     */
    public boolean isLoyaltyProduct() {
        return getLoyaltyProduct().isLoyaltyProduct();
    }

    /**
     * @param loyaltyProduct true when product is a loyalty product
     */
    public void setLoyaltyProduct(boolean loyaltyProduct) {
        getLoyaltyProduct().setLoyaltyProduct(loyaltyProduct);
    }

    /**
     * @return the needed amount of loyalty points for the product
     */
    public int getNeededLoyaltyPoints() {
        return getLoyaltyProduct().getNeededLoyaltyPoints();
    }

    /**
     * @param neededLoyaltyPoints the needed amount of loyalty points for the product
     */
    public void setNeededLoyaltyPoints(int neededLoyaltyPoints) {
        getLoyaltyProduct().setNeededLoyaltyPoints(neededLoyaltyPoints);
    }

    /**
     * @return the loyalty price for the product
     */
    public String getLoyaltyPrice() {
        return getLoyaltyProduct().getLoyaltyPrice();
    }

    /**
     * @param loyaltyPrice the loyalty price for the product
     */
    public void setLoyaltyPrice(String loyaltyPrice) {
        getLoyaltyProduct().setLoyaltyPrice(loyaltyPrice);
    }

    /**
     * @return true when product has selected loyalty points
     */
    public boolean isSelectedLoyaltyPoints() {
        return getLoyaltyProduct().isSelectedLoyaltyPoints();
    }

    /**
     * @return the amount of selected loyalty points for the product
     */
    public int getSelectedLoyaltyPoints() {
        return getLoyaltyProduct().getSelectedLoyaltyPoints();
    }

    /**
     * @param selectedLoyaltyPoints the amount of selected loyalty points for the product
     */
    public void setSelectedLoyaltyPoints(int selectedLoyaltyPoints) {
        getLoyaltyProduct().setSelectedLoyaltyPoints(selectedLoyaltyPoints);
    }

    /**
     * @return the product images
     */
    @NonNull
    public ArrayList<ProductImage> getImages() {
        return productImages == null ? new ArrayList<>() : productImages;
    }

    /**
     * @param images the product images
     */
    public void setImages(ArrayList<ProductImage> images) {
        productImages = images;
    }

    @NonNull
    public String getImage() {
        if (image == null) image = new ProductImage();
        if (!image.getSrc().isEmpty()) return image.getSrc();
        if (!getImages().isEmpty()) return getImages().get(0).getSrc();
        return "";
    }

    public void setImage(String image, int position) {
        if ((position >= 0 && !getImages().isEmpty()) && position < getImages().size()) {
            getImages().get(position).setSrc(image);
        }
    }

    /**
     * @return the product default price (stored as old price)
     */
    public String getDefaultPrice() {
        return getProductBasic().getOldPrice();
    }

    /**
     * @param defaultPrice the product default price (stored as old price)
     */
    public void setDefaultPrice(String defaultPrice) {
        getProductBasic().setOldPrice(defaultPrice);
    }

    /**
     * @return the product unit
     */
    public String getUnit(@Nullable final Context context) {
        return getAmountBasic().getUnit(context);
    }

    /**
     * @param unit the product unit
     */
    public void setUnit(String unit) {
        getAmountBasic().setUnit(unit);
    }

    /**
     * @return the formatted weight text
     */
    @NonNull
    public String getUnitText(@Nullable final Context context) {
        final String weight = getProductBasic().getWeight();
        if (context == null || weight.isEmpty()) return "";
        String value = weight.replace("<nobr>(", "");
        value = value.replace(")</nobr>", "");
        value = value.replace("<nobr>", "");
        value = value.replace("</nobr>", "");
        if (getProductBasic().isWeightIconVisible()) {
            // product with weight icon
            return context.getString(R.string.placeholderProductApieceCirca, value);
        } else {
            // product without weight icon
            return context.getString(R.string.placeholderProductApiece, value);
        }
    }

    /**
     * @return if the product can be ordered
     */
    public boolean isProductOnline() {
        return !unavailable;
    }

    /**
     * @param productOnline if the product can be ordered
     */
    public void setProductOnline(boolean productOnline) {
        unavailable = !productOnline;
    }

    /**
     * @return the delivery availability
     */
    @NonNull
    public DeliveryAreaAvailability getDeliveryAreaAvailability() {
        return deliveryAreaAvailability == null ? new DeliveryAreaAvailability() :
                deliveryAreaAvailability;
    }

    /**
     * @param deliveryAreaAvailability the delivery availability
     */
    public void setDeliveryAreaAvailability(DeliveryAreaAvailability deliveryAreaAvailability) {
        this.deliveryAreaAvailability = deliveryAreaAvailability;
    }

    /**
     * @return true when this product is deliverable
     */
    public boolean isDeliveryAreaAvailable() {
        return getDeliveryAreaAvailability().getStatus().equals(DeliveryAreaAvailability
                .DELIVERY_AREA_AVAILABLE);
    }

    /**
     * @return true if the product needs age verification
     */
    public boolean isNeedsAgeVerification() {
        return needsAgeVerification;
    }

    /**
     * @param needsAgeVerification true if the product needs age verification
     */
    public void setNeedsAgeVerification(boolean needsAgeVerification) {
        this.needsAgeVerification = needsAgeVerification;
    }

    /**
     * @return the age verification notice url
     */
    @NonNull
    public String getAgeVerificationNoticeUrl() {
        return ageVerificationNoticeUrl == null || ageVerificationNoticeUrl.isEmpty() ?
                "https://www.gesetze-im-internet.de/juschg/" :
                ageVerificationNoticeUrl;
    }

    /**
     * @param ageVerificationNoticeUrl the age verification notice url
     */
    public void setAgeVerificationNoticeUrl(String ageVerificationNoticeUrl) {
        this.ageVerificationNoticeUrl = ageVerificationNoticeUrl;
    }

    /**
     * @return the delivery area status e.g. unknown, available or not available
     */
    @NonNull
    public String getDeliveryAreaStatus() {
        return getDeliveryAreaAvailability().getStatus();
    }

    /**
     * @param deliveryAreaStatus the delivery area status e.g. unknown, available or not available
     */
    public void setDeliveryAreaStatus(String deliveryAreaStatus) {
        getDeliveryAreaAvailability().setStatus(deliveryAreaStatus);
    }

    /**
     * @return the relation list
     */
    @NonNull
    public ProductRelationList getProductRelationList() {
        return productRelationList == null ? new ProductRelationList() : productRelationList;
    }

    /**
     * @param productRelationList the relation list
     */
    public void setProductRelationList(ProductRelationList productRelationList) {
        this.productRelationList = productRelationList;
    }

    /**
     * @return the product package list
     */
    @NonNull
    public ProductPackageGroup getProductPackageGroup() {
        return productPackageGroup == null ? new ProductPackageGroup() : productPackageGroup;
    }

    /**
     * @param productPackageGroup the product package list
     */
    public void setProductPackageGroup(ProductPackageGroup productPackageGroup) {
        this.productPackageGroup = productPackageGroup;
    }

    /**
     * @return the used loyalty point amount when this product will be loyalty
     */
    public int getUsedLoyaltyPoints() {
        return usedLoyaltyPoints;
    }

    /**
     * @param usedLoyaltyPoints the used loyalty point amount when this product will be loyalty
     */
    public void setUsedLoyaltyPoints(int usedLoyaltyPoints) {
        this.usedLoyaltyPoints = usedLoyaltyPoints;
    }

    /**
     * @return the notes
     */
    @NonNull
    public Notes getNotes() {
        return notes == null ? new Notes() : notes;
    }

    /**
     * @param notes the notes
     */
    public void setNotes(Notes notes) {
        this.notes = notes;
    }

    /**
     * @return true if a note is available
     */
    public boolean isNotesAvailable() {
        return !getNotes().getProfit().isEmpty() || !getNotes().getSaved().isEmpty() ||
               !getNotes().getProfitTodo().isEmpty() || !getNotes().getWarning().isEmpty() ||
               !getNotes().getDiscount0().isEmpty() || !getNotes().getDiscount1().isEmpty() ||
               !getNotes().getDiscount2().isEmpty() || !getNotes().getDiscount3().isEmpty() ||
               !getNotes().getDiscount4().isEmpty() || !getNotes().getDiscount5().isEmpty() ||
               !getNotes().getAge().isEmpty();
    }

    /**
     * @return the quantity of the item in the basket
     */
    public String getAmount() {
        if (getQuantity() > getAmountBasic().getDefault()) {
            getAmountBasic().setDefault(getQuantity());
        }

        if (getAmountBasic().getDefault() < getAmountBasic().getMin()) {
            getAmountBasic().setDefault(getAmountBasic().getMin());
        }

        if (getAmountBasic().getDefault() > getAmountBasic().getMax()) {
            getAmountBasic().setDefault(getAmountBasic().getMax());
        }

        final String amount = String.valueOf(getAmountBasic().getDefault());

        return amount.isEmpty() || amount.equals("0") ? "1" : amount;
    }

    /**
     * @param amount the quantity of the item in the basket
     */
    public void setAmount(String amount) {
        try {
            final int amountValue = Integer.parseInt(amount);
            getAmountBasic().setDefault(amountValue);
        } catch (NumberFormatException e) {
            if (MyTimeApplication.isDevMode) e.printStackTrace();
        }
    }

    /**
     * @return the date of the last order
     */
    @NonNull
    public String getLast_order_date() {
        return last_order_date == null ? "" : last_order_date;
    }

    /**
     * @param lastOrderDate the date of the last order
     */
    public void setLast_order_date(String lastOrderDate) {
        last_order_date = lastOrderDate;
    }

    /**
     * @return the total order quantity
     */
    public int getTotal_order_qty() {
        return total_order_qty;
    }

    /**
     * @param total_order_qty the total order quantity
     */
    public void setTotal_order_qty(int total_order_qty) {
        this.total_order_qty = total_order_qty;
    }

    /**
     * @return the id of the favorite list
     */
    @NonNull
    public String getFavorite_list_id() {
        return favorite_list_id == null ? "" : favorite_list_id;
    }

    /**
     * @param favorite_list_id the id of the favorite list
     */
    public void setFavorite_list_id(String favorite_list_id) {
        this.favorite_list_id = favorite_list_id;
    }

    /**
     * @return the product deposit value text
     */
    @NonNull
    public String getDepositValue() {
        return depositValue == null ? "" : depositValue;
    }

    /**
     * @param depositValue the product deposit value text
     */
    public void setDepositValue(String depositValue) {
        this.depositValue = depositValue;
    }

    /**
     * @return the product energy label
     */
    public ProductEnergyLabel getEnergyLabel() {
        return energyLabel;
    }

    /**
     * @param energyLabel the product energy label
     */
    public void setEnergyLabel(ProductEnergyLabel energyLabel) {
        this.energyLabel = energyLabel;
    }

    /**
     * @return true if product is inside a basket
     */
    public boolean isInBasket() {
        return isInBasket;
    }

    /**
     * @param setInBasket set true if product is inside a basket
     */
    public void setIsInBasket(boolean setInBasket) {
        isInBasket = setInBasket;
    }

    /**
     * @return is product is inside favorite list
     */
    public boolean isInFavoriteList() {
        return isInFavoriteList;
    }

    /**
     * @param setInFavoriteList set true if product is inside a favorite list
     */
    public void setIsInFavoriteList(boolean setInFavoriteList) {
        isInFavoriteList = setInFavoriteList;
    }

    /**
     * @param selected true for a selected product
     */
    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * @return true if a product is selected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param selected true if a product is selected
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * @return true if a product is selected
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    /**
     * @return the view type for a list recyclerview
     */
    public int getItemViewType() {
        return itemViewType;
    }

    /**
     * @param itemViewType the view type for a list recyclerview
     */
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    /**
     * @return the banner object
     */
    @NonNull
    public Banner getBanner() {
        return banner == null ? new Banner() : banner;
    }

    /**
     * @param banner the banner object
     */
    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    /**
     * @return the quantity of the item in the basket
     */
    public int getQuantity() {
        return Math.max(quantity, 1);
    }

    /**
     * @param quantity the quantity of the item in the basket
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
