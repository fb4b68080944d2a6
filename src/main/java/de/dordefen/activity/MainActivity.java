/*
 * Runs the app's main screen: a content frame where catalog, basket, login, order, web-view and
 * product-detail fragments are swapped in, plus a toolbar, a navigation drawer and a panel that
 * blocks the app when an update is required. onCreate builds the helper managers and adds the
 * first catalog fragment. onPostResume then starts the login check, and its callbacks fetch the
 * basket, favorites and shop features and refresh the drawer and app bar. Fragments and helpers
 * call back into the activity through the implemented callback interfaces to open dialogs,
 * snackbars, fragments and toolbar titles. Public static flags hold state shared across screens,
 * and Retrofit callbacks store server answers in preferences or show them in the UI.
 */
package de.dordefen.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.SettingsAction;
import de.dordefen.fragment.BasketFragment;
import de.dordefen.fragment.CatalogFragment;
import de.dordefen.fragment.CreateCustomerFragment;
import de.dordefen.fragment.CustomWebViewFragment;
import de.dordefen.fragment.LoginFragment;
import de.dordefen.fragment.MultiProductSearchFragment;
import de.dordefen.fragment.NotificationFragment;
import de.dordefen.fragment.OrdersFragment;
import de.dordefen.fragment.ProductDetailFragment;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeIntentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeNavigationDrawerManager;
import de.dordefen.helper.MyTimePushNotification;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.PDFDownload;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.RatingManager;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.Action;
import de.dordefen.model.Category;
import de.dordefen.model.RMALabel;
import de.dordefen.model.UpdateModel;
import de.dordefen.model.basket.WarehouseNote;
import de.dordefen.model.basket.WarehouseProduct;
import de.dordefen.model.product.Product;
import de.dordefen.receivers.CheckInternetConnection;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity implements the callback interfaces of several helpers and fragments, so they can
 * reach it without knowing its concrete type. Most of these methods first check isActivityValid
 * and do nothing when it fails.
 */
