/*
 * Holds a product list, a search word and the SKU of the chosen product, and resolves that SKU
 * back to an entry of the list. Getters hand back an empty list, an empty string or a blank
 * Product instead of null.
 */
package de.dordefen.model;

import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.List;

public class MultiProductSearch {

    private List<Product> productList = new ArrayList<>();
    private String searchWord = "";

    private String selectedProductSku = "";

    public List<Product> getProducts() {
        // The fallback list is not stored, so anything added to it is lost.
        if (productList == null) {
            return new ArrayList<>();
        }

        return productList;
    }

    public void setProduct(List<Product> productList) {
        this.productList = productList;
    }

    public String getSearchWord() {
        if (searchWord == null) {
            return "";
        }

        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public Product getSelectedProduct() {

        Product selectedProduct = new Product();

        if (selectedProductSku == null) {
            return selectedProduct;
        } else if (selectedProductSku.equals("")) {
            return selectedProduct;
        }

        // The first SKU match wins because of the break: with SKUs [A, B, B] and "B" selected, the
        // first B is returned. With no match the blank Product is returned.
        for (Product product : productList) {
            if (product.getSku().equals(selectedProductSku)) {
                selectedProduct = product;
                break;
            }
        }

        return selectedProduct;
    }

    public void setSelectedProductSku(String sku) {
        this.selectedProductSku = sku;
    }
}
