package shopserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dordefen.api.BasketService;
import de.dordefen.api.CatalogService;
import de.dordefen.api.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Die Retrofit-Schnittstellen der App gegen den Stand-in des Shop-Servers: Regeln, die der Server rechnet.
 */
public class ShopServerTest
{
    private static ShopServer server;
    private OkHttpClient client;
    private BasketService basketService;
    private CatalogService catalogService;
    private UserService userService;

    @BeforeClass
    public static void startServer()
    {
        server = ShopServer.start(0);
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    // Jeder Test ist eine eigene Sitzung (eigene Cookies)
    @Before
    public void setUp()
    {
        List<Cookie> jar = new ArrayList<>();
        client = new OkHttpClient.Builder().cookieJar(new CookieJar()
        {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
            {
                jar.clear();
                jar.addAll(cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url)
            {
                return jar;
            }
        }).build();
        Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl(server.getUrl()).addConverterFactory(GsonConverterFactory.create()).build();
        basketService = retrofit.create(BasketService.class);
        catalogService = retrofit.create(CatalogService.class);
        userService = retrofit.create(UserService.class);
    }

    private static JsonElement json(Object... keyValues)
    {
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return new Gson().toJsonTree(map);
    }

    private JsonObject addToBasket(String sku, int quantity) throws IOException
    {
        JsonElement product = json("sku", sku, "customerPreference", "", "usedLoyaltyPoints", 0, "quantity", quantity);
        return basketService.basketProductAdd(json("isAbsoluteQuantity", true, "products", List.of(product), "listId", "", "accessKey", "")).execute().body().getAsJsonObject();
    }

    @Test
    public void basketTotalsWithDepositVoucherAndShipping() throws IOException
    {
        addToBasket("2142000018", 5);
        addToBasket("2142000018", 3);                                                   // absolute Menge: 3 statt 8
        JsonObject summary = basketService.basketVoucherAdd(Map.of("voucherCode", "moin5", "listId", "", "accessKey", "")).execute().body()
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("summary");

        assertEquals("44,97 €", summary.get("purchaseValueWithoutVoucher").getAsString());
        assertEquals("39,97 €", summary.get("purchaseValue").getAsString());
        assertEquals("9,30 €", summary.getAsJsonArray("additionalItems").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("4,90 €", summary.getAsJsonArray("additionalItems").get(1).getAsJsonObject().get("value").getAsString());
        assertEquals("54,17 €", summary.get("grandGrossTotalValue").getAsString());
        assertEquals(3, summary.get("articleCount").getAsInt());
        assertTrue(summary.get("cartPassesMinOrderValue").getAsBoolean());
    }

    @Test
    public void voucherBelowItsMinimumOrderIsRefused() throws IOException
    {
        addToBasket("2111000011", 1);
        JsonObject body = basketService.basketVoucherAdd(Map.of("voucherCode", "MOIN5", "listId", "", "accessKey", "")).execute().body().getAsJsonObject();

        assertEquals("error", body.get("status").getAsString());
        assertEquals("Der Gutschein gilt ab einem Einkaufswert von 30,00 €.", body.getAsJsonObject("messages").getAsJsonArray("general").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void shortStockGivesWarehouseNoteWithAvailableQuantity() throws IOException
    {
        JsonObject note = addToBasket("2111000033", 10).getAsJsonObject("data").getAsJsonObject("warehouseAvailabilityNote");

        assertEquals(8, note.getAsJsonArray("items").get(0).getAsJsonObject().get("availableQuantity").getAsInt());
        assertFalse(note.get("earliestDeliveryDate").getAsString().isEmpty());
    }

    @Test
    public void searchByEanFindsExactlyOneProduct() throws IOException
    {
        JsonObject data = catalogService.ProductEanSearch(json("product_ean", "4007762138992")).execute().body().getAsJsonObject().getAsJsonObject("data");

        assertEquals(1, data.getAsJsonArray("elements").size());
        assertEquals("Riesling trocken", data.getAsJsonArray("elements").get(0).getAsJsonObject().getAsJsonObject("productbasic").get("name").getAsString());
    }

    @Test
    public void rootCategoryAnswersInCategoryModeWithBanners() throws IOException
    {
        JsonElement body = catalogService.CatalogOrProductFetch(json("format", "category.json", "page_size", "25", "page", "1", "sort", "fame", "parent_id", "210000000",
                "no_offers", "", "only_offers", "")).execute().body();

        assertTrue(body.toString().contains("\"type\":\"category\""));
        assertEquals(5, body.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("elements").size());
        assertEquals(2, body.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("banners").get(0).getAsJsonObject().getAsJsonArray("images").size());
    }

    @Test
    public void loginWithWrongPasswordShowsMessageAndRegisteredLoginWorks() throws IOException
    {
        JsonElement registered = userService.createCustomer(json("email", "Anna@example.org", "password", "geheim1", "passwordRepeat", "geheim1", "firstname", "Anna",
                "lastname", "Meyer", "street", "Deichweg", "streetNo", "4", "zip", "26135", "city", "Oldenburg", "countryId", "DE")).execute().body();
        JsonObject wrong = userService.login(json("username", "anna@example.org", "password", "falsch")).execute().body().getAsJsonObject();
        JsonElement right = userService.login(json("username", "anna@example.org", "password", "geheim1")).execute().body();

        assertTrue(registered.toString().contains("\"data\":\"OK\","));
        assertEquals("Die E-Mail-Adresse oder das Passwort ist nicht korrekt.", wrong.getAsJsonObject("messages").getAsJsonArray("general").get(0).getAsJsonObject().get("text").getAsString());
        assertTrue(right.toString().contains("\"status\":\"ok\""));
        assertTrue(userService.getIsLoggedIn().execute().body().getAsJsonObject().getAsJsonObject("data").get("isAuthenticated").getAsBoolean());
    }

    @Test
    public void checkoutPageCreatesOrderThatCanBeCancelledOnce() throws IOException
    {
        addToBasket("2142000018", 2);
        FormBody form = new FormBody.Builder().add("firstname", "Anna").add("lastname", "Meyer").add("street", "Deichweg").add("streetNumber", "4")
                .add("postcode", "26135").add("city", "Oldenburg").add("email", "anna@example.org").build();
        String page = client.newCall(new Request.Builder().url(server.getUrl() + "mytime/checkout/process").post(form).build()).execute().body().string();
        Matcher orderId = Pattern.compile("<span id=\"orderId\">(\\d+)</span>").matcher(page);
        assertTrue(orderId.find());

        JsonObject tracking = userService.oneOrderFetch(json("order_id", orderId.group(1))).execute().body().getAsJsonObject().getAsJsonObject("data");
        JsonObject cancel = userService.orderCancel(json("format", "order.json", "orderId", orderId.group(1))).execute().body().getAsJsonObject();
        JsonObject again = userService.orderCancel(json("format", "order.json", "orderId", orderId.group(1))).execute().body().getAsJsonObject();

        assertEquals(orderId.group(1), tracking.get("transaction_id").getAsString());
        assertEquals(41.08, tracking.get("revenue").getAsDouble(), 0.001);
        assertTrue(cancel.getAsJsonObject("data").has("orderMessage"));
        assertTrue(again.getAsJsonObject("messages").has("ErrorMobile"));
        assertEquals(0, basketService.basketfetch(Map.of("format", "cart.json")).execute().body().getAsJsonObject().getAsJsonObject("data").getAsJsonArray("groups").size());
    }
}
