/*
 * Routes an incoming launch intent to a screen once the activity's UI is ready. processIntent
 * stores the activity, intent and fragment manager in fields, casts the activity to the callback
 * interfaces, and then starts three handlers in turn: one for push-notification extras, one for a
 * URL carried by the intent, and one for app-shortcut actions. Each handler posts a Runnable that
 * runs after 100 ms and retries every 100 ms, up to five tries, while the active fragment exists
 * but is not visible. It then opens a fragment, calls back into the activity, or fetches a catalog
 * action whose JSON reply is handed to the activity. Marker extras written into the intent stop a
 * push or URL from being handled twice when the same intent is processed again.
 */
package de.dordefen.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.CatalogAction;
import de.dordefen.fragment.CatalogFragment;
import de.dordefen.fragment.CustomWebViewFragment;
import de.dordefen.fragment.LoginFragment;
import de.dordefen.fragment.ProductDetailFragment;
import de.dordefen.model.Action;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTimeIntentManager {

    /**
     * Uses the runtime class name as the log tag.
     */
    private final String TAG = getClass().getName();

    /**
     * Static, so each counter is shared by every instance of this class. Each process* method
     * resets its own counter to zero before posting its Runnable.
     */
    private static int shortcutCounter;
    private static int pnCounter;
    private static int uriCounter;

    /**
     * Delay in milliseconds before the first try and between retries.
     */
    private final long wait = 100;
    /**
     * Retry limit: the counter rises 1..5 on tries that may still act. When a Runnable runs with
     * the counter already at 5, it resets the counter, logs and stops. That allows roughly five
     * tries spread over about half a second after the first delay.
     */
    private final int attempt = 5;

    /**
     * Each lock guards the increments and resets of its matching static counter.
     */
    private final Object pnlock = new Object();
    private final Object urilock = new Object();
    private final Object shortcutlock = new Object();

    /**
     * Prefix of shortcut intent actions. Matching uses String.contains, so an action ending in
     * ".offers" matches both this and SHORTCUTS_OPEN_OFFERS.
     */
    public static final String SHORTCUTS_OPEN = "de.dordefen.shortcuts";
    public static final String SHORTCUTS_OPEN_OFFERS = SHORTCUTS_OPEN + ".offers";
    public static final String SHORTCUTS_OPEN_ODERS = SHORTCUTS_OPEN + ".oders";
    public static final String SHORTCUTS_OPEN_LOYALTY_POINTS = SHORTCUTS_OPEN + ".loyaltyPoints";

    /**
     * Extra keys put into the intent once it has been handled; their presence makes later calls
     * skip that kind of handling.
     */
    private final String INTENT_DONE_PUSH = "PUSHNOTIFICATIONDONE";
    private final String INTENT_DONE_URI = "URIDONE";

    /**
     * Set by processIntent and read by the posted Runnables, so the handlers only work after
     * processIntent has assigned them.
     */
    private Activity activity;
    private Context context;
    private Intent intent;
    private MyTimeFragmentManager myTimeFragmentManager;
    private MyTimeUtility myTimeUtility;

    /**
     * All four are the same activity, cast to each callback interface in processIntent.
     */
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private MyTimeUtility.ICallbackDialog mICallbackDialog;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;
    private LoginFragment.ICallbackLogin mICallbackLogin;

    /**
     * Holds no state until processIntent is called.
     */
    public MyTimeIntentManager(){}

    /**
     * Returns without doing anything if the activity is null or finishing, or if the intent or
     * fragment manager is null.
     */
    public void processIntent(Activity activity, Intent intent, MyTimeFragmentManager fm) {
        if (activity == null || activity.isFinishing()
            || intent == null || fm == null) {
            return;
        }

        this.intent = intent;
        this.context = activity;
        this.activity = activity;
        this.myTimeFragmentManager = fm;
        // Until this runs, the field stays null and isFastShoppingUrl returns false.
        myTimeUtility = new MyTimeUtility();

        // A failing cast is rethrown with the activity's class name. Callback fields assigned
        // before the failing cast keep their new values.
        try {
            mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
            mICallbackDialog = (MyTimeUtility.ICallbackDialog) activity;
            mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            mICallbackLogin = (LoginFragment.ICallbackLogin) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement MyTimeToolbarManager.ICallbackToolbar"
                    + ", MyTimeUtility.ICallbackDialog"
                    + " and MyTimeUtility.ICallbackActivity!");
        }

        // Each call schedules its own independent Runnable, so one intent can trigger more than
        // one of the three handlers.
        processNotificationIntent();
        processUriIntent();
        processShortcutIntent();
    }

    /**
     * Opens the target of a push notification, if the intent carries
     * PUSH_TARGET_SITE / PUSH_TARGET_SITE_ID extras and was not handled yet.
     */
    private void processNotificationIntent() {
        // new Handler() binds to the calling thread's Looper, so processIntent must run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        // Local copy captured by the anonymous Runnable below.
        final MyTimeFragmentManager myTimeFragManager = myTimeFragmentManager;

        // Only true if an extra key contains PUSH_TARGET_SITE or PUSH_TARGET_SITE_ID,
        // i.e. the activity was started from a push notification.
        Bundle extras = intent.getExtras();
        // Detection matches keys by substring, so a key that merely contains either constant sets
        // the flag.
        boolean p = false;
        // Skipped entirely once INTENT_DONE_PUSH has been written into this intent.
        if (extras != null && !intent.hasExtra(INTENT_DONE_PUSH)) {

            Iterator<String> iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.contains(MyTimeApplication.PUSH_TARGET_SITE)
                        || key.contains(MyTimeApplication.PUSH_TARGET_SITE_ID)) {

                    p = true;
                    break;
                }
            }

            // In dev mode, logs every extra, printing "Null" for null values.
            if (MyTimeApplication.isDevMode) {
                Log.d(TAG, "Push-Notification Bundle >>");
                iterator = extras.keySet().iterator();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    Object val = extras.get(key);
                    Log.d(TAG, key + ": " + (val != null ? val : "Null"));
                }
                Log.d(TAG, "<< Push-Notification Bundle");
            }
        }

        if (p) {
            // -- Start: Push Verarbeitung -- \\
            synchronized (pnlock) {
                // Restarts the retry count for this new push.
                pnCounter = 0;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Read fresh on each run, because the fragment shown can change between
                    // retries.
                    Fragment active = myTimeFragManager.getActiveFragment(activity);

                    // The counter is compared outside the lock and incremented inside it.
                    if (pnCounter < attempt) {
                        synchronized (pnlock) {
                            ++pnCounter;
                        }

                        // A fragment that exists but is not yet visible means the UI is not ready,
                        // so the Runnable removes any queued copy of itself and reposts once. A
                        // null or visible fragment is handled now.
                        if (active != null && !active.isVisible()) {
                            handler.removeCallbacks(this);
                            handler.postDelayed(this, wait);
                        } else {

                            // PUSH-NOTIFICATION (DEEP_LINK: Product/Category/www)
                            boolean a_prod = false;
                            boolean a_cat = false;
                            boolean a_www = false;

                            // Values are read by exact key. If either is missing, nothing opens
                            // and no done marker is written, so a later processIntent call can try
                            // again.
                            String target = intent.getExtras().getString(MyTimeApplication.PUSH_TARGET_SITE);
                            String id = intent.getExtras().getString(MyTimeApplication.PUSH_TARGET_SITE_ID);

                            if (target != null && id != null) {
                                // Exactly one of three targets is chosen by equality with the
                                // target constants. Each one tracks an analytics event with that
                                // constant and sets the shop toolbar title when it opens a
                                // fragment.
                                if (target.equals(MyTimeApplication.PUSH_TARGET_SITE_ID_CATEGORY)) {

                                    a_cat = true;
                                    Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPushNotificationOpened, MyTimeApplication.PUSH_TARGET_SITE_ID_CATEGORY);

                                    myTimeFragManager.openFragment(activity, CatalogFragment.newInstance(id, 0), true);
                                    mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, true);

                                } else if (target.equals(MyTimeApplication.PUSH_TARGET_SITE_ID_PRODUCT)) {

                                    a_prod = true;
                                    Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPushNotificationOpened, MyTimeApplication.PUSH_TARGET_SITE_ID_PRODUCT);

                                    myTimeFragManager.openFragment(activity, ProductDetailFragment.newInstance(id), true);
                                    mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, true);

                                } else if (target.equals(MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_INTERN)) {

                                    a_www = true;
                                    Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPushNotificationOpened, MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_INTERN);

                                    final CustomWebViewFragment fragment = CustomWebViewFragment.newInstance(id);
                                    final boolean isFastShopping = isFastShoppingUrl(id);
                                    // Regex for http or https URLs whose host part contains one of
                                    // the listed names and whose path contains an underscore, ten
                                    // digits and then html.
                                    final boolean isProductURL = myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(mytime|test.mytime|combi).*\\/.*_[0-9]{10}.html.*", id);

                                    // Priority: the fast-shopping URL first, then the product URL,
                                    // then a plain web view of the id.
                                    if (isFastShopping) {

                                        mICallbackActivity.openMultiProductSearchFragment();

                                    } else if (isProductURL) {

                                        // The product id is taken from the URL by MyTimeUtility
                                        // and opened through the activity callback instead of a
                                        // web view.
                                        String sku = myTimeUtility.findProductSku(id);
                                        mICallbackActivity.openProductDetail(sku);

                                    } else {

                                        myTimeFragManager.openFragment(activity, fragment, true);
                                        mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, true);
                                    }
                                }

                                // The marker is written only when a known target matched; an
                                // unknown target value leaves the intent unmarked.
                                if (a_prod || a_cat || a_www) {
                                    intent.putExtra(INTENT_DONE_PUSH, 0);
                                }
                            }
                        }

                    } else {
                        // Out of tries: the counter is reset and the push is dropped, with the
                        // fragment tag logged in dev mode.
                        synchronized (pnlock) {
                            pnCounter = 0;
                        }

                        // Push Nachricht
                        if (MyTimeApplication.isDevMode) {
                            String n = active != null ? active.getTag() : "";
                            Log.e(TAG, "Push-Nachricht konnte wegen einem inaktiven Fragment (" + n + ") nicht verarbeitet werden.");
                        }

                        // Clears any queued copy so the Runnable stops rescheduling.
                        handler.removeCallbacks(this);
                    }
                }
            }, wait);
            // -- Stop: Push Verarbeitung -- \\
        }
    }

    /**
     * Handles a URL taken from the intent by MyTimeUtility, using the same wait-and-retry scheme
     * as push handling, and marks the intent with INTENT_DONE_URI once it has been dispatched.
     */
    private void processUriIntent() {
        final Handler handler = new Handler();
        final MyTimeFragmentManager myTimeFragManager = myTimeFragmentManager;
        // Local instance that shadows the field; isFastShoppingUrl still uses the field created in
        // processIntent.
        final MyTimeUtility myTimeUtility = new MyTimeUtility();
        final String url = myTimeUtility.getUrlFromIntent(intent);

        // Requires a non-empty URL and no earlier URI handling of this intent.
        if (url != null && !url.equals("") && !intent.hasExtra(INTENT_DONE_URI)) {

            // -- Start: URI Verarbeitung -- \\
            synchronized (urilock) {
                uriCounter = 0;
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    Fragment active = myTimeFragManager.getActiveFragment(activity);

                    if (uriCounter < attempt) {
                        synchronized (urilock) {
                            ++uriCounter;
                        }

                        if (active != null && !active.isVisible()) {
                            handler.removeCallbacks(this);
                            handler.postDelayed(this, wait);
                        } else {

                            // Only the presence of this extra matters; with it, the URL always
                            // opens in the in-app web view and all routing below is skipped.
                            if (intent.hasExtra("FORCE_INTERN_BROWSER")) {

                                // ## INTERNAL BROWSER ## \\
                                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(url), true);
                                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, true);
                            } else {

                                boolean isFastShopping = isFastShoppingUrl(url);

                                // Newsletter and shipment tracking links are resolved first
                                if (url.contains(UrlManager.SHOP_NEWSLETTER_MYTIME)
                                        || url.contains(UrlManager.SHOP_NEWSLETTER_COMBI)
                                        || url.contains(UrlManager.SHOP_SHIPMENT_TRACKING)) {

                                    // Newsletter and tracking links go through resolveUrl, whose
                                    // callback receives the resolved URL or null. Null is only
                                    // logged in dev mode.
                                    myTimeUtility.resolveUrl(url, new MyTimeUtility.CallbackWithParameter<String>() {
                                        @Override
                                        public void call(String u) {

                                            if (u == null) {

                                                if (MyTimeApplication.isDevMode) {
                                                    Log.e(TAG, "Url \"" + url + "\" konnte nicht aufgeloest werden!");
                                                }

                                            } else {

                                                // Local intent that shadows the field. It stays null
                                                // unless the resolved URL points to the other app's
                                                // domain.
                                                Intent intent = null;
                                                final PackageManager pm = activity.getPackageManager();

                                                // getLaunchIntentForPackage returns null when that
                                                // package is not installed, so the code falls
                                                // through to the catalog fetch below.
                                                if (u.contains("combi.de")) {
                                                    intent = pm.getLaunchIntentForPackage("de.combi");
                                                } else if (u.contains("dordefen.de")) {
                                                    // mytime.de links are handled in this app
                                                }

                                                // If starting the other app fails, or no launch
                                                // intent exists, the resolved URL is sent to
                                                // CatalogAction, as with ordinary URLs.
                                                if (intent != null) {
                                                    try {
                                                        activity.startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {

                                                        if (MyTimeApplication.isDevMode) {
                                                            e.printStackTrace();
                                                        }

                                                        CatalogAction.getInstance().fetchAction(u, mCallbackAction);
                                                        // Shows a progress bar on the active fragment while
                                                        // the action loads; the reply arrives in
                                                        // mCallbackAction.
                                                        myTimeFragmentManager.showProgressBarOnActiveFragment(activity, true);
                                                    }
                                                } else {

                                                    CatalogAction.getInstance().fetchAction(u, mCallbackAction);
                                                    myTimeFragmentManager.showProgressBarOnActiveFragment(activity, true);
                                                }
                                            }
                                        }
                                    });

                                } else if (isFastShopping) {

                                    // Schnell nochmal bestellen
                                    mICallbackActivity.openMultiProductSearchFragment();

                                } else {

                                    // Any other URL is sent straight to CatalogAction.
                                    CatalogAction.getInstance().fetchAction(url, mCallbackAction);
                                    myTimeFragmentManager.showProgressBarOnActiveFragment(activity, true);
                                }
                            }

                            // Written as soon as dispatching starts, before any resolve or fetch
                            // finishes, so a failed fetch is not retried when the same intent is
                            // processed again.
                            intent.putExtra(INTENT_DONE_URI, 0);
                        }
                    } else {
                        // Out of tries: the counter is reset and the URL is dropped.
                        synchronized (urilock) {
                            uriCounter = 0;
                        }

                        // URI Verarbeitung
                        if (MyTimeApplication.isDevMode) {
                            String n = active != null ? active.getTag() : "";
                            Log.e(TAG, "URI konnte wegen einem inaktiven Fragment (" + n + ") nicht verarbeitet werden.");
                        }

                        handler.removeCallbacks(this);
                    }
                }
            }, wait);
            // -- Stop: URI Verarbeitung -- \\
        }
    }

    /**
     * ### SHORTCUTS ###
     * Handles intents started from an app shortcut.
     */
    private void processShortcutIntent() {
        // Bound to the calling thread's Looper, as in the other handlers.
        final Handler handler = new Handler();
        final MyTimeFragmentManager myTimeFragManager = myTimeFragmentManager;

        // Continues only if the intent action contains the common shortcut prefix.
        if (!isAppOpenWithShortcut(intent, SHORTCUTS_OPEN)) {
            return;
        }

        // -- Start: Shortcut-Verarbeitung -- \\
        synchronized (shortcutlock) {
            // Restarts the retry count for this shortcut.
            shortcutCounter = 0;
        }

        handler.postDelayed(new Runnable() {
            // Starts as the shop title and is switched to the offers title when the offers
            // shortcut matched.
            String title = context.getString(R.string.toolbar_title_shop);

            @Override
            public void run() {

                Fragment active = myTimeFragManager.getActiveFragment(activity);

                if (shortcutCounter < attempt) {
                    synchronized (shortcutlock) {
                        ++shortcutCounter;
                    }

                    // Same readiness check as the other handlers: wait while a fragment exists but
                    // is not visible.
                    if (active != null && !active.isVisible()) {
                        handler.removeCallbacks(this);
                        handler.postDelayed(this, wait);
                    } else {

                        if (isAppOpenWithShortcut(intent, SHORTCUTS_OPEN_OFFERS)) {
                            title = context.getString(R.string.toolbar_title_offers);
                        }

                        // Offers asks the activity to check for updates. Orders and loyalty points
                        // both ask it to check the user login, and only the tracked event differs.
                        // If both match, orders wins.
                        if (isAppOpenWithShortcut(intent, SHORTCUTS_OPEN_OFFERS)) {

                            mICallbackActivity.checkForUpdates();
                            Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTShortcutOpenOffers, "");

                        } else if (isAppOpenWithShortcut(intent, SHORTCUTS_OPEN_ODERS) || isAppOpenWithShortcut(intent, SHORTCUTS_OPEN_LOYALTY_POINTS)) {

                            mICallbackLogin.checkUserLogin();
                            if (isAppOpenWithShortcut(intent, SHORTCUTS_OPEN_ODERS)) {
                                Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTShortcutOpenOrders, "");
                            } else if (isAppOpenWithShortcut(intent, SHORTCUTS_OPEN_LOYALTY_POINTS)) {
                                Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTShortcutOpenLoyaltyPoints, "");
                            }
                        }
                    }
                } else {
                    // Out of tries: the counter is reset and the shortcut is dropped.
                    synchronized (shortcutlock) {
                        shortcutCounter = 0;
                    }

                    // Shortcut Verarbeitung
                    if (MyTimeApplication.isDevMode) {
                        String n = active != null ? active.getTag() : "";
                        Log.e(TAG, "App Shortcut konnte wegen einem inaktiven Fragment (" + n + ") nicht verarbeitet werden.");
                    }

                    handler.removeCallbacks(this);
                }
            }
        }, wait);
        // -- Stop: Shortcut-Verarbeitung -- \\
    }

    /**
     * True for any intent whose action contains the common shortcut prefix.
     */
    public boolean isAppOpenWithShortcut(Intent intent) {
        return isAppOpenWithShortcut(intent, SHORTCUTS_OPEN);
    }

    /**
     * Returns false for a null or empty shortcut, a null intent, or a null action. Otherwise it is
     * a substring test: an action of SHORTCUTS_OPEN + ".oders" returns true for SHORTCUTS_OPEN and
     * SHORTCUTS_OPEN_ODERS, and false for SHORTCUTS_OPEN_OFFERS.
     */
    public boolean isAppOpenWithShortcut(Intent intent, String shortcut) {
        return shortcut != null && !shortcut.isEmpty()
                && intent != null && intent.getAction() != null
                && intent.getAction().contains(shortcut);
    }

    private boolean isFastShoppingUrl(String url) {
        // Regex for http or https URLs whose host part contains one of the listed names and whose
        // path contains "schneller_einkaufen".
        return myTimeUtility == null ? false : myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(mytime|test.mytime|combi).*\\/schneller_einkaufen.*", url);
    }

    /**
     * Retrofit callback shared by every CatalogAction fetch started from processUriIntent.
     */
    private final Callback<JsonElement> mCallbackAction = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

            MyTimeJsonUtility ju = new MyTimeJsonUtility();
            Action[] actions = null;
            // Retrofit returns a null body for unsuccessful HTTP responses. The check below
            // accepts only an object whose "data" object holds an "actions" array; any other shape
            // is ignored without a message.
            JsonElement action = response.body();

            // check json response (JSON object/array)
            if (action != null && action.isJsonObject()
                    && action.getAsJsonObject().get("data") != null
                    && action.getAsJsonObject().get("data").isJsonObject()
                    && action.getAsJsonObject().get("data").getAsJsonObject() != null
                    && action.getAsJsonObject().get("data").getAsJsonObject().get("actions") != null
                    && action.getAsJsonObject().get("data").getAsJsonObject().get("actions").isJsonArray()
                    && action.getAsJsonObject().get("data").getAsJsonObject().get("actions").getAsJsonArray() != null) {

                JsonElement ja = action.getAsJsonObject().get("data").getAsJsonObject().get("actions");
                // Gson-based deserialization of the array into Action objects, which are then
                // passed to the activity to run.
                actions = ju.deserialize(ja ,Action[].class);

                mICallbackActivity.executeActions(actions);
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {

            // Network or conversion failures show a generic error dialog. The null check covers a
            // callback that fires before processIntent has assigned the dialog callback.
            if (mICallbackDialog != null) {
                mICallbackDialog.openDialog(R.string.errorMsgUnknownError);
            }

            if (MyTimeApplication.isDevMode) {
                // Falls back to a fixed message with the class name when the Throwable carries
                // none.
                String error = t.getMessage() != null ? t.getMessage() : (this.getClass().getName() + ": Unbekannter Fehler (mCallbackAction)");
                Log.e(TAG, error);
            }
        }
    };
}
