/*
 * Holds one entry of a mixed list: an int type tag taken from the constants below, plus optional
 * payloads such as a product, voucher, postal code, delivery date strings, card, additional item
 * or warehouse note. No field is initialized, no getter guards against null, and nothing here
 * checks which payload goes with which type, so callers must read only the fields they set and
 * check for null. Unlike the other models, it carries no Gson annotations.
 */
package de.dordefen.model.basket;

import de.dordefen.model.product.Product;

public class BasketItem {

    /**
     * These are the values for basketItemType; a new item's default of 0 equals HEADER until
     * setBasketItemType is called. The numbers are not contiguous, so code branching on them
     * should compare against the constants rather than assume a range.
     */
    public static final int HEADER = 0;
    public static final int CATEGORY = 1;
    public static final int SUMMARY = 2;
    public static final int PRODUCT = 3;
    public static final int VOUCHER_INPUT = 4;
    public static final int VOUCHER_ITEM = 5;
    public static final int BASKET_CONTROLS = 6;
    public static final int RMA_LABEL = 7;
    public static final int PROGRESSBAR = 9;
    public static final int TOTAL_SUM = 10;
    public static final int DELIVERY_DATE = 11;
    public static final int TOTAL_NET_SUM = 12;
    public static final int POSTALCODE_ITEM = 13;
    public static final int DELIVERY_DATE_EXPECTED = 14;
    public static final int MOIN_CARD_NUMBER_ITEM = 15;
    public static final int INSTORE_PICKING_MARKET = 16;

    /**
     * Stays 0, which is HEADER, until set; any int is accepted, including values that have no
     * constant.
     */
    private int basketItemType;
    private String basketItemHeaderTitle;
    private String basketItemProductCategoryTitle;
    private Product basketProduct;
    private Voucher basketVoucher;
    private PostalCode postalCode;
    private String deliveryDateElapsedTime;
    private String deliveryDateEarliest;
    private MoinCard moinCard;
    private AdditionalItem additionalItem;
    private WarehouseNote warehouseNote;


    /**
     * Standard constructor.
     */

    public BasketItem() {

    }


    public int getBasketItemType() {
        return basketItemType;
    }

    public void setBasketItemType(int basketItemType) {
        this.basketItemType = basketItemType;
    }

    /**
     * Every object getter returns the stored value unchanged, so a field that was never set reads
     * as null.
     */
    public String getBasketItemHeaderTitle() {
        return basketItemHeaderTitle;
    }

    public void setBasketItemHeaderTitle(String basketItemHeaderTitle) {
        this.basketItemHeaderTitle = basketItemHeaderTitle;
    }

    public String getBasketItemProductCategoryTitle() {
        return basketItemProductCategoryTitle;
    }

    public void setBasketItemProductCategoryTitle(String basketItemProductCategoryTitle) {
        this.basketItemProductCategoryTitle = basketItemProductCategoryTitle;
    }

    public Product getBasketProduct() {
        return basketProduct;
    }

    public void setBasketProduct(Product basketProduct) {
        this.basketProduct = basketProduct;
    }

    public Voucher getBasketVoucher() {
        return basketVoucher;
    }

    public void setBasketVoucher(Voucher basketVoucher) {
        this.basketVoucher = basketVoucher;
    }

    public PostalCode getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(PostalCode postalCode) {
        this.postalCode = postalCode;
    }

    public String getDeliveryDateElapsedTime() {
        return deliveryDateElapsedTime;
    }

    public void setDeliveryDateElapsedTime(String deliveryDateElapsedTime) {
        this.deliveryDateElapsedTime = deliveryDateElapsedTime;
    }

    public String getDeliveryDateEarliest() {
        return deliveryDateEarliest;
    }

    public void setDeliveryDateEarliest(String deliveryDateEarliest) {
        this.deliveryDateEarliest = deliveryDateEarliest;
    }

    public MoinCard getMoinCard() {
        return moinCard;
    }

    public void setMoinCard(MoinCard moinCard) {
        this.moinCard = moinCard;
    }

    public AdditionalItem getAdditionalItem() {
        return additionalItem;
    }

    public void setAdditionalItem(AdditionalItem additionalItem) {
        this.additionalItem = additionalItem;
    }

    public WarehouseNote getWarehouseNote() {
        return warehouseNote;
    }

    public void setWarehouseNote(WarehouseNote warehouseNote) {
        this.warehouseNote = warehouseNote;
    }

}
