/*
 * Builds every shop address from one base URL fixed when the class loads. The base is the
 * "mytime.shop.url" system property if set, otherwise a fixed URL chosen by the Server value in
 * MyTimeApplication.useSystem. The value is stripped of one trailing slash, and all page URLs are
 * formed by appending paths to it. Because the static fields are evaluated once, in textual order,
 * later changes to useSystem or to SHOP_URL do not reach the derived URLs.
 */
package de.dordefen.helper;

import de.dordefen.MyTimeApplication;

import java.net.URI;

/**
 * Adressen des Shops. SHOP_URL hängt vom Zielsystem (MyTimeApplication.useSystem) ab und lässt sich mit
 * der System-Property "mytime.shop.url" auf einen anderen Server setzen (z. B. einen lokalen Testserver);
 * alle Seiten-URLs werden daraus abgeleitet. Gelesen wird beim Laden der Klasse.
 */
public class UrlManager {

    /**
     * System-Property, die die Shop-Adresse vorgibt.
     */
    public static final String PROPERTY_SHOP_URL = "mytime.shop.url";

    /* ##################################[Shop]################################## */

    public static String SHOP_URL = getShopUrl(MyTimeApplication.useSystem);
    /**
     * Keeps only the host part, without scheme, port or path, for comparisons against a host name.
     */
    public static String SHOP_DOMAIN = URI.create(SHOP_URL).getHost();

    /* ##################################[Newsletter und Sendungsverfolgung (Weiterleitungen)]################################## */

    public static String SHOP_NEWSLETTER_MYTIME = "newsletter.shop-a.example/";
    /**
     * These newsletter and tracking entries carry no scheme and do not depend on SHOP_URL, so they
     * stay the same for every system.
     */
    public static String SHOP_NEWSLETTER_COMBI = "newsletter.shop-b.example/";
    public static String SHOP_SHIPMENT_TRACKING = "tracking.shop-a.example/";

    /* ##################################[Checkout]################################## */

    public static String URL_BASKETWEB = SHOP_URL + "/cart";
    /**
     * Each page URL is concatenated at class load; SHOP_URL has to stay declared above these
     * fields, or they would see null and start with "null".
     */
    public static String URL_LOGINWEB = SHOP_URL + "/account/login";
    public static String URL_CheckoutAddress = SHOP_URL + "/checkout/address";
    public static String URL_CheckoutProcess = SHOP_URL + "/checkout/payment";
    public static String URL_CheckoutConfirmation = SHOP_URL + "/checkout/confirmation";
    public static String URL_CHECKOUT_GUEST_ORDER = SHOP_URL + "/checkout/guest";

    /* ##################################[Kundenkonto]################################## */

    public static String URL_CUSTOMER_AREA = SHOP_URL + "/account/personal";
    public static String URL_PASSWORD_FORGOTTEN = SHOP_URL + "/account/password";
    public static String URL_LOYALTY_POINTS = SHOP_URL + "/account/loyalty";
    public static String URL_LOYALTY_POINTS_DATA_PRIVACY = SHOP_URL + "/treuepunkte-datenschutz";

    /* ##################################[Rechtliches]################################## */

    public static String URL_IMPRINT = SHOP_URL + "/impressum";
    public static String URL_TERMS_OF_TRADE = SHOP_URL + "/agb";
    public static String URL_REVOCATION = SHOP_URL + "/widerruf";
    public static String URL_DATA_PRIVACY = SHOP_URL + "/datenschutz";

    /* ##################################[Service und Inhalte]################################## */

    public static String URL_SHIPPINGCOSTS = SHOP_URL + "/versandkosten";
    public static String URL_FRESHNESS_GUARANTEE = SHOP_URL + "/frischegarantie";
    public static String URL_RMA_INFO = SHOP_URL + "/pfandetikett";
    public static String URL_DEPOSIT_REFUND = SHOP_URL + "/pfandruecknahme";
    public static String URL_DEPOSIT_PICKUP = SHOP_URL + "/pfandabholung";
    public static String URL_CURRENT = SHOP_URL + "/aktuelles";
    public static String URL_OUR_MARKET = SHOP_URL + "/unser-markt";
    public static String URL_SERVICE = SHOP_URL + "/service";
    public static String URL_FOOD_AND_MORE = SHOP_URL + "/food-and-more";
    public static String URL_MYTIME_MAGAZINE = SHOP_URL + "/magazin";
    public static String URL_MOIN_CARD = SHOP_URL + "/moincard";
    public static String URL_BROCHURE = SHOP_URL + "/prospekt/";

    /* ##################################[Fremde Seiten]################################## */

    public static String URL_GOOGLE_SEARCHBOX = "market://details?id=com.google.android.googlequicksearchbox";

    /**
     * Liefert die Shop-Adresse (ohne abschließenden Schrägstrich): die der System-Property "mytime.shop.url",
     * sonst die des Zielsystems.
     *
     * @param server Server
     * @return String
     */
    static String getShopUrl(MyTimeApplication.Server server) {
        // An unset property gives "", which falls through to the fixed choices below; any
        // non-empty value wins over the system choice.
        String url = System.getProperty(PROPERTY_SHOP_URL, "");
        if (url.isEmpty()) {
            switch (server) {
                case SYSTEM_TEST_GLOBAL:
                    url = "https://staging.shop-a.example";
                    break;
                // The local and the three dev systems share one base URL.
                case SYSTEM_TEST_LOCAL:
                case SYSTEM_TEST_DEV_01:
                case SYSTEM_TEST_DEV_02:
                case SYSTEM_TEST_DEV_03:
                    url = "https://www.shop-a-new.example";
                    break;
                case SYSTEM_LIVE:
                // Live and any unlisted Server value both map to the live shop.
                default:
                    url = "https://www.shop-a.example";
                    break;
            }
        }
        // Only one trailing slash is removed, so the appended paths, which begin with "/", do not
        // produce a double slash; a value ending in "//" would still keep one.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