public class MainActivity extends AppCompatActivity implements PDFDownload.IPdfDownloadCallback, MyTimeUtility.ICallbackDialog, MyTimeUtility.ICallbackSnackbar,
        MyTimeToolbarManager.ICallbackToolbar, CheckInternetConnection.ICallbackCheckInternet, CreateCustomerFragment.ICallbackCreateCustomer, LoginFragment.ICallbackLogin,
        MyTimeUtility.ICallbackLoyaltyPoints, MyTimeUtility.ICallbackActivity, MyTimePushNotification.ICallbackPushNotification {
    /**
     * These flags are static, so they outlive any single instance. In this class,
     * isLoginFragmentOpenedFromBasket is consumed and cleared in fetchBasketSuccess and in
     * onBackPressed. isBasketTabButtonClicked is set in openBasketFragment and cleared in
     * onPostResume. The two shortcut flags are set before the login fragment opens.
     */
    public static boolean isLoginFragmentOpenedFromBasket, isLoginFragmentOpenedFromAppShortcutOrder, isLoginFragmentOpenedFromAppShortcutLoyaltyPoints, isBasketTabButtonClicked, canBasketUpdate, isProductDetailFragmentRefreshWithLp, canCatalogFragmentUpdate;
    public static CountDownTimer cooldownTimerBasket, cooldownMoinCardNumber, cooldownPostalCode;
    /**
     * Static so that isMainActivityVisible works without an instance. It is set to true in
     * onCreate and to false in onDestroy, and logoutSuccess reads it before opening the start
     * catalog.
     */
    private static boolean mainActivityVisible;
    private final String TAG = this.getClass().getName();
    private FrameLayout mFrameLayout;
    /**
     * Arms the double-press-to-exit logic in onBackPressed. A delayed task clears it 2000 ms after
     * the first press.
     */
    private boolean mDoubleBackToExitPressedOnce = false;
    private CheckInternetConnection mCheckInternetConnection;
    /**
     * Set through setBackPressedForWebView. While it can go back, the back key moves through its
     * history before any fragment is popped.
     */
    private WebView mWebView = null;
    /**
     * Lets the first onStart skip the staleness check, so content is only re-checked when the
     * activity comes back to the foreground.
     */
    private boolean firstMainActivityStart = true;
    /**
     * Set in onStart and consumed once by fetchBasketSuccess, which refreshes the active fragment
     * and then clears it. Until then, the progress bar shown in onStart stays up.
     */
    private boolean isContentUpdateRequired = false;
    /**
     * Records whether the offline dialog is showing, so it is never shown twice or dismissed when
     * not shown.
     */
    private boolean isNotificationFragmentOpen = false;
    /**
     * A Boolean starting as null, so the first showNotificationFragment call always gets past the
     * change check. After that it holds the last noInternet value.
     */
    private Boolean notificationFragHistory = null;
    /**
     * The last PDF request is remembered here so that case 2 of onRequestPermissionsResult can
     * retry it once storage access is granted.
     */
    private String historyUrl = "";
    private PDFDownload.Folder historyWhichFolder = PDFDownload.Folder.OTHER;
    /**
     * The update panel views. mCallbackCheckForUpdate makes the panel visible and fills it when
     * the server reports an update.
     */
    private LinearLayout mLinearLayoutUpdateAvailable;
    private TextView mTextViewUpdateAvailable;
    private Button mButtonUpdateAvailable;
    /**
     * All managers are created in onCreate, and the callbacks and lifecycle methods below rely on
     * them being non-null from then on.
     */
    private MyTimeNavigationDrawerManager myTimeNavigationDrawerManager;
    private MyTimeToolbarManager myTimeToolbarManager;
    private MyTimeFragmentManager myTimeFragmentManager;
    private MyTimeUtility myTimeUtility;
    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeIntentManager myTimeIntentManager;
    private FragmentManager mFragmentManager;

    /**
     * Created in setupConnectionDetection and shown as a dialog fragment by
     * showNotificationFragment while there is no internet connection.
     */
    private NotificationFragment mNotificationFragment;
    /**
     * Callback Login
     */
    public UserLoginManager.CallbackLogin mCallbackCheckLogin = new UserLoginManager.CallbackLogin() {
        // Success and failure are handled the same way: customer data is fetched and the drawer is
        // refreshed, so the UI shows either the logged-in or the guest state.
        @Override
        public void loginSuccess() {
            fetchCustomerDataFromServer();
            updateDrawerAndAppBar();
        }

        @Override
        public void loginFailure(String message) {
            fetchCustomerDataFromServer();
            updateDrawerAndAppBar();
        }

        @Override
        public void isUserLogin(boolean login) {
            // The update check runs on every login-check result, whether the user is logged in or
            // not.
            checkForUpdates();
            if (login) {
                fetchCustomerDataFromServer();

                // After a shortcut target is opened, the intent action is set to an empty string,
                // so later checks that read getIntent() do not open the same shortcut again.
                if (myTimeIntentManager.isAppOpenWithShortcut(getIntent(), MyTimeIntentManager.SHORTCUTS_OPEN_ODERS)) {
                    changeToolbarTitle(R.string.toolbar_title_oders,false);
                    myTimeFragmentManager.openFragment(MainActivity.this, new OrdersFragment(), false);
                    getIntent().setAction("");
                } else if (myTimeIntentManager.isAppOpenWithShortcut(getIntent(), MyTimeIntentManager.SHORTCUTS_OPEN_LOYALTY_POINTS)) {
                    myTimeFragmentManager.openFragment(MainActivity.this, CustomWebViewFragment.newInstance(UrlManager.URL_LOYALTY_POINTS), false);
                    changeToolbarTitle(R.string.toolbar_title_loyalty_points, false);
                    getIntent().setAction("");
                }
            } else {
                String eMail, password;
                // Stored credentials are read with an empty default. Only when both are non-empty
                // does an automatic login start, reusing this callback, so loginSuccess or
                // loginFailure follows.
                eMail = Preferences.readFromPreferences(Preferences.USERNAME, "");
                password = Preferences.readFromPreferences(Preferences.PASSWORD, "");

                if (!eMail.isEmpty() && !password.isEmpty()) {
                    // Starte automatischen login
                    UserLoginManager.getInstance().startLogin(MainActivity.this, eMail, password, mCallbackCheckLogin);
                } else {
                    // A shortcut that needs a login arrived without stored credentials. The
                    // matching static flag records which shortcut it was, then the login fragment
                    // opens and the intent action is cleared.
                    if (myTimeIntentManager.isAppOpenWithShortcut(getIntent(), MyTimeIntentManager.SHORTCUTS_OPEN_ODERS) || myTimeIntentManager.isAppOpenWithShortcut(getIntent(), MyTimeIntentManager.SHORTCUTS_OPEN_LOYALTY_POINTS)) {
                        if (myTimeIntentManager.isAppOpenWithShortcut(getIntent(), MyTimeIntentManager.SHORTCUTS_OPEN_ODERS)) {
                            isLoginFragmentOpenedFromAppShortcutOrder = true;
                        } else {
                            isLoginFragmentOpenedFromAppShortcutLoyaltyPoints = true;
                        }
                        changeToolbarTitle(R.string.toolbar_title_signin,false);
                        myTimeFragmentManager.openFragment(MainActivity.this, new LoginFragment(), false);
                        getIntent().setAction("");
                    } else {
                        // Kein login möglich
                        fetchCustomerDataFromServer();
                    }


                }
            }

            //Update Drawer
            updateDrawerAndAppBar();
        }
    };
    /**
     * When a basket fetch succeeds, the drawer is refreshed. The basket is reopened if login had
     * been started from it, a pending content update is run once, and the postal-code fragment
     * opens when the banner manager allows it. A failure is only logged, in dev mode.
     */
    private final BasketManager.CallbackFetchBasket mCallbackFetchBasket = new BasketManager.CallbackFetchBasket() {
        @Override
        public void fetchBasketSuccess() {
            updateDrawerAndAppBar();
            if (isLoginFragmentOpenedFromBasket) {
                isLoginFragmentOpenedFromBasket = false;
                changeToolbarTitle(R.string.toolbar_title_basket, true);
                myTimeFragmentManager.openFragment(MainActivity.this, new BasketFragment(), false);
            }
            if (isContentUpdateRequired) {
                updateActiveFragment();
                isContentUpdateRequired = false;
            }

            // The check comes after the basket is loaded, so InfoBannerManager decides with
            // current basket data available.
            if(InfoBannerManager.getInstance().canPostalCodeFragmentShow()){
                InfoBannerManager.getInstance().openPostalCodeFragment(MainActivity.this);
            }
        }

        @Override
        public void fetchBasketFailure(String message) {
            if (MyTimeApplication.isDevMode) {
                Log.e(MainActivity.this.TAG, message);
            }
        }
    };

    /**
     * On success, a non-empty lastEdd text is shown in a dialog and the basket is fetched again
     * through mCallbackFetchBasket, which also refreshes the drawer and app bar. An empty lastEdd
     * shows no dialog.
     */
    private final BasketManager.CallbackSavePostalCode callbackSavePostalCode = new BasketManager.CallbackSavePostalCode() {
        @Override
        public void savePostalCodeSuccess(String lastEdd) {
            if (!lastEdd.isEmpty()) {
                openDialog(lastEdd);
            }
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void savePostalCodeFailure(String message) {
            if (MyTimeApplication.isDevMode) {
                Log.e(MainActivity.this.TAG, message);
            }
        }
    };

    /**
     * Only the drawer and app bar are refreshed once the favorite lists arrive; a failure only
     * writes a dev-mode log.
     */
    private final FavoriteListManager.CallbackFetchAllFavorites callbackFetchAllFavorites = new FavoriteListManager.CallbackFetchAllFavorites() {
        @Override
        public void fetchFavoriteListsSuccess() {
            updateDrawerAndAppBar();
        }

        @Override
        public void fetchFavoriteListsFailure(String message) {
            if (MyTimeApplication.isDevMode) {
                Log.e(MainActivity.this.TAG, message);
            }
        }
    };

    /**
     * Both outcomes refresh the active fragment, but only while the fragment tagged
     * "CustomGridFragment" is visible; otherwise nothing happens.
     */
    private final UserLoginManager.CallbackFetchShopFeatures mCallbackFetchShopFeatures = new UserLoginManager.CallbackFetchShopFeatures() {
        @Override
        public void fetchShopFeaturesSuccess() {
            if (myTimeFragmentManager.isFragmentVisible(MainActivity.this, "CustomGridFragment")) {
                updateActiveFragment();
            }
        }

        @Override
        public void fetchShopFeaturesFailure() {
            if (myTimeFragmentManager.isFragmentVisible(MainActivity.this, "CustomGridFragment")) {
                updateActiveFragment();
            }
        }
    };

    /**
     * Handles the update check. Cookies are stored first, then the body's "data" member is
     * deserialized into an UpdateModel. If an update is available, the app is hidden behind the
     * update panel. Otherwise the content is shown and a pending offers shortcut is handled.
     */
    public Callback<JsonElement> mCallbackCheckForUpdate = new Callback<JsonElement>() {
        @Override
        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
            // Cookies are read before the body is inspected, so they are kept even when the body
            // is empty or no update is reported.
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement mainJsonElement = response.body();
            UpdateModel updateModel = null;

            if (myTimeJsonUtility != null && mainJsonElement != null) {
                updateModel = myTimeJsonUtility.deserialize(mainJsonElement.getAsJsonObject().get("data"), UpdateModel.class);
            }

            // In the update branch the toolbar, content frame, search view and drawer are all
            // disabled, so only the update panel and its button stay usable.
            if (updateModel != null && updateModel.isUpdateAvailable()) {
                //Toolbar ausblenden
                myTimeToolbarManager.setVisibleToolbar(false);

                //UI ausblenden
                mFrameLayout.setVisibility(View.GONE);
                myTimeNavigationDrawerManager.setDrawerLock(true);

                //UI einblenden
                mLinearLayoutUpdateAvailable.setVisibility(View.VISIBLE);
                mTextViewUpdateAvailable.setText(updateModel.getMessage());
                mButtonUpdateAvailable.setText(updateModel.getButtonText());
                mButtonUpdateAvailable.setOnClickListener(view -> {
                    Intent browserIntent = null;
                    // The store link depends on getOperatingSystem(): "android" opens a market:
                    // URI and "kindle" opens an amzn: URI. The try block catches
                    // ActivityNotFoundException, raised when no installed app handles that scheme.
                    switch (myTimeUtility.getOperatingSystem()) {
                        case "android":
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.dordefen"));
                            break;
                        case "kindle":
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=de.dordefen"));
                            break;
                    }
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (MyTimeApplication.isDevMode) {
                            Log.e(TAG, "Keine App zum Öffnen des Updates gefunden!");
                        }
                    }
                });
                //SerachView ausblenden
                myTimeToolbarManager.setVisibleSearchView(false);

                // Infobanner ausblenden
                InfoBannerManager.getInstance().expandedBanner();
            } else {
                //UI einblenden
                mFrameLayout.setVisibility(View.VISIBLE);
                myTimeNavigationDrawerManager.setDrawerLock(false);

                if (myTimeIntentManager.isAppOpenWithShortcut(getIntent(), MyTimeIntentManager.SHORTCUTS_OPEN_OFFERS)) {
                    changeToolbarTitle(R.string.toolbar_title_offers,false);
                    // The offers shortcut opens the same fixed category id that onCreate uses for
                    // the start screen. The last argument of CatalogFragment.newInstance varies by
                    // caller: 0 for category ids, 2 for search text, 4 for scan results and 1
                    // here.
                    myTimeFragmentManager.openFragment(MainActivity.this, CatalogFragment.newInstance("210000000", getString(R.string.toolbar_title_offers), 1), false);
                    getIntent().setAction("");
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            if (MyTimeApplication.isDevMode) {
                String message = "";
                if (t.getMessage() != null) {
                    message = t.getMessage();
                } else {
                    message = this.getClass().getName() + ": Unbekannter Fehler! (mCallbackCheckForUpdate)";
                }
                Log.e(TAG, message);
            }
        }
    };

    /**
     * Reads the customer's basketChanged status after login. An empty status returns at once.
     * "basketChanged", "basketCopied" and "voucherRemoved" each show their own OK dialog.
     */
    private void checkBasketChanged() {
        if(!myTimeUtility.isActivityValid(this)) return;

        if (UserLoginManager.getInstance().getCustomer().getBasketChanged().isEmpty()) return;

        switch (UserLoginManager.getInstance().getCustomer().getBasketChanged()) {
            // default is placed directly above "basketIdle", so unknown status strings fall
            // through to the same break and show no dialog.
            default:
            case "basketIdle":
                break;

            case "basketChanged":
                new MaterialDialog.Builder(this)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(getString(R.string.basket_changed))
                        .positiveText(getString(R.string.button_ok))
                        .show();
                break;
            case "basketCopied":
                new MaterialDialog.Builder(this)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(getString(R.string.basket_copied))
                        .positiveText(getString(R.string.button_ok))
                        .show();
                break;
            case "voucherRemoved":
                new MaterialDialog.Builder(this)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(getString(R.string.basket_voucher_removed))
                        .positiveText(getString(R.string.button_ok))
                        .show();
                break;
        }
    }

    /**
     * Starts four independent requests. Their callbacks finish in whatever order the responses
     * arrive, and each one refreshes only its own part of the UI.
     */
    private void fetchCustomerDataFromServer() {
        BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        FavoriteListManager.getInstance().fetchAllFavoriteLists(callbackFetchAllFavorites);
        UserLoginManager.getInstance().fetchShopFeatures(mCallbackFetchShopFeatures);
        InfoBannerManager.getInstance().updateBannerStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean isContentUpdate = false;
        if (!firstMainActivityStart) {
            isContentUpdate = myTimeUtility.isContentUpdateRequired(this);
        }
        isContentUpdateRequired = isContentUpdate;
        firstMainActivityStart = false;


        // Content Update
        if (isContentUpdate) {
            myTimeFragmentManager.showProgressBarOnActiveFragment(this, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        myTimeUtility.saveLastUsedTime(this);
        Preferences.saveToPreferences(Preferences.FIRST_APP_START, false);
        RatingManager.getInstance().resetFirstReviewStart();

        // Reset push first-start flag
        MyTimePushNotification.getInstance().resetFirstPushStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.setMainActivityVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash screen library requires installSplashScreen to run before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setMainActivityVisible(true);

        //Fragment Manager initialisieren
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        // MyTimeUtility initialisieren
        myTimeUtility = new MyTimeUtility();

        // MyTimeJsonUtility
        myTimeJsonUtility = new MyTimeJsonUtility();

        // For Intent management
        myTimeIntentManager = new MyTimeIntentManager();

        // For Navigation Drawer
        myTimeNavigationDrawerManager = new MyTimeNavigationDrawerManager();

        // For Toolbar
        myTimeToolbarManager = new MyTimeToolbarManager();

        //InfoBanner
        InfoBannerManager.getInstance().create(this);

        //Setzen des Devicetypen
        MyTimeUtility.DEVICE = myTimeUtility.getDeviceType(this);

        //FrameLayout für possible SnackBar holen
        mFrameLayout = findViewById(R.id.framelayout_content);

        //UI Elemente holen
        mLinearLayoutUpdateAvailable = findViewById(R.id.linearlayout_update_available);
        mTextViewUpdateAvailable = findViewById(R.id.textView_update_available);
        mButtonUpdateAvailable = findViewById(R.id.button_update_available);

        mFragmentManager = getSupportFragmentManager();

        // Analyticsverhalten einstellen
        boolean isTracked = Preferences.readFromPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, true);
        Analytics.getInstance().setTrackingEnabled(this, isTracked);
        Analytics.getInstance().setCrashReportingEnabled(MyTimeApplication.useExceptionReporting);

        // For Toolbar
        myTimeToolbarManager.createMainActivityToolbar(MainActivity.this);
        // If getToolbar throws SetupException, toolbar stays null and that null is passed to
        // createDrawer.
        Toolbar toolbar = null;
        try {
            toolbar = myTimeToolbarManager.getToolbar();
        } catch (MyTimeToolbarManager.SetupException e) {
            e.printStackTrace();
        }

        // For Navigation Drawer
        myTimeNavigationDrawerManager.createDrawer(this, toolbar);
        // Both badges start hidden. updateDrawerItems then fills the drawer for the current
        // customer state.
        myTimeNavigationDrawerManager.setVisibleOfferBadge(false);
        myTimeNavigationDrawerManager.setVisibleBasketBadge(false);
        myTimeNavigationDrawerManager.updateDrawerItems(this);

        //Cookies initalisieren
        setupCookies();

        //Verbinungsüberwachung
        setupConnectionDetection();

        // App-Bar Stack clearen
        clearAppBarTitlesStack();
        // Fragments Stack clearen
        myTimeFragmentManager.clearFragmentStack(this);

        //Fragment starten
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.framelayout_content, CatalogFragment.newInstance("210000000", 0), CatalogFragment.class.getSimpleName())
                .commit();

        changeToolbarTitle(R.string.toolbar_title_shop,false);
    }

    private void setupConnectionDetection() {
        //Setup connection detection
        mNotificationFragment = new NotificationFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setupCookies() {
        // Stored cookies are loaded once at creation, before the first requests in onPostResume.
        MyTimeCookieManager.getInstance().loadCookies();
    }

    @Override
    public void onBackPressed() {
        clearSearchView();
        isLoginFragmentOpenedFromBasket = false;

        if (myTimeNavigationDrawerManager.isDrawerOpen()) {
            myTimeNavigationDrawerManager.closeDrawer();
        } else {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // A fragment is popped only when the back stack is non-empty and internet is
                // available. While offline, back always leads to the exit prompt.
                if (!myTimeFragmentManager.isFragmentBackStackEmpty(this) && myTimeUtility.isInternetAvailable(this)) {
                    myTimeToolbarManager.showLastToolbarTitle();
                    super.onBackPressed();
                } else {
                    if (mDoubleBackToExitPressedOnce) {
                        myTimeFragmentManager.clearFragmentStack(this);
                        super.onBackPressed();
                        return;
                    }

                    mDoubleBackToExitPressedOnce = true;
                    openSnackbar(mFrameLayout, R.string.twoClicksToClose, Snackbar.LENGTH_SHORT);

                    // Timing example: a press at 0 s arms the flag and a press at 1.5 s exits. A
                    // press at 2.5 s finds the flag cleared and shows the snackbar again.
                    new Handler().postDelayed(() -> mDoubleBackToExitPressedOnce = false, 2000);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCheckInternetConnection != null) {
            unregisterReceiver(mCheckInternetConnection);
            mCheckInternetConnection = null;
        }

        Analytics.getInstance().sendTrackResults(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isBasketTabButtonClicked = false;
        if(mCheckInternetConnection == null) mCheckInternetConnection = new CheckInternetConnection(this);

        // SCAN_USED is set by the barcode launcher's result callback, which runs before the
        // activity resumes, so the scan is seen here.
        if (!MyTimeApplication.SCAN_USED && !myTimeIntentManager.isAppOpenWithShortcut(getIntent())) {
            UserLoginManager.getInstance().checkUserLogin(this, mCallbackCheckLogin);
            SettingsAction.getInstance().checkRMAAvailable(mCallbackRMAAvailable);
            fetchAndSaveLoyaltyPointsCatalogId();
        }
        showNotificationFragment(!myTimeUtility.isInternetAvailable(this));

        // Open the review
        RatingManager.getInstance().startReview(this);
        RatingManager.getInstance().incrementAppLaunches();

        // Ask for push permission
        MyTimePushNotification.getInstance().askForPushNotification(this);
        // Update Web when requried
        MyTimePushNotification.getInstance().sendPushSettingsToMyTimeServer();

        // The scan flag is cleared before use, so the result opens only once. Both stacks are
        // cleared, and the catalog opens in mode 4 with the scanned text.
        if (MyTimeApplication.SCAN_USED) {
            MyTimeApplication.SCAN_USED = false;
            myTimeFragmentManager.clearFragmentStack(this);
            clearAppBarTitlesStack();

            changeToolbarTitle(R.string.toolbar_title_shop, true);
            myTimeFragmentManager.openFragment(MainActivity.this, CatalogFragment.newInstance(MyTimeApplication.SCAN_RESULT, 4), true);
            changeToolbarTitle(R.string.toolbar_title_search, true);
        }

        else{
            myTimeIntentManager.processIntent(MainActivity.this, getIntent(), myTimeFragmentManager);
        }

        // The receiver is registered for CONNECTIVITY_ACTION on each resume, matching the
        // unregister in onPause.
        registerReceiver(mCheckInternetConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Analytics.getInstance().startEcondaSession(this);
    }

    /**
     * Callback RMA
     */
    private final Callback<JsonElement> mCallbackRMAAvailable = new Callback<JsonElement>() {
        @Override
        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement mainJsonElement = response.body();

            RMALabel rmaLabel = null;
            if (myTimeJsonUtility != null && mainJsonElement != null) {
                rmaLabel = myTimeJsonUtility.deserialize(mainJsonElement.getAsJsonObject().get("data"), RMALabel.class);
            }

            if (rmaLabel != null && rmaLabel.isRmaLabelVisible()) {
                Preferences.saveToPreferences(Preferences.RMA_VISIBLE, rmaLabel.isRmaLabelVisible());
                Preferences.saveToPreferences(Preferences.RMA_PRODUCT_SKU, rmaLabel.getRmaProductSku());
            } else {
                Preferences.saveToPreferences(Preferences.RMA_VISIBLE, false);
            }
        }

        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            if (MyTimeApplication.isDevMode) {
                String message = "";
                if (t.getMessage() != null) {
                    message = t.getMessage();
                } else {
                    message = this.getClass().getName() + ": Unbekannter Fehler! (mCallbackRMAAvailable)";
                }
                Log.e(TAG, message);
            }
        }
    };

    /**
     * Lets fetchAndSaveLoyaltyPointsCatalogId pass this callback to SettingsAction.
     */
    public Callback<JsonElement> getCallbackGetLoyaltyPointsCatalogId() {
        return mCallbackGetLoyaltyPointsCatalogId;
    }

    /**
     * Callback Loyalty Points
     */
    private final Callback<JsonElement> mCallbackGetLoyaltyPointsCatalogId = new Callback<JsonElement>() {
        @Override
        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement mainJsonElement = response.body();

            JsonObject jsonObject = null;
            if(mainJsonElement != null) jsonObject = mainJsonElement.getAsJsonObject().get("data").getAsJsonObject();

            JsonElement element = null;
            if(jsonObject != null) element = jsonObject.get("loyaltyPointsCategoryId");

            // An empty JSON object serializes to "{}". For example, {"loyaltyPointsCategoryId":{}}
            // stores "" and {"loyaltyPointsCategoryId":"123"} stores "123".
            if (element != null && !element.toString().equals("{}")) {
                String catId = element.getAsString();
                Preferences.saveToPreferences(Preferences.LOYALTY_POINTS_CAT_ID, catId);
            } else {
                Preferences.saveToPreferences(Preferences.LOYALTY_POINTS_CAT_ID, "");
            }
        }

        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            Preferences.saveToPreferences(Preferences.LOYALTY_POINTS_CAT_ID, "");
            if (MyTimeApplication.isDevMode) {
                String message = "";
                if (t.getMessage() != null) {
                    message = t.getMessage();
                } else {
                    message = this.getClass().getName() + ": Unbekannter Fehler! (mCallbackGetLoyaltyPointsCatalogId)";
                }
                Log.e(TAG, message);
            }
        }
    };

    /**
     * Used by executeActions when openBrowser reports error code 1 or 2.
     */
    private void showDialogUnknownError() {
        if(!myTimeUtility.isActivityValid(this)) return;
        new MaterialDialog.Builder(MainActivity.this)
                .typeface((Typeface) null, (Typeface) null)
                .content(R.string.errorMsgUnknownError)
                .positiveText(R.string.button_ok)
                .show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String suchText = intent.getStringExtra(SearchManager.QUERY);
            if (suchText != null) {
                changeToolbarTitle(suchText, true);
                myTimeToolbarManager.clearSearchViewFocus();
                myTimeToolbarManager.clearTextViewToolbarFocus();
                myTimeUtility.closeKeyboard(this);
                myTimeFragmentManager.openFragment(MainActivity.this, CatalogFragment.newInstance(suchText, 2), true);
            }
            Analytics.getInstance().trackEvent(this, MyTimeApplication.EVENTVoiceControlSearch, "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        myTimeToolbarManager.createMainActivityToolbarMenu(MainActivity.this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_mic) {
            openMultiProductSearchFragment();
        }
        if (id == R.id.action_barcode) {
            if (myTimeUtility.isPermissionFromUserAllowed(this, Manifest.permission.CAMERA)) {
                openBarcodescannner();
            } else {
                myTimeUtility.requestCameraPermission(this);
            }
        }

        if (id == R.id.action_basket) {
            openBasketFragment();
        }
        closeSearchView();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Kamera
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBarcodescannner();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // never ask again selected, or device policy prohibits the app from having that permission.
                    // So, disable that feature, or fall back to another situation...
                    new MaterialDialog.Builder(MainActivity.this)
                            .typeface((Typeface) null, (Typeface) null)
                            .content(getString(R.string.errorMsgCameraDisabled))
                            .positiveText(getString(R.string.button_settings))
                            .negativeText(getString(R.string.button_cancel))
                            .onPositive((dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            })
                            .show();
                    if (MyTimeApplication.isDevMode) {
                        Log.e(TAG, "Zugriff auf die Kamera wurde vom User verweigert!");
                    }
                }
                break;
            // Speicher
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdfFile(historyUrl, historyWhichFolder, null);

                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .typeface((Typeface) null, (Typeface) null)
                            .content(getString(R.string.errorMsgStorageDisabled))
                            .positiveText(getString(R.string.button_settings))
                            .negativeText(getString(R.string.button_cancel))
                            .onPositive((dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            })
                            .show();
                    if (MyTimeApplication.isDevMode) {
                        Log.e(TAG, "Zugriff auf den Speicher wurde vom User verweigert!");
                    }
                }
        }
    }

    /**
     * Barcodescanner
     */
    private final ActivityResultLauncher<ScanOptions> mBarcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                if (result.getContents() != null) {
                    MyTimeApplication.SCAN_USED = true;
                    MyTimeApplication.SCAN_RESULT = result.getContents();
                } else {
                   if (MyTimeApplication.isDevMode)  {
                       Log.d(TAG,"Barcodescanner abgebrochen");
                   }
                }
            });

    /**
     * Barcodescanner
     */
    public void openBarcodescannner() {
        // The scanner is limited to EAN_8, EAN_13 and QR_CODE, with no beep, no saved barcode
        // image and an unlocked screen orientation.
        ScanOptions options = new ScanOptions();
        options.setCameraId(-1);
        options.setBeepEnabled(false);
        options.setBarcodeImageEnabled(false);
        options.setOrientationLocked(false);
        List<String> barcodeTypes = new ArrayList<>();
        barcodeTypes.add("EAN_8");
        barcodeTypes.add("EAN_13");
        barcodeTypes.add("QR_CODE");
        options.setDesiredBarcodeFormats(barcodeTypes);
        mBarcodeLauncher.launch(options);
    }

    /**
     * Push-Permission
     */
    private final ActivityResultLauncher<String> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        Analytics.getInstance().trackEvent(this, MyTimeApplication.EVENTPushUserPermisson, isGranted.toString());

        MyTimePushNotification.getInstance().saveAndSendPushSettings(isGranted, false);
    });

    /**
     * Lade Pdfdokument
     *
     * @param url         Downloadlink
     * @param whichFolder Wo ist gespeichert?
     * @param callback    Soll ein Download ausgeführt werden >> wenn nicht lege null
     */
    @Override
    public void openPdfFile(String url, PDFDownload.Folder whichFolder, PDFDownload.IDownloadStatus callback) {
        // The url and folder are stored before the download object is built, so a storage
        // permission grant can repeat the same request. No reference to the PDFDownload object is
        // kept here.
        historyUrl = url;
        historyWhichFolder = whichFolder;
        new PDFDownload(this, url, whichFolder, callback);
    }

    public static boolean isMainActivityVisible() {
        return mainActivityVisible;
    }

    /**
     * An instance method that writes the static field, so the value is visible through
     * isMainActivityVisible from other classes.
     */
    public void setMainActivityVisible(boolean mainActivityVisible) {
        MainActivity.mainActivityVisible = mainActivityVisible;
    }

    /**
     * Open Dialogbox
     *
     * @param message Text
     */
    @Override
    public void openDialog(String message) {
        // When isActivityValid rejects this activity, nothing is shown and the message is dropped.
        if(!myTimeUtility.isActivityValid(this)) return;
        new MaterialDialog.Builder(MainActivity.this)
                .typeface((Typeface) null, (Typeface) null)
                .content(message)
                .positiveText(getResources().getString(R.string.button_ok))
                .show();
    }

    /**
     * Open Dialogbox
     *
     * @param message Resource Id
     */
    @Override
    public void openDialog(int message) {
        // Resolves the string resource and delegates to the String overload, which checks validity
        // again.
        if(!myTimeUtility.isActivityValid(this)) return;
        openDialog(getString(message));
    }

    /**
     * Hinweisdialog für Gäste bei Favoriten
     */
    @Override
    public void openGuestFavoriteDialog() {
        // The hint appears only when the customer is logged in as a guest; for other customers the
        // call does nothing.
        if(!myTimeUtility.isActivityValid(this)) return;
        if (UserLoginManager.getInstance().getCustomer().isGuestLoggedIn()) {
            new MaterialDialog.Builder(this)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(getString(R.string.dialogTextUnlockFavoriteGuest))
                    .positiveText(getString(R.string.button_ok))
                    .show();
        }
    }

    /**
     * Abmeldebestätigungsdialogbox
     */
    private void openLogoutDialog() {
        // Confirming starts the logout with mCallbackLogout and removes the stored cookies right
        // away, without waiting for the logout result.
        if(!myTimeUtility.isActivityValid(this)) return;
        new MaterialDialog.Builder(this)
                .typeface((Typeface) null, (Typeface) null)
                .content(getString(R.string.dialogTextLogout))
                .positiveText(getString(R.string.button_logout))
                .negativeText(getString(R.string.button_cancel))
                .onPositive((dialog1, which) -> {
                    UserLoginManager.getInstance().logout(mCallbackLogout);
                    MyTimeCookieManager.getInstance().removeCookieInPref();
                })
                .show();
    }

    /**
     * Dialog für Postleitzahl (EDD)
     */
    @Override
    public void openPostalCodeDialog() {
        // Passing null makes the overload below install its default postal-code handler.
        openPostalCodeDialog(null);
    }

    @Override
    public void openPostalCodeDialog(@Nullable MaterialDialog.InputCallback inputCallback) {
        if(!myTimeUtility.isActivityValid(this)) return;
        if (inputCallback == null) {
            inputCallback = (dialog, input) -> {
                if (input == null || input.length() <= 0) return;
                BasketManager.getInstance().savePostalCode(input.toString(), callbackSavePostalCode);
            };
        }
        new MaterialDialog.Builder(this)
                .typeface((Typeface) null, (Typeface) null)
                .content(getString(R.string.dialogTextPostalCode))
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
                .input(R.string.hintPostalCode, 0, inputCallback)
                .positiveText(getString(R.string.button_apply))
                .show();
    }

    @Override
    public void openShiftedDeliveryDateDialog(WarehouseNote note, CallbackWarehouse callback) {
        if(!myTimeUtility.isActivityValid(this)) return;
        if (callback == null) return;

        String content;
        if (!note.getProducts().isEmpty()) {
            String productName = note.getProducts().get(0).getName();
            String eddMax = note.getEarliestDeliveryDateGerman();
            if (note.getProducts().size() >= 2) {
                ArrayList<String> allNames = new ArrayList<>();
                for (WarehouseProduct product : note.getProducts()) {
                    String name = product.getName();
                    allNames.add(name);
                }
                content = getString(R.string.dialogTextWarehouseManyProduct, TextUtils.join(", ", allNames), eddMax);
            } else {
                content = getString(R.string.dialogTextWarehouseOneProduct, productName, eddMax);
            }

            new MaterialDialog.Builder(this)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(content)
                    .positiveText(R.string.button_date_move)
                    .negativeText(R.string.button_amount_reduce)
                    .onPositive((dialog1, which) -> {
                        // The positive button passes the English-format date to the callback; the
                        // German-format date is only used in the dialog text.
                        callback.shiftDeliveryDate(note.getEarliestDeliveryDateEnglish());
                    })
                    .onNegative((dialog1, which) -> {
                        // Builds a fresh Product for each warehouse product with its SKU,
                        // preference and loyalty points. The quantity is set to
                        // getAvailableQuantity, and the whole list is handed to reduceProduct in
                        // one call.
                        ArrayList<Product> products = new ArrayList<>();
                        for(WarehouseProduct warehouseProduct : note.getProducts()){
                            Product product = new Product();
                            product.setSku(warehouseProduct.getSku());
                            product.setCustomerPreference(warehouseProduct.getCustomerPreference());
                            product.setUsedLoyaltyPoints(warehouseProduct.getLoyaltyPoints());
                            product.setQuantity(warehouseProduct.getAvailableQuantity());

                            products.add(product);
                        }
                        callback.reduceProduct(products);
                    }).cancelable(false).show();
        }
    }

    /**
     * Implemented by the caller of openShiftedDeliveryDateDialog. Exactly one of its methods runs,
     * depending on which dialog button is pressed.
     */
    public interface CallbackWarehouse {
        void shiftDeliveryDate(String eddMax);

        void reduceProduct(ArrayList<Product> products);
    }

    @Override
    public void openSiginFavoriteDialog() {
        if(!myTimeUtility.isActivityValid(this)) return;
        new MaterialDialog.Builder(this)
                .typeface((Typeface) null, (Typeface) null)
                .content(getString(R.string.dialogTextUnlockFavorite))
                .positiveText(getString(R.string.button_signin))
                .negativeText(getString(R.string.button_signup))
                .neutralText(getString(R.string.button_close))
                .onPositive((dialog1, which) -> {
                    changeToolbarTitle(R.string.toolbar_title_signin, true);
                    if (myTimeFragmentManager != null) {
                        myTimeFragmentManager.openFragment(MainActivity.this, new LoginFragment(), true);
                    }
                })
                .onNegative((dialog1, which) -> {
                    changeToolbarTitle(R.string.toolbar_title_signup, true);
                    if (myTimeFragmentManager != null) {
                        myTimeFragmentManager.openFragment(MainActivity.this, new CreateCustomerFragment(), true);
                    }
                })
                .show();
    }

    /**
     * Fehlerdialogbox
     *
     * @param message Resource Id
     */
    private void openErrorDialog(int message) {
        // Used by executeActions for each action name it does not recognize.
        if(!myTimeUtility.isActivityValid(this)) return;
        new MaterialDialog.Builder(this)
                .typeface((Typeface) null, (Typeface) null)
                .content(getString(message))
                .positiveText(getString(R.string.button_ok))
                .show();
    }

    /**
     * Changing the toolbar title and push it to the Stack
     *
     * @param title        the title
     * @param isAddToStack true >> add to Stack
     */
    @Override
    public void changeToolbarTitle(@StringRes int title, boolean isAddToStack) {
        // Resolves the string resource and delegates to the String overload.
        changeToolbarTitle(getString(title), isAddToStack);
    }

    /**
     * Changing toolbar title and push it to the stack
     *
     * @param title         the title
     * @param commitToStack true >> add to Stack
     */
    @Override
    public void changeToolbarTitle(String title, boolean commitToStack) {
        // Titles pushed with true form the stack that onBackPressed steps back through via
        // showLastToolbarTitle. Passing false only changes the title shown.
        myTimeToolbarManager.changeToolbarTitle(title, commitToStack);
    }

    /**
     * Appbar Stack clearen
     */

    @Override
    public void clearAppBarTitlesStack() {
        myTimeToolbarManager.clearAppBarTitlesStack();
    }

    /**
     * Suchview clearen
     */
    @Override
    public void clearSearchView() {
        myTimeToolbarManager.clearSearchView();
    }

    /**
     * Suchview schließen
     */
    @Override
    public void closeSearchView() {
        myTimeToolbarManager.closeSearchView(MainActivity.this);
    }

    /**
     * Open Snackbar
     *
     * @param view     Context
     * @param message  String Message
     * @param duration Int Length
     */
    @Override
    public void openSnackbar(View view, String message, int duration) {
        // With a null view or an invalid context, no snackbar is shown and the call is silently
        // ignored.
        if (view != null && view.getContext() != null && myTimeUtility.isContextValid(view.getContext())) {
            Snackbar.make(view, message, duration).show();
        }
    }

    /**
     * Open Snackbar
     *
     * @param view     Context
     * @param message  Integer Resource Message
     * @param duration Integer duration
     */
    @Override
    public void openSnackbar(View view, @StringRes int message, int duration) {
        openSnackbar(view, getString(message), duration);
    }

    /**
     * Open Snackbar (Quantity Mode)
     *
     * @param view            Context
     * @param messageResource Integer Resource Message
     * @param quantity        Int Quantity
     * @param duration        Integer duration
     */
    @Override
    public void openSnackbar(View view, @StringRes int messageResource, int quantity, int duration) {
        // The view must be non-null here, because its context formats the quantity into the string
        // before the null check in the delegate runs.
        openSnackbar(view, view.getContext().getString(messageResource, quantity), duration);
    }

    /**
     * Open Snackbar with Button
     *
     * @param view                   Context
     * @param message                Int Resource message
     * @param duration               Int Length
     * @param buttonText             String Button Text
     * @param onSnackBarClickListner OnClickListner
     */
    @Override
    public void openSnackbar(View view, @StringRes int message, int duration, String buttonText, View.OnClickListener onSnackBarClickListner) {
        // Besides the view and context checks, a null or empty buttonText means no snackbar is
        // shown at all.
        if (view != null && view.getContext() != null && myTimeUtility.isContextValid(view.getContext()) && buttonText != null && !buttonText.isEmpty()) {
            Snackbar.make(view, view.getContext().getString(message), duration)
                    .setAction(buttonText, onSnackBarClickListner)
                    .show();
        }
    }

    /**
     * Internetverbindung Fragment
     *
     * @param noInternet >> true wenn kein Internet vorhanden.
     */
    @Override
    public void showNotificationFragment(boolean noInternet) {
        // Acts only when the connectivity state changes. For example, the calls true, true, false
        // show the dialog once, ignore the second call, then dismiss the dialog and hide the
        // progress bar. The fragment work runs through runOnUiThread, so it happens on the UI
        // thread.
        Context context = this;
        if(!myTimeUtility.isContextValid(context)) return;

        // Nur bei Statuswechsel fortfahren
        if (notificationFragHistory != null && notificationFragHistory == noInternet) return;
        notificationFragHistory = noInternet;

        if(!myTimeUtility.isActivityValid(this)) return;
        runOnUiThread(() -> {
            if (mNotificationFragment != null && mFragmentManager != null) {
                if (noInternet) {
                    if (!isNotificationFragmentOpen) {
                        mNotificationFragment.show(mFragmentManager, "");
                        isNotificationFragmentOpen = true;
                    }
                } else {
                    if (isNotificationFragmentOpen) {
                        // Klappe das Fragment ein
                        mNotificationFragment.dismiss();
                        isNotificationFragmentOpen = false;

                        //Hide ProgressBar
                        myTimeFragmentManager.showProgressBarOnActiveFragment(this, false);
                    }
                }
            }
        });
    }

    @Override
    public void registrationSuccess() {
        loginSuccessful(false);
    }

    /**
     * Login Callback für alle Fragments
     */
    @Override
    public void loginSuccessful(boolean checkBasket) {

        // Kunden-ID speichern
        Preferences.saveToPreferences(Preferences.USER_CUSTOMER_ID, UserLoginManager.getInstance().getCustomer().getId());

        // Überprüfe Warenkorb
        if (checkBasket) {
            checkBasketChanged();
        }

        // ... hole aktuelle UserDaten (Basket, Favoriten, Shop-Features)
        fetchCustomerDataFromServer();
        // Send login data for push notification
        MyTimePushNotification.getInstance().sendPushSettingsToMyTimeServer();

        // Clear Fragments Stack after login was successful
        myTimeFragmentManager.clearFragmentStack(MainActivity.this);
    }

    /**
     * Check User data and update the customer
     */
    @Override
    public void checkUserLogin() {
        // Reruns the same login check as onPostResume, with the same callback, so its follow-up
        // steps repeat as well.
        if(!myTimeUtility.isActivityValid(this)) return;
        UserLoginManager.getInstance().checkUserLogin(this, mCallbackCheckLogin);
    }

    /**
     * Logout a user
     */
    @Override
    public void logout() {
        openLogoutDialog();
    }

    /**
     * Run request for fetch and save the loyalty point catalog id
     */
    @Override
    public void fetchAndSaveLoyaltyPointsCatalogId() {
        // The answer is stored by mCallbackGetLoyaltyPointsCatalogId.
        SettingsAction.getInstance().checkLoyaltyPoints(getCallbackGetLoyaltyPointsCatalogId());
    }

    /**
     * Go to the last fragment or close app
     */
    @Override
    public void backPressed() {
        // Lets fragments trigger the same back logic as the hardware key, including the exit
        // prompt.
        onBackPressed();
    }

    /**
     * Open the basket fragment, or refresh it when it is already visible
     */
    @Override
    public void openBasketFragment() {
        // If the basket is already visible, it is refreshed in place and its title set without
        // pushing. Otherwise it opens and its title is pushed. The static click flag stays true
        // until the next onPostResume.
        if (!myTimeUtility.isActivityValid(this)) return;
        if (myTimeFragmentManager == null) return;

        boolean isBascketFragmentVisible = myTimeFragmentManager.isFragmentVisible(this, BasketFragment.class.getSimpleName());

        isBasketTabButtonClicked = true;

        if(isBascketFragmentVisible){
            changeToolbarTitle(R.string.toolbar_title_basket,false);
            updateActiveFragment();
        } else {
            myTimeFragmentManager.openFragment(this, new BasketFragment(), true);
            changeToolbarTitle(R.string.toolbar_title_basket, true);
        }
    }

    @Override
    public void openMarketFinder() {
        // Opens the market finder as a separate activity rather than as a fragment.
        if(!myTimeUtility.isActivityValid(this)) return;
        Intent intent = new Intent(this, MarketFinderActivity.class);
        startActivity(intent);
    }

    @Override
    public void openMultiProductSearchFragment() {
        // The multi-product search is shown as a dialog fragment on top of the current content.
        if(!myTimeUtility.isActivityValid(this)) return;
        MultiProductSearchFragment multiProductSearchFragment = new MultiProductSearchFragment();
        multiProductSearchFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Open a product detail view from sku
     *
     * @param productSKU the product id for create a product detail view
     */
    @Override
    public void openProductDetail(String productSKU) {
        // A null or empty SKU is ignored and no fragment opens.
        if(!myTimeUtility.isActivityValid(this)) return;

        if (productSKU != null && !productSKU.isEmpty()) {
            myTimeFragmentManager.openFragment(this, ProductDetailFragment.newInstance(productSKU), true);
        }
    }

    /**
     * Ask the server whether an app update is available
     */
    @Override
    public void checkForUpdates() {
        // The full-company-name string resource goes with the request. The reply is handled by
        // mCallbackCheckForUpdate, which may block the app behind the update panel.
        if (!myTimeUtility.isActivityValid(this)) return;
        SettingsAction.getInstance().checkForUpdates(mCallbackCheckForUpdate, getString(R.string.company_full));
    }

    /**
     * Run the action commands on the foreground
     *
     * @param actions the actions
     */
    @Override
    public synchronized void executeActions(Action[] actions) {
        if (actions == null) {
            return;
        }
        if (!myTimeUtility.isActivityValid(this)) return;

        myTimeFragmentManager.showProgressBarOnActiveFragment(this, false);
        for (Action action : actions) {
            switch (action.getAction()) {
                case "openCategory":
                    // A non-empty filter search text opens a text search (mode 2); otherwise the
                    // action's category id opens in mode 0.
                    if (action.getFilter().getSearch().isEmpty()) {
                        myTimeFragmentManager.openFragment(MainActivity.this, CatalogFragment.newInstance(action.getCategoryID(), 0), true);
                    } else {
                        myTimeFragmentManager.openFragment(MainActivity.this, CatalogFragment.newInstance(action.getFilter().getSearch(), 2), true);
                    }
                    break;
                case "openExternally":
                    int error = myTimeUtility.openBrowser(this, action.getUrl());
                    // openBrowser return codes 1 and 2 both show the unknown-error dialog; any
                    // other return value shows nothing.
                    if (2 == error || 1 == error) {
                        showDialogUnknownError();
                    }
                    break;
                case "idle":
                    break;
                case "openInternally":
                    myTimeFragmentManager.openFragment(MainActivity.this, CustomWebViewFragment.newInstance(action.getUrl()), true);
                    changeToolbarTitle(R.string.toolbar_title_shop, true);
                    break;
                case "openProductDetailView":
                    myTimeFragmentManager.openFragment(MainActivity.this, ProductDetailFragment.newInstance(action.getProductSku()), true);
                    changeToolbarTitle(R.string.toolbar_title_shop, true);
                    break;
                case "setMerchantID":
                    // The merchant id is kept in the static field and also persisted under the
                    // CAMPAIGN preference.
                    MyTimeUtility.MERCHANT_ID = action.getMerchantID();
                    Preferences.saveToPreferences(Preferences.CAMPAIGN, MyTimeUtility.MERCHANT_ID);
                    break;
                case "openMultiProductSearch":
                    openMultiProductSearchFragment();
                    break;
                default:
                    openErrorDialog(R.string.errorMsgIncorrectAction);
                    break;
            }
        }
    }

    /**
     * Refresh the first active fragment on the fragment stack
     */
    @Override
    public void updateActiveFragment() {
        // Delegates to the fragment manager, which refreshes the active fragment on the stack.
        if(!myTimeUtility.isActivityValid(this)) return;
        myTimeFragmentManager.updateActiveFragment(this);
    }

    /**
     * Update the side drawer and the app bar icons
     */
    @Override
    public void updateDrawerAndAppBar() {
        // invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu, so app bar icons
        // follow the updated customer state.
        if (!myTimeUtility.isActivityValid(this)) return;
        myTimeNavigationDrawerManager.updateDrawerItems(this);
        invalidateOptionsMenu();
    }

    @Override
    public void setBackPressedForWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * Run Push-Permission Dialog
     */
    @Override
    public void openPushPermissionDialog() {
        // The user's answer is handled by mActivityResultLauncher.
        mActivityResultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Logout Callback
     */
    UserLoginManager.CallbackLogout mCallbackLogout = new UserLoginManager.CallbackLogout() {
        // On logout, customer data is fetched again and the drawer refreshed, the stack cleared
        // and push settings resent. The start catalog is reopened only while the static visibility
        // flag is true. A failed logout only writes a dev-mode log.
        @Override
        public void logoutSuccess() {
            fetchCustomerDataFromServer();
            updateDrawerAndAppBar();
            myTimeFragmentManager.clearFragmentStack(MainActivity.this);
            MyTimePushNotification.getInstance().sendPushSettingsToMyTimeServer();

            if (isMainActivityVisible()) {
                myTimeFragmentManager.openFragment(MainActivity.this, CatalogFragment.newInstance("210000000", 0), false);
            }
        }

        @Override
        public void logoutFailure() {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "Abmeldung war nicht erfolgreich!");
            }
        }
    };

    /**
     * InterpretSearchPhrase Callback
     */
    private final Callback<JsonElement> categoryCallback = new Callback<JsonElement>() {
        // Uses the first entry of the "result" array: when it deserializes to a Category with a
        // non-empty name, that name is pushed as the toolbar title. A body without a "result"
        // array, or with an empty one, changes nothing.
        @Override
        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
            JsonElement mainJsonElement = response.body();

            if (mainJsonElement != null && mainJsonElement.isJsonObject() && mainJsonElement.getAsJsonObject().get("result") != null && mainJsonElement.getAsJsonObject().get("result").isJsonArray()) {
                if (myTimeJsonUtility != null) {
                    JsonArray jsonArray = mainJsonElement.getAsJsonObject().get("result").getAsJsonArray();
                    if (jsonArray.size() > 0) {
                        Category category = myTimeJsonUtility.deserialize(jsonArray.get(0), Category.class);
                        if (category != null && !category.getName().equals("")) {
                            changeToolbarTitle(category.getName(), true);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            // In dev mode the exception message is logged, or a fallback text naming the callback
            // when the message is null.
            if (MyTimeApplication.isDevMode) {
                String message = "";
                if (t.getMessage() != null) {
                    message = t.getMessage();
                } else {
                    message = this.getClass().getName() + ": Unbekannter Fehler! (getInterpretSearchPhraseCallback)";
                }
                Log.e(TAG, message);
            }
        }
    };
}
