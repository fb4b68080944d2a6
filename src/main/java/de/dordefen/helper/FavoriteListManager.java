/*
 * Keeps a client-side cache of favorite-list catalogs and routes favorite-list requests through
 * one shared singleton. Each public request method stores the caller's listener in a per-operation
 * field and hands an internal Retrofit callback to FavoriteListAction or BasketAction. That
 * internal callback later reads cookies, refreshes the catalog cache via createFavoriteCatalogList
 * where the operation needs it, reports to the stored listener and clears it. Multi-item removals
 * and deletions run on a background thread that sends one request per item with a fixed pause, and
 * counters compare the number of responses with the number of items to decide when to report.
 * Removing products ends with a refetch of that favorite, and adding a product ends with a reload
 * of all lists, so those flows share callbacks with the fetch operations.
 */
package de.dordefen.helper;

import com.google.gson.JsonElement;

import de.dordefen.action.BasketAction;
import de.dordefen.action.FavoriteListAction;
import de.dordefen.model.favorite.Favorite;
import de.dordefen.model.favorite.FavoriteCatalog;
import de.dordefen.model.product.Product;
import de.dordefen.model.product.ProductGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Obtained only through getInstance because the constructor is private; all fields below are
 * shared by every caller of the app, and each operation kind keeps at most one pending listener.
 */
public class FavoriteListManager {

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class,
     * without explicit locking.
     */
    private static class Inner {
        private static FavoriteListManager INSTANCE = new FavoriteListManager();
    }

    public static FavoriteListManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Regulärer Ausdruck welcher angibt
     * welche Zeichen nicht erlaubt sind.
     */
    private static final String REGULAREXPRESSION =
            "[[^A-Za-z0-9+-_\\säÄöÖüÜß]/;,=?\\\\]";
    /**
     * Delay für den Thread.
     */
    private static final int REQUESTS_DELAY_MS = 500;
    /**
     * TAG für LogCat.
     */
    private final String TAG = getClass().getName();
    /**
     * Callback-Interface für User-Aktionen.
     */
    private CallbackDeleteOneFavorite mCallbackDeleteFavorite;
    /**
     * Starting an operation again before its response arrives replaces the earlier listener in its
     * field, so only the latest caller is told the outcome; most internal callbacks set their
     * field back to null after reporting.
     */
    private CallbackRenameOneFavorite mCallbackRenameFavoriteOneFavorite;
    private CallbackPutProductsInBasket mCallbackPutProductsInBasket;
    private CallbackAddProductToFavorite mCallbackAddProductToFavoriteToFavorite;
    private CallbackCreateFavorite mCallbackCreateFavorite;
    private CallbackFetchAllFavorites mCallbackFetchAllFavorites;
    private CallbackDeleteProducts mCallbackDeleteProducts;
    private CallbackFetchOneFavorite mCallbackFetchOneFavorite;
    /**
     * JSON-Utility.
     */
    private MyTimeJsonUtility mMyTimeJsonUtility = new MyTimeJsonUtility();
    /**
     * FavoriteList Katalog.
     */
    private FavoriteCatalog[] mFavoriteCatalogs = new FavoriteCatalog[]{};
    /**
     * Favorit zwischenspeicher bei Aktion des Löschens von Produkten.
     */
    private Favorite saveFavorite = null;
    /**
     * Variable um die Anzahl der Produkte zu speichern,
     * welche gelöscht werden sollen.
     */
    private int amountDeleteProducts = 0;
    /**
     * Zaehler um zu pruefen, ob die gewuenschte
     * Anzahl an Produkten erreicht ist.
     */
    private int productCounter = 1;
    /**
     * Variable um die Anzahl der Favoriten zu speichern,
     * welche gelöscht werden sollen.
     */
    private int amountDeleteFavorites = 0;
    /**
     * Zaehler um zu pruefen, ob die gewuenschte
     * Anzahl an Favoriten erreicht ist.
     */
    private int favoriteCounter = 1;

