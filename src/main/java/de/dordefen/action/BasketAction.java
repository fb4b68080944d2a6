/*
 * Sends the shopping basket's server requests: fetching the cart, adding and removing products,
 * vouchers, clearing, copying between basket and a favorite list, and saving delivery date, postal
 * code and card number. Each public method builds either a query map or a JSON body, then enqueues
 * the matching BasketService call. The result arrives asynchronously in the caller's Retrofit
 * callback. List id and access key mostly come from the local basket held by BasketManager or from
 * MyTimeUtility. Where a body serializes to null, no request is sent and the callback is never
 * invoked.
 */
package de.dordefen.action;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.api.BasketService;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.basket.BasketDeleteItem;
import de.dordefen.model.basket.BasketProductAdd;
import de.dordefen.model.basket.BasketToFav;
import de.dordefen.model.favorite.FavoriteCatalog;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;

public class BasketAction {
    private final String TAG = this.getClass().getName();
    private static BasketAction mInstance;
    private static BasketService mBasketService;

    /**
     * The Retrofit service for the shop URL and the single instance are created together on the
     * first call, and later calls reuse both. Every method below relies on mBasketService, so
     * getInstance must have run at least once.
     */
    public static BasketAction getInstance() {
        if (mInstance == null) {
            mBasketService = ServiceGenerator.createService(BasketService.class, UrlManager.SHOP_URL);
            mInstance = new BasketAction();
        }
        return mInstance;
    }

    /**
     * The cart is fetched with query parameters only: a fixed format value and the current access
     * key.
     */
    public void fetch(Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();

        MyTimeUtility mtu = new MyTimeUtility();
        urlMap.put("format", "cart.json");
        urlMap.put("accessKey", mtu.getAccessKey());
        mBasketService.basketfetch(urlMap).enqueue(callback);
    }

    /**
     * The request body comes entirely from getJsonProductAdd, which sets the list id, the access
     * key and absolute quantity on its own. The product's amount string becomes the quantity.
     */
    public void addOneProduct(Product product, Callback<JsonElement> callback) {
        MyTimeUtility utility = new MyTimeUtility();
        JsonElement json = getJsonProductAdd(product);
        BasketProductAdd jsonBasketAdd = new BasketProductAdd();

        jsonBasketAdd.setAccessKey(utility.getAccessKey());
        jsonBasketAdd.setListId(BasketManager.getInstance().getLocalBasket().getId());
        jsonBasketAdd.setAbsoluteQuantity(true);

        // If serialization yields null, no call is made and the callback never fires.
        if (json != null) {
            mBasketService.basketProductAdd(json).enqueue(callback);
        }
    }

    /**
     * All products go out in one request. A null or empty list produces no body, so nothing is
     * sent and the callback is not called.
     */
    public void addManyProducts(ArrayList<Product> productList, Callback<JsonElement> callback) {
        MyTimeUtility utility = new MyTimeUtility();
        JsonElement json = getJsonProductsAdd(productList);
        BasketProductAdd jsonBasketAdd = new BasketProductAdd();

        jsonBasketAdd.setAccessKey(utility.getAccessKey());
        jsonBasketAdd.setListId(BasketManager.getInstance().getLocalBasket().getId());
        jsonBasketAdd.setAbsoluteQuantity(true);

        if (json != null) {
            mBasketService.basketProductAdd(json).enqueue(callback);
        }
    }

    /**
     * A null product yields no body, so no delete request goes out.
     */
    public void removeProduct(Product product, Callback<JsonElement> callback) {
        JsonElement json = getJsonProductDelete(product);
        if (json != null) {
            mBasketService.basketProductDelete(json).enqueue(callback);
        }
    }

    /**
     * The voucher is applied to the local basket's list id and sent as query parameters rather
     * than a JSON body. removeVoucher below sends the same three parameters to a different
     * endpoint.
     */
    public void addVoucher(String voucher, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeUtility mtu = new MyTimeUtility();

        urlMap.put("voucherCode", voucher);
        urlMap.put("listId", BasketManager.getInstance().getLocalBasket().getId());
        urlMap.put("accessKey", mtu.getAccessKey());

        mBasketService.basketVoucherAdd(urlMap).enqueue(callback);
    }

    public void removeVoucher(String voucher, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeUtility mtu = new MyTimeUtility();

        urlMap.put("voucherCode", voucher);
        urlMap.put("listId", BasketManager.getInstance().getLocalBasket().getId());
        urlMap.put("accessKey", mtu.getAccessKey());

        mBasketService.basketVoucherRemove(urlMap).enqueue(callback);
    }

