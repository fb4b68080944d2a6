/*
 * Starts MainActivity through entries from outside and checks which screen ends up in the content
 * frame. The entries are shop links given at start or while running, action arrays handed to
 * executeActions, taps on push notifications, and launcher shortcuts. start and link create or
 * re-enter the activity, content reads the fragment in the content frame, and waitForContent and
 * firstTitle wait for that fragment and its first list row. Each start replaces the activity in
 * the field, and the shortcut test relies on a login from one step still being active in the next.
 */
package de.dordefen.fragment;

import static de.dordefen.ShopTestSupport.settle;
import static de.dordefen.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.model.Action;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.service.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import shopserver.ShopServer;

/**
 * Einstiege von außen: Shop-Links (VIEW), das Tippen auf eine Push-Nachricht und die App-Shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private MainActivity activity;

    /** Startet MainActivity mit dem Intent wie ShopTestSupport.startApp (Server antwortet erst nach dem Start). */
    private void start(Intent intent) {
        // setup runs while this thread holds the lock on the server object, and the lock is
        // released only after the activity has been created.
        ShopServer shop = ShopTestSupport.server();
        ShadowChoreographer.setPaused(true);
        synchronized (shop) {
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        }
        settle();
    }

    /** Link, während die App läuft (singleTop): onNewIntent, dann wieder im Vordergrund */
    private void link(String path) {
        // onNewIntent and onPostResume are protected in Activity, so they are called by
        // reflection, in the order a running singleTop activity receives them.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.SHOP_URL + path))));
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
        settle();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_content);
    }

    /**
     * When argument is null, only the fragment type and a created view are checked. Otherwise
     * value must be non-null, because equals is called on it, and it is compared with the
     * fragment's argument of that name.
     */
    private void waitForContent(Class<?> type, String argument, Object value) {
        waitFor(() -> type.isInstance(content()) && content().getView() != null
                && (argument == null || value.equals(content().requireArguments().get(argument))));
    }

    private String firstTitle() {
        // Waits for an adapter with at least one item, then measures and lays out the list by hand
        // at 1080 by 4000 pixels. That layout pass creates the view holder for position 0, which
        // findViewHolderForAdapterPosition returns below.
        waitFor(() -> {
            RecyclerView list = content().requireView().findViewById(R.id.recyclerview);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = content().requireView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_title)).getText().toString();
    }

    @Test
    public void shopLinksRunTheServersActions() {
        // The start link is built on the test server's own URL. Its MerchantID parameter is
        // expected in the campaign preference, and its path opens category 211000000.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(ShopTestSupport.server().getUrl() + "mytime/kategorie/211000000?MerchantID=partner7")));
        waitForContent(CatalogFragment.class, "categoryId", "211000000");
        assertEquals("Obst", firstTitle());
        assertEquals("partner7", Preferences.readFromPreferences(Preferences.CAMPAIGN, ""));

        // The search term arrives as the categoryId argument of the catalog.
        link("/mytime/suche?search_query=Vollmilch");
        waitForContent(CatalogFragment.class, "categoryId", "Vollmilch");
        assertEquals("Frische Vollmilch 3,8 %", firstTitle());

        // At first only the fragment type is checked; the title is checked once the product has
        // loaded.
        link("/mytime/Bio-Bananen_2111000011.html");
        waitForContent(ProductDetailFragment.class, null, null);
        waitFor(() -> "Bio-Bananen".equals(((TextView) content().requireView().findViewById(R.id.tv_product_title)).getText().toString()));

        // The agb path is shown inside the app's web view under the full shop URL.
        link("/mytime/agb");
        waitForContent(CustomWebViewFragment.class, null, null);
        assertEquals(UrlManager.SHOP_URL + "/mytime/agb", shadowOf((android.webkit.WebView) content().requireView().findViewById(R.id.webview_fragment)).getLastLoadedUrl());

        // Angebotsseite, dann Marktsuche und zurück: neu geladen mit der Marktnummer als erstem Parameter
        android.webkit.WebView web = content().requireView().findViewById(R.id.webview_fragment);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.combi.de/Unsere-Angebote");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.combi.de/Marktsuche");
        // onResume is called directly as the return from the store search; the storeNumber value
        // is empty in this run.
        content().onResume();
        assertEquals("https://www.combi.de/Unsere-Angebote?storeNumber=", shadowOf(web).getLastLoadedUrl());

        link("/mytime/schneller_einkaufen");
        // This check scans every fragment of the manager rather than only the content frame.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MultiProductSearchFragment));
    }

    /**
     * Builds an action with only a command and a URL, leaving every other target unset.
     */
    private static Action action(String command, String url) {
        Action action = new Action();
        action.setAction(command);
        action.setUrl(url);
        return action;
    }

    @Test
    public void actionRules() {
        start(new Intent(Intent.ACTION_MAIN));
        Fragment shop = content();
        // ohne Ziel (Kategorie, Produkt, Partner-ID, URL) bleibt jede Aktion "idle"; fremde Seiten im Browser; Unbekanntes -> Hinweis
        activity.executeActions(new Action[] { action(Action.CMD_OPENCATEGORY, ""), action(Action.CMD_OPENEXTERNALLY, "https://example.org/rezepte"),
                action("openSomething", "https://example.org/") });
        settle();
        // The same fragment instance is still shown, so none of the three actions replaced the
        // content.
        assertEquals(shop, content());
        // The external page leaves the app as a VIEW intent carrying the URL unchanged.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/rezepte", browser.getDataString());
        assertEquals(activity.getString(R.string.errorMsgIncorrectAction),
                ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // Produkt nur mit Artikelnummer, ohne productID (wie vom Server) -> Produktdetail
        activity.executeActions(new Action[] { new Gson().fromJson("{\"action\": \"openProductDetailView\", \"productSku\": \"2142000029\"}", Action.class) });
        waitForContent(ProductDetailFragment.class, null, null);
    }

    /** Tippen auf die Nachricht, die der FCM-Dienst zu einer Push-Nachricht zeigt */
    private Intent pushTap(String title, String target, String id) {
        // handleIntent receives a RECEIVE intent whose extras hold title, body, icon, target type
        // and target ID, with the title reused as the message ID, and the service posts a
        // notification from them.
        Robolectric.setupService(FirebaseMessagingService.class).handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", title).putExtra(MyTimeApplication.PUSH_TITLE, title).putExtra(MyTimeApplication.PUSH_BODY, "Jetzt ansehen")
                .putExtra(MyTimeApplication.PUSH_ICON, "ic_aktion")
                .putExtra(MyTimeApplication.PUSH_TARGET_SITE, target).putExtra(MyTimeApplication.PUSH_TARGET_SITE_ID, id));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the last entry of the manager's notification list and unwraps its content
        // PendingIntent into the Intent it would start. If no notification was posted, get(-1)
        // throws.
        return shadowOf(shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void pushNotificationOpensCategoryProductOrPage() {
        // Each start builds a new activity from a tapped notification. A category target carries a
        // category ID, a product target a SKU and the internal web target a full URL.
        start(pushTap("Frisches Obst", MyTimeApplication.PUSH_TARGET_SITE_ID_CATEGORY, "211100000"));
        waitForContent(CatalogFragment.class, "categoryId", "211100000");
        assertEquals("Bio-Bananen", firstTitle());

        start(pushTap("Riesling", MyTimeApplication.PUSH_TARGET_SITE_ID_PRODUCT, "2142000029"));
        waitForContent(ProductDetailFragment.class, null, null);
        waitFor(() -> "Riesling trocken".equals(((TextView) content().requireView().findViewById(R.id.tv_product_title)).getText().toString()));

        String page = UrlManager.SHOP_URL + "/mytime/aktuelles";
        start(pushTap("Aktuelles", MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_INTERN, page));
        waitForContent(CustomWebViewFragment.class, null, null);
        assertEquals(page, shadowOf((android.webkit.WebView) content().requireView().findViewById(R.id.webview_fragment)).getLastLoadedUrl());
    }

    private static Intent shortcut(String action) {
        // Sets only the action and the component, given as package name plus MainActivity's class
        // name.
        return new Intent(action).setClassName("de.dordefen", MainActivity.class.getName()); // wie res/xml/shortcuts.xml
    }

    @Test
    public void shortcutsOpenOffersAndOrdersOrLoyaltyPointsAfterLogin() throws Exception {
        // Cookies are cleared so that the orders shortcut meets a logged-out customer.
        MyTimeCookieManager.getInstance().resetCookies();
        start(shortcut("de.dordefen.shortcuts.offers"));
        // The offers shortcut opens the catalog with the offers request type.
        waitForContent(CatalogFragment.class, "requestType", CatalogFragment.REQUEST_OFFERS);
        assertEquals("Äpfel Elstar", firstTitle());

        // abgemeldet: erst die Anmeldung, danach die Bestellungen
        start(shortcut("de.dordefen.shortcuts.oders"));
        waitForContent(LoginFragment.class, null, null);
        View login = content().requireView();
        ((EditText) login.findViewById(R.id.editText_email)).setText(LoginFragmentTest.createAccount());
        ((EditText) login.findViewById(R.id.editText_password)).setText("geheim1");
        login.findViewById(R.id.button_login).performClick();
        // After the login the shortcut's own target opens, which is the orders screen here.
        waitForContent(OrdersFragment.class, null, null);

        // angemeldet: die Treuepunkte-Seite sofort
        start(shortcut("de.dordefen.shortcuts.loyaltyPoints"));
        // The login from the previous step is still active, so this shortcut opens its page
        // without a login screen.
        waitForContent(CustomWebViewFragment.class, null, null);
        assertTrue(activity.getIntent().getAction().isEmpty()); // nur einmal ausgeführt
        assertEquals(UrlManager.URL_LOYALTY_POINTS, shadowOf((android.webkit.WebView) content().requireView().findViewById(R.id.webview_fragment)).getLastLoadedUrl());
    }
}
