package de.dordefen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.UserAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.activity.MarketFinderActivity;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.PDFDownload;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.RatingManager;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.Market;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Diese Klasse übernimmt die Darstellung der Webseiten.
 */
public class CustomWebViewFragment extends DialogFragment {

    /**
     * The URL is stored in the arguments so it survives recreation of the fragment. onCreateView
     * reads it back.
     */
    public static CustomWebViewFragment newInstance(String url) {
        CustomWebViewFragment webViewFragment = new CustomWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_URL, url);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    public static final String BUNDLE_KEY_URL = "bundleKeyUrl";
    private final String TAG = getClass().getName();

    private final Object lock = new Object();

    private Context context;

    private Activity activity;

    private WebView mWebView;

    private String mUrl = "";

    private TextView mCloseButton;

    private MyTimeUtility myTimeUtility;

    private MyTimeProgressBar mProgressBar;

    private MyTimeUtility.ICallbackSnackbar mICallbackSnackbar;

    private PDFDownload.IPdfDownloadCallback mIPdfDownloadCallback;

    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    private MyTimeUtility.ICallbackActivity mICallbackActivity;

    private LoginFragment.ICallbackLogin mICallbackLogin;

    private MyTimeFragmentManager myTimeFragmentManager;

    private int snackbarText, snackbarDuration;

    private CountDownTimer countDownTimer;

    private final int DIALOG = 0, EMBEDDING = 1;

    // 0 => Dialog, 1 => einbetten oder Homescreen
    private int whichWindowType = DIALOG;

    // Ist der Checkout geöffnet? Wurde die Marktauswahl geöffnet?
    private boolean isCheckoutWebsiteOpen = false, wasMarketSelectionOpened = false;

    // Zuletzt geladene URL der Unsere-Angebote-Seite
    private String currentOfferUrl = "";

    /**
     * Never returns null. mUrl can be null when the bundle holds no URL string. The lock covers
     * reads and writes from the timer, the JavaScript thread and the UI thread.
     */
    public String getUrl() {
        synchronized (lock) {
            return mUrl == null ? "" : mUrl;
        }
    }

