/*
 * Drives the app's login page end to end under Robolectric against the test shop server. Each test
 * starts MainActivity through ShopTestSupport, makes a fresh account, and then acts through the
 * navigation drawer and the login view as a user would. settle and waitFor let queued main-thread
 * work and asynchronous replies finish before each check. The static helpers are package-private,
 * which is why BasketFragmentTest-style tests in this package can call them. Tests share
 * process-wide singletons such as UserLoginManager, BasketManager and Preferences, so some first
 * reset cookies to get a server session of their own.
 */
package de.dordefen.fragment;

import static de.dordefen.ShopTestSupport.settle;
import static de.dordefen.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.action.UserAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimePushNotificationTest;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Anmelden, Abmelden und die Knöpfe der Anmeldeseite, vom App-Start an gegen den Ersatz-Shopserver.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest
{
    /**
     * Shared by every createAccount call in the JVM. Together with System.nanoTime it keeps two
     * generated mail addresses from colliding on the same server.
     */
    private static int count;

    /** Legt über die App ein Konto an und liefert dessen E-Mail-Adresse (Passwort "geheim1"). */
    static String createAccount() throws Exception
    {
        // For example, the first call yields "kunde1-" followed by the current nanoTime and the
        // mail domain.
        String mail = "kunde" + (++count) + "-" + System.nanoTime() + "@mail.example";
        // Map.of accepts at most ten key/value pairs, and these are exactly ten, so countryId has
        // to be added afterwards with put.
        JSONObject json = new JSONObject(Map.of("email", mail, "password", "geheim1", "passwordRepeat", "geheim1", "gender", "f", "firstname", "Erika",
                "lastname", "Muster", "street", "Hauptstr.", "streetNo", "1", "zip", "20095", "city", "Hamburg"));
        json.put("countryId", "DE");
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read, since a plain local captured by the callback would have to be effectively final.
        boolean[] done = new boolean[1];
        UserAction.getInstance().createUser(json, new Callback<JsonElement>()
        {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
            {
                // Any HTTP response counts as done here. Only a transport failure, reported
                // through onFailure, fails the test.
                done[0] = true;
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t)
            {
                // Turns a network failure into a test failure at the moment the callback runs.
                throw new AssertionError(t);
            }
        });
        // Blocks until the callback has run. The returned address always goes with the password
        // "geheim1".
        waitFor(() -> done[0]);
        return mail;
    }

    static void drawer(MainActivity activity, int item)
    {
        NavigationView navigationView = activity.findViewById(R.id.navigationView);
        // Flags 0 trigger the menu item the same way a tap does, so the activity's navigation
        // listener runs. settle then lets the resulting fragment transaction complete.
        navigationView.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    static boolean drawerShows(MainActivity activity, int item)
    {
        // The tests read login state from which drawer entries are visible. findItem is assumed to
        // find the id; otherwise this throws.
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(item).isVisible();
    }

    static Fragment shown(MainActivity activity, Class<?> type)
    {
        // Looks fragments up by the simple class name used as their tag. It returns null when no
        // such fragment is present.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    static MaterialDialog dialog()
    {
        // Returns null when no dialog has been shown yet or when the latest dialog is not a
        // MaterialDialog.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog d ? d : null;
    }

    static int status(String url) throws Exception
    {
        // A plain GET with a new OkHttp client, outside the app's cookie session.
        // try-with-resources closes the response.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute())
        {
            return response.code();
        }
    }

    /** Ein anderes Gerät des Kunden: eigene Sitzung beim Server, schickt der Reihe nach (Pfad, JSON) an die API. */
    private static void otherDevice(String... pathAndJson) throws Exception
    {
        // Starts with no session. Each response's cookie replaces the current one, so every
        // request after the first carries the session created by the one before. Here that means
        // authenticate first, then the cart add and favourite save run as that customer.
        String cookie = "";
        // The arguments come in pairs: each even index is an API path appended to the server URL,
        // and the odd index after it is the JSON body.
        for (int i = 0; i < pathAndJson.length; i += 2)
        {
            okhttp3.Request request = new okhttp3.Request.Builder().url(ShopTestSupport.server().getUrl() + pathAndJson[i]).header("Cookie", cookie)
                    .post(okhttp3.RequestBody.create(pathAndJson[i + 1], okhttp3.MediaType.get("application/json"))).build();
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute())
            {
                // Keeps only the name=value part in front of the first ';' and drops the cookie
                // attributes.
                cookie = response.header("Set-Cookie").split(";")[0];
            }
        }
    }

    /** Meldet über die Anmeldeseite aus dem Menü an. */
    static void login(MainActivity activity, String mail, String password)
    {
        // Opens the login page from the drawer first, so the LoginFragment exists before its
        // fields are looked up.
        drawer(activity, R.id.nav_login);
        View view = shown(activity, LoginFragment.class).getView();
        ((EditText) view.findViewById(R.id.editText_email)).setText(mail);
        ((EditText) view.findViewById(R.id.editText_password)).setText(password);
        // settle runs the click's main-thread work, but the server's reply may still be pending,
        // so callers wait for the result themselves.
        view.findViewById(R.id.button_login).performClick();
        settle();
    }

    @Test
    public void loginFromDrawer() throws Exception
    {
        MyTimeCookieManager.getInstance().resetCookies(); // eigene Sitzung mit leerem Korb
        MainActivity activity = ShopTestSupport.startApp();
        String mail = createAccount();
        // Before login the drawer offers the login entry.
        assertTrue(drawerShows(activity, R.id.nav_login));
        // Korb und Merkzettel des Kontos, angelegt auf einem anderen Gerät
        otherDevice("api/v1/mobile/authenticate", "{\"username\":\"" + mail + "\",\"password\":\"geheim1\"}",
                "api/v1/cart/item/add", "{\"products\":[{\"sku\":\"2111000011\",\"quantity\":\"2\"}]}", "api/v1/favouritelist/save", "{\"save\":\"name=Grillen\"}");

        login(activity, mail, "geheim1");

        // Waits on both conditions because the customer flag and the drawer refresh can become
        // true at different moments.
        waitFor(() -> UserLoginManager.getInstance().getCustomer().isLoggedIn() && drawerShows(activity, R.id.nav_my_account));
        assertTrue(drawerShows(activity, R.id.nav_logout));
        assertFalse(drawerShows(activity, R.id.nav_login));
        // After a successful login the credentials are stored in preferences, the catalog is
        // shown, and the stored access key matches the logged-in customer.
        assertEquals(mail, Preferences.readFromPreferences(Preferences.USERNAME, ""));
        assertEquals("geheim1", Preferences.readFromPreferences(Preferences.PASSWORD, ""));
        assertNotNull(shown(activity, CatalogFragment.class));
        assertEquals(Preferences.readFromPreferences(Preferences.ACCESSKEY, ""), UserLoginManager.getInstance().getCustomer().getAccesskey());
        // Korb und Merkzettel werden nach der Anmeldung neu geladen
        waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 1
                && Arrays.stream(FavoriteListManager.getInstance().getFavoriteCatalogList()).anyMatch(f -> "Grillen".equals(f.getName())));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception
    {
        MainActivity activity = ShopTestSupport.startApp();
        login(activity, createAccount(), "falsch");

        // Waits until a dialog exists and is showing, because the wrong-password reply arrives
        // asynchronously.
        waitFor(() -> dialog() != null && dialog().isShowing());
        // The server's message is shown verbatim, and the customer stays logged out.
        assertEquals("Die E-Mail-Adresse oder das Passwort ist nicht korrekt.", dialog().getContentView().getText().toString());
        assertFalse(UserLoginManager.getInstance().getCustomer().isLoggedIn());
    }

    @Test
    public void emptyFieldIsRefused()
    {
        MainActivity activity = ShopTestSupport.startApp();
        // An empty password is refused before any request is made. That is why the dialog is
        // already there after settle and the progress bar was never shown.
        login(activity, "kunde@mail.example", "");

        assertEquals(activity.getString(R.string.errorMsgLoginEmptyFields), dialog().getContentView().getText().toString());
        assertEquals(View.GONE, shown(activity, LoginFragment.class).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void savedCredentialsLogInAtStart() throws Exception
    {
        // Touches the test server before the account is created, because no app has been started
        // yet in this test.
        ShopTestSupport.server();
        String mail = createAccount();
        // Written before startApp so that the launch finds saved credentials and logs in by
        // itself.
        Preferences.saveToPreferences(Preferences.USERNAME, mail);
        Preferences.saveToPreferences(Preferences.PASSWORD, "geheim1");

        MainActivity activity = ShopTestSupport.startApp();

        waitFor(() -> UserLoginManager.getInstance().getCustomer().isLoggedIn() && drawerShows(activity, R.id.nav_logout));
        assertEquals(mail, UserLoginManager.getInstance().getCustomer().getEmail());
    }

    @Test
    public void passwordForgottenOpensItsPageAndGuestOrderMakesAGuestCustomer() throws Exception
    {
        MyTimeCookieManager.getInstance().resetCookies(); // eigene Sitzung mit leerem Korb
        MainActivity activity = ShopTestSupport.startApp();
        drawer(activity, R.id.nav_login);
        View view = shown(activity, LoginFragment.class).getView();
        // Opened from the drawer, the login page hides the guest order button.
        assertEquals(View.GONE, view.findViewById(R.id.button_guest_order).getVisibility());

        view.findViewById(R.id.button_password_forgotten).performClick();
        settle();
        CustomWebViewFragment page = (CustomWebViewFragment) shown(activity, CustomWebViewFragment.class);
        // The web page fragment receives its URL through its arguments bundle. The next line
        // checks that the server answers that URL with 200.
        assertEquals(UrlManager.URL_PASSWORD_FORGOTTEN, page.getArguments().getString(CustomWebViewFragment.BUNDLE_KEY_URL));
        assertEquals(200, status(UrlManager.URL_PASSWORD_FORGOTTEN));

        // mit Artikeln im Korb führt die Kasse abgemeldet zur Anmeldeseite, "Gastbestellung" öffnet dort die Gast-Kasse
        BasketFragmentTest.fill(BasketFragmentTest.product("2121000017", 20));
        BasketFragment basket = BasketFragmentTest.openBasket(activity);
        // Checkout is only attempted once the basket has reached the minimum order value.
        waitFor(BasketManager.getInstance()::isMinOrderLimitReached);
        // While logged out, checkout leads to the login page, where the guest button is now
        // visible.
        basket.onCheckOutClick();
        settle();
        View guestOrder = shown(activity, LoginFragment.class).getView().findViewById(R.id.button_guest_order);
        assertEquals(View.VISIBLE, guestOrder.getVisibility());
        guestOrder.performClick();
        settle();
        // The password page is still held by the fragment manager, so the guest checkout page is
        // found as the other CustomWebViewFragment. get throws if there is none.
        WebView web = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomWebViewFragment && f != page).findFirst().get()
                .getView().findViewById(R.id.webview_fragment);
        assertEquals(UrlManager.URL_CHECKOUT_GUEST_ORDER, shadowOf(web).getLastLoadedUrl());
        // A static flag on LoginFragment that the guest button sets.
        assertTrue(LoginFragment.isGuestOrderUse);
        // The request carries the app's cookie session so the server sees the same basket the app
        // filled.
        okhttp3.Request request = new okhttp3.Request.Builder().url(UrlManager.URL_CHECKOUT_GUEST_ORDER)
                .header("Cookie", MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL)).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute())
        {
            assertTrue(response.body().string().contains("Zahlungspflichtig bestellen"));
        }

        // die Gastbestellung abschicken; die Bestätigungsseite lässt die App den Anmeldestatus prüfen: nun Gastkunde ohne Merkliste
        okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("firstname", "Gerd").add("lastname", "Gast").add("street", "Hafenstraße").add("streetNumber", "1")
                .add("postcode", "26122").add("city", "Oldenburg").add("email", "gast@mail.example").build();
        // request.newBuilder keeps the Cookie header and only swaps the URL and turns the call
        // into a POST. The response is closed unread.
        new okhttp3.OkHttpClient().newCall(request.newBuilder().url(ShopTestSupport.server().getUrl() + "mytime/checkout/process").post(form).build()).execute().close();
        // The shadow WebView loads no real pages, so the test calls onPageFinished itself with the
        // confirmation URL. That is what makes the app check the login status.
        shadowOf(web).getWebViewClient().onPageFinished(web, ShopTestSupport.server().getUrl() + "mytime/checkout_confirmation");
        waitFor(() -> UserLoginManager.getInstance().getCustomer().isGuestLoggedIn());
        drawer(activity, R.id.nav_favoritelist);
        // As a guest customer, the favourites entry shows the dialog that asks the guest to unlock
        // the list.
        assertEquals(activity.getString(R.string.dialogTextUnlockFavoriteGuest), dialog().getContentView().getText().toString());
    }

    private static String pushCustomerId()
    {
        // Reads the last push registration the server received for this token. The customer id is
        // null when the registration has none.
        JsonObject sent = MyTimePushNotificationTest.registration("fcm-token-login");
        return sent.has("customerId") ? sent.get("customerId").getAsString() : null;
    }

    @Test
    public void logoutFromDrawer() throws Exception
    {
        ShopTestSupport.pushToken("fcm-token-login"); // wartende Sendungen früherer Tests gehen jetzt ohne Kundennummer ab
        MainActivity activity = ShopTestSupport.startApp();
        String mail = createAccount();
        login(activity, mail, "geheim1");
        waitFor(() -> mail.equals(UserLoginManager.getInstance().getCustomer().getEmail()) && drawerShows(activity, R.id.nav_logout));
        // Anmelden schickt die Push-Einstellungen mit der Kundennummer
        String customerId = UserLoginManager.getInstance().getCustomer().getId();
        // Rules out empty and "0", because "0" is what logout sends.
        assertFalse(customerId.isEmpty() || customerId.equals("0"));
        waitFor(() -> customerId.equals(pushCustomerId()));

        drawer(activity, R.id.nav_logout);
        // Confirms the logout dialog through its positive button.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> !UserLoginManager.getInstance().getCustomer().isLoggedIn() && drawerShows(activity, R.id.nav_login));
        // Logout clears the stored credentials, stores "0" as the customer id and returns to the
        // catalog.
        assertEquals("", Preferences.readFromPreferences(Preferences.USERNAME, ""));
        assertEquals("", Preferences.readFromPreferences(Preferences.PASSWORD, ""));
        assertEquals("0", Preferences.readFromPreferences(Preferences.USER_CUSTOMER_ID, ""));
        assertNotNull(shown(activity, CatalogFragment.class));
        waitFor(() -> "0".equals(pushCustomerId())); // Abmelden schickt sie ohne Kundennummer
    }
}
