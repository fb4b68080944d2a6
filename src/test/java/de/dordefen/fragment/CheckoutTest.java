/*
 * Runs a logged-in checkout against the test server. It registers a customer over HTTP, logs in
 * through UserLoginManager, fills the basket past the minimum and opens checkout, which loads the
 * checkout address URL into a CustomWebViewFragment. The test then posts the checkout form itself
 * using the app's session cookie. After that it calls by hand what the loaded page would trigger:
 * onPageFinished for the confirmation URL, getOrderId, and shouldOverrideUrlLoading for the
 * "Weiter einkaufen" link.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Kasse angemeldet: Kassenseite im CustomWebViewFragment, Bestätigungsseite meldet die Bestellnummer, "Weiter einkaufen" führt in den Shop. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest
{
    /**
     * Sends a POST to the test server with the cookies stored for the shop URL, so the request
     * shares the app's session and basket; the response is closed by try-with-resources.
     */
    private static String post(String path, RequestBody body) throws Exception
    {
        Request.Builder request = new Request.Builder().url(ShopTestSupport.server().getUrl() + path).post(body);
        String cookie = MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL);
        // Without stored cookies the request goes out with no Cookie header.
        if (cookie != null)
        {
            request.header("Cookie", cookie);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute())
        {
            return response.body().string();
        }
    }

    @Test
    public void checkoutConfirmationClearsBasket() throws Exception
    {
        MyTimeCookieManager.getInstance().resetCookies(); // keine Sitzung aus einem früheren Test
        MainActivity activity = ShopTestSupport.startApp();
        post("api/v1/mobile/register", RequestBody.create("{\"email\":\"kasse@example.org\",\"password\":\"geheim1\",\"passwordRepeat\":\"geheim1\",\"firstname\":\"Karl\","
                + "\"lastname\":\"Kasse\",\"street\":\"Hafenstraße\",\"streetNo\":\"12\",\"zip\":\"26122\",\"city\":\"Oldenburg\"}", MediaType.get("application/json")));
        String[] failure = new String[1];
        // The callback only records a failure message; success is detected from the customer's
        // login state instead.
        UserLoginManager.getInstance().startLogin(activity, "kasse@example.org", "geheim1", new UserLoginManager.CallbackLogin()
        {
            @Override
            public void loginSuccess()
            {
            }

            @Override
            public void loginFailure(String message)
            {
                failure[0] = message;
            }

            @Override
            public void isUserLogin(boolean loggedIn)
            {
            }
        });
        // Ends on either outcome; the assertion below then fails with the server's message if
        // login was refused.
        ShopTestSupport.waitFor(() -> failure[0] != null || UserLoginManager.getInstance().getCustomer().isLoggedIn());
        assertEquals(null, failure[0]);
        // Twenty of this product reach the minimum order value, as in BasketFragmentTest.
        BasketFragmentTest.fill(BasketFragmentTest.product("2121000017", 20));
        BasketFragment basket = BasketFragmentTest.openBasket(activity);
        ShopTestSupport.waitFor(BasketManager.getInstance()::isMinOrderLimitReached);

        basket.onCheckOutClick();
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomWebViewFragment));
        CustomWebViewFragment checkout = (CustomWebViewFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomWebViewFragment).findFirst().get();
        WebView webView = checkout.getView().findViewById(R.id.webview_fragment);
        // Checkout must have loaded exactly the checkout address URL into the WebView.
        assertEquals(UrlManager.URL_CheckoutAddress, shadowOf(webView).getLastLoadedUrl());

        // was der Nutzer auf der Kassenseite abschickt
        FormBody.Builder form = new FormBody.Builder();
        String[][] fields = { { "firstname", "Karl" }, { "lastname", "Kasse" }, { "street", "Hafenstraße" }, { "streetNumber", "12" }, { "postcode", "26122" },
                { "city", "Oldenburg" }, { "email", "kasse@example.org" } };
        for (String[] field : fields)
        {
            form.add(field[0], field[1]);
        }
        // The response is the confirmation page; the regex takes the digits inside the element
        // with id orderId.
        String page = post("mytime/checkout/process", form.build());
        Matcher orderId = Pattern.compile("id=\"orderId\">(\\d+)<").matcher(page);
        assertTrue(page, orderId.find());

        // die WebView meldet die geladene Bestätigungsseite, deren JavaScript ruft mytime.getOrderId
        int orders = Preferences.readFromPreferences(Preferences.RATE_ORDER_AMOUNT, 0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ShopTestSupport.server().getUrl() + "mytime/checkout_confirmation");
        // The order id reported by the page empties the basket and increments the counter.
        checkout.getOrderId(orderId.group(1));
        ShopTestSupport.settle();
        assertTrue(BasketManager.getInstance().isBasketEmpty());
        assertEquals(orders + 1, Preferences.readFromPreferences(Preferences.RATE_ORDER_AMOUNT, 0));

        // "Weiter einkaufen" auf der Bestätigungsseite führt zur Startseite: die App schließt die Kasse und zeigt den Shop
        Matcher link = Pattern.compile("href=\"([^\"]+)\">Weiter einkaufen").matcher(page);
        assertTrue(page, link.find());
        // The link target may be relative, so it is resolved against the server's base URL.
        String start = HttpUrl.get(ShopTestSupport.server().getUrl()).resolve(link.group(1)).toString();
        // true means the app handles the URL itself: it closes the checkout and basket fragments
        // and shows the catalog.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, start));
        ShopTestSupport.settle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CustomWebViewFragment));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(BasketFragment.class.getSimpleName()));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName()));
        assertTrue(BasketManager.getInstance().isBasketEmpty());
    }
}
