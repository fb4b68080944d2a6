/*
 * Sends shopping and navigation events to Firebase Analytics and builds econda page views that are
 * queued in one econda TrackingSession. Every tracking method first checks the stored analytics
 * preference and the MyTimeApplication.useTracking flag, and it returns silently if either is off.
 * trackScreen opens a new econda page view whenever the screen or the order step changes, and it
 * submits the previous view first. Product view, search and transaction tracking attach data to
 * the open view and then submit it, while registration tracking only adds to it, so a screen must
 * be tracked first for econda to receive any of this. sendTrackResults flushes the queued batch,
 * and a known-customer flag, filled by an asynchronous order-count request and mirrored to
 * preferences, labels purchases as coming from existing or new customers.
 */
package de.dordefen.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.econda.droidtrack.BasketItem;
import de.econda.droidtrack.TrackingPageView;
import de.econda.droidtrack.TrackingSession;
import de.dordefen.MyTimeApplication;
import de.dordefen.action.UserAction;
import de.dordefen.model.TrackingOrder;
import de.dordefen.model.TrackingProduct;
import de.dordefen.model.product.Product;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the shared econda session, the page view currently being built, and the last tracked
 * screen and order step. Together these drive the change detection in trackScreen and decide
 * whether later calls have a view to attach data to.
 */
public class Analytics {
    /**
     * Log tag taken from the runtime class name, used only for dev-mode error logs.
     */
    private final String TAG                    = this.getClass().getName();
    public static final String INSTORE_PICKING_DELIVERY = "VersandPerPaket";
    public static final String INSTORE_PICKING_PICK_UP  = "Marktabholung";

    /**
     * Created lazily by getTrackingSessionInstance on first use and reused for the lifetime of
     * this instance.
     */
    private TrackingSession econdaTrackingSession;
    /**
     * The econda page view being filled, or null when none is open. trackScreen replaces it, and
     * submit hands it to the session and clears it.
     */
    private TrackingPageView econdaPageView = null;
    private static Analytics mInstance;
    private MyTimeUtility myTimeUtility;

    /**
     * Last order step passed to trackScreen. Starting at null means a first call with a null order
     * counts as an unchanged order step, so only the screen comparison decides.
     */
    private String lastTrackedTitle = null;
    /**
     * Last screen name passed to trackScreen, compared with equals to detect a screen change.
     */
    private String lastTrackedScreen = "";

    /**
     * Labels sent to econda as the billingext property in trackTransaction, chosen by
     * isKnownCustomer.
     */
    private final static String CUSTOMER_KNOWN = "Bestandskunde";
    private final static String CUSTOMER_NEW = "Neukunde";
    /**
     * Stays false until setKnownCustomerState or loadKnownCustomerStateFromPreferences assigns it,
     * so transactions count as new-customer purchases by default.
     */
    private boolean isKnownCustomer = false;

    /**
     * Lazily creates one shared instance on first call, and every later call returns that same
     * object.
     */
    public static Analytics getInstance() {
        if (mInstance == null) {
            mInstance = new Analytics();
        }
        return mInstance;
    }

    /**
     * Synchronized lazy creation, so concurrent callers get a single MyTimeUtility.
     */
    private synchronized MyTimeUtility getMyTimeUtility() {
        if (myTimeUtility == null) {
            myTimeUtility = new MyTimeUtility();
        }
        return myTimeUtility;
    }

