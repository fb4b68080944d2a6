/*
 * Holds process-wide switches and shared scanner fields as mutable statics, plus fixed strings for
 * push payloads, analytics screen names, checkout steps and event names. onCreate first sets up
 * the preferences singleton, then copies the stored campaign value into MyTimeUtility.MERCHANT_ID,
 * then registers the default FirebaseApp if none exists for this context yet. Android creates the
 * Application and calls onCreate before any activity, service or receiver starts, so this setup is
 * in place for them. Nothing here saves the mutable statics, so each process start resets them to
 * the values written here.
 */
package de.dordefen;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;

/**
 * Die Application der App: Schalter für Entwicklung, Zielsystem und Tracking sowie die Namen für
 * Push-Nachrichten und Analytics. Beim Start werden die Preferences und Firebase eingerichtet.
 */
public class MyTimeApplication extends Application {

    /**
     * Die Systeme, gegen die die App laufen kann (Shop-Adresse siehe UrlManager).
     */
    public enum Server {
        /**
         * Value that useSystem holds unless code changes it; the enum has six constants in all.
         */
        SYSTEM_LIVE,
        SYSTEM_TEST_LOCAL,
        SYSTEM_TEST_GLOBAL,
        SYSTEM_TEST_DEV_01,
        SYSTEM_TEST_DEV_02,
        SYSTEM_TEST_DEV_03
    }

    /* ##################################[Schalter]################################## */

    public static boolean isDevMode = false;
    /**
     * Mutable and static: a change made anywhere affects every later reader in this process, and a
     * restart brings back SYSTEM_LIVE.
     */
    public static Server useSystem = Server.SYSTEM_LIVE;
    /**
     * Both reporting flags start as true; nothing in this class reads them.
     */
    public static boolean useTracking = true;
    public static boolean useExceptionReporting = true;

    /* ##################################[Barcode-Scanner]################################## */

    public static boolean SCAN_USED = false;
    /**
     * Starts as the empty string rather than null, so readers can test it with isEmpty; together
     * with SCAN_USED it forms one shared slot that holds only a single scan result at a time.
     */
    public static String SCAN_RESULT = "";

    /* ##################################[Push-Nachrichten]################################## */

    public static final String PUSH_TITLE = "title";
    /**
     * Compile-time String constants like these are copied into every class that uses them, so
     * after changing a value all those classes must be recompiled, not just this one.
     */
    public static final String PUSH_BODY = "body";
    public static final String PUSH_ICON = "icon";
    public static final String PUSH_TARGET_SITE = "targetSite";
    public static final String PUSH_TARGET_SITE_ID = "targetSiteId";
    public static final String PUSH_TARGET_SITE_ID_CATEGORY = "category";
    public static final String PUSH_TARGET_SITE_ID_PRODUCT = "product";
    public static final String PUSH_TARGET_SITE_ID_WWW_INTERN = "www_intern";
    public static final String PUSH_TARGET_SITE_ID_WWW_EXTERN = "www_extern";

    /* ##################################[Analytics: Bildschirme]################################## */

    public static final String SCREENAccountRemove = "Konto löschen";
    /**
     * Screen names are German display texts with spaces and umlauts, unlike the snake_case event
     * names further down.
     */
    public static final String SCREENBarcode = "Barcode-Suche";
    public static final String SCREENBasket = "Warenkorb";
    public static final String SCREENBrochure = "Prospekt";
    public static final String SCREENBrochureMarketSearch = "Prospekt Marktsuche";
    public static final String SCREENBrochureMarketdeails = "Prospekt Marktdetails";
    public static final String SCREENCheckout = "Checkout";
    public static final String SCREENCheckoutGuestOrder = "Gastbestellung";
    public static final String SCREENContact = "Kontakt";
    public static final String SCREENCurrent = "Aktuelles";
    public static final String SCREENDepositPickup = "Pfandabholung";
    public static final String SCREENDepositRefound = "Pfandrücknahme";
    public static final String SCREENFavoriteList = "Favoritenlisten";
    public static final String SCREENFoodAndMore = "Food and more";
    public static final String SCREENInfo = "Info";
    public static final String SCREENInstorePickingChooseMarket = "Marktabholung Marktwahl";
    public static final String SCREENInstorePickingChooseService = "Marktabholung Servicewahl";
    public static final String SCREENInstorePickingPostalCode = "Marktabholung Postleitzahl";
    public static final String SCREENLegalnotice = "Impressum";
    public static final String SCREENLogin = "Anmeldung";
    public static final String SCREENLoyaltyInformation = "Treuepunkte Information";
    public static final String SCREENLoyaltyOverview = "Treuepunkte Übersicht";
    public static final String SCREENMoinCardDeposite = "MoinCard";
    public static final String SCREENMultiProductSearch = "Schneller einkaufen";
    public static final String SCREENMyTimeMagazine = "Magazin";
    public static final String SCREENOffers = "Angebote";
    public static final String SCREENOrders = "Bestellungen";
    public static final String SCREENOurMarket = "Unser Markt";
    public static final String SCREENPasswordChange = "Passwort ändern";
    public static final String SCREENPasswordForgotten = "Passwort vergessen";
    public static final String SCREENPersonalData = "Persönliche Daten";
    public static final String SCREENPrivacy = "Datenschutz";
    public static final String SCREENRegistration = "Registrierung";
    public static final String SCREENRightOfRevocation = "Widerrufsrecht";
    public static final String SCREENRmaInfo = "Pfandetikett";
    public static final String SCREENService = "Service";
    public static final String SCREENSettings = "Einstellungen";
    public static final String SCREENShipping = "Versandkosten";
    public static final String SCREENShop = "Shop";
    public static final String SCREENTermsOfTrade = "AGB";
    public static final String SCREENTopseller = "Topseller";
    public static final String SCREENTracking = "Sendungsverfolgung";

