/*
 * A group of packages, each pairing a SKU with a quantity, together with the label logic built on
 * them. getBundleTextSelection describes the package whose SKU matches the given one, and
 * getBundleTextAlternative describes the other packages. The label is "Im Karton" for a quantity
 * of 2 or more and "Einzelkauf" otherwise.
 */
package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductPackageGroup {

    @SerializedName("id")
    private int id = 0;

    /**
     * Unlike the other fields, this one has no initializer, so it is null until set. The getter
     * maps that null to "".
     */
    @SerializedName("setNumber")
    private String setNumber;

    @SerializedName("productPackages")
    private ArrayList<ProductPackage> productPackages = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSetNumber() {
        if (this.setNumber == null) return "";
        return setNumber;
    }

    public void setSetNumber(String setNumber) {
        this.setNumber = setNumber;
    }

    public ArrayList<ProductPackage> getProductPackages() {
        if (this.productPackages == null) return new ArrayList<>();
        return productPackages;
    }

    public void setProductPackages(ArrayList<ProductPackage> productPackages) {
        this.productPackages = productPackages;
    }

    /**
     * This looks only at packages whose SKU differs from the given one, and it stops at the first
     * of them with a quantity of 2 or more. For example, with A×1 and B×6, sku "A" gives "Im
     * Karton" and sku "B" gives "Einzelkauf". A null or empty sku skips the scan and gives
     * "Einzelkauf".
     */
    public String getBundleTextAlternative(String sku) {
        String bundleText="Einzelkauf";
        if (sku != null && !sku.isEmpty()) {
            for (ProductPackage productPackage : this.getProductPackages()) {
                if (!productPackage.getSku().equals(sku)) {
                    if (productPackage.getQuantity()>=2) {
                        bundleText="Im Karton";
                        break;
                    }
                }
            }
        }
        return bundleText;
    }

    /**
     * Returns null when sku is null or empty, or when no package matches it. Otherwise the first
     * match decides the label, and a quantity of 0 or 1 gives "Einzelkauf".
     */
    public String getBundleTextSelection(String sku) {
        String bundleText=null;
        if (sku != null && !sku.isEmpty()) {
            for (ProductPackage productPackage : this.getProductPackages()) {
                if (productPackage.getSku().equals(sku)) {
                    if (productPackage.getQuantity()>=2) {
                        bundleText="Im Karton";
                    } else {
                        bundleText="Einzelkauf";
                    }
                    break;
                }
            }
        }
        return bundleText;
    }

    class ProductPackage {
        @SerializedName("sku")
        private String sku;

        @SerializedName("quantity")
        private int quantity = 0;

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getSku() {
            if (this.sku == null) return "";
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        /**
         * True only for a quantity of exactly 1. A quantity of 0 or more than 1 gives false.
         */
        public boolean isSinglePackage() {
            if (this.getQuantity() == 1) {
                return true;
            }
            return false;
        }
    }
}