    /**
     * Ermittelt den Produktpreis aus einem Product.
     * @param product Das Produkt dessen Preis ermittelt werden soll.
     * @return Der ermittelte Preis oder 0.0 wenn kein Preis ermittelt werden konnte.
     */
    private double getPrice(Product product) {
        // A null product yields 0.0, so the tracking events still go out with a zero value instead
        // of failing.
        if (product == null) {
            return 0.0;
        }

        // A positive numeric price is used directly and the string is never parsed.
        double price = product.getDataPrice();

        // The price string is parsed only as a fallback, when the numeric price is zero or
        // negative and a string exists.
        if (price <= 0.0 && !product.getPrice().isEmpty()) {
            // Extract price from the product price String (last two characters are cut off)
            String priceString = product.getPrice();
            // Example: "1.234,50" followed by two trailing characters becomes "1.234,50", which
            // the German-locale parser reads as 1234.5.
            priceString = priceString.substring(0, priceString.length() - 2);

            try {
                // The German format treats "," as the decimal separator and "." as grouping, and
                // parse reads from the start of the string up to the first character it cannot
                // use.
                Number number = NumberFormat.getInstance(Locale.GERMANY).parse(priceString);
                if (number != null) {
                    price = number.doubleValue();
                }
            } catch (Exception ex) {
                if (MyTimeApplication.isDevMode) {
                    ex.printStackTrace();
                }
                // Any parse failure yields 0.0 rather than a partly read value.
                return 0.0;
            }
        }

        return price;
    }

    /**
     * Returns null only for a null context. Otherwise the session is built and configured once,
     * and every later call returns that same session.
     */
    private TrackingSession getTrackingSessionInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (econdaTrackingSession == null) {
            econdaTrackingSession = TrackingSession.getInstance(context, "YOUR_ECONDA_CLIENT_KEY", true, 10);
            econdaTrackingSession.setSamplingRate(1);
        }