    public void setUrl(String url) {
        synchronized (lock) {
            mUrl = url;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Callbacks are only bound when the host is an Activity. A host missing one of the
        // interfaces fails here with a ClassCastException instead of later on use.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            this.context = context;
            try {
                mIPdfDownloadCallback = (PDFDownload.IPdfDownloadCallback) activity;
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
                mICallbackSnackbar = (MyTimeUtility.ICallbackSnackbar) activity;
                mICallbackLogin = (LoginFragment.ICallbackLogin) activity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeToolbarManager.ICallbackToolbar, "
                        + "LoginFragment.ICallbackLogin, MyTimeUtility.ICallbackSnackbar and "
                        + "MyTimeUtility.ICallbackActivity");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the URL stays "", and the default branches below apply.
        if (getArguments() != null && !getArguments().isEmpty()) {
            setUrl(getArguments().getString(BUNDLE_KEY_URL));
        }

        // Utility Klasse initialisieren
        this.myTimeUtility = new MyTimeUtility();

        // Wird die Checkout-Seite geöffnet?
        isCheckoutWebsiteOpen = getUrl().contains(UrlManager.URL_CheckoutAddress);

        // Tracking und Checkout werden in einem Dialog dargestellt
        if (getUrl().contains("nolp.dhl.de/") || getUrl().contains("tracking.dpd.de/") || getUrl().contains(UrlManager.URL_CheckoutAddress)) {
            this.whichWindowType = DIALOG;
            return inflater.inflate(R.layout.fragment_dialog_webview, container, false);
        } else {
            // Ansonsten wird die Seite eingebettet
            this.whichWindowType = EMBEDDING;
            return inflater.inflate(R.layout.fragment_webview, container, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics: Tracke des gesamten Versandstatuses von der Seite
        if (getUrl().contains("nolp.dhl.de/") || getUrl().contains("tracking.dpd.de/")) {
            Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENTracking);
        }

        // verwalte die geöffneten Fragments-Stacks, damit das hierarchische Navigieren immer und zu jeder Zeit korrekt ist
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        // Bei einer Bestellung wird ein anderen Text in der Snackbar angezeigt
        if (getUrl().equals(UrlManager.URL_CheckoutAddress)) {
            snackbarText = R.string.twoClicksToCloseOrderProcess;
        }else {
            snackbarText = R.string.twoClicksToClose_website;
        }

        // Anzeigedauer der Snackbar
        snackbarDuration = Snackbar.LENGTH_LONG;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Wurde zuvor die Marktauswahlseite geöffnet?
        if (wasMarketSelectionOpened) {
            wasMarketSelectionOpened = false;
            if(myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(combi).*\\/*Unsere-Angebote*",currentOfferUrl)) {
                openOffersPage(currentOfferUrl);
            }
        }

        // öffne einen Popup-Banner, sofern er angezeigt werden darf
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    private void openOffersPage(String currentUrl) {
        // Hole dir den Cookie
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", MyTimeCookieManager.getInstance().loadCookieFromPref());

        // Hole den gespeicherten Lieblingsmarkt
        Market market = MarketFinderActivity.getFavorMarket();

        // Ermittle die Marktnummer
        String marketId = market != null ? market.getMarketNumber() : "";

        // Entferne die vorherige Marktnummer
        String urlWithoutStoreNumber = currentUrl.replaceAll("&storeNumber=[0-9]{0,6}", "") //
                .replaceAll("\\?storeNumber=[0-9]{0,6}", "");

        // Die URL muss ergänzt werden um einen Input-Parameter
        String urlModified = urlWithoutStoreNumber.contains("?") ? "&" : "?";

        // Ergänze die URL mit der aktuellen Marktnummer
        currentOfferUrl = urlWithoutStoreNumber + urlModified + "storeNumber=" + marketId;

        // Lade nun die letzte Marktnummer
        mWebView.loadUrl(currentOfferUrl, headers);
    }

    /**
     * Only used when the fragment is shown as a dialog. The window is set to full size with a
     * white background behind the content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Erstelle den Dialog und stelle den Hintergrund auf weiß (wichtig für den Text)
        RelativeLayout fragmentPage = new RelativeLayout(context);
        fragmentPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dialog = new Dialog(context);

        // Suppress the title of dialog (sonst bleibt die farbige Titelleiste vorhanden)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(fragmentPage);

        // Setzte den Background des Dialogs auf weiß
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    /**
     * The body is null for non-2xx responses. Otherwise it must be a JSON object, and its "data"
     * member is passed to the transaction tracking.
     */
    private final Callback<JsonElement> getOneOrderCallback = new Callback<JsonElement>() {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            JsonElement body = response.body();
            if (body != null) {
                JsonElement jsonArray = body.getAsJsonObject().get("data");
                Analytics.getInstance().trackTransaction(context, jsonArray);
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            if (MyTimeApplication.isDevMode) {
                String error = t.getMessage() != null ? t.getMessage() : getClass().getName() + ": Unbekannter Fehler! (getFilterCallback)";
                Log.e(TAG, " orderId error: " + error);
            }
        }
    };

    /**
     * @param orderId Nummer der Bestellung
     */
    @JavascriptInterface
    public void getOrderId(String orderId) {
        if (orderId == null || orderId.isEmpty() || orderId.equals("undefined")) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "OrderId konnte auf der Confirmation-Website nicht ermittelt werden!");
            }
            return;
        }

        // An invalid activity drops the order id silently, with no tracking.
        if (!myTimeUtility.isActivityValid(activity)) {
            return;
        }

        // Führe die Transaktion durch
        activity.runOnUiThread(() -> UserAction.getInstance().fetchOneOrder(orderId, getOneOrderCallback));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // übertrage die Cookies vor dem Laden der Webpage an die WebView
        MyTimeCookieManager.getInstance().transferCookiesToWebKitsCookieJar();

        mWebView = view.findViewById(R.id.webview_fragment);
        mProgressBar = view.findViewById(R.id.progressBar_webview);
        // The WebView stays hidden until onPageFinished hides the progress bar.
        showProgressBar(true);

        // JavaScript muss für das Frontend (Website) explizit aktiviert werden, da es standardmäßig deaktiviert ist
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Aktiviere DOM storage
        mWebView.getSettings().setDomStorageEnabled(true);

        // WebAppInterface & JavaScript-Funktion getOrderId() bekannt machen
        mWebView.addJavascriptInterface(this, "mytime");

        if (MyTimeApplication.isDevMode) {
            // Ermögliche die Interaktion mit dem Design-Debugger
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Debug : Hole dir den UserAgent
        if (MyTimeApplication.isDevMode) {
            String userAgentString = mWebView.getSettings().getUserAgentString();
            Log.i(TAG, "UserAgent: " + userAgentString);
        }

        if (MyTimeApplication.isDevMode) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d(TAG, "ConsoleMessage: " + consoleMessage.message());
                    return true;
                }
            });
        }