    /**
     * Callback für das löschen von einem oder mehreren Produkten aus einem Favorit.
     */
    private Callback<JsonElement> internCallbackRemoveProductFromFavorite =
            new Callback<JsonElement>() {
                /** {@inheritDoc} */
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    JsonElement respStr = response.body();

                    // A reply is rejected when the body is missing, is an array, lacks "data", or
                    // has "data" as an array; the listener then gets one failure and is cleared,
                    // so later replies of the same batch report nothing to it.
                    if (respStr == null || respStr.isJsonArray()
                            || (respStr.getAsJsonObject().get("data") == null
                            || respStr.getAsJsonObject().get("data").isJsonArray())) {
                        if (mCallbackDeleteProducts != null) {
                            mCallbackDeleteProducts
                                    .deleteOneOrAllProductsFailure(
                                            getInstance().getClass().getName()
                                                    + "Ungueltigen Json-String vom Server erhalten!");
                        }
                        mCallbackDeleteProducts = null;
                        return;
                    }

                    // The counter starts at 1 per batch. With three products, the first two valid
                    // replies raise productCounter to 2 and 3, and the third finds 3 == 3 and
                    // refetches the favorite, whose result reaches the listener through
                    // internCallbackFetchOneFavorite.
                    if (amountDeleteProducts == productCounter
                            && saveFavorite != null) {
                        // fetchOne is given a catalog carrying only the id and access key taken
                        // from the favorite stored by removeProduct.
                        FavoriteCatalog temp = new FavoriteCatalog();
                        temp.setId(saveFavorite.getId());
                        temp.setAccesskey(saveFavorite.getAccesskey());
                        FavoriteListAction.getInstance()
                                .fetchOne(temp, internCallbackFetchOneFavorite);
                    } else {
                        productCounter++;
                    }
                }