        return econdaTrackingSession;
    }

    /**
     * Starts the next econda session on the shared TrackingSession, creating the session if
     * needed. Nothing happens when tracking is disabled.
     */
    public void startEcondaSession(Context context) {
        if (context == null) {
            return;
        }
        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        TrackingSession trackingSession = getTrackingSessionInstance(context);
        if (trackingSession != null) {
            trackingSession.startNextSession();
        }
    }

    /**
     * Track add to wishlist for Google Analytics
     */
    public void trackAddProductToWishlist(Context context, Product product) {
        if (product == null || context == null) {
            return;
        }

        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        Bundle params = new Bundle();

        double price = getPrice(product);
        // Looks up the selected variant in the product's relation list by the product's own SKU,
        // and its bundle text becomes ITEM_VARIANT only when both the variant and its text exist.
        Product selectionProduct = product.getProductRelationList().getSelectionProduct(product.getSku());

        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSku());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        params.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
        // The single-product events put the price under VALUE, next to the EUR currency.
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        if (selectionProduct != null) {
            String itemVariant = selectionProduct.getProductPackageGroup().getBundleTextSelection(selectionProduct.getSku());
            if (itemVariant != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);
    }

    /**
     * Track add to wishlist for Google Analytics
     */
    public void trackAddProductListToWishlist(Context context, ArrayList<Product> products) {
        if (products == null || products.isEmpty() || context == null) {
            return;
        }

        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        Bundle param = new Bundle();
        // One Bundle is built per product, in list order, and the bundles are sent together as the
        // Firebase ITEMS array of one event.
        Bundle[] params = new Bundle[products.size()];

        for (int i = 0; i < products.size(); i++) {
            Product item = products.get(i);
            Bundle currentParam = new Bundle();
            double price = getPrice(item);
            Product selectionProduct = item.getProductRelationList().getSelectionProduct(item.getSku());
            currentParam.putString(FirebaseAnalytics.Param.ITEM_ID, item.getSku());
            currentParam.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getTitle());
            currentParam.putLong(FirebaseAnalytics.Param.QUANTITY, item.getQuantity());
            // Per-item bundles carry the price under PRICE, and the event itself has no top-level
            // VALUE.
            currentParam.putDouble(FirebaseAnalytics.Param.PRICE, price);
            currentParam.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
            if (selectionProduct != null) {
                String itemVariant = selectionProduct.getProductPackageGroup().getBundleTextSelection(selectionProduct.getSku());
                if (itemVariant != null) {
                    currentParam.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
                }
            }
            params[i] = currentParam;
        }
        param.putParcelableArray(FirebaseAnalytics.Param.ITEMS, params);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, param);
    }

    /**
     * Track add to shopping cart for Google Analytics
     */
    public void trackAddToCart(Context context, Product product) {
        if (product == null || context == null) {
            return;
        }

        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        double price = getPrice(product);
        // Same variant lookup as the wishlist event: ITEM_VARIANT is set only when a selected
        // variant with bundle text is found.
        Product selectionProduct = product.getProductRelationList().getSelectionProduct(product.getSku());
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSku());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        params.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        if (selectionProduct != null) {
            String itemVariant = selectionProduct.getProductPackageGroup().getBundleTextSelection(selectionProduct.getSku());
            if (itemVariant != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
            }
        }

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
    }

    /**
     * Track remove from shopping cart for Google Analytics
     */
    public void trackRemoveFromCart(Context context, Product product) {
        if (product == null || context == null) {
            return;
        }

        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        double price = getPrice(product);
        // Mirrors trackAddToCart, but logs REMOVE_FROM_CART with the same item fields.
        Product selectionProduct = product.getProductRelationList().getSelectionProduct(product.getSku());
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSku());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        params.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        if (selectionProduct != null) {
            String itemVariant = selectionProduct.getProductPackageGroup().getBundleTextSelection(selectionProduct.getSku());
            if (itemVariant != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
            }
        }

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, params);
    }

    /**
     * Track screen do Google Analytics
     * Needs a screen name
     */
    public void trackScreen(Context context, String screenName) {
        // Delegates with a null order step, which counts as unchanged only if the previous call
        // also had no order step.
        trackScreen(context, screenName, null);
    }

    /**
     * Track screen do Google Analytics and Econda
     * Needs a screen name
     * @param context
     * @param screenName
     * @param order
     */
    public void trackScreen(Context context, String screenName, String order) {
        // Only contexts that MyTimeUtility accepts as valid are tracked; others are ignored.
        if (!getMyTimeUtility().isContextValid(context)) {
            return;
        }

        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        // True when the screen is the same as last time, despite the name. Example: last call
        // Checkout/Basket, now Checkout/Login gives true here and false for the order check.
        boolean updatedScreenName = screenName.equals(lastTrackedScreen);
        // True when the order step is unchanged, with two nulls counting as equal.
        boolean updatedOrderProcess = (order != null && order.equals(lastTrackedTitle)) || (order == null && lastTrackedTitle == null);

        if (!updatedScreenName) {
            // Firebase hears only about real screen changes. The context must be an Activity here,
            // or the cast throws.
            FirebaseAnalytics.getInstance(context).setCurrentScreen((Activity)context, screenName, null);
        }

        // In the Checkout/Basket to Checkout/Login example this branch runs even though Firebase
        // was not told of a new screen, so each checkout step gets its own econda view.
        if (!updatedScreenName || !updatedOrderProcess) {
            // The previous view is queued before it is overwritten. Otherwise data attached to it
            // since the last screen change would be lost.
            submit(context);
            econdaPageView = new TrackingPageView();

            econdaPageView.addSiteId("YOUR_ECONDA_SITE_ID");
            // The content is the order step when one is given, otherwise the screen name.
            econdaPageView.addContent(order != null ? order : screenName);
            econdaPageView.addPageId(screenName);

            // The order process is set only for checkout, basket and login screens that come with
            // an order step.
            if ((screenName.equals(MyTimeApplication.SCREENCheckout) || screenName.equals(MyTimeApplication.SCREENBasket) || screenName.equals(MyTimeApplication.SCREENLogin)) && order != null) {
                econdaPageView.addOrderProcess(order);
            }
        }

        // The last screen and step are updated on every call, even when nothing changed, so the
        // next comparison is against this call.
        lastTrackedScreen = screenName;
        lastTrackedTitle = order;
    }


    /**
     * Moves the open page view into the session's batch. It is not sent until sendTrackResults
     * calls submitBatch.
     */
    private void submit(Context context) {
        if (context == null) {
            return;
        }
        // When tracking is off it returns before clearing, so the open view is kept.
        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        TrackingSession trackingSession = getTrackingSessionInstance(context);
        if (trackingSession != null && econdaPageView != null) {
            trackingSession.addPageView(econdaPageView);
        }
        // Cleared after queuing, so one view is never queued twice and later attach calls see no
        // view until trackScreen opens one.
        econdaPageView = null;
    }

    /**
     * Sends the econda page views queued by submit. Without this call they stay in the session's
     * batch.
     */
    public void sendTrackResults(Context context) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        TrackingSession trackingSession = getTrackingSessionInstance(context);
        if (trackingSession != null) {
            trackingSession.submitBatch();
        }
    }

    /**
     * Unlike the tracking methods, this does not read the stored preference. It applies the passed
     * flag to Firebase collection and the FirebaseApp data-collection default.
     */
    public void setTrackingEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }

        // When the app-wide tracking flag is off, collected analytics data is reset and collection
        // is forced off, whatever was passed in.
        if (!MyTimeApplication.useTracking) {
            FirebaseAnalytics.getInstance(context).resetAnalyticsData();
            enabled = false;
        }
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
        FirebaseApp.getInstance().setDataCollectionDefaultEnabled(enabled);
    }

    /**
     * Turning crash reporting off also deletes reports that were recorded but not yet uploaded.
     */
    public void setCrashReportingEnabled(boolean enabled) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
        if (!enabled) {
            FirebaseCrashlytics.getInstance().deleteUnsentReports();
        }
    }

    /**
     * The user's stored analytics choice, defaulting to allowed when it was never saved.
     */
    private boolean isTrackingAllowed() {
        return Preferences.readFromPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, true);
    }

    /**
     * Tracke den Start einer Kundenregistrierung.
     * Das Event wird an Google Analytics sowie econda geschickt.
     */
    public void trackUserRegistrationStarted(Context context) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        // The Firebase event uses the registration-start name from MyTimeApplication with no
        // label.
        trackEvent(context, MyTimeApplication.EVENTCreateCustomerStart, null);

        // Econda
        if (econdaPageView != null) {
            // Attached only to an open page view and not submitted here, so it reaches econda with
            // the next submit.
            econdaPageView.addRegister("0", 1);
        }
    }

    /**
     * Tracke den Abschluss einer Kundenregistrierung.
     * Das Event wird an Google Analytics sowie econda geschickt.
     */
    public void trackUserRegistrationCompleted(Context context) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        trackEvent(context, MyTimeApplication.EVENTCreateCustomerComplete, null);

        // Falls back to "0" when no customer ID is stored.
        String customerId = Preferences.readFromPreferences(Preferences.USER_CUSTOMER_ID, "0");
        // Econda
        if (econdaPageView != null) {
            // Like the start event, this is queued only when a page view is open and is sent with
            // that view's next submit.
            econdaPageView.addRegister(customerId, 0);
        }
    }

    /**
     * Track product view for Google Analytics
     * Needs a valid Context to work
     */
    public void trackProductViewed(Context context, Product product) {
        if (product == null || context == null) {
            return;
        }

        if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        double price = getPrice(product);
        Product selectionProduct = product.getProductRelationList().getSelectionProduct(product.getSku());
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSku());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        params.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        if (selectionProduct != null) {
            String itemVariant = selectionProduct.getProductPackageGroup().getBundleTextSelection(selectionProduct.getSku());
            if (itemVariant != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
            }
        }

        // The Firebase VIEW_ITEM event is logged whether or not an econda view is open.
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        // Econda
        if (econdaPageView != null) {
            BasketItem basketItem = new BasketItem();
            basketItem.setSku(product.getSku());
            basketItem.setProductName(product.getTitle());
            basketItem.setPrice(price);
            basketItem.setProductGroup("");
            // econda always gets quantity 1 for a view, whatever the product's quantity. The
            // product group and the three variant slots are sent as empty strings.
            basketItem.setQuantity(1);
            basketItem.setVariants(Arrays.asList("", "", ""));

            econdaPageView.addProductView(basketItem);
        }
        // Queues the view with the product attached. With no open view it does nothing, since
        // submit ignores a null view.
        submit(context);
    }

    /**
     * Track search for Google Analytics
     */
    public void trackSearch(Context context, String searchQuery, int searchResults) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchQuery);
        // Custom parameter carrying the hit count, next to the standard SEARCH_TERM.
        params.putInt("numberOfHits", searchResults);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SEARCH, params);

        // Econda
        if (econdaPageView != null) {
            econdaPageView.addSearch(searchQuery, searchResults);
        }
        // Submitting closes the current econda view, so a second search on the same screen has no
        // view to attach to until trackScreen opens a new one.
        submit(context);
    }

    /**
     * Track barcode scanning for Google Analytics
     */
    public void trackBarcodeScanning(Context context, String action, String ean) {
        // The action is required because it becomes the Firebase event name. The EAN is optional.
        if (context == null || action == null || action.isEmpty() || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        Bundle param = null;
        // Without an EAN the event is logged with a null parameter bundle.
        if (ean != null && !ean.isEmpty()) {
            param = new Bundle();
            param.putString("ean", ean);
        }
        FirebaseAnalytics.getInstance(context).logEvent(action, param);
    }

    /**
     * Track an event using Google Analytics.
     */
    public void trackEvent(Context context, String action, String label) {
        // The action is the Firebase event name, and a non-empty label is sent under the key
        // "label".
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        Bundle param = null;
        if (label != null && !label.isEmpty()) {
            param = new Bundle();
            param.putString("label", label);
        }

        FirebaseAnalytics.getInstance(context).logEvent(action, param);
    }

    /**
     * The service argument is the event name, and value is stored under the key "service" when
     * non-empty.
     */
    public void trackInstorePickingServiceChoose(Context context, String service, String value) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        Bundle param = null;
        if (value != null && !value.isEmpty()) {
            param = new Bundle();
            param.putString("service", value);
        }
        FirebaseAnalytics.getInstance(context).logEvent(service, param);
    }

    /**
     * Logs the action as the event name with the chosen market under "marketName" when one is
     * given.
     */
    public void trackInstorePickingMarketChoose(Context context, String action, String market) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }
        Bundle param = null;
        if (market != null && !market.isEmpty()) {
            param = new Bundle();
            param.putString("marketName", market);
        }
        FirebaseAnalytics.getInstance(context).logEvent(action, param);
    }

    /**
     * Track transactions using Google Analytics and econda
     */
    public void trackTransaction(Context context, JsonElement orderObject) {
        if (context == null || !isTrackingAllowed() || !MyTimeApplication.useTracking) {
            return;
        }

        // A JSON null order yields no ID. orderObject itself must not be a Java null, and any
        // other value must be a JSON object or getAsJsonObject throws.
        JsonElement transactionIdElement = orderObject.isJsonNull() ? null : orderObject.getAsJsonObject().get("transaction_id");
        // A missing, JSON-null or empty transaction_id stops tracking before anything is sent.
        if (transactionIdElement == null || transactionIdElement.isJsonNull() || transactionIdElement.getAsString().isEmpty()) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "orderObject ist null - tracking der Bestellung nicht moeglich.");
            }
            return;
        }

        final MyTimeJsonUtility jsonUtility = new MyTimeJsonUtility();
        final TrackingOrder order =  jsonUtility.deserialize(orderObject.getAsJsonObject(), TrackingOrder.class);
        // An order that cannot be deserialized or has no products is also not tracked.
        if (order == null || order.getProducts().size() < 1) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "Keine Produkte vorhanden. Tracking der Bestellung nicht moeglich.");
            }
            return;
        }

        int size = order.getProducts().size();
        Bundle[] items = new Bundle[size];
        Bundle param = new Bundle();
        TrackingProduct trackingProduct;
        Bundle currentParamItem;
        // Each order product becomes one ITEMS bundle with SKU, name, category, price, currency
        // and quantity.
        for (int i = 0; i < size; i++) {
            trackingProduct = order.getProducts().get(i);
            currentParamItem = new Bundle();

            // send the variables to Google Analytic
            currentParamItem.putString(FirebaseAnalytics.Param.ITEM_ID, trackingProduct.getSku());
            currentParamItem.putString(FirebaseAnalytics.Param.ITEM_NAME, trackingProduct.getName());
            currentParamItem.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, trackingProduct.getCategory());
            currentParamItem.putDouble(FirebaseAnalytics.Param.PRICE, trackingProduct.getPrice());
            currentParamItem.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
            currentParamItem.putLong(FirebaseAnalytics.Param.QUANTITY, trackingProduct.getQuantity());
            items[i] = currentParamItem;
        }
        param.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items);

        String transactionId = order.getTransactionId();
        String affiliation = order.getAffiliation();
        double revenue = order.getRevenue();
        double tax = order.getTax();
        double shipping = order.getShipping();
        String shippingSku = order.getShippingSku();
        String shippingName = order.getShippingName();
        String customerId = order.getCustomerId();
        String customerPostcode = order.getCustomerPostcode();
        String customerCity = order.getCustomerCity();
        String customerCountry = order.getCustomerCountry();

        // send the variables to Google Analytic
        param.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        param.putString(FirebaseAnalytics.Param.AFFILIATION, affiliation);
        // Revenue is reported as the event VALUE, with tax and shipping as separate parameters.
        param.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        param.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        param.putDouble(FirebaseAnalytics.Param.TAX, tax);
        param.putDouble(FirebaseAnalytics.Param.SHIPPING, shipping);
        param.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        param.putString("shippingSku", shippingSku);
        param.putString("shippingName", shippingName);
        param.putString("customerId", customerId);
        param.putString("customerPostcode", customerPostcode);
        param.putString("customerCity", customerCity);
        param.putString("customerCountry", customerCountry);

        // track the transaction using Google Analytic API
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, param);

        // track checkout-screen
        trackScreen(context, MyTimeApplication.SCREENCheckout, MyTimeApplication.ORDERCheckoutConfirmation);

        // Econda
        if (econdaPageView != null) {
            econdaPageView.addBill(transactionId, customerId, revenue, customerCountry, customerPostcode, customerCity);

            JSONArray customerTypeProperty = new JSONArray();
            customerTypeProperty.put(isKnownCustomer ? CUSTOMER_KNOWN : CUSTOMER_NEW);

            // The customer-type label is wrapped twice, so billingext is sent as a nested array
            // holding one inner array with one label.
            JSONArray propertyWrapper = new JSONArray();
            propertyWrapper.put(customerTypeProperty);

            econdaPageView.addProperty("billingext", propertyWrapper);

            // Each ordered product is added as a purchased basket item with its category path as
            // the product group.
            for (int i = 0; i < order.getProducts().size(); i++) {
                BasketItem item = new BasketItem();

                item.setProductId(order.getProducts().get(i).getSku());
                item.setProductName(order.getProducts().get(i).getName());
                item.setProductGroup(order.getProducts().get(i).getCategoryPath());
                item.setPrice(order.getProducts().get(i).getPrice());
                item.setQuantity(order.getProducts().get(i).getQuantity());
                item.setVariants(Arrays.asList("", "", ""));
                econdaPageView.addProductBuy(item);
            }

            // shipping
            if (shipping > 0) {
                BasketItem item = new BasketItem();

                item.setProductId(shippingSku);
                item.setProductName(shippingName);
                item.setProductGroup(shippingName);
                item.setPrice(shipping);
                item.setQuantity(1);
                item.setVariants(Arrays.asList("", "", ""));

                econdaPageView.addProductBuy(item);
            }

            // Queues the completed bill view; it is sent with the next sendTrackResults.
            submit(context);
        }
    }

    /**
     * Maps a loaded web URL to a screen by substring match. The first matching pattern wins, so
     * the order of the checks matters when a URL contains several patterns, and a URL matching
     * none tracks nothing.
     */
    public void trackUrl(Context context, String url) {
        if (url != null && context != null) {
            if (!isTrackingAllowed() || !MyTimeApplication.useTracking) {
                return;
            }

            // Checkout URLs keep one screen name and differ only by order step, so trackScreen
            // opens a new econda view per step without a new Firebase screen.
            if (url.contains(UrlManager.URL_BASKETWEB)) {
                trackScreen(context, MyTimeApplication.SCREENCheckout, MyTimeApplication.ORDERBasket);
            } else if (url.contains(UrlManager.URL_LOGINWEB)) {
                trackScreen(context, MyTimeApplication.SCREENCheckout, MyTimeApplication.ORDERLogin);
            } else if (url.contains(UrlManager.URL_CheckoutAddress)) {
                trackScreen(context, MyTimeApplication.SCREENCheckout, MyTimeApplication.ORDERCheckoutAddress);
            } else if (url.contains(UrlManager.URL_CheckoutProcess)) {
                trackScreen(context, MyTimeApplication.SCREENCheckout, MyTimeApplication.ORDERCheckoutProcess);
            } else if (url.contains(UrlManager.URL_CheckoutConfirmation)) {
                trackScreen(context, MyTimeApplication.SCREENCheckout, MyTimeApplication.ORDERCheckoutConfirmation);
            } else if (url.contains(UrlManager.URL_DEPOSIT_REFUND)) {
                // The remaining pages use the one-argument trackScreen, so they carry no order
                // step.
                trackScreen(context, MyTimeApplication.SCREENDepositRefound);
            } else if (url.contains(UrlManager.URL_DEPOSIT_PICKUP)) {
                trackScreen(context, MyTimeApplication.SCREENDepositPickup);
            } else if (url.contains(UrlManager.URL_CUSTOMER_AREA)) {
                trackScreen(context, MyTimeApplication.SCREENPersonalData);
            } else if (url.contains(UrlManager.URL_IMPRINT)) {
                trackScreen(context, MyTimeApplication.SCREENLegalnotice);
            } else if (url.contains(UrlManager.URL_TERMS_OF_TRADE)) {
                trackScreen(context, MyTimeApplication.SCREENTermsOfTrade);
            } else if (url.contains(UrlManager.URL_REVOCATION)) {
                trackScreen(context, MyTimeApplication.SCREENRightOfRevocation);
            } else if (url.contains(UrlManager.URL_DATA_PRIVACY)) {
                trackScreen(context, MyTimeApplication.SCREENPrivacy);
            } else if (url.contains(UrlManager.URL_PASSWORD_FORGOTTEN)) {
                trackScreen(context, MyTimeApplication.SCREENPasswordForgotten);
            } else if (url.contains(UrlManager.URL_SHIPPINGCOSTS)) {
                trackScreen(context, MyTimeApplication.SCREENShipping);
            } else if (url.contains(UrlManager.URL_RMA_INFO)) {
                trackScreen(context, MyTimeApplication.SCREENRmaInfo);
            } else if (url.contains(UrlManager.URL_LOYALTY_POINTS)) {
                trackScreen(context, MyTimeApplication.SCREENLoyaltyOverview);
            } else if (url.contains(UrlManager.URL_LOYALTY_POINTS_DATA_PRIVACY)) {
                trackScreen(context, MyTimeApplication.SCREENLoyaltyInformation);
            } else if (url.contains(UrlManager.URL_CURRENT)) {
                trackScreen(context, MyTimeApplication.SCREENCurrent);
            } else if (url.contains(UrlManager.URL_OUR_MARKET)) {
                trackScreen(context, MyTimeApplication.SCREENOurMarket);
            } else if (url.contains(UrlManager.URL_SERVICE)) {
                trackScreen(context, MyTimeApplication.SCREENService);
            } else if (url.contains(UrlManager.URL_FOOD_AND_MORE)) {
                trackScreen(context, MyTimeApplication.SCREENFoodAndMore);
            } else if (url.contains(UrlManager.URL_MYTIME_MAGAZINE)) {
                trackScreen(context, MyTimeApplication.SCREENMyTimeMagazine);
            } else if (url.contains(UrlManager.URL_MOIN_CARD)) {
                trackScreen(context, MyTimeApplication.SCREENMoinCardDeposite);
            }
        }
    }

    /**
     * Ermittelt ob der Kunde ein Bestandskunde ist, sofern der Benutzer bereits
     * eingeloggt ist. Dazu wird die Anzahl der Bestellungen abgefragt.
     * Ist der Benutzer nicht eingeloggt, gilt er nicht als Bestandskunde.
     */
    public void determineKnownCustomerStateFromOrders() {
        // A user who is not logged in is set to new customer at once, without a network request.
        if (!UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
            setKnownCustomerState(false);
            return;
        }

        // The request is asynchronous, so isKnownCustomer changes only when the callback runs. A
        // transaction tracked before that uses the previous value.
        UserAction.getInstance().getOrderCount(getOrderCountCallback);
    }

    /**
     * Updates the in-memory flag and persists it, so loadKnownCustomerStateFromPreferences can
     * restore it later.
     */
    private void setKnownCustomerState(final boolean isKnown) {
        isKnownCustomer = isKnown;
        Preferences.saveToPreferences(Preferences.USER_IS_KNOWN_CUSTOMER, isKnownCustomer);
    }

    /**
     * Expects a body shaped like {"data":{"count":n}}. Example: count 3 gives a known customer,
     * count 0 gives a new customer, and any other shape falls through to new customer.
     */
    private Callback<JsonElement> getOrderCountCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(final Call<JsonElement> call, final Response<JsonElement> response) {
            final JsonElement jsonElement = response.body();
            boolean isKnown = false;

            if (jsonElement != null && jsonElement.isJsonObject()) {
                final JsonObject jsonObject = jsonElement.getAsJsonObject();

                final JsonElement jsonElementData = jsonObject.get("data");
                if (jsonElementData != null && jsonElementData.isJsonObject()) {
                    final JsonElement jsonElementCount = jsonElementData.getAsJsonObject().get("count");

                    if (jsonElementCount != null && jsonElementCount.isJsonPrimitive()) {
                        final int count = jsonElementCount.getAsInt();
                        // Any order at all makes the user a known customer.
                        isKnown = count > 0;
                        setKnownCustomerState(isKnown);
                        return;
                    }
                }
            }

            // Result cannot be evaluated, treat as new customer.
            setKnownCustomerState(false);
        }

        @Override
        public void onFailure(final Call<JsonElement> call, final Throwable throwable) {
            // Result cannot be evaluated, treat as new customer.
            setKnownCustomerState(false);

            if (MyTimeApplication.isDevMode) {
                // The fallback message uses the callback's own class name when the throwable has
                // no message.
                String errorMsg = throwable.getMessage() != null ? throwable.getMessage() : getClass().getName() + ": Unbekannter Fehler! (getOrderCountCallback)";
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Restores the persisted flag, defaulting to new customer when nothing was saved.
     */
    private void loadKnownCustomerStateFromPreferences() {
        isKnownCustomer = Preferences.readFromPreferences(Preferences.USER_IS_KNOWN_CUSTOMER, false);
    }
}
