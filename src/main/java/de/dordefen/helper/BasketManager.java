/*
 * Keeps the last fetched basket as local state in a singleton and sends every basket request
 * through BasketAction, each with a BasketCallback subclass. That callback reads cookies from
 * every response, treats a body that is not a JSON object or has a status other than ok as
 * failure, and hands the server's first message or a fallback text to the caller. Only fetchBasket
 * replaces the local basket, so after a change the query methods reflect it only once callers
 * fetch again. The query methods find positions by SKU and then tell them apart by customer
 * preference and loyalty points, because one article can occupy several positions.
 */
package de.dordefen.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dordefen.action.BasketAction;
import de.dordefen.model.ErrorMobile;
import de.dordefen.model.PrefOption;
import de.dordefen.model.basket.Basket;
import de.dordefen.model.basket.WarehouseNote;
import de.dordefen.model.favorite.FavoriteCatalog;
import de.dordefen.model.product.Product;
import de.dordefen.model.product.ProductGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verwaltet den lokalen Warenkorb und schickt die Warenkorb-Anfragen über die BasketAction.
 * Nach einer Änderung laden die Aufrufer den Warenkorb mit fetchBasket neu.
 */
public class BasketManager {

    /**
     * Holder idiom: the JVM creates INSTANCE when Inner is first used, i.e. on the first
     * getInstance call, and class initialization runs once under the JVM's lock, so all callers
     * get the same object.
     */
    private static class Inner {
        private static BasketManager INSTANCE = new BasketManager();
    }

    public static BasketManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * TAG für LogCat.
     */
    private final String TAG = getClass().getName();
    /**
     * JSON-Utility.
     */
    private MyTimeJsonUtility mMyTimeJsonUtility = new MyTimeJsonUtility();
    /**
     * Der lokale Warenkorb (Stand der letzten Abfrage).
     */
    private Basket mLocalBasket = new Basket();

    /**
     * Constructor.
     */
    private BasketManager() {
        // Nothing to do here.
    }

    /**
     * Gemeinsamer Ablauf aller Warenkorb-Anfragen: Cookies übernehmen, Antwort prüfen
     * und an success bzw. failure weitergeben.
     */
    private abstract class BasketCallback implements Callback<JsonElement> {

        /**
         * Request name, used only in the fallback error texts so a message shows which call
         * failed.
         */
        private final String mName;

        BasketCallback(String name) {
            mName = name;
        }

        /**
         * Called only when the body is a JSON object whose status is missing, JSON null or ok in
         * any letter case.
         */
        abstract void success(JsonObject json);

        /**
         * Gets the server's first message, the Throwable's message, or a fallback text naming the
         * request; some success overrides also call it when the data cannot be read.
         */
        abstract void failure(String message);

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // Cookies are read before any check, so malformed and rejected responses still pass
            // their cookies on.
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            // Retrofit returns a null body for HTTP error codes, so such responses reach the
            // invalid-JSON failure below rather than onFailure.
            JsonElement respStr = response.body();

            if (respStr == null || !respStr.isJsonObject()) {
                failure(TAG + ": Ungueltigen Json-String vom Server erhalten! (" + mName + ")");
                return;
            }

            JsonObject json = respStr.getAsJsonObject();
            // A status of OK passes because the comparison ignores case; any other text, e.g.
            // error, goes to failure even when data is present.
            if (json.has("status") && !json.get("status").isJsonNull()
                    && !"ok".equalsIgnoreCase(json.get("status").getAsString())) {
                String message = getMessage(json);
                // With no readable message the text names class and request, e.g.
                // de.dordefen.helper.BasketManager: Anfrage abgelehnt! (addVoucher), since TAG
                // holds the outer class name.
                failure(message.isEmpty() ? TAG + ": Anfrage abgelehnt! (" + mName + ")" : message);
                return;
            }

