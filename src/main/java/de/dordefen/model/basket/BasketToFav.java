/*
 * Holds a request body that names a target list by id and access key, with an absolute-quantity
 * flag and a nested source description whose type defaults to cart. String getters return an empty
 * string in place of null, and setters store values as given.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

public class BasketToFav {

    @SerializedName("isAbsoluteQuantity")
    private boolean isAbsoluteQuantity = true;

    @SerializedName("listId")
    private String listId = "";

    @SerializedName("accessKey")
    private String accessKey = "";

    /**
     * SourceList is an inner, non-static class, so this initializer and the fallback in
     * getSourceList create it bound to the enclosing instance.
     */
    @SerializedName("sourceList")
    private SourceList sourceList = new SourceList();

    public boolean isAbsoluteQuantity() {
        return isAbsoluteQuantity;
    }

    public void setAbsoluteQuantity(boolean absoluteQuantity) {
        isAbsoluteQuantity = absoluteQuantity;
    }

    public String getListId() {
        return listId == null ? "" : listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getAccessKey() {
        return accessKey == null ? "" : accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * A fallback created for a null field is not stored, so settings made on it are lost unless it
     * is passed to setSourceList.
     */
    public SourceList getSourceList() {
        return sourceList == null ? new SourceList() : sourceList;
    }

    public void setSourceList(SourceList sourceList) {
        this.sourceList = sourceList;
    }

    public class SourceList {

        @SerializedName("type")
        private String type = "cart";

        @SerializedName("listId")
        private String listId = "";

        @SerializedName("accessKey")
        private String accessKey = "";

        public String getType() {
            return type == null ? "" : type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getListId() {
            return listId == null ? "" : listId;
        }

        public void setListId(String listId) {
            this.listId = listId;
        }

        public String getAccessKey() {
            return accessKey == null ? "" : accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }
    }
}
