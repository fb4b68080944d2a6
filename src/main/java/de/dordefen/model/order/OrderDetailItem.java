/*
 * Plain mutable holder for one order detail entry: an int type code plus a header string, a
 * name-value row and a customer address, each set and read on its own through getters and setters,
 * with no link enforced between the type and which fields are filled.
 */
package de.dordefen.model.order;

import de.dordefen.helper.CustomNameValuePair;
import de.dordefen.model.CustomerAddress;

public class OrderDetailItem {

    /**
     * Type codes run 0 to 5; because an int field starts at 0, an item whose type is never set
     * reports HEADER.
     */
    public final static int HEADER = 0;
    public final static int DATA = 1;
    public final static int DATA_WITH_DOWNLOAD = 2;
    public final static int DATA_WITH_LINK = 3;
    public final static int DATA_WITH_BUTTON = 4;
    public final static int ADDRESS = 5;

    private int orderDetailItemType;
    private String orderDetailItemHeader;
    private CustomNameValuePair orderDetailItemRow;
    private CustomerAddress orderDetailItemAddress;

    public int getOrderDetailItemType() {
        return orderDetailItemType;
    }

    /**
     * Takes any int, so nothing here checks it against the constants above or clears the fields
     * that don't fit the chosen type.
     */
    public void setOrderDetailItemType(int orderDetailItemType) {
        this.orderDetailItemType = orderDetailItemType;
    }

    public String getOrderDetailItemHeader() {
        return orderDetailItemHeader;
    }

    public void setOrderDetailItemHeader(String orderDetailItemHeader) {
        this.orderDetailItemHeader = orderDetailItemHeader;
    }

    public CustomNameValuePair getOrderDetailItemRow() {
        return orderDetailItemRow;
    }

    public void setOrderDetailItemRow(CustomNameValuePair orderDetailItemRow) {
        this.orderDetailItemRow = orderDetailItemRow;
    }

    public void setOrderDetailItemAddress(final CustomerAddress orderDetailItemAddress) {
        this.orderDetailItemAddress = orderDetailItemAddress;
    }

    public CustomerAddress getOrderDetailItemAddress() {
        return orderDetailItemAddress;
    }
}