    public void clearBasket(Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("listId", BasketManager.getInstance().getLocalBasket().getId());
        // Unlike the add and remove calls, the access key here is the one stored on the local
        // basket, not the one from MyTimeUtility.
        urlMap.put("accessKey", BasketManager.getInstance().getLocalBasket().getAccessKey());

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mBasketService.basketProductDeleteAll(json).enqueue(callback);
        }
    }

    /**
     * Copies the cart into a favorite list. The target list id and access key belong to the
     * favorite catalog, and the catalog's numeric id is sent as a string.
     */
    public void basketToFavoriteList(FavoriteCatalog favoriteCatalog, Callback<JsonElement> callback) {
        BasketToFav basketToFav = new BasketToFav();
        basketToFav.setAbsoluteQuantity(true);
        basketToFav.setListId(String.valueOf(favoriteCatalog.getId()));
        basketToFav.setAccessKey(favoriteCatalog.getAccesskey());

        // The source list is typed "cart" and identified by the local basket's id and its own
        // access key.
        basketToFav.getSourceList().setType("cart");
        basketToFav.getSourceList().setListId(BasketManager.getInstance().getLocalBasket().getId());
        basketToFav.getSourceList().setAccessKey(BasketManager.getInstance().getLocalBasket().getAccessKey());

        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        JsonElement json = mju.serialize(basketToFav);

        if (json != null) {
            mBasketService.basketToFavoriteList(json).enqueue(callback);
        }
    }

    /**
     * Reuses the bulk add, so favorite products go into the basket with the same quantity and
     * loyalty point rules as addManyProducts.
     */
    public void favoriteListToBasket(ArrayList<Product> favoriteProductList, Callback<JsonElement> callback) {
        addManyProducts(favoriteProductList, callback);
    }

    /**
     * Only the date string is sent. Neither list id nor access key is part of this body.
     */
    public void changeShiftedDeliveryDate(String date, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("date", date);

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mBasketService.shiftedDeliveryDateChange(json).enqueue(callback);
        }
    }

    public void savePostalCode(String postalCode, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("postalCode", postalCode);

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mBasketService.postalCodeSave(json).enqueue(callback);
        }
    }

    /**
     * The remember flag is sent as the string "true" or "false", alongside the action "save".
     */
    public void saveMoinCardCustomerNumber(String moinCardCustomerNumber, boolean rememberMoinCardCustomerNumber, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("action", "save");
        urlMap.put("moincardNumber", moinCardCustomerNumber);
        urlMap.put("moincardNumberRemember", String.valueOf(rememberMoinCardCustomerNumber));

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mBasketService.moinCardCustomerNumberSave(json).enqueue(callback);
        }
    }

    /**
     * Removal uses the same endpoint as saving. It is marked by the action "remove", an empty
     * number and the remember flag set to "false".
     */
    public void removeMoinCardCustomerNumber(Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("action", "remove");
        urlMap.put("moincardNumber", "");
        urlMap.put("moincardNumberRemember", "false");

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mBasketService.moinCardCustomerNumberSave(json).enqueue(callback);
        }
    }

    /**
     * Returns the quantity parsed from the product's amount string, falling back to 1 for a null
     * product or for text that does not parse. For example, "3" gives 3, while "2.5", "" or a null
     * amount give 1. The stack trace is printed only in dev mode.
     */
    private int getProductAmount(Product product) {
        if (product == null) {
            return 1;
        }

        int amount = 1;

        try {
            amount = Integer.parseInt(product.getAmount());
        } catch (NumberFormatException e) {
            if (MyTimeApplication.isDevMode) {
                e.printStackTrace();
            }
        }

        return amount;
    }

    /**
     * Wraps the single product in a list so that single and bulk adds share one body format.
     */
    private JsonElement getJsonProductAdd(Product product) {
        ArrayList<Product> productList = new ArrayList<Product>();
        productList.add(product);
        return getJsonProductsAdd(productList);
    }

    private JsonElement getJsonProductsAdd(ArrayList<Product> productList) {
        // Returns null for a null or empty list, which makes every caller skip the request.
        if (productList == null || productList.isEmpty()) {
            return null;
        }

        BasketProductAdd basketProductAdd = new BasketProductAdd();
        MyTimeUtility utility = new MyTimeUtility();
        basketProductAdd.setAbsoluteQuantity(true);
        basketProductAdd.setListId(BasketManager.getInstance().getLocalBasket().getId());
        basketProductAdd.setAccessKey(utility.getAccessKey());

        ArrayList<BasketProductAdd.ProductAdd> products = new BasketProductAdd().getProducts();

        for (Product product : productList) {
            BasketProductAdd.ProductAdd productAdd = new BasketProductAdd().createProductAdd();

            // Loyalty points are sent only when the product marks them as selected. Otherwise 0 is
            // sent, even if a point value is stored.
            int usedLoyaltyPoints = 0;
            if (product.isSelectedLoyaltyPoints()) {
                usedLoyaltyPoints = product.getSelectedLoyaltyPoints();
            }

            productAdd.setSku(product.getSku());
            productAdd.setCustomerPreference(product.getCustomerPreference());
            productAdd.setUsedLoyaltyPoints(usedLoyaltyPoints);
            productAdd.setQuantity(getProductAmount(product));
            products.add(productAdd);
        }

        // The item list is attached only after every product has been converted.
        basketProductAdd.setProducts(products);

        MyTimeJsonUtility mju = new MyTimeJsonUtility();
        return mju.serialize(basketProductAdd);
    }

    private JsonElement getJsonProductDelete(Product product) {
        if (product == null) {
            return null;
        }

        BasketDeleteItem basketDeleteItem = new BasketDeleteItem();
        MyTimeUtility utility = new MyTimeUtility();

        basketDeleteItem.setSku(product.getSku());
        basketDeleteItem.setCustomerPreference(product.getCustomerPreference());
        // Unlike adding, deletion sends the selected loyalty points without checking whether they
        // are selected. It also adds the special product key that BasketManager derives for this
        // product.
        basketDeleteItem.setUsedLoyaltyPoints(product.getSelectedLoyaltyPoints());
        basketDeleteItem.setSpecialProductKey(BasketManager.getInstance().getSpecialProductBasketKey(product));
        basketDeleteItem.setListId(BasketManager.getInstance().getLocalBasket().getId());
        basketDeleteItem.setAccessKey(utility.getAccessKey());

        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        return mju.serialize(basketDeleteItem);
    }
}