        // Verhalten der Zurück-Taste
        enabledWebViewHistoryStack();

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // ### Mailto Bereich

                // Wenn auf eine Email Adresse geklickt wird, wird ein entsprechender Client geöffnet
                // und dem Präfix "mailto:" vor der Email Adresse
                if (MailTo.isMailTo(url)) {
                    myTimeUtility.openEmailApp(view.getContext(), url);
                    return true;
                }

                // ### WebView öffnen Bereich

                // Öffne das Pfandrückgabe Produkt
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/Pfandruecknahmeservice.*", url)) {
                    String sku = Preferences.readFromPreferences(Preferences.RMA_PRODUCT_SKU, "");
                    MyTimeUtility myTimeUtility = new MyTimeUtility();
                    ProductDetailFragment fragment = ProductDetailFragment.newInstance(sku);

                    String title;

                    // Wie breit ist der Bildschirm?
                    double screenSize = myTimeUtility.getScreenDiagonal(mWebView.getContext());
                    // Wenn der Bildschirm mindestes 5,2 Zoll groß ist, dann schreibe den Button Text ungekürzt
                    if (screenSize < 5.2) {
                        title = getString(R.string.toolbar_title_return_sticker_syllabicate);
                    } else {
                        title = getString(R.string.toolbar_title_return_sticker);
                    }

