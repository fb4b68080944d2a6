/*
 * Builds catalog and search requests: fetching an action by URL, category product pages, product
 * name and EAN search, filter data, category descriptions and single products. Some methods pass
 * the caller's map straight to CatalogService as query parameters. The others translate it into a
 * JSON body (CatalogOrProduct, Refine or a small map) and enqueue the call only when serialization
 * returns non-null. Paged requests use a fixed page size of 25 and derive the page number from the
 * "nextPage" entry. Responses reach the given Retrofit callback asynchronously.
 */
package de.dordefen.action;

import android.util.Log;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.api.CatalogService;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.helper.CustomHashMap;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.CatalogOrProduct;
import de.dordefen.model.filter.Refine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;

public class CatalogAction {
    private final String TAG = this.getClass().getName();
    private static CatalogAction mInstance;
    private static CatalogService mCatalogService;

    /**
     * The service and the single instance are created together on the first call. Every fetch
     * method needs that call to have happened.
     */
    public static CatalogAction getInstance() {
        if (mInstance == null) {
            mCatalogService = ServiceGenerator.createService(CatalogService.class, UrlManager.SHOP_URL);
            mInstance = new CatalogAction();
        }
        return mInstance;
    }

    public void fetchAction(String url, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("url", url);
        // The debug entry carries the dev-mode flag as "true" or "false", next to the URL to
        // resolve.
        urlMap.put("debug", String.valueOf(MyTimeApplication.isDevMode));

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mCatalogService.actionFetch(json).enqueue(callback);
        }
    }

    public void fetchCatalogOrProduct(Map<String, String> urlMap, Map<String, ArrayList<String>> filterFacetMap, Callback<JsonElement> callback) {
        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        CatalogOrProduct json = new CatalogOrProduct();

        String sortMethod = urlMap.get("sortMethod");
        String onlyOffers = urlMap.get("onlyOffers");

        // "nextPage" is read as a product count. When it is absent, it defaults to 25. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException out of this method.
        String nextProductPage = urlMap.get("nextPage");
        int productsPerPage = 25;
        if (nextProductPage != null) {
            productsPerPage = Integer.valueOf(nextProductPage);
        }

        // Integer division by the page size of 25. Absent "nextPage" gives page 1, 50 gives page
        // 2, 60 still gives 2, and 0 gives 0.
        int page = productsPerPage / 25;

        // A missing or empty sort falls back to "fame".
        if (sortMethod == null || sortMethod.isEmpty()) {
            sortMethod = "fame";
        }

        // A null value is turned into an empty string, so the body always carries a string for
        // onlyOffers.
        if (onlyOffers == null || onlyOffers.isEmpty()) {
            onlyOffers = "";
        }

        json.setFormat("category.json");
        json.setPageSize(String.valueOf(25));
        json.setPage(String.valueOf(page));
        json.setSort(sortMethod);
        json.setParentId(urlMap.get("parent_id"));
        json.setFilterFactMap(filterFacetMap);
        // noOffers is always sent empty. parent_id is copied as is and is null when the key is
        // missing.
        json.setNoOffers("");
        json.setOnlyOffers(onlyOffers);

        JsonElement jsonElement = mju.serialize(json);

        if (jsonElement != null) {
            mCatalogService.CatalogOrProductFetch(jsonElement).enqueue(callback);
        }
    }

    /**
     * The map is passed through unchanged as query parameters, with no JSON body.
     */
    public void fetchInterpretSearchPhrase(HashMap<String, String> getRequestMap, Callback<JsonElement> callback) {
        mCatalogService.interpretSearchPhraseFetch(getRequestMap).enqueue(callback);
    }

    public void fetchCategoryDescription(Map<String, String> getRequestMap, Callback<JsonElement> callback) {
        mCatalogService.categoryDescriptionFetch(getRequestMap).enqueue(callback);
    }

    public void searchProductName(Map<String, String> urlMap, Map<String, ArrayList<String>> filterFacetMap, Callback<JsonElement> callback) {
        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        CatalogOrProduct json = new CatalogOrProduct();

        String sortMethod = urlMap.get("sortMethod");
        String query = urlMap.get("search_query_keyword");

        // Paging and the sort default work exactly as in fetchCatalogOrProduct.
        String nextProductPage = urlMap.get("nextPage");
        int productsPerPage = 25;
        if (nextProductPage != null) {
            productsPerPage = Integer.valueOf(nextProductPage);
        }

        int page = productsPerPage / 25;

        if (sortMethod == null || sortMethod.isEmpty()) {
            sortMethod = "fame";
        }

        json.setFormat("productlist.list.json");
        json.setPageSize(String.valueOf(25));
        json.setPage(String.valueOf(page));
        json.setSort(sortMethod);
        // The keyword is taken unchanged from "search_query_keyword". Unlike the category fetch,
        // no parent id or offer flags are set.
        json.setSearchQuery(query);
        json.setFilterFactMap(filterFacetMap);

        JsonElement jsonElement = mju.serialize(json);

        if (jsonElement != null) {
            mCatalogService.ProductNameSearch(jsonElement).enqueue(callback);
        }
    }

    public void searchProductEan(Map<String, String> ean, Callback<JsonElement> callback) {
        HashMap<String, String> urlMap = new HashMap<>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        // Only the "product_ean" entry of the given map is copied into the body. Any other keys
        // are dropped.
        urlMap.put("product_ean", ean.get("product_ean"));
        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mCatalogService.ProductEanSearch(json).enqueue(callback);
        }
    }

    /**
     * This overload sends the plain map as query parameters, without any facet mapping.
     */
    public void fetchFilter(Map<String, String> getRequestMap, Callback<JsonElement> callback) {
        mCatalogService.filterFetch(getRequestMap).enqueue(callback);
    }

    /**
     * Splits the facet selections into eight fixed lists by facet key. A list whose key is absent
     * stays empty. Unknown keys are logged only in dev mode and are otherwise left out of the
     * request.
     */
    public void fetchFilter(CustomHashMap getRequestMap, Callback<JsonElement> callback) {
        Refine json = new Refine();
        Map<String, String> urlMap = getRequestMap.getURLMapWithoutFilterFacet();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        ArrayList<String> pfManufacturerList = new ArrayList<>();
        ArrayList<String> pfMarkList = new ArrayList<>();
        ArrayList<String> pfCategoryList = new ArrayList<>();
        ArrayList<String> pfOriginList = new ArrayList<>();
        ArrayList<String> pfAllergyList = new ArrayList<>();
        ArrayList<String> pfTypeOfPackagingList = new ArrayList<>();
        ArrayList<String> pfMultiAttributeFacet1List = new ArrayList<>();
        ArrayList<String> pfMultiAttributeFacet2List = new ArrayList<>();

        for (Map.Entry<String, ArrayList<String>> entry : getRequestMap.getFilterFacet().entrySet()) {
            String key = entry.getKey();
            if (key.equals("pf_manufacturer")) {
                // A matching key replaces the default empty list with the list object taken from
                // the facet map.
                pfManufacturerList = entry.getValue();
            } else if (key.equals("pf_marke")) {
                pfMarkList = entry.getValue();
            } else if (key.equals("pf_category")) {
                pfCategoryList = entry.getValue();
            } else if (key.equals("pf_herkunft")) {
                pfOriginList = entry.getValue();
            } else if (key.equals("pf_allergie")) {
                pfAllergyList = entry.getValue();
            } else if (key.equals("pf_verpackungsart")) {
                pfTypeOfPackagingList = entry.getValue();
            } else if (key.equals("pf_m53d796172beb7")) {
                pfMultiAttributeFacet1List = entry.getValue();
            } else if (key.equals("pf_m53d7961218681")) {
                pfMultiAttributeFacet2List = entry.getValue();
            } else if (MyTimeApplication.isDevMode) {
                Log.w(TAG, "Filter Facette " + key + " ist nicht bekannt!");
            }
        }

        json.setPfManufacturerList(pfManufacturerList);
        json.setPfMarkList(pfMarkList);
        json.setPfCategoryList(pfCategoryList);
        json.setPfOriginList(pfOriginList);
        json.setPfAllergyList(pfAllergyList);
        json.setPfTypeOfPackagingList(pfTypeOfPackagingList);
        json.setPfMultiAttributeFacet1List(pfMultiAttributeFacet1List);
        json.setPfMultiAttributeFacet2List(pfMultiAttributeFacet2List);
        json.setSearchQueryKeyword(urlMap.get("search_query_keyword"));
        json.setCategoryId(urlMap.get("category_id"));
        json.setSortMethod(urlMap.get("sortMethod"));
        // catFacet is always sent as "1".
        json.setCatFacet("1");

        // When no category facet is selected, the category id from the URL map becomes the single
        // category filter. For example, category_id "123" gives a category list of ["123"].
        if (json.getPfCategoryList().isEmpty()) {
            json.getPfCategoryList().add(json.getCategoryId());
        }
        JsonElement jsonElement = mju.serialize(json);
        if (jsonElement != null) {
            mCatalogService.filterFetch(jsonElement).enqueue(callback);
        }
    }

    /**
     * The map goes straight to the service as query parameters.
     */
    public void fetchProduct(Map<String, String> urlMap, Callback<JsonElement> callback) {
        mCatalogService.productFetch(urlMap).enqueue(callback);
    }
}
