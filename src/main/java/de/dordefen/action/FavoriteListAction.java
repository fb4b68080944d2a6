/*
 * Builds request bodies for the shop's favourite-list operations and sends them asynchronously
 * through one shared service, handing each response to the caller's Callback. Each public method
 * fills a string map (or, for adding a product, a model object), serializes it with
 * MyTimeJsonUtility and enqueues the matching service call. The "format" entry selects the
 * list-level or item-level resource. getInstance creates the static service together with the
 * singleton, so every method relies on that call having happened first. Whenever serialization
 * yields null, nothing is enqueued and the callback is never invoked.
 */
package de.dordefen.action;

import com.google.gson.JsonElement;

import de.dordefen.api.FavoriteListService;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.favorite.Favorite;
import de.dordefen.model.favorite.FavoriteCatalog;
import de.dordefen.model.favorite.FavoriteProductAdd;
import de.dordefen.model.product.Product;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;

public class FavoriteListAction {
    private final String TAG = this.getClass().getName();
    private static FavoriteListAction mInstance;
    private static FavoriteListService mFavoriteListService;

    /**
     * Lazily creates the service bound to the shop URL before the instance, so later calls share
     * that single service.
     */
    public static FavoriteListAction getInstance() {
        if (mInstance == null) {
            mFavoriteListService = ServiceGenerator.createService(FavoriteListService.class, UrlManager.SHOP_URL);
            mInstance = new FavoriteListAction();
        }
        return mInstance;
    }

    /**
     * Sends only the format entry, with no list id or access key.
     */
    public void fetchAll(Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("format", "favourites.list.json");

        JsonElement json = mju.serialize(urlMap);
        if (json != null ) {
            mFavoriteListService.favoriteFetchAll(json).enqueue(callback);
        }
    }

    /**
     * Uses the item-level format, so the response concerns the entries of one list identified by
     * its id and access key.
     */
    public void fetchOne(FavoriteCatalog favoriteCatalog, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("format", "favouritesItem.list.json");
        urlMap.put("accessKey", favoriteCatalog.getAccesskey());
        urlMap.put("listId", String.valueOf(favoriteCatalog.getId()));

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mFavoriteListService.favoriteFetchOne(json).enqueue(callback);
        }
    }

    /**
     * The save value is itself a form-encoded string nested inside the JSON map; id 0 marks a new
     * list. The name is URL-encoded so characters such as & or = cannot split it into extra
     * fields, e.g. "Tea & Cake" becomes "Tea+%26+Cake".
     */
    public void create(String name, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("format", "favourites.list.json");
        urlMap.put("save", "favouritelistid=0&name=" + encodeFormValue(name) + "&isDefault=off");

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mFavoriteListService.favoriteCreate(json).enqueue(callback);
        }
    }

    public void delete(FavoriteCatalog fc, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("format", "favourites.list.json");
        urlMap.put("favouritelistid", String.valueOf(fc.getId()));
        urlMap.put("accessKey", fc.getAccesskey());

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mFavoriteListService.favoriteDelete(json).enqueue(callback);
        }
    }

    /**
     * The list id is sent twice, as its own entry and inside the save string, and both come from
     * the same getId value.
     */
    public void rename(FavoriteCatalog fc, String newListName, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        String favouriteListID = String.valueOf(fc.getId());

        urlMap.put("format", "favourites.list.json");
        urlMap.put("favouritelistid", favouriteListID);
        urlMap.put("save", "favouritelistid=" + favouriteListID + "&name=" + encodeFormValue(newListName) + "&isDefault=off");
        urlMap.put("accessKey", fc.getAccesskey());

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mFavoriteListService.favoriteRename(json).enqueue(callback);
        }
    }

    /**
     * If either argument is null, the helper returns null and no request is made.
     */
    public void addProduct(FavoriteCatalog fc, Product product, Callback<JsonElement> callback) {
        JsonElement json = getJsonFavProductAdd(fc, product);
        if (json != null) {
            mFavoriteListService.favoriteItemAdd(json).enqueue(callback);
        }
    }

    /**
     * The item is identified by the product's special product id rather than its SKU, and the list
     * by the Favorite's id and access key.
     */
    public void removeProductFromFavorite(Favorite dfl, Product product, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("format", "favouritesItem.list.json");
        urlMap.put("key", product.getSpecialProductId());
        urlMap.put("listId", String.valueOf(dfl.getId()));
        urlMap.put("accessKey", dfl.getAccesskey());

        JsonElement json = mju.serialize(urlMap);

        if (json != null) {
            mFavoriteListService.favoriteItemDelete(json).enqueue(callback);
        }
    }

    /**
     * Wraps exactly one product in a list, with loyalty points fixed at 0 and the quantity taken
     * from the product's amount.
     */
    private JsonElement getJsonFavProductAdd(FavoriteCatalog fc, Product product) {
        if (fc == null || product == null) {
            return null;
        }

        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        FavoriteProductAdd jsonFavProductAdd = new FavoriteProductAdd();
        FavoriteProductAdd.ProductAdd productAdd;
        ArrayList<FavoriteProductAdd.ProductAdd> productAddList = new ArrayList<>();

        productAdd = jsonFavProductAdd.createProductAdd();
        productAdd.setSku(product.getSku());
        productAdd.setUsedLoyaltyPoints(0);
        productAdd.setQuantity(Integer.valueOf(product.getAmount()));
        productAddList.add(productAdd);

        // Absolute quantity is set to true, and the target list is named by the catalog's access
        // key and id.
        jsonFavProductAdd.setAbsoluteQuantity(true);
        jsonFavProductAdd.setAccessKey(fc.getAccesskey());
        jsonFavProductAdd.setListId(String.valueOf(fc.getId()));
        jsonFavProductAdd.setProducts(productAddList);

        return mju.serialize(jsonFavProductAdd);
    }

    /**
     * A null value is returned unchanged.
     */
    private static String encodeFormValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