            success(json);
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // Network and conversion errors arrive here instead of onResponse; a Throwable without
            // a message still yields a text that names the request.
            String message = (t.getMessage() != null) ? t.getMessage() :
                    TAG + ": Unbekannter Fehler! (" + mName + ")";
            failure(message);
        }
    }

    /**
     * Liefert den ersten Text unter "messages" der Serverantwort oder "".
     *
     * @param json JsonObject
     * @return String
     */
    private String getMessage(JsonObject json) {
        JsonElement messages = json.get("messages");
        // messages may be an object whose values are arrays, or directly an array; both shapes are
        // gathered into one list and scanned in order.
        List<JsonElement> lists = new ArrayList<>();
        if (messages != null && messages.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : messages.getAsJsonObject().entrySet()) {
                lists.add(entry.getValue());
            }
        } else if (messages != null) {
            lists.add(messages);
        }

        for (JsonElement list : lists) {
            // Values that are not arrays, such as a plain string under messages, are skipped and
            // give no text.
            if (!list.isJsonArray()) {
                continue;
            }
            ErrorMobile[] errorMobiles = mMyTimeJsonUtility.deserialize(list, ErrorMobile[].class);
            if (errorMobiles == null) {
                continue;
            }
            for (ErrorMobile errorMobile : errorMobiles) {
                // Null items and empty texts are passed over and the first non-empty text wins,
                // e.g. texts "" then "Gutschein ungültig" return the second.
                if (errorMobile != null && !errorMobile.getText().isEmpty()) {
                    return errorMobile.getText();
                }
            }
        }
        // Empty string rather than null, so callers test it with isEmpty, as onResponse does.
        return "";
    }

    /* ##################################[Anfragen an den Server]################################## */

    /**
     * Lädt den Warenkorb vom Server und legt ihn lokal ab.
     *
     * @param pCallback CallbackFetchBasket
     */
    public synchronized void fetchBasket(final CallbackFetchBasket pCallback) {
        // synchronized only covers issuing the request; the response arrives later through the
        // callback, outside this lock, and setLocalBasket takes the lock again itself.
        BasketAction.getInstance().fetch(new BasketCallback("fetchBasket") {
            @Override
            void success(JsonObject json) {
                Basket basket = null;
                // data must be a JSON object: a missing data, an array or a null deserialize
                // result all go to failure and leave the old local basket in place.
                if (json.get("data") != null && json.get("data").isJsonObject()) {
                    basket = mMyTimeJsonUtility.deserialize(json.get("data"), Basket.class);
                }
                if (basket == null) {
                    failure(TAG + ": Warenkorb konnte nicht ermittelt werden.");
                    return;
                }
                // The basket is stored before the caller is told, so the success handler already
                // reads the new state through getLocalBasket.
                setLocalBasket(basket);
                pCallback.fetchBasketSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.fetchBasketFailure(message);
            }
        });
    }

    public synchronized void addOneProduct(Product pProduct, final CallbackAddOneProduct pCallback) {
        BasketAction.getInstance().addOneProduct(pProduct, new BasketCallback("addOneProduct") {
            @Override
            void success(JsonObject json) {
                // The message can be empty; the local basket stays as it was until the next
                // fetchBasket.
                pCallback.addOneProductSuccess(getMessage(json));
            }

            @Override
            void failure(String message) {
                pCallback.addOneProductFailure(message);
            }
        });
    }

    public synchronized void addManyProducts(ArrayList<Product> pProducts, final CallbackAddManyProducts pCallback) {
        BasketAction.getInstance().addManyProducts(pProducts, new BasketCallback("addManyProducts") {
            @Override
            void success(JsonObject json) {
                pCallback.addManyProductsSuccess(getMessage(json));
            }

            @Override
            void failure(String message) {
                pCallback.addManyProductsFailure(message);
            }
        });
    }

    /**
     * Setzt die Menge eines Produkts (absolute Menge). Meldet der Server knappe Bestände
     * (warehouseAvailabilityNote mit Artikeln), geht statt des Erfolgs eine Warnung an den Aufrufer.
     *
     * @param pProduct  Product
     * @param pCallback CallbackChangeOneProductAmount
     */
    public synchronized void changeOneProductAmount(Product pProduct, final CallbackChangeOneProductAmount pCallback) {
        // Sends the same request as addOneProduct; only the handling of the response differs.
        BasketAction.getInstance().addOneProduct(pProduct, new BasketCallback("changeOneProductAmount") {
            @Override
            void success(JsonObject json) {
                WarehouseNote warehouseNote = null;
                // Each level is checked first, so a missing data object or a note that is not an
                // object yields success instead of a warning.
                if (json.get("data") != null && json.get("data").isJsonObject()
                        && json.getAsJsonObject("data").get("warehouseAvailabilityNote") != null
                        && json.getAsJsonObject("data").get("warehouseAvailabilityNote").isJsonObject()) {
                    warehouseNote = mMyTimeJsonUtility.deserialize(
                            json.getAsJsonObject("data").get("warehouseAvailabilityNote"), WarehouseNote.class);
                }
                // A note listing no products also counts as success; warning and success are
                // exclusive, never both.
                if (warehouseNote != null && !warehouseNote.getProducts().isEmpty()) {
                    pCallback.changeOneProductAmountWarning(warehouseNote);
                } else {
                    pCallback.changeOneProductAmountSuccess(getMessage(json));
                }
            }

            @Override
            void failure(String message) {
                pCallback.changeOneProductAmountFailure(message);
            }
        });
    }

    public synchronized void changeManyProductAmount(ArrayList<Product> pProducts, final CallbackChangeManyProductsAmount pCallback) {
        // Same request as addManyProducts, reported through a different callback type.
        BasketAction.getInstance().addManyProducts(pProducts, new BasketCallback("changeManyProductAmount") {
            @Override
            void success(JsonObject json) {
                pCallback.changeManyProductAmountSuccess(getMessage(json));
            }

            @Override
            void failure(String message) {
                pCallback.changeManyProductAmountFailure(message);
            }
        });
    }

    public synchronized void removeProduct(Product pProduct, final CallbackRemoveProduct pCallback) {
        BasketAction.getInstance().removeProduct(pProduct, new BasketCallback("removeProduct") {
            @Override
            void success(JsonObject json) {
                pCallback.removeProductSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.removeProductFailure(message);
            }
        });
    }

    public synchronized void addVoucher(String pVoucherCode, final CallbackAddVoucher pCallback) {
        BasketAction.getInstance().addVoucher(pVoucherCode, new BasketCallback("addVoucher") {
            @Override
            void success(JsonObject json) {
                pCallback.addVoucherSuccess(getMessage(json));
            }

            @Override
            void failure(String message) {
                pCallback.addVoucherFailure(message);
            }
        });
    }

    public synchronized void removeVoucher(String pVoucherCode, final CallbackRemoveVoucher pCallback) {
        BasketAction.getInstance().removeVoucher(pVoucherCode, new BasketCallback("removeVoucher") {
            @Override
            void success(JsonObject json) {
                pCallback.removeVoucherSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.removeVoucherFailure(message);
            }
        });
    }

    public synchronized void clearBasket(final CallbackClearBasket pCallback) {
        BasketAction.getInstance().clearBasket(new BasketCallback("clearBasket") {
            @Override
            void success(JsonObject json) {
                pCallback.clearBasketSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.clearBasketFailure(message);
            }
        });
    }

    public synchronized void addProductsToFavoriteList(FavoriteCatalog pFavoriteList, final CallbackAddProductsToFavoriteList pCallback) {
        BasketAction.getInstance().basketToFavoriteList(pFavoriteList, new BasketCallback("addProductsToFavoriteList") {
            @Override
            void success(JsonObject json) {
                pCallback.addProductsToFavoriteListSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.addProductsToFavoriteListFailure(message);
            }
        });
    }

    /**
     * Verschiebt den Liefertermin; mit null wird die Verschiebung aufgehoben.
     *
     * @param pDate     String (yyyy-MM-dd) oder null
     * @param pCallback CallbackChangeShiftedDeliveryDate
     */
    public synchronized void changeShiftedDeliveryDate(String pDate, final CallbackChangeShiftedDeliveryDate pCallback) {
        BasketAction.getInstance().changeShiftedDeliveryDate(pDate, new BasketCallback("changeShiftedDeliveryDate") {
            @Override
            void success(JsonObject json) {
                pCallback.changeShiftedDeliveryDateSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.changeShiftedDeliveryDateFailure(message);
            }
        });
    }

    public synchronized void savePostalCode(String pPostalCode, final CallbackSavePostalCode pCallback) {
        BasketAction.getInstance().savePostalCode(pPostalCode, new BasketCallback("savePostalCode") {
            @Override
            void success(JsonObject json) {
                pCallback.savePostalCodeSuccess(getMessage(json));
            }

            @Override
            void failure(String message) {
                pCallback.savePostalCodeFailure(message);
            }
        });
    }

    public synchronized void saveMoinCardNumber(String pMoinCardNumber, boolean pRemember, final CallbackSaveMoinCardNumber pCallback) {
        BasketAction.getInstance().saveMoinCardCustomerNumber(pMoinCardNumber, pRemember, new BasketCallback("saveMoinCardNumber") {
            @Override
            void success(JsonObject json) {
                pCallback.saveMoinCardNumberSuccess(getMessage(json));
            }

            @Override
            void failure(String message) {
                pCallback.saveMoinCardNumberFailure(message);
            }
        });
    }

    public synchronized void removeMoinCardNumber(final CallbackRemoveMoinCardNumber pCallback) {
        BasketAction.getInstance().removeMoinCardCustomerNumber(new BasketCallback("removeMoinCardNumber") {
            @Override
            void success(JsonObject json) {
                pCallback.removeMoinCardNumberSuccess();
            }

            @Override
            void failure(String message) {
                pCallback.removeMoinCardNumberFailure(message);
            }
        });
    }

    /* ##################################[Lokaler Warenkorb]################################## */

    /**
     * @return der lokale Warenkorb, nie null
     */
    public synchronized Basket getLocalBasket() {
        // Never null, because setLocalBasket and clearLocalBasket put an empty Basket in place at
        // worst; callers get the stored object itself, not a copy.
        return mLocalBasket;
    }

    private synchronized void setLocalBasket(Basket pBasket) {
        // A null argument becomes an empty Basket, which keeps the never-null rule the query
        // methods rely on when they call getProducts directly.
        mLocalBasket = (pBasket == null) ? new Basket() : pBasket;
    }

    /**
     * Leert den lokalen Warenkorb (z. B. nach einer Bestellung).
     */
    public synchronized void clearLocalBasket() {
        // Only the local copy is emptied; the server basket is untouched, unlike clearBasket.
        mLocalBasket = new Basket();
    }

    /**
     * @return Anzahl der Positionen im Warenkorb
     */
    public synchronized int getBasketProductSize() {
        // Counts positions, not pieces: one article held normally and also with loyalty points
        // counts twice.
        return getLocalBasket().getProducts().size();
    }

    public synchronized boolean isBasketEmpty() {
        return getLocalBasket().getProducts().isEmpty();
    }

    public synchronized ArrayList<Product> getBasketProducts() {
        // The list is a copy, so callers may change it without touching the basket, but the
        // Product objects inside are shared.
        return new ArrayList<>(getLocalBasket().getProducts());
    }

    public synchronized boolean isMinOrderLimitReached() {
        return getLocalBasket().isMinOrderLimitReached();
    }

    /**
     * @return die Postleitzahl der Lieferadresse des Warenkorbs oder ""
     */
    public synchronized String getPostalCode() {
        return getLocalBasket().getPostalCode().getAddess().getPostalCode();
    }

    /**
     * Fasst die Produkte des Warenkorbs nach ihren Gruppen (Kategorien) zusammen, in der Reihenfolge des Warenkorbs.
     *
     * @return HashMap(Gruppenname, Produkte)
     */
    public synchronized HashMap<String, List<Product>> createCategoryProductOverview() {
        // LinkedHashMap keeps the order in which group names first appear even though the declared
        // type is HashMap; groups sharing a name are merged, e.g. groups A, B, A give keys A then
        // B, with A holding both A groups' products.
        LinkedHashMap<String, List<Product>> overview = new LinkedHashMap<>();
        for (ProductGroup group : getLocalBasket().getProductGroups()) {
            // Empty groups are skipped, so a name whose groups are all empty gets no key.
            if (group.getProducts().isEmpty()) {
                continue;
            }
            List<Product> products = overview.get(group.getGroupName());
            if (products == null) {
                products = new ArrayList<>();
                overview.put(group.getGroupName(), products);
            }
            products.addAll(group.getProducts());
        }
        return overview;
    }

    /**
     * @return alle Positionen des Warenkorbs mit der Artikelnummer
     */
    private synchronized List<Product> getProductsInBasket(String pSku) {
        List<Product> products = new ArrayList<>();
        // A null or empty SKU yields an empty list, so every lookup built on this returns false or
        // null for it.
        if (pSku == null || pSku.isEmpty()) {
            return products;
        }
        for (Product product : getLocalBasket().getProducts()) {
            // Calling equals on pSku means positions whose own SKU is null never match.
            if (pSku.equals(product.getSku())) {
                products.add(product);
            }
        }
        return products;
    }

    public synchronized boolean isProductInBasket(String pSku) {
        return !getProductsInBasket(pSku).isEmpty();
    }

    /**
     * @return true, wenn der Artikel in mehr als einer Position (Präferenz, Bonuspunkte) im Warenkorb liegt
     */
    public synchronized boolean isProductMultipleInBasket(String pSku) {
        return getProductsInBasket(pSku).size() > 1;
    }

    /**
     * @return die Position des Artikels im Warenkorb (bevorzugt die ohne Bonuspunkte) oder null
     */
    public synchronized Product getProductInBasket(String pSku) {
        Product result = null;
        for (Product product : getProductsInBasket(pSku)) {
            // A normal-purchase position is returned at once; otherwise the first loyalty position
            // is kept, e.g. positions with 50 and 0 points give the 0 one, with 50 and 20 the 50
            // one.
            if (product.getUsedLoyaltyPoints() == 0) {
                return product;
            }
            if (result == null) {
                result = product;
            }
        }
        return result;
    }

    /**
     * @return true, wenn der Artikel mit Bonuspunkten eingelöst im Warenkorb liegt
     */
    public synchronized boolean isLoyaltyPointProductInBasket(Product pProduct) {
        return pProduct != null && getLoyaltyProduct(pProduct.getSku()) != null;
    }

    /**
     * @return true, wenn der Artikel mit genau diesen Bonuspunkten (0 = normaler Kauf) im Warenkorb liegt
     */
    public synchronized boolean isLoyaltyPointProductInBasket(Product pProduct, int pLoyaltyPoints) {
        return pProduct != null && getLoyaltyProduct(pProduct.getSku(), pLoyaltyPoints) != null;
    }

    /**
     * @return die mit Bonuspunkten eingelöste Position des Artikels oder null
     */
    public synchronized Product getLoyaltyProduct(String pSku) {
        for (Product product : getProductsInBasket(pSku)) {
            // The first position with any points wins; a normal-purchase position never counts
            // here.
            if (product.getUsedLoyaltyPoints() > 0) {
                return product;
            }
        }
        return null;
    }

    /**
     * @return die Position des Artikels mit genau diesen Bonuspunkten (0 = normaler Kauf) oder null
     */
    public synchronized Product getLoyaltyProduct(String pSku, int pLoyaltyPoints) {
        for (Product product : getProductsInBasket(pSku)) {
            if (product.getUsedLoyaltyPoints() == pLoyaltyPoints) {
                return product;
            }
        }
        return null;
    }

    /**
     * Übernimmt die Bonuspunkte der Warenkorb-Position in das Produkt,
     * damit eine Mengenänderung dieselbe Position trifft.
     *
     * @param pProduct Product
     */
    public synchronized void updateLoyaltyProductSelected(Product pProduct) {
        if (pProduct == null) {
            return;
        }
        // A product that is itself a loyalty position takes over its used points.
        if (pProduct.getUsedLoyaltyPoints() > 0) {
            pProduct.setSelectedLoyaltyPoints(pProduct.getUsedLoyaltyPoints());
        } else if (pProduct.getSelectedLoyaltyPoints() == 0 && isLoyaltyPointProductInBasket(pProduct)
                && !isLoyaltyPointProductInBasket(pProduct, 0)) {
            // Otherwise, when nothing is selected and the basket holds the article only as loyalty
            // positions, the first one's points are taken, e.g. a lone 200-point position gives
            // 200, while an additional normal position keeps 0. getLoyaltyProduct cannot return
            // null here because the condition just checked it.
            pProduct.setSelectedLoyaltyPoints(getLoyaltyProduct(pProduct.getSku()).getUsedLoyaltyPoints());
        }
    }

    private synchronized Product getProduktWithPref(String pSku, String pCustomerPreference) {
        for (Product product : getProductsInBasket(pSku)) {
            // A null preference is compared as "", so it matches positions that have no
            // preference.
            if (product.getCustomerPreference().equals(pCustomerPreference == null ? "" : pCustomerPreference)) {
                return product;
            }
        }
        return null;
    }

    public synchronized boolean isProduktWithPrefInBasket(String pSku, String pCustomerPreference) {
        return getProduktWithPref(pSku, pCustomerPreference) != null;
    }

    /**
     * @return die Menge der Position mit dieser Präferenz ("1", wenn es sie nicht gibt)
     */
    public synchronized String getAmountProdutWithPref(String pSku, String pCustomerPreference) {
        Product product = getProduktWithPref(pSku, pCustomerPreference);
        // A missing position gives "1", e.g. for an article not yet in the basket with this
        // preference.
        return product == null ? "1" : product.getAmount();
    }

    /**
     * @return true, wenn der Artikel mit einer seiner Präferenzen im Warenkorb liegt
     */
    public synchronized boolean isProduktWithCustomerPrefsInBasket(String pSku, ArrayList<PrefOption> pPrefOptions) {
        if (pPrefOptions == null) {
            return false;
        }
        for (PrefOption prefOption : pPrefOptions) {
            // Options with empty names are skipped, because "" would match any position that has
            // no preference.
            if (!prefOption.getOptionName().isEmpty() && isProduktWithPrefInBasket(pSku, prefOption.getOptionName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return die Präferenzen des Artikels im Warenkorb, durch Komma getrennt
     */
    public synchronized String getProduktWithCustomerPref(String pSku) {
        // Joins the non-empty preferences of all positions, e.g. groß and klein give "groß,
        // klein"; no such positions give "".
        return String.join(", ", getProduktWithCustomerPrefList(pSku));
    }

    /**
     * @return die Präferenzen des Artikels im Warenkorb
     */
    public synchronized List<String> getProduktWithCustomerPrefList(String pSku) {
        List<String> preferences = new ArrayList<>();
        for (Product product : getProductsInBasket(pSku)) {
            if (!product.getCustomerPreference().isEmpty()) {
                preferences.add(product.getCustomerPreference());
            }
        }
        return preferences;
    }

    /**
     * @return den Schlüssel der Warenkorb-Position (listitemid) zum Produkt (Artikel, Präferenz, Bonuspunkte)
     */
    public synchronized String getSpecialProductBasketKey(Product pProduct) {
        if (pProduct == null) {
            return "";
        }
        // A product that already carries its position key returns it as is, without looking at the
        // basket.
        if (!pProduct.getSpecialProductId().isEmpty()) {
            return pProduct.getSpecialProductId();
        }
        for (Product product : getProductsInBasket(pProduct.getSku())) {
            // Otherwise the position must match in preference and in points, comparing the
            // product's selected points with the position's used points, e.g. selected 0 finds the
            // normal-purchase position.
            if (product.getCustomerPreference().equals(pProduct.getCustomerPreference())
                    && product.getUsedLoyaltyPoints() == pProduct.getSelectedLoyaltyPoints()) {
                return product.getSpecialProductId();
            }
        }
        // No match gives "", the same as a null product.
        return "";
    }

    public synchronized boolean hasBasketOfflineProducts() {
        return howManyOfflineProducts() > 0;
    }

    public synchronized int howManyOfflineProducts() {
        int count = 0;
        for (Product product : getLocalBasket().getProducts()) {
            // Counts positions whose isProductOnline is false; amounts are not summed.
            if (!product.isProductOnline()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Setzt bei den Produkten, ob und mit welcher Menge sie im Warenkorb liegen.
     *
     * @param pProducts List(Product)
     */
    public synchronized void updateProductStateInBasket(List<Product> pProducts) {
        if (pProducts == null) {
            return;
        }
        for (Product product : pProducts) {
            // getProductInBasket prefers the normal-purchase position, so when both exist its
            // amount is the one copied.
            Product basketProduct = getProductInBasket(product.getSku());
            // The flag is also reset to false for articles not in the basket, but their amount is
            // left as it was.
            product.setIsInBasket(basketProduct != null);
            if (basketProduct != null) {
                product.setAmount(basketProduct.getAmount());
            }
        }
    }

    /**
     * Markiert in den Favoritenlisten genau die Produkte als im Warenkorb, die dort liegen.
     */
    public synchronized void updateProductStateInFavoriteLists() {
        // Clearing all flags first lets articles that left the basket lose their mark; an article
        // with several positions is simply marked more than once.
        FavoriteListManager.getInstance().disableAllProductsIsInBasket();
        for (Product product : getLocalBasket().getProducts()) {
            FavoriteListManager.getInstance().enabledAllProductsIsInBasket(product.getSku(), true);
        }
    }

    /* ##################################[Callback Interface]################################## */

    public interface CallbackFetchBasket {
        void fetchBasketSuccess();

        void fetchBasketFailure(String pErrorMessage);
    }

    public interface CallbackAddOneProduct {
        /**
         * pMessage is the server's first message and may be empty when it sent none.
         */
        void addOneProductSuccess(String pMessage);

        void addOneProductFailure(String pErrorMessage);
    }

    public interface CallbackAddManyProducts {
        void addManyProductsSuccess(String pMessage);

        void addManyProductsFailure(String pErrorMessage);
    }

    public interface CallbackChangeOneProductAmount {
        void changeOneProductAmountSuccess(String pMessage);

        void changeOneProductAmountFailure(String pErrorMessage);

        /**
         * Called instead of changeOneProductAmountSuccess, never together with it, when the note
         * lists products.
         */
        void changeOneProductAmountWarning(WarehouseNote pWarehouseNote);
    }

    public interface CallbackChangeManyProductsAmount {
        void changeManyProductAmountSuccess(String pMessage);

        void changeManyProductAmountFailure(String pErrorMessage);
    }

    public interface CallbackChangeShiftedDeliveryDate {
        void changeShiftedDeliveryDateSuccess();

        void changeShiftedDeliveryDateFailure(String pErrorMessage);
    }

    public interface CallbackRemoveProduct {
        /**
         * Callbacks without a message parameter receive no server text on success, even if the
         * response held one.
         */
        void removeProductSuccess();

        void removeProductFailure(String pErrorMessage);
    }

    public interface CallbackAddVoucher {
        void addVoucherSuccess(String pMessage);

        void addVoucherFailure(String pErrorMessage);
    }

    public interface CallbackRemoveVoucher {
        void removeVoucherSuccess();

        void removeVoucherFailure(String pErrorMessage);
    }

    public interface CallbackClearBasket {
        void clearBasketSuccess();

        void clearBasketFailure(String pErrorMessage);
    }

    public interface CallbackSavePostalCode {
        void savePostalCodeSuccess(String pMessage);

        void savePostalCodeFailure(String pErrorMessage);
    }

    public interface CallbackSaveMoinCardNumber {
        void saveMoinCardNumberSuccess(String pMessage);

        void saveMoinCardNumberFailure(String pErrorMessage);
    }

    public interface CallbackRemoveMoinCardNumber {
        void removeMoinCardNumberSuccess();

        void removeMoinCardNumberFailure(String pErrorMessage);
    }

    public interface CallbackAddProductsToFavoriteList {
        void addProductsToFavoriteListSuccess();

        void addProductsToFavoriteListFailure(String pErrorMessage);
    }
}