                    mICallbackToolbar.changeToolbarTitle(title, true);
                    myTimeFragmentManager.openFragment(getActivity(), fragment, true);
                    return true;
                }

                // Öffne die Treueaktion
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime).*\\/Treueaktion.*", url) || myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime).*\\/Treuepunktaktion.*", url)) {

                    // Lese die Kategorie Identifikationsnummer der Product Kategorie
                    String catId = Preferences.readFromPreferences(Preferences.LOYALTY_POINTS_CAT_ID, "");

                    // Stelle sicher, dass sich ein Eintrag in den Preferences befand
                    if (!catId.isEmpty()) {

                        String title = getResources().getString(R.string.toolbar_title_loyalty_points);

                        // Tausche den Toolbar Text aus
                        mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_loyalty_points, true);

                        // Öffne die Kategorie der Treuepunkte
                        myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(catId, title, 0), true);
                    }
                    return true;
                }

                // Öffne die Treuepunkte des Kontos (oder den Login, wenn der Benutzer nicht eingeloggt ist)
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/account\\/loyalty", url)) {

                    // Dialog-Fenster schließen
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }

                    if (UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
                        myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_LOYALTY_POINTS), true);
                        mICallbackToolbar.changeToolbarTitle(R.string.nav_loyalty_points, true);
                    } else {
                        mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_signin, true);
                        myTimeFragmentManager.openFragment(getActivity(), new LoginFragment(), true);
                    }
                    return true;
                }

                // Öffne das das Pop-Up für die PDF-Datein
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi|paydirekt).*\\/.*.pdf", url)) {

                    showProgressBar(true);

                    // Lade die PDF-Datein herunter
                    mIPdfDownloadCallback.openPdfFile(url, PDFDownload.Folder.OTHER, new PDFDownload.IDownloadStatus() {
                        // Both outcomes hide the progress bar; otherwise the WebView would stay
                        // invisible.
                        @Override
                        public void downloadSuccess() {
                            showProgressBar(false);
                        }

                        @Override
                        public void downloadFailure() {
                            showProgressBar(false);
                            if (MyTimeApplication.isDevMode) {
                                Log.e(TAG, "Herunterladen der PDF-Datei ist fehlgeschlagen!");
                            }
                        }
                    });
                    return true;
                }


                // Öffne die AGB
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/agb", url)) {

                    showProgressBar(true);

                    // Lade die Webpage
                    mWebView.loadUrl(UrlManager.URL_TERMS_OF_TRADE);

                    return true;
                }

                // Öffne die Widerrufsbelehrung
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/widerruf", url)) {

                    showProgressBar(true);

                    // Lade die Webpage
                    mWebView.loadUrl(UrlManager.URL_REVOCATION);

                    return true;
                }

                // Der Konto- und Bestellübersicht-Bereich wird nicht geladen
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|combi).*\\/.*account.*", url)) {
                    return true;
                }


                // ### Andere Fragmente öffnen Bereich


                // Öffne den Warenkorb
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/.*cart", url)) {

                    // Nur wenn der Dialog noch geöffnet ist
                    if (getDialog() != null) {
                        getDialog().dismiss();

                        // Öffne den Warenkorb Bereich
                        MainActivity.isBasketTabButtonClicked = true;

                        // UI Fix: Aktualisiere das gesamte Layout (Hauptproblem: Footer und MacrosStepper fehlen)
                        mICallbackActivity.updateActiveFragment();
                    }
                    return true;
                }


                // Lade den Shop Bereich, wenn die Startseite aufgerufen wird
                else if (url.equals("https://staging.shop-a.example/") || url.equals("https://www.shop-a.example/") || url.equals("https://www.shop-a-new.example/") || url.equals("https://www.shop-b.example/") || url.equals("https://www.shop-b-test.example/") || url.equals(UrlManager.SHOP_URL + "/")) {

                    // Dialog-Fenster schließen
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }

                    // Titel des Shops, auch ohne Kontext
                    String title = getContext() == null ? "Shop" : getContext().getResources().getString(R.string.toolbar_title_shop);

                    // Leere den Fragment Stack
                    myTimeFragmentManager.clearFragmentStack(getActivity());

                    // Leere den Stack der Toolbar-Titel
                    mICallbackToolbar.clearAppBarTitlesStack();

                    CatalogFragment catalogFragment = CatalogFragment.newInstance("210000000", title, 0);

                    // Lade den eigentlichen Inhalt des Fragments
                    myTimeFragmentManager.openFragment(getActivity(), catalogFragment, false);

                    // Passe auch den Toolbar Text an
                    mICallbackToolbar.changeToolbarTitle(title, true);

                    return true;
                }
                // Adressseite des Checkouts
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/.*checkout\\/address", url)) {

                    // Wurde die Gastbestellung genutzt, dann den Login-Status prüfen und die Seite laden
                    if (LoginFragment.isGuestOrderUse) {
                        // Setze den Key auf seinen Ausgangszustand, damit dieser unter umständen wieder öfters verwendet werden kann
                        LoginFragment.isGuestOrderUse = false;
                        mICallbackLogin.checkUserLogin();
                        return false;
                    }

                    // zurück navigieren
                    else if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                } else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(combi).*\\/Marktsuche", url)) {

                    // Öffne die Markt-Auswahlseite
                    wasMarketSelectionOpened = true;
                    mICallbackActivity.openMarketFinder();
                    return true;
                }

                // Seite "Unsere Angebote" soll als App erscheinen
                else if(myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(combi).*\\/*Unsere-Angebote*", url)) {

                    // Lade die "Unsere-Angebote"-Seite mit der letzten Marktnummer
                    openOffersPage(url);
                    return true;
                }

                // Öffne die Produktseite
                else if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(mytime|test.mytime|combi).*\\/.*_[0-9]{10}.html", url)) {

                    // Während des Checkout-Prozesses wird die Produktdetailseite nicht geöffnet
                    if (isCheckoutWebsiteOpen) {
                        return true;
                    }

                    // Rufe die Produkt Sku auf
                    String sku = myTimeUtility.findProductSku(url);

                    ProductDetailFragment fragment = ProductDetailFragment.newInstance(sku);
                    myTimeFragmentManager.openFragment(getActivity(), fragment, true);

                    String title = "Produkt";
                    mICallbackToolbar.changeToolbarTitle(title, true);
                    return true;
                }

                // Die WebView lädt die URL selbst
                return false;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showProgressBar(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Tracke den Thank-You Screen (ruft Javascript auf und analysiert den URL)
                if (myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|combi).*\\/.*checkout_confirmation", url) || myTimeUtility.compareUrls("^http(s)?:\\/\\/.*(einkaufsland|mytime|test.mytime|combi).*\\/.*confirmation", url)) {

                    // Analytics Tracking
                    Analytics.getInstance().trackEvent(mWebView.getContext(), MyTimeApplication.EVENTCheckoutComplete, "");

                    // Rufe Javascript auf
                    mWebView.loadUrl("javascript:mytime.getOrderId(document.getElementById('orderId').textContent)");

                    // Lösche den gesamten History Stack
                    mWebView.clearHistory();

                    // Tausche den Snackbar-Text aus
                    snackbarText = R.string.twoClicksToCloseOrderProcessFinish;
                    snackbarDuration = Snackbar.LENGTH_LONG;

                    // Leere den lokalen Warenkorb
                    BasketManager.getInstance().clearLocalBasket();

                    // Aktualisiere die Ansicht des Warenkorbs
                    mICallbackActivity.updateActiveFragment();

                    // UI Fix: Aktualisiere den Drawer, denn das Konto Icon benötigt eine neue Farbe
                    mICallbackActivity.updateDrawerAndAppBar();

                    // Prüfe den Login-Status des Benutzers
                    mICallbackLogin.checkUserLogin();

                    // Rating-Dialog: Erhöhe die Kaufquote des Benutzers
                    RatingManager.getInstance().incrementOrderAmount();
                }

                // Tracke den URL
                Analytics.getInstance().trackUrl(context, url);

                // Verstecke den Progress Bar
                showProgressBar(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (MyTimeApplication.isDevMode) {
                    Log.e(TAG, "Keine Antwort vom Server erhalten! " + error.getDescription());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (MyTimeApplication.isDevMode && (MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_01 || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_02 || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_03)) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (MyTimeApplication.isDevMode && MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL) {
                    // Die Zugangsdaten für das Testsystem
                    handler.proceed("<user>", "<password>");
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // abfangen all der HTTP-Anforderungen, die in der WebView generiert werden
                if (MyTimeApplication.isDevMode && MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL) {
                    return myTimeUtility.handleIntercept(request);
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        });

        // Wurde der Benutzer über ein App Shortcut eingeloggt?
        if (MainActivity.isLoginFragmentOpenedFromAppShortcutLoyaltyPoints) {
            MainActivity.isLoginFragmentOpenedFromAppShortcutLoyaltyPoints = false;

            // Lade URL nach Ablauf der Zeitinterval
            createAndStartTimerLoadUrl();
        }

        // Es handelt sich nicht um einen Login (Natürlich kann es dennoch sein, dass der Login erfolgreich ist, da der Benutzer bereits eingeloggt ist)
        else {
            // Stelle den URL direkt dar
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", MyTimeCookieManager.getInstance().loadCookieFromPref());
            mWebView.loadUrl(getUrl(), headers);
        }

        // The close button exists only in the dialog layout, so it is looked up only there.
        if (whichWindowType == DIALOG) {
            // initialisiere den Schließen-Button
            mCloseButton = view.findViewById(R.id.button_close_dialog);

            mCloseButton.setOnClickListener(v -> {
                if (getDialog() != null && mCloseButton != null) {
                    getDialog().dismiss();
                }
            });
        }
    }

    // Verhalten der Smartphone-/Tablet-Zurück-Taste
    private void enabledWebViewHistoryStack() {

        // Dialog Fenster: zurück navigieren oder nach zweimaligem Drücken schließen
        if (whichWindowType == DIALOG && getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

                private boolean doubleBackToExit = false;

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN acts, so one press is not counted twice through its
                    // ACTION_UP.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            if (doubleBackToExit && getDialog() != null) {
                                getDialog().dismiss();
                                return true;
                            }

                            doubleBackToExit = true;

                            if (mICallbackSnackbar != null) {
                                mICallbackSnackbar.openSnackbar(mWebView, snackbarText, snackbarDuration);
                            }

                            // The double-press window is 2750 ms for LENGTH_LONG and 1500 ms
                            // otherwise. A second back press within that time closes the dialog;
                            // after it the flag is cleared and the first press only shows the
                            // snackbar again.
                            new Handler().postDelayed(() -> doubleBackToExit = false, snackbarDuration == Snackbar.LENGTH_LONG ? 2750 : 1500);
                        }
                    }
                    // Every back key event is consumed, including ACTION_UP, so the dialog never
                    // closes on its own. Other keys are passed on.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }


        // Einbettung auf dem Homescreen
        else if (whichWindowType == EMBEDDING) {
            mICallbackActivity.setBackPressedForWebView(mWebView);
        }
    }

    private void createAndStartTimerLoadUrl() {

        // entferne einen noch operierenden Timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // onFinish fires after 3000 ms. The 1000 ms ticks do nothing.
        countDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The view may already be gone when the timer ends, so the load is skipped then.
                if (mWebView != null) {
                    // Lade die zuvor gewünschte Seite
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Cookie", MyTimeCookieManager.getInstance().loadCookieFromPref());
                    mWebView.loadUrl(getUrl(), headers);
                }
            }
        };

        // Starte den Timer
        countDownTimer.start();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Entferne die Callback-Einbindung
        mICallbackActivity.setBackPressedForWebView(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The key listener checks this field for null, so a late back press after detach shows no
        // snackbar.
        mICallbackSnackbar = null;
    }

    public void showProgressBar(boolean showProgressBar) {
        // Calls made before the views are bound are ignored. Posting to the UI thread lets
        // WebViewClient and download callbacks call this from any thread.
        if (mProgressBar != null && mWebView != null) {
            if (!myTimeUtility.isActivityValid(activity)) {
                return;
            }

            activity.runOnUiThread(() -> {
                mProgressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
                // INVISIBLE rather than GONE keeps the WebView's layout size while loading.
                mWebView.setVisibility(showProgressBar ? View.INVISIBLE : View.VISIBLE);
            });
        }
    }

    /**
     * Lädt die Treuepunkte-Seite neu, ansonsten wird nur der Progress Bar ausgeblendet.
     */
    public void updateLayout() {

        // Only the loyalty points page is reloaded with the stored cookie, for example after a
        // login. Any other page just hides the progress bar.
        if (mWebView != null && getUrl().contains(UrlManager.URL_LOYALTY_POINTS)) {
            showProgressBar(true);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", MyTimeCookieManager.getInstance().loadCookieFromPref());
            mWebView.loadUrl(getUrl(), headers);
        } else {
            showProgressBar(false);
        }

        // Die Zurück-Taste steuert die WebView
        mICallbackActivity.setBackPressedForWebView(mWebView);
    }

}