    /* ##################################[Analytics: Bestellschritte]################################## */

    public static final String ORDERBasket = "1_Warenkorb";
    /**
     * Step names start with their position 1 to 5, so an alphabetical sort keeps checkout order;
     * the last one writes ae for ä, unlike the screen names.
     */
    public static final String ORDERLogin = "2_Anmeldung";
    public static final String ORDERCheckoutAddress = "3_Adresse";
    public static final String ORDERCheckoutProcess = "4_Zahlung";
    public static final String ORDERCheckoutConfirmation = "5_Bestaetigung";

    /* ##################################[Analytics: Ereignisse (Firebase-Eventnamen)]################################## */

    public static final String EVENTAccountRemoveSuccess = "account_remove_success";
    /**
     * Event names use only lower-case letters and underscores, the form Firebase Analytics
     * requires, and stay within its 40-character limit; the longest here,
     * add_product_search_multi_product_search, has 39 characters.
     */
    public static final String EVENTAddProductSearchMultiProductSearch = "add_product_search_multi_product_search";
    public static final String EVENTBarcodeScannerAlternatives = "barcode_scanner_alternatives";
    public static final String EVENTBarcodeScannerProductFound = "barcode_scanner_product_found";
    public static final String EVENTBarcodeScannerProductNotFound = "barcode_scanner_product_not_found";
    public static final String EVENTBrochureFavorMarket = "brochure_favor_market";
    public static final String EVENTCheatCodeUseAppReview = "cheat_code_use_app_review";
    public static final String EVENTCheckoutComplete = "checkout_complete";
    public static final String EVENTCheckoutStart = "checkout_start";
    public static final String EVENTCreateCustomerComplete = "create_customer_complete";
    public static final String EVENTCreateCustomerStart = "create_customer_start";
    public static final String EVENTCreateFavoriteList = "create_favorite_list";
    public static final String EVENTInstorePickingMarketChoose = "instore_picking_market_choose";
    public static final String EVENTInstorePickingServiceChoose = "instore_picking_service_choose";
    /**
     * The value login equals Firebase's predefined login event name, so it is reported as that
     * standard event.
     */
    public static final String EVENTLogin = "login";
    public static final String EVENTMoinCardBasketAdd = "moin_card_basket_add";
    public static final String EVENTOrderCancelSuccess = "order_cancel_success";
    public static final String EVENTPasswordChangeSuccess = "password_change_success";
    public static final String EVENTPushNotificationOpened = "push_notification_opened";
    public static final String EVENTPushUserPermisson = "push_user_permission";
    public static final String EVENTPutIntoBasketFromMultiProductSearch = "put_into_basket_multi_product_search";
    public static final String EVENTRatingAppCancel = "rating_app_cancel";
    public static final String EVENTRatingAppError = "rating_app_error";
    public static final String EVENTRatingAppInternalError = "rating_app_internal_error";
    public static final String EVENTRatingAppInvalidRequest = "rating_app_invalid_request";
    public static final String EVENTRatingAppPlayStoreNotFound = "rating_app_play_store_not_found";
    public static final String EVENTShortcutOpenLoyaltyPoints = "shortcut_open_loyalty_points";
    public static final String EVENTShortcutOpenOffers = "shortcut_open_offers";
    public static final String EVENTShortcutOpenOrders = "shortcut_open_orders";
    public static final String EVENTUseManualProductCounter = "use_manual_product_counter";
    public static final String EVENTVoiceControlMultiProductSearch = "voice_control_multi_product_search";
    public static final String EVENTVoiceControlSearch = "voice_control_search";

    /**
     * Order matters: the campaign value can only be read after createPreferences has run, while
     * the Firebase step depends on neither.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Ohne createPreferences gehen alle Lese- und Schreibzugriffe auf die Preferences ins Leere
        Preferences.getInstance().createPreferences(this);

        // Händler-ID aus Referrer oder Aktion gilt über Neustarts hinweg
        MyTimeUtility.MERCHANT_ID = Preferences.readFromPreferences(Preferences.CAMPAIGN, "");

        // Firebase (Analytics, Crashlytics, Messaging) einrichten
        if (FirebaseApp.getApps(this).isEmpty()) {
            // initializeApp registers the default app under its fixed name; the isEmpty check
            // keeps a second registration from throwing IllegalStateException, which Firebase
            // raises when that name already exists, e.g. when an automatic initializer ran first.
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId("mytime")
                    .setApiKey("YOUR_FIREBASE_API_KEY")
                    .setGcmSenderId("000000000000")
                    .build());
        }
    }
}
