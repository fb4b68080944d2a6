/*
 * Covers the account and customer-service areas. Drawer entries open grids of tiles, which lead to
 * web pages, the order list, order details, cancellation, parcel tracking and invoice download.
 * The file also checks the forced-update screen, the settings switches and the version row of the
 * info page. Orders are not placed through the UI: shop sends HTTP requests carrying the app's own
 * cookie session, so the app's order list shows what those requests created. Lists are measured
 * and laid out by hand before their children are read, because the tests run without a layout
 * pass.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimePushNotificationTest;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * "Mein Konto" und "Kundenservice": Kacheln, Bestellungen mit Details und Storno, Webseiten im App-Rahmen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest
{
    /**
     * Set at the start of each test. drawer, shown, login and dialogPage all depend on it.
     */
    private MainActivity activity;

    /** Wählt einen Eintrag der Navigationsleiste wie ein Fingertipp. */
    private void drawer(int id)
    {
        NavigationView nav = activity.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(id, 0);
        ShopTestSupport.settle();
    }

    private <T> T shown(Class<T> type)
    {
        // Looks up by the simple class name used as tag. Class.cast lets a missing fragment
        // through as null.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** Legt die Liste aus (der Choreographer steht in den Tests, es gibt sonst keinen Layoutdurchgang). */
    private static RecyclerView laidOut(RecyclerView list)
    {
        // A fixed 1080 by 4000 pixels. Only rows that fit in this height are bound as children,
        // and that is enough for the short lists here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> texts(RecyclerView list, int id)
    {
        laidOut(list);
        List<String> out = new ArrayList<>();
        // Walks the bound children rather than the adapter items, so only laid-out rows are read.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView t = list.getChildAt(i).findViewById(id);
            // Rows without the requested view are skipped, so for example header rows add nothing
            // to the list.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View tile(RecyclerView list, String title)
    {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView t = list.getChildAt(i).findViewById(R.id.textView_title);
            if (t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        // If no tile carries the title, the test fails with that title in the message.
        throw new AssertionError("Kachel fehlt: " + title);
    }

    /** Anfrage an den Shop mit der Sitzung der App (wie die Web-Kasse der App sie schickt). */
    static String shop(String path, String type, String body) throws Exception
    {
        // Takes the cookies from the app's cookie manager so the server treats the request as the
        // app's own session.
        Request.Builder b = new Request.Builder().url(UrlManager.SHOP_URL + path)
                .header("Cookie", MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL));
        // Without a body the request stays a GET. The media type is only used when there is a
        // body.
        if (body != null) b.post(RequestBody.create(body, MediaType.get(type)));
        // Redirects are not followed, so the body returned is the server's direct answer for that
        // exact path.
        try (Response r = new OkHttpClient.Builder().followRedirects(false).build().newCall(b.build()).execute())
        {
            return r.body().string();
        }
    }

    @Test
    public void customerServiceTilesOpenTheirPages() throws Exception
    {
        activity = ShopTestSupport.startApp();
        drawer(R.id.nav_customer_support);
        RecyclerView grid = shown(CustomGridFragment.class).getView().findViewById(R.id.recyclerview);
        assertEquals(List.of("Kontakt", "Datenschutz", "Impressum", "AGB", "Widerrufsrecht", "Info"), texts(grid, R.id.textView_title));

        tile(grid, "Impressum").performClick();
        ShopTestSupport.settle();
        WebView web = shown(CustomWebViewFragment.class).getView().findViewById(R.id.webview_fragment);
        assertEquals(UrlManager.URL_IMPRINT, shadowOf(web).getLastLoadedUrl());
        assertTrue(shop("/impressum", null, null).contains("<h1>Impressum</h1>"));
    }

    /** Meldet ein neues Konto in der App an und bestellt über die Kasse des Shops (Sitzung der App). */
    private String loginAndOrder() throws Exception
    {
        // Registers and logs in a new customer, then orders with the delivery address and direct
        // debit as payment. It returns the order number.
        return order("2111000011", 15, address(login()) + "&payment=Lastschrift");
    }

    /** Formular der Kasse mit der Lieferadresse. */
    private static String address(String mail)
    {
        // Form-urlencoded; the ß of the street name is percent-encoded as UTF-8.
        return "firstname=Erika&lastname=Muster&street=Hafenstra%C3%9Fe&streetNumber=1&postcode=26122&city=Oldenburg&email=" + mail;
    }

    /** Bestellung über die Kasse des Servers: Artikel in den Korb, Formular abschicken; gibt die Auftragsnummer zurück. */
    private static String order(String sku, int quantity, String form) throws Exception
    {
        shop("/api/v1/cart/item/add", "application/json", "{\"products\":[{\"sku\":\"" + sku + "\",\"quantity\":\"" + quantity + "\"}]}");
        shop("/checkout/process", "application/x-www-form-urlencoded", form);
        // (?s) lets '.' span line breaks, so the whole confirmation page is replaced by the digits
        // inside the orderId span. If there is no such span, the page comes back unchanged.
        return shop("/checkout_confirmation", null, null).replaceAll("(?s).*<span id=\"orderId\">(\\d+)</span>.*", "$1");
    }

    /** Neues Konto, angemeldet; gibt die E-Mail zurück. */
    private String login() throws Exception
    {
        String mail = "kunde" + System.nanoTime() + "@example.org";
        // Registration goes to the shop over the app's session. After that, startLogin logs the
        // app itself in.
        shop("/api/v1/mobile/register", "application/json", "{\"email\":\"" + mail + "\",\"password\":\"geheim1\",\"passwordRepeat\":\"geheim1\",\"firstname\":\"Erika\","
                + "\"lastname\":\"Muster\",\"street\":\"Hafenstraße\",\"streetNo\":\"1\",\"zip\":\"26122\",\"city\":\"Oldenburg\"}");
        boolean[] done = new boolean[1];
        UserLoginManager.getInstance().startLogin(activity, mail, "geheim1", new UserLoginManager.CallbackLogin()
        {
            @Override public void loginSuccess() { done[0] = true; }
            @Override public void loginFailure(String message) { throw new AssertionError(message); }
            @Override public void isUserLogin(boolean loggedIn) { }
        });
        // Waits for both the success callback and the customer state.
        ShopTestSupport.waitFor(() -> done[0] && UserLoginManager.getInstance().getCustomer().isLoggedIn());
        return mail;
    }

    /** Weitere Bestellung derselben Sitzung (die Kasse kennt die Adresse schon). */
    private static String nextOrder() throws Exception
    {
        // Sends no address and relies on the checkout of this session already having one from an
        // earlier order.
        return order("2111000011", 15, "payment=Rechnung");
    }

    private RecyclerView openOrders()
    {
        drawer(R.id.nav_my_account);
        tile(shown(CustomGridFragment.class).getView().findViewById(R.id.recyclerview), "Bestellungen").performClick();
        ShopTestSupport.settle();
        RecyclerView orders = shown(OrdersFragment.class).getView().findViewById(R.id.recyclerview);
        // The adapter is only set once the orders have loaded.
        ShopTestSupport.waitFor(() -> orders.getAdapter() != null);
        return laidOut(orders);
    }

    /** Zuletzt geöffnete Webseite im Dialog (Sendungsverfolgung). */
    private String dialogPage()
    {
        ShopTestSupport.settle();
        // The tracking page is added with an empty tag, so it is looked up by "".
        CustomWebViewFragment page = (CustomWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        return shadowOf((WebView) page.getView().findViewById(R.id.webview_fragment)).getLastLoadedUrl();
    }

    @Test
    public void ordersArePagedAsTheListScrolls() throws Exception
    {
        activity = ShopTestSupport.startApp();
        String mail = login();
        for (int i = 1; i <= 26; i++) // je Bestellung eine andere Limonade (Vorrat 50), über dem Mindestwert
        {
            // The SKU suffix is zero-padded to two digits. For example, i = 7 gives "2143000007"
            // and i = 26 gives "2143000026".
            order("21430000" + (i < 10 ? "0" : "") + i, 26, address(mail) + "&payment=Rechnung");
        }
        // erst Details einer Bestellung und zurück: die Liste wird neu gebaut
        openOrders().getChildAt(0).findViewById(R.id.button_order_show_details).performClick();
        ShopTestSupport.settle();
        // Returns from the details to the order list, which is then built again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView orders = laidOut(shown(OrdersFragment.class).getView().findViewById(R.id.recyclerview));
        assertEquals(25, orders.getAdapter().getItemCount()); // eine volle Seite
        // A scroll far past the end reaches the last row, which triggers loading of the next page.
        orders.scrollBy(0, 100000);
        ShopTestSupport.waitFor(() -> orders.getAdapter().getItemCount() == 26); // die zweite Seite mit der ältesten Bestellung
    }

    @Test
    public void trackingOpensItsPageOrTheChooser() throws Exception
    {
        activity = ShopTestSupport.startApp();
        String one = loginAndOrder(), two = nextOrder();
        // Ships the first order as one parcel and the second as two.
        ShopTestSupport.server().ship(one, 1);
        ShopTestSupport.server().ship(two, 2);
        RecyclerView orders = openOrders();
        // Newest order first.
        assertEquals(List.of(two, one), texts(orders, R.id.textView_order_id));
        assertEquals(List.of("Versendet", "Versendet"), texts(orders, R.id.textView_order_status));

        orders.getChildAt(1).findViewById(R.id.button_order_tracking).performClick(); // ein Paket: gleich die Seite
        String page = dialogPage();
        assertEquals(UrlManager.SHOP_URL + "/sendungsverfolgung/" + one + "-1", page);
        // Strips the shop base so shop() receives just the path.
        assertTrue(shop(page.substring(UrlManager.SHOP_URL.length()), null, null).contains("Paket 1 von 1"));

        orders.getChildAt(0).findViewById(R.id.button_order_tracking).performClick(); // zwei Pakete: Auswahl
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Sendung 1", "Sendung 2"), chooser.getItems().stream().map(CharSequence::toString).toList());
        // The chooser's list also needs a manual layout before its second entry can be clicked.
        laidOut(chooser.getRecyclerView()).getChildAt(1).performClick();
        assertEquals(UrlManager.SHOP_URL + "/sendungsverfolgung/" + two + "-2", dialogPage());
    }

    @Test
    public void invoicePdfIsDownloadedAndHandedToAViewer() throws Exception
    {
        activity = ShopTestSupport.startApp();
        String id = loginAndOrder();
        ShopTestSupport.server().ship(id, 1);
        openOrders().getChildAt(0).findViewById(R.id.button_order_show_details).performClick();
        ShopTestSupport.settle();
        RecyclerView details = laidOut(shown(OrderDetailFragment.class).getView().findViewById(R.id.recyclerview));
        assertTrue(texts(details, R.id.textView_line_one).containsAll(List.of("Rechnung", "Lieferschein")));

        ShopTestSupport.prepareDownloads();
        // Drains activities started earlier, so the next started activity is the PDF viewer.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) { }
        for (int i = 0; i < details.getChildCount(); i++)
        {
            TextView line = details.getChildAt(i).findViewById(R.id.textView_line_one);
            // Clicks every row whose first line reads "Rechnung".
            if (line != null && line.getText().toString().equals("Rechnung")) line.performClick();
        }
        ShopTestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is handed to the viewer through the file provider's content URI, not as a file
        // path.
        assertEquals("content://de.dordefen.fileprovider/files/Bestellungen/Rechnung_" + id + ".pdf", viewer.getDataString());
        // windows-1252 maps each byte to one character, so the PDF's raw text can be searched with
        // contains.
        String pdf = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "Bestellungen/Rechnung_" + id + ".pdf").toPath()), Charset.forName("windows-1252"));
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Rechnung " + id));
    }

    private static String row(RecyclerView list, String name)
    {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView one = list.getChildAt(i).findViewById(R.id.textView_line_one), two = list.getChildAt(i).findViewById(R.id.textView_line_two);
            // Returns the second line, or "" when the row has none. A null result means no row
            // with that name was found, which the null checks further down rely on.
            if (one != null && one.getText().toString().equals(name)) return two == null ? "" : two.getText().toString();
        }
        return null;
    }

    @Test
    public void ordersListDetailsAndCancel() throws Exception
    {
        activity = ShopTestSupport.startApp();
        String orderId = loginAndOrder();
        drawer(R.id.nav_my_account);
        RecyclerView grid = shown(CustomGridFragment.class).getView().findViewById(R.id.recyclerview);
        // Treuepunkte sind im Shop abgeschaltet, die MoinCard nicht
        assertEquals(List.of("Bestellungen", "MoinCard", "Kundendaten", "Passwort ändern", "Konto löschen"), texts(grid, R.id.textView_title));

        tile(grid, "Bestellungen").performClick();
        ShopTestSupport.settle();
        RecyclerView orders = shown(OrdersFragment.class).getView().findViewById(R.id.recyclerview);
        ShopTestSupport.waitFor(() -> orders.getAdapter() != null);
        assertEquals(List.of(orderId), texts(orders, R.id.textView_order_id));
        assertEquals(List.of("In Bearbeitung"), texts(orders, R.id.textView_order_status));

        orders.getChildAt(0).findViewById(R.id.button_order_show_details).performClick();
        ShopTestSupport.settle();
        RecyclerView details = shown(OrderDetailFragment.class).getView().findViewById(R.id.recyclerview);
        assertEquals(orderId, row(details, "Auftragsnummer"));
        assertEquals("In Bearbeitung", row(details, "Auftragsstatus"));
        assertNotNull(row(details, "Lastschrift"));

        // The first line button in the details starts the cancellation. The dialog that follows is
        // confirmed through its positive button.
        laidOut(details).findViewById(R.id.button_line_one).performClick();
        ShopTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        ShopTestSupport.waitFor(() -> "Storniert".equals(row(details, "Auftragsstatus")));
        // Once the order is cancelled, the cancel button is no longer offered.
        assertNull(laidOut(details).findViewById(R.id.button_line_one)); // kein zweites Storno
    }

    @Test
    public void requiredUpdateLocksTheApp()
    {
        // Publishes a version number above the app's own so that startup demands an update.
        // finally restores the old number even if the wait fails, so later tests are not locked.
        ShopTestSupport.server().releaseAppVersion(151);
        try
        {
            activity = ShopTestSupport.startApp();
            ShopTestSupport.waitFor(() -> activity.findViewById(R.id.linearlayout_update_available).getVisibility() == View.VISIBLE);
        }
        finally
        {
            ShopTestSupport.server().releaseAppVersion(150);
        }
        // While locked, the content area is hidden, the drawer cannot be opened, and the button
        // sends the user to the app's store page.
        assertEquals(View.GONE, activity.findViewById(R.id.framelayout_content).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        activity.findViewById(R.id.button_update_available).performClick();
        assertEquals("market://details?id=de.dordefen", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsFollowTheDeviceAndKeepTheAnalyticsChoice()
    {
        activity = ShopTestSupport.startApp();
        // Switches notifications off at device level before the settings are opened.
        shadowOf(activity.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        // The push token and the earlier approval are stored first, so the settings have something
        // to overwrite and to send.
        Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, "settings-token");
        Preferences.saveToPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, true);
        drawer(R.id.nav_settings);
        // ab Android 13 gilt der Zustand des Geräts als Push-Einstellung und geht an den Server (einen Schalter gibt es
        // nur vor Android 13; ohne Play-Dienste fehlt der Push-Abschnitt ganz)
        assertFalse(Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, true));
        // Polls the server's push status for this token until it reports push as disabled.
        ShopTestSupport.waitFor(() -> { try { return shop("/api/v1/mobile/getpushstatus", "application/json", "{\"regId\":\"settings-token\"}").contains("\"enabled\":\"0\""); } catch (Exception e) { throw new AssertionError(e); } });
        RecyclerView list = laidOut(shown(SettingsFragment.class).getView().findViewById(R.id.recyclerview));

        // findViewById returns the first match. With no push switch on this SDK, that is the
        // analytics switch.
        CompoundButton analytics = list.findViewById(R.id.switch1);
        // Marks the switch as pressed before the click, as a real touch would.
        analytics.setPressed(true);
        analytics.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // der Schalter wirkt nach 800 ms Ruhe
        assertFalse(Preferences.readFromPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, true));
    }

    /** Push-Schalter vor Android 13 (nur mit Google Play services): jede Änderung geht an den Server. */
    @Test
    public void pushSwitchBeforeAndroid13SendsTheSetting() throws Exception
    {
        // SDK_INT is a static field shared by all tests, so its value is saved here and restored
        // in finally.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API level 32, one below Android 13, so the settings show the push switch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try
        {
            MyTimePushNotificationTest.installPlayServices();
            ShopTestSupport.pushToken("switch-token");
            activity = ShopTestSupport.startApp();
            drawer(R.id.nav_settings);
            ShopTestSupport.waitFor(() -> pushEnabled("1")); // Benachrichtigungen des Geräts sind an
            CompoundButton push = laidOut(shown(SettingsFragment.class).getView().findViewById(R.id.recyclerview)).findViewById(R.id.switch1);
            // The switch starts out checked, matching the enabled state reported to the server.
            assertTrue(push.isChecked());

            push.setPressed(true);
            push.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // der Schalter wirkt nach 800 ms Ruhe
            ShopTestSupport.waitFor(() -> pushEnabled("0"));
            // A second click turns push back on, and the next wait checks that the server receives
            // "1" again.
            push.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ShopTestSupport.waitFor(() -> pushEnabled("1"));
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static boolean pushEnabled(String value)
    {
        com.google.gson.JsonObject sent = MyTimePushNotificationTest.registration("switch-token");
        // Absent "enabled" counts as no match, so the wait keeps polling.
        return sent.has("enabled") && sent.get("enabled").getAsString().equals(value);
    }

    @Test
    public void tenTapsOnTheVersionSwitchRatingOn()
    {
        activity = ShopTestSupport.startApp();
        drawer(R.id.nav_customer_support);
        tile(shown(CustomGridFragment.class).getView().findViewById(R.id.recyclerview), "Info").performClick();
        ShopTestSupport.settle();
        RecyclerView list = shown(InfoFragment.class).getView().findViewById(R.id.recyclerview);
        assertEquals("9.23.3 #150", row(list, "Version"));
        // Uses the index of "Version" in the texts list as the child index. That only lines up
        // while every row has a first line.
        View version = list.getChildAt(texts(list, R.id.textView_line_one).indexOf("Version"));
        // Nine taps leave the rating flag unset; the tenth sets it.
        for (int i = 0; i < 9; i++) version.performClick();
        assertFalse(Preferences.readFromPreferences(Preferences.RATE_USEFUL_TIME_REACHED, false));
        version.performClick();
        assertTrue(Preferences.readFromPreferences(Preferences.RATE_USEFUL_TIME_REACHED, false));
    }

    @Test
    public void webPageRulesOfTheImprint()
    {
        activity = ShopTestSupport.startApp();
        drawer(R.id.nav_imprint);
        WebView web = shown(CustomWebViewFragment.class).getView().findViewById(R.id.webview_fragment);
        assertEquals(UrlManager.URL_IMPRINT, shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Base of the shop's own pages, against which the WebView client decides.
        String shop = UrlManager.SHOP_URL + "/mytime/";

        // A mailto link is taken over and turned into a send-mail intent instead of being loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:service@example.org?subject=Frage"));
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("service@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertTrue(client.shouldOverrideUrlLoading(web, shop + "account")); // Kontoseiten bleiben zu
        assertFalse(client.shouldOverrideUrlLoading(web, shop + "datenschutz"));

        // PDF-Verweis: PDFDownload lädt nur über HTTPS, beim http-Shop bleibt es bei der Fehlermeldung
        assertTrue(client.shouldOverrideUrlLoading(web, shop + "rechnung.pdf"));
        // The PDF download reports its failure through a dialog, which can appear after a delay.
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.errorMsgNotFoundPdfFile),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString());

        // A product page URL with a SKU is intercepted and opens the product detail fragment
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, shop + "Vollmilch_2111000011.html"));
        ShopTestSupport.settle();
        assertNotNull(shown(ProductDetailFragment.class));
    }
}
