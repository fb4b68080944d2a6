/*
 * Stand-in für econda droidtrack (de.econda.droidtrack.TrackingPageView): ein Seitenaufruf mit seinen
 * Angaben. Nimmt alles auf, was die App hineingibt (als Name/Wert-Liste unter getEntries()), und
 * sendet nichts.
 */
package de.econda.droidtrack;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class TrackingPageView {

    private final List<String[]> entries = new ArrayList<>();

    private void add(String name, Object value) {
        entries.add(new String[]{name, String.valueOf(value)});
    }

    public void addSiteId(String siteId) {
        add("siteid", siteId);
    }

    public void addContent(String content) {
        add("content", content);
    }

    public void addPageId(String pageId) {
        add("pageId", pageId);
    }

    public void addOrderProcess(String orderProcess) {
        add("orderProcess", orderProcess);
    }

    public void addRegister(String customerId, int result) {
        add("register", customerId + "/" + result);
    }

    public void addProductView(BasketItem item) {
        add("productView", item);
    }

    public void addSearch(String query, int hits) {
        add("search", query + "/" + hits);
    }

    public void addBill(String transactionId, String customerId, double revenue, String country, String postcode, String city) {
        add("billing", transactionId + "/" + customerId + "/" + revenue + "/" + country + "/" + postcode + "/" + city);
    }

    public void addProperty(String name, JSONArray value) {
        add(name, value);
    }

    public void addProductBuy(BasketItem item) {
        add("productBuy", item);
    }

    public List<String[]> getEntries() {
        return entries;
    }
}