                /** {@inheritDoc} */
                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (mCallbackDeleteProducts != null) {
                        // Falls back to a generic text naming the callback when the throwable
                        // carries no message.
                        String message = (t.getMessage() != null) ? t.getMessage() :
                                this.getClass().getName()
                                        + ": Unbekannter Fehler! (internCallbackRemoveProductFromFavorite)";
                        mCallbackDeleteProducts.deleteOneOrAllProductsFailure(message);
                    }
                    mCallbackDeleteProducts = null;
                }
            };

    /**
     * Callback Initialisieren für Favoritenliste nach Warenkorb.
     */
    private Callback<JsonElement> internCallbackFavoriteListToBasket = new Callback<JsonElement>() {
        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // Cookies are stored before success is reported; the body is not inspected, so any
            // HTTP response counts as success here.
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            // Not null-checked or cleared, which relies on putProductsToBasket storing only a
            // non-null listener before the request.
            mCallbackPutProductsInBasket.putProductsInBasketSuccess();
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            String message = (t.getMessage() != null) ? t.getMessage() :
                    this.getClass().getName() + ": Unbekannter Fehler! (internCallbackFavoriteListToBasket)";
            mCallbackPutProductsInBasket.putProductsInBasketFailure(message);
        }
    };

    /**
     * Callback Initialisieren für Favoritenliste erstellen.
     */
    private Callback<JsonElement> internCallbackCreateFavorite = new Callback<JsonElement>() {

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            JsonElement respStr = response.body();
            // createFavoriteCatalogList ignores bodies it cannot use, so success is reported even
            // when the cache stayed unchanged.
            createFavoriteCatalogList(respStr);
            if (mCallbackCreateFavorite != null) {
                mCallbackCreateFavorite.createFavoriteListSuccess();
            }
            mCallbackCreateFavorite = null;
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            String message = (t.getMessage() != null) ? t.getMessage() :
                    this.getClass().getName() + ": Unbekannter Fehler! (internCallbackCreateFavorite)";
            if (mCallbackCreateFavorite != null) {
                mCallbackCreateFavorite.createFavoriteListFailure(message);
            }
            mCallbackCreateFavorite = null;
        }
    };

    /**
     * Callback Initialisieren für alle Favoritenlisten.
     */
    private Callback<JsonElement> internCallbackAllFavorites = new Callback<JsonElement>() {

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement respStr = response.body();
            createFavoriteCatalogList(respStr);
            // This callback serves both fetchAllFavoriteLists and the reload after adding a
            // product; a pending fetch-all listener wins, and both fields are cleared afterwards,
            // so an add listener pending at the same time receives nothing.
            if (mCallbackFetchAllFavorites != null) {
                mCallbackFetchAllFavorites.fetchFavoriteListsSuccess();
            } else if (mCallbackAddProductToFavoriteToFavorite != null) {
                mCallbackAddProductToFavoriteToFavorite.addProductToFavoriteListSuccess();
            }
            mCallbackFetchAllFavorites = null;
            mCallbackAddProductToFavoriteToFavorite = null;
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            String message = (t.getMessage() != null) ? t.getMessage() :
                    this.getClass().getName() + ": Unbekannter Fehler! (internCallbackAllFavorites)";
            if (mCallbackFetchAllFavorites != null) {
                mCallbackFetchAllFavorites.fetchFavoriteListsFailure(message);
            } else if (mCallbackAddProductToFavoriteToFavorite != null) {
                mCallbackAddProductToFavoriteToFavorite.addProductToFavoriteListFailure(message);
            }
            mCallbackFetchAllFavorites = null;
            mCallbackAddProductToFavoriteToFavorite = null;
        }
    };

    /**
     * Callback Initialisieren für Produkt zu Favoritenliste zufügen.
     */
    private Callback<JsonElement> internCallbackAddToFavorite = new Callback<JsonElement>() {

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            // After the add request returns, all lists are reloaded so the cache contains the new
            // product; the add listener is answered later from internCallbackAllFavorites.
            FavoriteListAction.getInstance().fetchAll(internCallbackAllFavorites);
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            if (mCallbackAddProductToFavoriteToFavorite != null) {
                String message = (t.getMessage() != null) ? t.getMessage() :
                        this.getClass().getName() + ": Unbekannter Fehler! (internCallbackAddToFavorite)";
                mCallbackAddProductToFavoriteToFavorite.addProductToFavoriteListFailure(message);
            }
            mCallbackAddProductToFavoriteToFavorite = null;
        }
    };

    /**
     * Callback Initialisieren für umbenennen von Favoritenlisten.
     */
    private Callback<JsonElement> internCallbackRenameFavorite = new Callback<JsonElement>() {

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement respStr = response.body();
            // The rename reply replaces the cached catalogs when it carries a usable "data" array;
            // success is reported either way.
            createFavoriteCatalogList(respStr);
            if (mCallbackRenameFavoriteOneFavorite != null) {
                mCallbackRenameFavoriteOneFavorite.renameSuccess();
            }
            mCallbackRenameFavoriteOneFavorite = null;
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            if (mCallbackRenameFavoriteOneFavorite != null) {
                String message = (t.getMessage() != null) ? t.getMessage() :
                        this.getClass().getName() + ": Unbekannter Fehler! (internCallbackRenameFavorite)";
                mCallbackRenameFavoriteOneFavorite.renameFailure(message);
            }
            mCallbackRenameFavoriteOneFavorite = null;
        }
    };

    /**
     * Callback Initialisieren für von Favoritenlisten löschen.
     */
    private Callback<JsonElement> internCallbackDeleteFavorite = new Callback<JsonElement>() {

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement respStr = response.body();

            // Accepted only when "data" exists and is not a JSON object, the form
            // createFavoriteCatalogList needs to rebuild the cache.
            if (respStr == null || respStr.isJsonArray()
                    || (respStr.getAsJsonObject().get("data") == null
                    || respStr.getAsJsonObject().get("data").isJsonObject())) {
                if (mCallbackDeleteFavorite != null) {
                    mCallbackDeleteFavorite
                            .deleteFavoriteListFailure(
                                    getInstance().getClass().getName()
                                            + "Ungueltigen Json-String vom Server erhalten!");
                }
                mCallbackDeleteFavorite = null;
                return;
            }

            // Same counting as product removal: with two lists, the first valid reply raises
            // favoriteCounter to 2, the second finds 2 == 2, rebuilds the cache from that last
            // reply alone and reports success.
            if (amountDeleteFavorites == favoriteCounter) {
                createFavoriteCatalogList(respStr);
                if (mCallbackDeleteFavorite != null) {
                    mCallbackDeleteFavorite.deleteFavoriteListSuccess();
                }
                mCallbackDeleteFavorite = null;
            } else {
                favoriteCounter++;
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            if (mCallbackDeleteFavorite != null) {
                String message = (t.getMessage() != null) ? t.getMessage() :
                        this.getClass().getName() + ": Unbekannter Fehler! (internCallbackDeleteFavorite)";
                mCallbackDeleteFavorite.deleteFavoriteListFailure(message);
            }
            mCallbackDeleteFavorite = null;
        }
    };

    /**
     * Callback Initialisieren für laden ein Favoritenliste.
     */
    private Callback<JsonElement> internCallbackFetchOneFavorite = new Callback<JsonElement>() {

        /** {@inheritDoc} */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement respStr = response.body();

            Favorite favor = null;
            // A Favorite is built only when "data" is a JSON object; any other body leaves favor
            // null.
            if (respStr != null && respStr.isJsonObject()
                    && respStr.getAsJsonObject().get("data") != null
                    && respStr.getAsJsonObject().get("data").isJsonObject()) {

                favor = mMyTimeJsonUtility.deserialize(
                        respStr.getAsJsonObject().get("data"), Favorite.class);
            }

            // Serves both fetchOneFavorite and the final step of removeProduct; an explicit fetch
            // listener takes precedence, and the remove listener receives the favorite even when
            // it is null.
            if (mCallbackFetchOneFavorite != null) {
                if (favor != null) {
                    mCallbackFetchOneFavorite.fetchOneFavoriteSuccess(favor);
                } else {
                    mCallbackFetchOneFavorite.fetchOneFavoriteFailure(
                            FavoriteListManager.this.getClass().getName()
                                    + ": Favorite konnte nicht ermittelt werden.");
                }
            } else if (mCallbackDeleteProducts != null) {
                mCallbackDeleteProducts.deleteOneOrAllProductsSuccess(favor);
            }

            // All three fields are reset here, ending both flows whichever listener was served.
            saveFavorite = null;
            mCallbackFetchOneFavorite = null;
            mCallbackDeleteProducts = null;
        }

        /** {@inheritDoc} */
        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            String message = (t.getMessage() != null) ? t.getMessage() :
                    this.getClass().getName() + ": Unbekannter Fehler! (internCallbackFetchOneFavorite)";
            if (mCallbackFetchOneFavorite != null) {
                mCallbackFetchOneFavorite.fetchOneFavoriteFailure(message);
            } else if (mCallbackDeleteProducts != null) {
                mCallbackDeleteProducts.deleteOneOrAllProductsFailure(message);
            }
            saveFavorite = null;
            mCallbackFetchOneFavorite = null;
            mCallbackDeleteProducts = null;
        }
    };

    /**
     * Constructor.
     */
    private FavoriteListManager() {
        // Nothing to do here.
    }

    /**
     * Diese Methode prüft die Serverantwort auf ein JSON-Objekt und die vorhandene Nutzlast.
     * Daraufhin wird nun der FavoriteCatalog aus dem JSON-Objekt erstellt.
     *
     * @param jsonElement JsonElement
     */
    public synchronized void createFavoriteCatalogList(JsonElement jsonElement) {
        // Leaves the cache unchanged unless the body is an object whose "data" exists and is not
        // an object; "data" is then read as an array of catalogs.
        if (jsonElement == null || jsonElement.isJsonArray()
                || (jsonElement.getAsJsonObject().get("data") == null
                || jsonElement.getAsJsonObject().get("data").isJsonObject())) {
            return;
        }

        // Deserialisieren des JSON-Strings.
        FavoriteCatalog[] fclArr = mMyTimeJsonUtility.deserialize(
                jsonElement.getAsJsonObject().get("data"), FavoriteCatalog[].class);

        // Katalog zwischenspeichern.
        setFavoriteCatalogList(fclArr);

        // Runs after each replacement so amounts loaded from the server are capped before callers
        // read the cache.
        changeOverstepMaxProductAmount();
    }

    /**
     * Diese Methode fügt ein Produkt einer Favoritenliste hinzu.
     *
     * @param pFavoriteList FavoriteCatalog
     * @param pProduct      Product
     * @param pCallback     CallbackAddProductToFavorite
     */
    public synchronized void addFavoriteList(
            FavoriteCatalog pFavoriteList,
            Product pProduct,
            FavoriteListManager.CallbackAddProductToFavorite pCallback
    ) {
        // A null product or empty SKU returns without calling the listener; getSku() must not
        // return null here.
        if (pProduct == null || pProduct.getSku().equals("")
                || internCallbackAddToFavorite == null) {
            return;
        }
        // The listener may be null, in which case the outcome is simply dropped by the callbacks.
        this.mCallbackAddProductToFavoriteToFavorite = pCallback;
        FavoriteListAction.getInstance().addProduct(pFavoriteList, pProduct,
                internCallbackAddToFavorite);
    }

    /**
     * Diese Methode entfernt ein oder mehrere Produkte von der Favoritenliste.
     *
     * @param pFavoriteList Favorite
     * @param pProducts     ArrayList(Product)
     * @param pCallback     CallbackDeleteProducts
     */
    public synchronized void removeProduct(
            final Favorite pFavoriteList,
            final ArrayList<Product> pProducts,
            CallbackDeleteProducts pCallback
    ) {
        // A null or empty product list or a missing listener returns without any request or
        // notification.
        if (pProducts == null || pProducts.size() < 1 || pCallback == null) {
            return;
        }

        mCallbackDeleteProducts = pCallback;

        // Kept until the final refetch, which needs the favorite's id and access key.
        saveFavorite = pFavoriteList;

        // These counters are shared, so a second batch started before the first finishes resets
        // the count for both.
        amountDeleteProducts = pProducts.size();
        productCounter = 1;

        // Sending from a separate thread keeps the caller free during the pauses; each product
        // gets one request, REQUESTS_DELAY_MS apart, so the fourth of four requests goes out after
        // about 1.5 s.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Product product : pProducts) {
                        FavoriteListAction.getInstance()
                                .removeProductFromFavorite(
                                        pFavoriteList, product, internCallbackRemoveProductFromFavorite);
                        Thread.sleep(REQUESTS_DELAY_MS);
                    }
                } catch (InterruptedException ie) {
                    // An interrupt ends the loop; products not yet sent are skipped.
                    ie.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Diese Methode legt ein oder mehrere Produkte von einer Favoritenliste in den Warenkorb.
     *
     * @param pProducts ArrayList(Product)
     * @param pCallback CallbackPutProductsInBasket
     */
    public synchronized void putProductsToBasket(
            final ArrayList<Product> pProducts,
            CallbackPutProductsInBasket pCallback
    ) {
        if (pProducts == null || pProducts.size() < 1 || pCallback == null) {
            return;
        }
        this.mCallbackPutProductsInBasket = pCallback;
        // The whole list goes to the basket in a single request, unlike removal, which sends one
        // request per product.
        BasketAction.getInstance().favoriteListToBasket(pProducts, internCallbackFavoriteListToBasket);
    }

    /**
     * Diese Methode erstell eine neue Favoritenliste.
     *
     * @param pName     String
     * @param pCallback CallbackCreateFavorite
     */
    public synchronized void createFavorite(String pName, CallbackCreateFavorite pCallback) {

        // Null or empty names return without notification; names made only of removable characters
        // get the default name from removeInvalidCharacter.
        if (pName == null || pName.equals("") || pCallback == null) {
            return;
        }

        this.mCallbackCreateFavorite = pCallback;

        // The stored listener is set before sanitizing, so it is in place for the callback.
        String name = removeInvalidCharacter(pName);
        FavoriteListAction.getInstance().create(name, internCallbackCreateFavorite);
    }

    /**
     * Diese Methode holt alle Favoritenlisten vom Server.
     *
     * @param pCallback CallbackFetchAllFavorites
     */
    public synchronized void fetchAllFavoriteLists(CallbackFetchAllFavorites pCallback) {
        // Requests only for a logged-in customer, otherwise returns silently; getCustomer() must
        // return non-null.
        if (pCallback == null || !UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
            return;
        }

        mCallbackFetchAllFavorites = pCallback;

        FavoriteListAction.getInstance().fetchAll(internCallbackAllFavorites);
    }

    /**
     * Diese Methode holt eine einzelne Favoritenliste vom Server.
     *
     * @param pFavoriteList FavoriteCatalog
     * @param pCallback     CallbackFetchOneFavorite
     */
    public synchronized void fetchOneFavorite(
            FavoriteCatalog pFavoriteList, CallbackFetchOneFavorite pCallback) {
        // Only the listener is checked; pFavoriteList is passed on unchanged.
        if (pCallback == null) {
            return;
        }

        this.mCallbackFetchOneFavorite = pCallback;

        FavoriteListAction.getInstance()
                .fetchOne(pFavoriteList, internCallbackFetchOneFavorite);
    }

    /**
     * Diese Methode benennt ein Favoritennamen
     * auf dem Server und im lokalem Katalog um.
     *
     * @param pFavoriteList FavoriteCatalog
     * @param pName         String
     * @param pCallback     CallbackRenameOneFavorite
     */
    public synchronized void renameFavoriteListName(
            FavoriteCatalog pFavoriteList,
            String pName,
            CallbackRenameOneFavorite pCallback) {

        if (pName == null || pName.equals("") || pCallback == null) {
            return;
        }

        // The name is sanitized before the listener is stored and the request sent, so the server
        // and the cache see the cleaned name.
        String name = removeInvalidCharacter(pName);

        // Setzt den Callback.
        this.mCallbackRenameFavoriteOneFavorite = pCallback;

        // Tritt die Aktion der Onlineanfrage ein.
        FavoriteListAction.getInstance()
                .rename(pFavoriteList, name, internCallbackRenameFavorite);
    }

    /**
     * Diese Methode startet eine neue Anfrage für das löschen von einer oder mehrere Favoritenliste.
     *
     * @param pFavoriteListArray ArrayList(FavoriteCatalog)
     * @param pCallback          CallbackDeleteOneFavorite
     */
    public synchronized void deleteFavoriteList(
            final ArrayList<FavoriteCatalog> pFavoriteListArray,
            CallbackDeleteOneFavorite pCallback) {
        // pFavoriteListArray must be non-null because size() is read; an empty list sends no
        // request and the listener is never called.
        if (pCallback == null) {
            return;
        }

        mCallbackDeleteFavorite = pCallback;

        amountDeleteFavorites = pFavoriteListArray.size();
        favoriteCounter = 1;

        // Same pacing as removeProduct: one delete request per list, REQUESTS_DELAY_MS between
        // them, off the caller's thread.
        Thread thread = new Thread(() -> {
            try {
                for (FavoriteCatalog fclItem : pFavoriteListArray) {
                    FavoriteListAction.getInstance()
                            .delete(fclItem, internCallbackDeleteFavorite);
                    Thread.sleep(REQUESTS_DELAY_MS);
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Diese Methode durchlaufen alle Favoritennamen
     * und setzten diese als (nicht) Warenkorb Produkt.
     *
     * @param pSku      String
     * @param pIsInCart Boolean
     */
    public synchronized void enabledAllProductsIsInBasket(String pSku, boolean pIsInCart) {

        // Null or empty SKU leaves all flags untouched.
        if (pSku == null || pSku.equals("")) {
            return;
        }

        // Kataloge vom Server durchlaufen
        for (FavoriteCatalog favCatMap : getFavoriteCatalogList()) {

            // Catalogs without a product array are skipped rather than failing the loop.
            if (favCatMap == null || favCatMap.getProducts() == null) {
                continue;
            }

            // Alle Produkte aus dem Katalog durchlaufen.
            for (Product listMap : favCatMap.getProducts()) {

                if (listMap == null) {
                    continue;
                }

                // Nur einen Artkel vom Server
                // auf alle Kataloge bearbeiten.
                if (listMap.getSku().equals(pSku)) {
                    listMap.setIsInBasket(pIsInCart);
                }
            }
        }
    }

    /**
     * Diese Methode markiert alle Produkte der lokalen Favoritenlisten als nicht im Warenkorb.
     */
    public synchronized void disableAllProductsIsInBasket() {
        // Kataloge vom Server durchlaufen
        for (FavoriteCatalog favCatMap : getFavoriteCatalogList()) {

            if (favCatMap == null || favCatMap.getProducts() == null) {
                continue;
            }

            // Alle Produkte aus dem Katalog durchlaufen.
            for (Product listMap : favCatMap.getProducts()) {
                if (listMap == null) {
                    continue;
                }
                // Clears the flag on every non-null cached product, regardless of SKU.
                listMap.setIsInBasket(false);
            }
        }
    }

    /**
     * Diese Methode holt mit der entsprechenden ID die Anzahl der Produkte innerhalb der Favoritenliste.
     *
     * @param pFavoriteListId int
     * @return int
     */
    private synchronized int getProductAmountFromCatalog(int pFavoriteListId) {
        // Returns the quantity of the first catalog with a matching id, or 0 when none matches;
        // cached catalogs must be non-null here.
        int amount = 0;
        FavoriteCatalog[] favoritelisten = getFavoriteCatalogList();
        for (FavoriteCatalog fc : favoritelisten) {
            if (fc.getId() == pFavoriteListId) {
                amount = fc.getQuantity();
                break;
            }
        }
        return amount;
    }

    /**
     * Diese Methode liefert die Artikel aller Gruppen als Array zurück.
     *
     * @param pFavorite Favorite
     * @return Product[]
     */
    public synchronized Product[] getProducts(Favorite pFavorite) {
        // A null favorite yields an empty array instead of failing.
        if (pFavorite == null) {
            return new Product[]{};
        }

        List<Product> products = new ArrayList<>();
        // Concatenates products in group order, e.g. groups with 2 and 3 products give 5 elements,
        // the first group's first; getProductGroups() must be non-null.
        for (ProductGroup grp : pFavorite.getProductGroups()) {
            products.addAll(grp.getProducts());
        }
        return products.toArray(new Product[]{});
    }

    /**
     * Diese Methode gibt alle Favoritenlisten zurück.
     *
     * @return FavoriteCatalog[]
     */
    public synchronized FavoriteCatalog[] getFavoriteCatalogList() {
        // Returns the cached array itself, not a copy, so callers that change elements change the
        // cache.
        return (mFavoriteCatalogs == null)
                ? new FavoriteCatalog[]{}
                : mFavoriteCatalogs;
    }

    /**
     * Diese Methode überprüft ob sich das Produkt im Favoriten befindet oder nicht.
     *
     * @param pSku String
     * @return Boolean
     */
    public synchronized boolean isProdcutInFavoriteList(String pSku) {

        if (pSku == null || pSku.equals("")) {
            return false;
        }

        boolean result = false;

        // Stops at the first matching product; here product elements and their SKUs must be
        // non-null.
        for (FavoriteCatalog favCatMap : getFavoriteCatalogList()) {

            if (favCatMap == null || favCatMap.getProducts() == null) {
                continue;
            }

            for (Product productMap : favCatMap.getProducts()) {
                if (productMap.getSku().equals(pSku)) {
                    result = true;
                    break;
                }
            }

            if (result) {
                break;
            }
        }

        return result;
    }

    /**
     * Entfernt unerlaubte Sonderzeichen von einem String und gibt ihn zurück.
     * Entfernt werden alle Zeichen, die nicht im erlaubten Bereich liegen,
     * sowie / ; , = ? \ und Anführungszeichen.
     * Bleibt nichts übrig, wird ein Standardname geliefert.
     *
     * @param pName String
     * @return String String
     */
    private synchronized String removeInvalidCharacter(String pName) {

        // A null name falls back to the default list name.
        if (pName == null) {
            return "Meine Favoriten";
        }

        // Characters matched by REGULAREXPRESSION and double quotes are dropped, then outer
        // whitespace is trimmed; "  \"Abc\"  " becomes "Abc", and "???" becomes empty.
        String name = pName.replaceAll(REGULAREXPRESSION, "")
                .replace("\"", "").trim();

        // Empty after cleaning, as for "???", also yields the default name.
        if (name.isEmpty()) {
            return "Meine Favoriten";
        }

        return name;
    }

    /**
     * Diese Methode prüft jedes Produkt ob es bereits in einer Favoritenliste ist.
     *
     * @param pProducts List(Product)
     */
    public synchronized void updateProductStateInFavoriteLists(List<Product> pProducts) {
        if (pProducts == null || pProducts.isEmpty()) {
            return;
        }

        // Each element must be non-null; the flag is set both ways, so a product no longer in any
        // list loses a stale true.
        for (int i = 0; i < pProducts.size(); i++) {
            if (isProdcutInFavoriteList(pProducts.get(i).getSku())) {
                pProducts.get(i).setIsInFavoriteList(true);
            } else {
                pProducts.get(i).setIsInFavoriteList(false);
            }
        }
    }

    /**
     * Diese Methode aktualisiert das Produkt Favoriten-Icon in Favoriten.
     *
     * @param pProduct Product
     */
    public synchronized void updateProductStateInFavoriteList(Product pProduct) {
        if (pProduct == null) {
            return;
        }
        // Wraps the single product so the list method's logic is reused.
        List<Product> products = new ArrayList<>();
        products.add(pProduct);
        updateProductStateInFavoriteLists(products);
    }

    /**
     * Diese Methode prüft ob ein Favoritenartikel
     * mehr bestellt wurde wie Höchstbestellmenge.
     */
    private void changeOverstepMaxProductAmount() {

        // Not synchronized itself, but reached from createFavoriteCatalogList, which holds the
        // lock.
        for (FavoriteCatalog favCatMap : getFavoriteCatalogList()) {

            if (favCatMap == null || favCatMap.getProducts() == null) {
                continue;
            }

            // Alle Produkte aus dem Katalog durchlaufen.
            for (Product productMap : favCatMap.getProducts()) {

                if (productMap == null) {
                    continue;
                }

                int max = productMap.getMaxOrderQuantityValue();
                // getAmount() must hold a decimal integer string for parseInt; with max 5, an
                // amount of "8" becomes "5", while "3" stays unchanged.
                int amount = Integer.parseInt(productMap.getAmount());

                if (amount > max) {
                    productMap.setAmount(String.valueOf(max));
                }
            }
        }
    }

    /**
     * setter für mFavoriteCatalogs.
     *
     * @param mFavoriteCatalogs FavoriteCatalog[]
     */
    private synchronized void setFavoriteCatalogList(FavoriteCatalog[] mFavoriteCatalogs) {
        // A null array becomes an empty one, so the cache is not null after a set.
        this.mFavoriteCatalogs = (mFavoriteCatalogs == null)
                ? new FavoriteCatalog[]{}
                : mFavoriteCatalogs;
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackAddProductToFavorite Interface.
     */
    public interface CallbackAddProductToFavorite {
        /**
         * Reported after all lists have been reloaded following the add.
         */
        void addProductToFavoriteListSuccess();

        void addProductToFavoriteListFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackCreateFavorite Interface.
     */
    public interface CallbackCreateFavorite {
        void createFavoriteListSuccess();

        void createFavoriteListFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackDeleteFavorite Interface.
     */
    public interface CallbackDeleteOneFavorite {
        /**
         * Reported after the cache was rebuilt from the reply to the last deletion.
         */
        void deleteFavoriteListSuccess();

        void deleteFavoriteListFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackDeleteProducts Interface.
     */
    public interface CallbackDeleteProducts {
        /**
         * The favorite may be null when the refetch reply had no object "data".
         */
        void deleteOneOrAllProductsSuccess(Favorite pFavoriteList);

        void deleteOneOrAllProductsFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackFetchAllFavorites Interface.
     */
    public interface CallbackFetchAllFavorites {
        /**
         * Reported after the cache replacement was attempted with the reply.
         */
        void fetchFavoriteListsSuccess();

        void fetchFavoriteListsFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackFetchOneFavorite Interface.
     */
    public interface CallbackFetchOneFavorite {
        /**
         * Receives only a non-null favorite; a missing one goes to the failure method.
         */
        void fetchOneFavoriteSuccess(Favorite pFavoriteList);

        void fetchOneFavoriteFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackPutProductsInBasket Interface.
     */
    public interface CallbackPutProductsInBasket {
        /**
         * Reported for any HTTP response, without checking the body.
         */
        void putProductsInBasketSuccess();

        void putProductsInBasketFailure(String pErrorMessage);
    }

    /* ##################################[Callback Interface]################################## */

    /**
     * CallbackRenameOneFavorite Interface.
     */
    public interface CallbackRenameOneFavorite {
        /**
         * Reported after the rename reply was offered to the catalog cache.
         */
        void renameSuccess();

        void renameFailure(String pErrorMessage);
    }

}
