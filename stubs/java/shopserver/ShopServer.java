// Stand-in für den MyTime-Shop-Server: beantwortet die Retrofit-Aufrufe aus de.dordefen.api und liefert die
// Webseiten, die die App öffnet (Start, Warenkorb, Kasse mit Bestätigungsseite, Rechtstexte, Produktseiten).
// Alles entsteht aus shop.json und dem Zustand je Sitzung (Cookie visitorId); hört nur auf 127.0.0.1.
// PDFs (Rechnung, Lieferschein, Prospekt) lädt die App nur über HTTPS: dafür ein zweiter Zugang mit dem selbst
// signierten Testzertifikat localhost.p12 (für 127.0.0.1, Passwort "shopserver"), auf den die PDF-Links zeigen.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static shopserver.Catalog.money;

public class ShopServer
{
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final String[] FIELDS = { "firstname", "lastname", "street", "streetNumber", "postcode", "city", "telephone", "gender", "email", "company" };
    static final String[] LABELS = { "Vorname", "Nachname", "Straße", "Hausnummer", "PLZ", "Ort", "Telefon", "Anrede (f/m)", "E-Mail", "Firma" };

    static class Line
    {
        String key, sku, pref;
        int points, qty;
    }

    class Basket
    {
        String id = String.valueOf(next()), accesskey = token(), postalCode = "", moincard = "", shifted = "";
        boolean rememberMoincard;
        Map<String, Line> lines = new LinkedHashMap<>();
        List<String> vouchers = new ArrayList<>();
    }

    static class FavList
    {
        int id;
        String name, accesskey;
        Map<String, Line> items = new LinkedHashMap<>();
    }

    static class Account
    {
        String id, email, password;
        JsonObject data;
        Basket basket;
        List<FavList> lists = new ArrayList<>();
    }

    static class Session
    {
        String id;
        Account account;
        Basket basket;
        Map<String, String> checkout = new HashMap<>();
        long lastOrder;
        boolean guest; // hat ohne Konto bestellt (Gastbestellung): Gastkunde bis zum An- oder Abmelden
    }

    static class Order
    {
        long id;
        ZonedDateTime date;
        LocalDate delivery;
        boolean canceled;
        int parcels;
        String payment, session;
        JsonObject address;
        List<Line> lines;
        Totals totals;
        Account account;
    }

    static class Totals
    {
        double goods, savings, deposit, discount, shipping, gross, net;
        int count;
        JsonArray coupons = new JsonArray();
    }

    private final HttpServer server;
    private final HttpsServer secure;
    final Catalog catalog = Catalog.load();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> pushRegistrations = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long counter = 100000;

    private ShopServer(int port) throws IOException
    {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r ->
        {
            Thread t = new Thread(r, "shopserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", this::handle);
        secure.setExecutor(server.getExecutor());
        secure.start();
    }

    private static SSLContext tls() throws IOException
    {
        try (var in = ShopServer.class.getResourceAsStream("/shopserver/localhost.p12"))
        {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "shopserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX"); // vom ersten Anbieter (unter Robolectric Conscrypt, sonst das JDK)
            kmf.init(keys, "shopserver".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    /** Adresse auf dem HTTPS-Zugang (PDFs). */
    private String secureUrl(String path)
    {
        return "https://127.0.0.1:" + secure.getAddress().getPort() + path;
    }

    public static ShopServer start(int port)
    {
        try
        {
            return new ShopServer(port);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Gibt eine App-Version heraus: die Versionsprüfung verlangt von älteren Apps dann das Update. */
    public synchronized void releaseAppVersion(int versionCode)
    {
        catalog.app.addProperty("versionCode", versionCode);
    }

    /** Das Lager verschickt eine Bestellung in Paketen: je Paket ein Link zur Sendungsverfolgung, dazu Rechnung und Lieferschein. */
    public synchronized void ship(String orderId, int parcels)
    {
        orders.get(Long.parseLong(orderId)).parcels = parcels;
    }

    public void stop()
    {
        server.stop(0);
        secure.stop(0);
    }

    public static void main(String[] args) throws InterruptedException
    {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MyTime-Shop-Stand-in läuft auf " + s.getUrl());
        Thread.currentThread().join();
    }

    //region Anfrage und Antwort

    private class Req
    {
        String method, path, base;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Session s;

        String str(String key)
        {
            return query.containsKey(key) ? query.get(key) : ShopServer.str(body, key);
        }
    }

    static String str(JsonObject o, String key)
    {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static double dbl(JsonObject o, String key)
    {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private synchronized long next()
    {
        return ++counter;
    }

    private String token()
    {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static JsonObject obj(Object... kv)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
        {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray texts(List<String> texts)
    {
        JsonArray a = new JsonArray();
        texts.forEach(t -> a.add(obj("text", t)));
        return a;
    }

    private static JsonObject ok(Object data)
    {
        JsonObject o = obj("data", data);
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject message(JsonObject o, String text)
    {
        o.add("messages", obj("general", texts(List.of(text))));
        return o;
    }

    private static JsonObject error(String field, String text)
    {
        return obj("status", "error", "messages", obj(field, texts(List.of(text))));
    }

    private static void form(String raw, Map<String, String> into)
    {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&"))
        {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        synchronized (this)
        {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
            form(ex.getRequestURI().getRawQuery(), r.query);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) form(body, r.query);
            else if (!body.isBlank() && JsonParser.parseString(body).isJsonObject()) r.body = JsonParser.parseString(body).getAsJsonObject();
            r.s = session(ex.getRequestHeaders().getFirst("Cookie"));
            ex.getResponseHeaders().add("Set-Cookie", "visitorId=" + r.s.id + "; Path=/");
            Object result;
            try
            {
                result = route(r);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                code = 500;
                result = error("general", "Interner Fehler: " + e);
            }
            if (result instanceof JsonElement json) out = json.toString().getBytes(StandardCharsets.UTF_8);
            else if (result instanceof byte[] png)
            {
                out = png;
                type = "image/png";
            }
            else if (result instanceof Pdf pdf)
            {
                out = pdf.data();
                type = "application/pdf";
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + pdf.name() + "\"");
            }
            else if (result instanceof String s && s.startsWith("redirect:"))
            {
                ex.getResponseHeaders().add("Location", s.substring(9));
                out = new byte[0];
                code = 303;
            }
            else
            {
                code = result == null ? 404 : 200;
                out = (result == null ? html("Seite nicht gefunden", "<p>Diese Seite gibt es nicht.</p>") : (String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Session session(String cookies)
    {
        Matcher m = Pattern.compile("visitorId=(\\w+)").matcher(cookies == null ? "" : cookies);
        Session s = m.find() ? sessions.get(m.group(1)) : null;
        if (s == null)
        {
            s = new Session();
            s.id = token();
            s.basket = new Basket();
            sessions.put(s.id, s);
        }
        return s;
    }

    private Object route(Req r)
    {
        return switch (r.method + " " + r.path)
        {
            case "GET /api/v1/cart/getlist" -> ok(basketJson(r));
            case "POST /api/v1/cart/item/add" -> addToBasket(r);
            case "POST /api/v1/cart/item/delete" -> removeFromBasket(r);
            case "POST /api/v1/cart/items/delete" -> clearBasket(r);
            case "GET /api/v1/cart/voucher/add" -> addVoucher(r);
            case "GET /api/v1/cart/voucher/remove" -> removeVoucher(r);
            case "POST /api/v1/moincard/number/save" -> saveMoinCard(r);
            case "POST /api/v1/shiftdeliverydate" -> shiftDeliveryDate(r);
            case "POST /api/v1/postalcode/save" -> savePostalCode(r);
            case "POST /api/v1/mobile/url" -> deepLink(r);
            case "GET /api/v1/mobile/product" -> product(r);
            case "GET /api/v1/mobile/filter", "POST /api/v1/mobile/filter" -> filters(r);
            case "POST /api/v1/mobile/search" -> search(r);
            case "POST /api/v1/mobile/scanner" -> scan(r);
            case "POST /appapi/portal/v1/categorybanner" -> catalogOrProducts(r);
            case "GET /api/v1/mobile/interpretsearchphrase" -> interpret(r);
            case "POST /api/v1/favouritelist/list", "POST /api/v1/favourites/getlist", "POST /api/v1/favouritelist/save",
                 "POST /api/v1/favouritelist/delete", "POST /api/v1/favourites/item/add", "POST /api/v1/favourites/item/delete",
                 "POST /api/v1/favourites/cart/move" -> favourites(r);
            case "GET /markets.json" -> markets();
            case "POST /api/v1/mobile/pushregister", "POST /api/v1/mobile/pushunregister", "POST /api/v1/mobile/getpushstatus" -> push(r);
            case "GET /api/v1/mobile/version" -> ok(obj("updateAvailable", num(r.str("appVersionCode")) < catalog.app.get("versionCode").getAsInt(),
                    "message", str(catalog.app, "message"), "buttonText", str(catalog.app, "buttonText")));
            case "GET /api/v1/mobile/getloyaltypointcategoryid" -> ok(obj("loyaltyPointsCategoryId", str(catalog.app, "loyaltyPointsCategoryId")));
            case "GET /api/v1/mobile/rmastatus" -> ok(obj("rmaLabelVisible", r.s.account != null || !catalog.app.get("rmaLoginRequired").getAsBoolean(),
                    "rmaProductSku", str(catalog.app, "rmaProductSku")));
            case "POST /api/v1/mobile/authenticate" -> login(r.s, r.str("username"), r.str("password"));
            case "GET /api/v1/mobile/unauthenticate" -> logout(r);
            case "GET /api/v1/mobile/getloginstatus" -> ok(obj("isAuthenticated", r.s.account != null || r.s.guest, "accesskey", r.s.basket.accesskey, "isGuestCustomer", r.s.guest));
            case "POST /api/v1/mobile/changepassword" -> changePassword(r);
            case "POST /api/v1/mobile/register" -> register(r);
            case "GET /api/v1/mobile/ordercount" -> ok(obj("count", r.s.account == null ? 0 : ordersOf(r.s).size()));
            case "POST /api/v1/mobile/orders" -> orderList(r);
            case "POST /api/v1/mobile/ordertracking", "POST /api/v1/mobile/orderdetails", "POST /api/v1/mobile/cancelorder" -> order(r);
            case "GET /api/v1/mobile/sendmailtocustomerservice" -> mail(r);
            case "POST /api/v1/topseller/list" -> topSeller(r);
            case "GET /api/v1/mobile/getshopfeatures" -> ok(catalog.features);
            default -> page(r);
        };
    }

    //endregion

    //region Warenkorb

    Totals totals(Basket b)
    {
        Totals t = new Totals();
        double net = 0;
        for (Line l : b.lines.values())
        {
            Catalog.Prod p = catalog.product(l.sku);
            t.goods += p.price * l.qty;
            t.savings += p.old > 0 ? (p.old - p.price) * l.qty : 0;
            t.deposit += p.deposit * l.qty;
            t.count += l.qty;
            net += p.price * l.qty / (1 + p.vat / 100);
        }
        for (String code : b.vouchers)
        {
            JsonObject v = catalog.vouchers.get(code);
            double base = !v.has("category") ? t.goods : b.lines.values().stream().filter(l -> catalog.below(catalog.product(l.sku).cat, str(v, "category")))
                    .mapToDouble(l -> catalog.product(l.sku).price * l.qty).sum();
            double d = t.goods < dbl(v, "minOrder") ? 0 : v.has("percent") ? base * dbl(v, "percent") / 100 : Math.min(dbl(v, "amount"), base);
            d = Math.round(d * 100) / 100.0;
            t.discount += d;
            t.coupons.add(obj("text", "Gutschein " + code + ": " + str(v, "text"), "valueType", "price", "value", money(d), "voucherCode", code, "removable", true));
        }
        t.shipping = b.lines.isEmpty() || t.goods - t.discount >= catalog.ship("freeFrom") ? 0 : catalog.ship("costs");
        t.gross = t.goods - t.discount + t.deposit + t.shipping;
        t.net = net - t.discount / 1.07 + (t.deposit + t.shipping) / 1.19;
        return t;
    }

    private LocalDate workday(LocalDate d)
    {
        return d.getDayOfWeek() == DayOfWeek.SUNDAY ? d.plusDays(1) : d;
    }

    // Frühester Liefertag: bis zur Bestellannahmeschluss-Stunde am nächsten Werktag, sonst einen Tag später
    private ZonedDateTime deadline()
    {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime today = now.withHour(catalog.shipping.get("deadlineHour").getAsInt()).withMinute(0).withSecond(0).withNano(0);
        return now.isBefore(today) ? today : today.plusDays(1);
    }

    private LocalDate earliestDelivery()
    {
        return workday(deadline().toLocalDate().plusDays(1));
    }

    private LocalDate restockDate()
    {
        return workday(LocalDate.now().plusDays(catalog.shipping.get("restockDays").getAsInt()));
    }

    private List<Line> shortLines(Basket b)
    {
        return b.lines.values().stream().filter(l -> l.qty > catalog.product(l.sku).stock).toList();
    }

    private String ageError(Session s)
    {
        String birth = s.account == null ? "" : str(s.account.data, "dayOfBirth");
        if (birth.isEmpty()) return "";
        int age = Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
        return s.basket.lines.values().stream().map(l -> catalog.product(l.sku)).filter(p -> p.age > age)
                .map(p -> p.name + " darf erst ab " + p.age + " Jahren bestellt werden.").findFirst().orElse("");
    }

    private JsonObject lineJson(Line l, String base, String postalCode)
    {
        JsonObject o = catalog.json(catalog.product(l.sku), base, l.qty, postalCode);
        o.addProperty("listitemid", l.key);
        o.addProperty("customerPreference", l.pref);
        o.addProperty("usedLoyaltyPoints", l.points);
        return o;
    }

    JsonObject basketJson(Req r)
    {
        Basket b = r.s.basket;
        Totals t = totals(b);
        JsonArray additional = new JsonArray();
        if (t.deposit > 0) additional.add(obj("text", "Pfand", "valueType", "price", "value", money(t.deposit)));
        additional.add(obj("text", "Versandkosten", "valueType", "price", "value", money(t.shipping)));
        double minOrder = catalog.ship("minOrder");
        JsonObject summary = obj("purchaseValue", money(t.goods - t.discount), "purchaseValueWithoutVoucher", t.discount > 0 ? money(t.goods) : "",
                "grandNetTotalValue", money(t.net), "grandGrossTotalValue", money(t.gross), "grandTotalSavings", t.savings > 0 ? money(t.savings) : "",
                "profitItems", new JsonArray(), "couponItems", t.coupons, "additionalItems", additional, "articleCount", t.count,
                "cartPassesMinOrderValue", t.goods >= minOrder, "checkoutUrl", r.base + "mytime/checkout/address", "cartUrl", r.base + "mytime/cart");
        JsonArray groups = new JsonArray();
        for (String group : new String[] { "Trockensortiment", "Kühlware", "Tiefkühlware" })
        {
            JsonArray items = new JsonArray();
            b.lines.values().stream().filter(l -> group.equals(groupOf(catalog.product(l.sku)))).forEach(l -> items.add(lineJson(l, r.base, b.postalCode)));
            if (!items.isEmpty()) groups.add(obj("groupName", group, "items", items, "itemCount", items.size()));
        }
        JsonArray missing = new JsonArray();
        for (Line l : shortLines(b))
        {
            missing.add(obj("sku", l.sku, "name", catalog.product(l.sku).name, "customerPreference", l.pref, "loyaltyPoints", l.points,
                    "quantity", l.qty, "availableQuantity", catalog.product(l.sku).stock));
        }
        JsonObject note = obj("items", missing, "earliestDeliveryDate", missing.isEmpty() ? "" : restockDate().toString(), "shiftedDeliveryDate", b.shifted);
        String reason = b.postalCode.isEmpty() ? "reason_empty" : r.s.account != null && b.postalCode.equals(str(r.s.account.data, "zip")) ? "reason_history" : "reason_input";
        JsonObject postal = obj("addressPrediction", obj("address", obj("postalCode", b.postalCode), "reason", reason), "hasInstorePicking", false,
                "deliveryMode", "delivery", "datePrefix", "Lieferung ab", "earliestDeliveryDate", earliestDelivery().atStartOfDay(deadline().getZone()).format(ISO),
                "earliestDateValidTo", deadline().format(ISO));
        double rest = catalog.ship("freeFrom") - (t.goods - t.discount);
        return obj("id", b.id, "type", "cart", "accesskey", b.accesskey, "summary", summary, "groups", groups, "warehouseAvailabilityNote", note,
                "postalCode", postal, "ageCheckError", ageError(r.s), "cartMoincardComponent", obj("moincard", b.moincard, "errors", new JsonArray(), "nonErrors", new JsonArray()),
                "freshDeliveryFreeText", rest > 0 ? "Noch " + money(rest) + " bis zur versandkostenfreien Lieferung" : "Ihre Lieferung ist versandkostenfrei",
                "freshDeliveryFreeInPercent", (int) Math.min(100, (t.goods - t.discount) * 100 / catalog.ship("freeFrom")), "rmaLabelVisible", false, "loyaltyPoints", 0);
    }

    private static String groupOf(Catalog.Prod p)
    {
        return p.frozen ? "Tiefkühlware" : p.cold ? "Kühlware" : "Trockensortiment";
    }

    // Setzt Mengen (absolut oder dazu) in einer Liste aus Korb- oder Merkzettelzeilen
    private String putLine(Map<String, Line> lines, JsonObject po, boolean absolute, List<String> notes)
    {
        Catalog.Prod p = catalog.product(str(po, "sku"));
        if (p == null) return "Das Produkt wurde nicht gefunden.";
        if (p.offline) return p.name + " ist zurzeit nicht lieferbar.";
        String pref = str(po, "customerPreference");
        int points = num(str(po, "usedLoyaltyPoints"));
        Line l = lines.computeIfAbsent(p.sku + "|" + pref + "|" + points, k ->
        {
            Line n = new Line();
            n.key = String.valueOf(next());
            n.sku = p.sku;
            n.pref = pref;
            n.points = points;
            return n;
        });
        int qty = (absolute ? 0 : l.qty) + num(str(po, "quantity"));
        if (qty > p.max)
        {
            qty = p.max;
            notes.add("Von " + p.name + " können höchstens " + p.max + " Stück bestellt werden.");
        }
        if (qty > p.stock) notes.add("Von " + p.name + " sind nur noch " + p.stock + " Stück vorrätig.");
        l.qty = qty;
        lines.values().removeIf(x -> x.qty <= 0);
        return null;
    }

    private JsonObject addToBasket(Req r)
    {
        List<String> notes = new ArrayList<>();
        boolean absolute = !r.body.has("isAbsoluteQuantity") || r.body.get("isAbsoluteQuantity").getAsBoolean();
        for (JsonElement e : r.body.getAsJsonArray("products"))
        {
            if (str(e.getAsJsonObject(), "sku").isEmpty()) continue; // leere Zeile (z. B. Eingabezeile von "Schneller einkaufen")
            String error = putLine(r.s.basket.lines, e.getAsJsonObject(), absolute, notes);
            if (error != null) return error("general", error);
        }
        JsonObject o = ok(basketJson(r));
        if (!notes.isEmpty()) o.add("messages", obj("general", texts(notes)));
        return o;
    }

    private JsonObject removeFromBasket(Req r)
    {
        boolean removed = r.s.basket.lines.values().removeIf(l -> l.key.equals(r.str("key"))
                || l.sku.equals(r.str("sku")) && l.pref.equals(r.str("customerPreference")) && l.points == num(r.str("usedLoyaltyPoints")));
        return removed ? ok(basketJson(r)) : error("general", "Das Produkt liegt nicht im Warenkorb.");
    }

    private JsonObject clearBasket(Req r)
    {
        r.s.basket.lines.clear();
        return ok(basketJson(r));
    }

    private JsonObject addVoucher(Req r)
    {
        String code = r.str("voucherCode").trim().toUpperCase(Locale.ROOT);
        JsonObject v = catalog.vouchers.get(code);
        if (v == null) return error("general", "Der Gutschein " + code + " ist ungültig.");
        if (r.s.basket.vouchers.contains(code)) return error("general", "Der Gutschein " + code + " ist bereits eingelöst.");
        if (totals(r.s.basket).goods < dbl(v, "minOrder")) return error("general", "Der Gutschein gilt ab einem Einkaufswert von " + money(dbl(v, "minOrder")) + ".");
        r.s.basket.vouchers.add(code);
        return message(ok(basketJson(r)), "Der Gutschein " + code + " wurde eingelöst.");
    }

    private JsonObject removeVoucher(Req r)
    {
        return r.s.basket.vouchers.remove(r.str("voucherCode").trim().toUpperCase(Locale.ROOT)) ? ok(basketJson(r)) : error("general", "Der Gutschein ist nicht im Warenkorb.");
    }

    private JsonObject saveMoinCard(Req r)
    {
        Basket b = r.s.basket;
        if (r.str("action").equals("remove"))
        {
            b.moincard = "";
            b.rememberMoincard = false;
            return ok(basketJson(r));
        }
        if (!r.str("moincardNumber").matches("\\d{13}")) return error("general", "Die MoinCard-Nummer muss aus 13 Ziffern bestehen.");
        b.moincard = r.str("moincardNumber");
        b.rememberMoincard = Boolean.parseBoolean(r.str("moincardNumberRemember"));
        return message(ok(basketJson(r)), "Ihre MoinCard-Nummer wurde gespeichert.");
    }

    private JsonObject shiftDeliveryDate(Req r)
    {
        String date = r.str("date");
        if (!date.isEmpty() && LocalDate.parse(date).getDayOfWeek() == DayOfWeek.SUNDAY) return error("general", "Sonntags liefern wir nicht.");
        if (!date.isEmpty() && LocalDate.parse(date).isBefore(restockDate())) return error("general", "Eine Lieferung ist frühestens am " + restockDate().format(DAY) + " möglich.");
        r.s.basket.shifted = date;
        return ok(basketJson(r));
    }

    private JsonObject savePostalCode(Req r)
    {
        String code = r.str("postalCode").trim();
        if (!code.isEmpty() && !code.matches("\\d{5}")) return error("general", "Die Postleitzahl ist nicht gültig.");
        r.s.basket.postalCode = code;
        JsonObject data = basketJson(r);
        if (code.isEmpty()) return ok(data); // zurückgesetzt
        boolean inArea = catalog.deliveryArea.stream().anyMatch(code::startsWith);
        data.addProperty("storeCollection", catalog.markets.stream().anyMatch(m -> str(m, "zip").substring(0, 2).equals(code.substring(0, 2))));
        return message(ok(data), inArea ? "Wir liefern ab " + earliestDelivery().format(DAY) + " zu Ihnen." : "Kühl- und Tiefkühlware können wir in dieses Gebiet leider nicht liefern.");
    }

    //endregion

    //region Sortiment

    private JsonArray products(List<Catalog.Prod> list, Req r)
    {
        JsonArray a = new JsonArray();
        list.forEach(p -> a.add(catalog.json(p, r.base, 1, r.s.basket.postalCode)));
        return a;
    }

    private List<Catalog.Prod> paged(List<Catalog.Prod> list, Req r)
    {
        int size = Math.max(1, num(r.str("page_size")) == 0 ? 25 : num(r.str("page_size")));
        int from = Math.max(0, num(r.str("page")) - 1) * size;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
    }

    private JsonArray banners(String categoryId, String base)
    {
        JsonArray images = new JsonArray(), out = new JsonArray();
        for (int i = 0; i < catalog.banners.size(); i++)
        {
            JsonObject b = catalog.banners.get(i);
            if (!str(b, "category").equals(categoryId)) continue;
            JsonObject device = obj("url", base + "img/b/" + i + ".png", "width", 800, "height", 300);
            JsonArray actions = new JsonArray();
            actions.add(b.get("action"));
            images.add(obj("type", "image", "description", str(b, "description"), "image", obj("phone", device, "tablet", device), "actions", actions));
        }
        if (!images.isEmpty()) out.add(obj("type", "", "delay", 5, "images", images));
        return out;
    }

    private JsonObject catalogOrProducts(Req r)
    {
        String parent = r.str("parent_id").isEmpty() ? catalog.root : r.str("parent_id");
        boolean offers = r.str("only_offers").equals("1");
        if (!offers && !catalog.children(parent).isEmpty())
        {
            JsonArray cats = new JsonArray();
            for (Catalog.Cat c : catalog.children(parent))
            {
                cats.add(obj("type", "category", "id", c.id, "name", c.name, "image", r.base + "img/c/" + c.id + ".png",
                        "numOfProducts", catalog.inCategory(c.id).size(), "description", c.description));
            }
            return ok(obj("elements", cats, "banners", banners(parent, r.base)));
        }
        List<Catalog.Prod> list = catalog.facets(catalog.inCategory(parent), r.body.getAsJsonObject("filterFacet"));
        if (offers) list = list.stream().filter(p -> p.old > 0).toList();
        return ok(obj("elements", products(paged(Catalog.sort(list, r.str("sort"), Map.of()), r), r), "banners", new JsonArray()));
    }

    private JsonObject search(Req r)
    {
        Map<Catalog.Prod, Integer> hits = catalog.search(r.str("search_query"));
        List<Catalog.Prod> list = catalog.facets(new ArrayList<>(hits.keySet()), r.body.getAsJsonObject("filterFacet"));
        return ok(obj("elements", products(paged(Catalog.sort(list, r.str("sort").isEmpty() ? "besthit" : r.str("sort"), hits), r), r)));
    }

    private JsonObject scan(Req r)
    {
        return ok(obj("elements", products(catalog.products.stream().filter(p -> p.ean.equals(r.str("product_ean").trim())).toList(), r)));
    }

    private JsonObject product(Req r)
    {
        Catalog.Prod p = catalog.product(r.str("product_sku"));
        return p == null ? error("general", "Das Produkt wurde nicht gefunden.") : ok(catalog.json(p, r.base, 1, r.s.basket.postalCode));
    }

    private JsonObject filters(Req r)
    {
        String query = r.str("search_query_keyword");
        List<Catalog.Prod> scope = query.isEmpty() ? catalog.inCategory(r.str("category_id").isEmpty() ? catalog.root : r.str("category_id"))
                : new ArrayList<>(catalog.search(query).keySet());
        JsonElement chosen = r.body.get("pf_category");
        String target = chosen != null && chosen.isJsonArray() && !chosen.getAsJsonArray().isEmpty() && !chosen.getAsJsonArray().get(0).isJsonNull()
                && !chosen.getAsJsonArray().get(0).getAsString().isEmpty() ? chosen.getAsJsonArray().get(0).getAsString()
                : r.str("category_id").isEmpty() ? catalog.root : r.str("category_id");
        return ok(catalog.filters(r.method.equals("POST") ? catalog.facets(scope, r.body) : scope, target));
    }

    // Zerlegt einen gesprochenen Satz in Suchbegriffe: Trennung an Komma/"und"/"oder", Füllwörter fallen weg
    private JsonObject interpret(Req r)
    {
        JsonArray phrases = JsonParser.parseString(r.str("phrases")).getAsJsonArray();
        String phrase = phrases.isEmpty() ? "" : str(phrases.get(phrases.size() - 1).getAsJsonObject(), "phrase");
        Set<String> stop = Set.of(catalog.stopwords.split(" "));
        JsonArray terms = new JsonArray();
        for (String part : phrase.toLowerCase(Locale.GERMAN).split("[,.;]|\\s(?:und|oder|sowie)\\s"))
        {
            String term = Arrays.stream(part.trim().split("\\s+")).filter(w -> !w.isEmpty() && !stop.contains(w)).collect(Collectors.joining(" "));
            if (!term.isEmpty()) terms.add(obj("searchTerm", term));
        }
        return ok(obj("searchTerms", terms));
    }

    // Shop-Link in App-Aktionen übersetzen
    private JsonObject deepLink(Req r)
    {
        String url = r.str("url");
        URI uri = URI.create(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> query = new HashMap<>();
        form(uri.getRawQuery(), query);
        Matcher product = Pattern.compile(".*_(\\d{10})\\.html").matcher(path);
        Matcher category = Pattern.compile(".*/kategorie/(\\d+)").matcher(path);
        JsonObject action;
        if (product.matches() && catalog.product(product.group(1)) != null) action = obj("action", "openProductDetailView", "productSku", product.group(1), "productID", product.group(1));
        else if (category.matches() && catalog.category(category.group(1)) != null) action = obj("action", "openCategory", "categoryID", category.group(1));
        else if (query.containsKey("search_query")) action = obj("action", "openCategory", "categoryID", catalog.root, "filter", obj("pf_search", query.get("search_query")));
        else if (path.contains("schneller_einkaufen")) action = obj("action", "openMultiProductSearch");
        else action = obj("action", r.base.contains("//" + uri.getAuthority() + "/") ? "openInternally" : "openExternally", "url", url);
        JsonArray actions = new JsonArray();
        if (query.containsKey("MerchantID")) actions.add(obj("action", "setMerchantID", "merchantID", query.get("MerchantID"))); // Partnerlink
        actions.add(action);
        return ok(obj("actions", actions));
    }

    private JsonArray markets()
    {
        JsonArray a = new JsonArray();
        for (JsonObject m : catalog.markets)
        {
            JsonObject copy = m.deepCopy();
            copy.addProperty("image", "/img/m/" + str(m, "acronym") + ".png");
            copy.addProperty("url", "/mytime/markt/" + str(m, "acronym"));
            a.add(copy);
        }
        return a;
    }

    private JsonObject topSeller(Req r)
    {
        List<Order> mine = r.s.account == null ? List.of() : ordersOf(r.s).stream().filter(o -> !o.canceled).toList();
        Map<String, Integer> qty = new LinkedHashMap<>();
        Map<String, String> last = new HashMap<>();
        (mine.isEmpty() ? orders.values().stream().filter(o -> !o.canceled).toList() : mine).forEach(o -> o.lines.forEach(l ->
        {
            qty.merge(l.sku, l.qty, Integer::sum);
            last.merge(l.sku, o.date.format(DAY), (a, b) -> b);
        }));
        List<Catalog.Prod> list = new ArrayList<>(catalog.products.stream().filter(p -> !p.offline).toList());
        list.sort((a, b) -> qty.getOrDefault(b.sku, 0) != qty.getOrDefault(a.sku, 0) ? qty.getOrDefault(b.sku, 0) - qty.getOrDefault(a.sku, 0) : b.fame - a.fame);
        JsonArray a = new JsonArray();
        for (Catalog.Prod p : mine.isEmpty() ? list.subList(0, Math.min(10, list.size())) : list.stream().filter(p -> qty.containsKey(p.sku)).toList())
        {
            JsonObject o = catalog.json(p, r.base, 1, r.s.basket.postalCode);
            if (!mine.isEmpty())
            {
                o.addProperty("last_order_date", last.get(p.sku));
                o.addProperty("total_order_qty", qty.get(p.sku));
            }
            a.add(o);
        }
        return ok(obj("elements", a));
    }

    //endregion

    //region Kunde

    JsonObject login(Session s, String email, String password)
    {
        Account a = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (a == null || !a.password.equals(password)) return error("general", "Die E-Mail-Adresse oder das Passwort ist nicht korrekt.");
        // Gastkorb in den Korb des Kunden übernehmen
        String changed = "basketIdle";
        Basket guest = s.basket;
        if (a.basket == null) a.basket = guest;
        else if (a.basket != guest && !guest.lines.isEmpty())
        {
            changed = a.basket.lines.isEmpty() ? "basketCopied" : "basketChanged";
            guest.lines.forEach(a.basket.lines::put);
            guest.vouchers.stream().filter(v -> !a.basket.vouchers.contains(v)).forEach(a.basket.vouchers::add);
        }
        if (a.basket.postalCode.isEmpty()) a.basket.postalCode = str(a.data, "zip");
        s.account = a;
        s.basket = a.basket;
        s.guest = false;
        return ok(obj("id", a.id, "firstname", str(a.data, "firstname"), "lastname", str(a.data, "lastname"), "email", a.email, "accesskey", s.basket.accesskey,
                "sessionId", s.id, "basketChanged", changed, "isAdmin", false, "keyAccount", obj("id", -1, "minOrderValue", (int) catalog.ship("minOrder"), "shippingInfoInvisible", false)));
    }

    private JsonObject logout(Req r)
    {
        r.s.account = null;
        r.s.guest = false;
        r.s.basket = new Basket();
        return ok(obj("accesskey", r.s.basket.accesskey));
    }

    private JsonObject changePassword(Req r)
    {
        Account a = r.s.account;
        if (a == null) return error("old-pass", "Bitte melden Sie sich zuerst an.");
        if (!a.password.equals(r.str("old-pass"))) return error("old-pass", "Das bisherige Passwort ist nicht korrekt.");
        if (r.str("new-pass").length() < 6) return error("new-pass", "Das neue Passwort muss mindestens 6 Zeichen lang sein.");
        if (!r.str("new-pass").equals(r.str("new-pass-repeat"))) return error("new-pass-repeat", "Die Passwörter stimmen nicht überein.");
        a.password = r.str("new-pass");
        JsonArray data = new JsonArray();
        data.add("Ihr Passwort wurde geändert.");
        return ok(data);
    }

    private JsonObject register(Req r)
    {
        JsonObject messages = new JsonObject();
        String[][] fields = { { "email", "emailAddress" }, { "password", "password" }, { "passwordRepeat", "passwordRepeat" }, { "firstname", "firstName" },
                { "lastname", "lastName" }, { "street", "street" }, { "streetNo", "streetNo" }, { "zip", "zip" }, { "city", "city" } };
        for (String[] f : fields)
        {
            if (r.str(f[0]).isBlank()) messages.add(f[1], texts(List.of("Bitte füllen Sie dieses Feld aus.")));
        }
        String email = r.str("email").trim().toLowerCase(Locale.ROOT);
        List<String[]> errors = new ArrayList<>();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add(new String[] { "emailAddress", "Bitte geben Sie eine gültige E-Mail-Adresse ein." });
        if (accounts.containsKey(email)) errors.add(new String[] { "emailAddress", "Diese E-Mail-Adresse ist bereits registriert." });
        if (!r.str("password").isEmpty() && r.str("password").length() < 6) errors.add(new String[] { "password", "Das Passwort muss mindestens 6 Zeichen lang sein." });
        if (!r.str("password").equals(r.str("passwordRepeat"))) errors.add(new String[] { "passwordRepeat", "Die Passwörter stimmen nicht überein." });
        if (!r.str("zip").isEmpty() && List.of("", "DE").contains(r.str("countryId")) && !r.str("zip").matches("\\d{5}")) errors.add(new String[] { "zip", "Bitte geben Sie eine gültige Postleitzahl ein." });
        if (!r.str("dayOfBirth").isEmpty() && (!r.str("dayOfBirth").matches("\\d{4}-\\d{2}-\\d{2}") || Period.between(LocalDate.parse(r.str("dayOfBirth")), LocalDate.now()).getYears() < 16))
            errors.add(new String[] { "dayOfBirth", "Sie müssen mindestens 16 Jahre alt sein." });
        errors.forEach(e -> messages.add(e[0], texts(List.of(e[1]))));
        if (messages.size() > 0) return obj("status", "error", "messages", messages);
        Account a = new Account();
        a.id = String.valueOf(next());
        a.email = email;
        a.password = r.str("password");
        a.data = r.body.deepCopy();
        a.data.remove("password");
        a.data.remove("passwordRepeat");
        accounts.put(email, a);
        return obj("data", "OK", "status", "ok");
    }

    // Seite "Passwort vergessen": Formular; ein bekanntes Konto bekommt eine E-Mail mit einem neuen Passwort
    private String passwordForgotten(Req r)
    {
        String form = "<form method=\"post\" action=\"/account/password\"><p><label>E-Mail <input name=\"email\"></label></p><button type=\"submit\">Neues Passwort anfordern</button></form>";
        if (!r.method.equals("POST")) return html("Passwort vergessen", form);
        Account a = accounts.get(r.str("email").trim().toLowerCase(Locale.ROOT));
        if (a == null) return html("Passwort vergessen", "<p class=\"error\">Zu dieser E-Mail-Adresse gibt es kein Konto.</p>" + form);
        a.password = token().substring(0, 10);
        mails.add("An <" + a.email + ">: Ihr neues Passwort lautet " + a.password);
        return html("Passwort vergessen", "<p>Wir haben Ihnen ein neues Passwort an " + esc(a.email) + " geschickt.</p>");
    }

    private JsonObject mail(Req r)
    {
        String month = DateTimeFormatter.ofPattern("MMyyyy").format(LocalDate.now());
        if (!r.str("secId").equalsIgnoreCase(md5("myTime.de" + month)) && !r.str("secId").equalsIgnoreCase(md5("SEC_ID_SALT_PLACEHOLDER" + month)))
            return error("general", "Die Nachricht konnte nicht gesendet werden.");
        String text = "Von " + r.str("customerFirstname") + " " + r.str("customerLastname") + " <" + r.str("from") + "> (Kunde " + r.str("customerId") + ", " + r.str("appName") + "): " + r.str("message");
        mails.add(text);
        System.out.println("Kundenservice: " + text);
        return ok(obj("status", "ok", "message", "Vielen Dank für Ihre Nachricht! Wir melden uns in Kürze bei Ihnen."));
    }

    private static String md5(String s)
    {
        try
        {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject push(Req r)
    {
        if (r.path.endsWith("pushunregister")) return ok(obj("regId", r.str("regId"), "registered", pushRegistrations.remove(r.str("regId")) != null));
        if (r.path.endsWith("getpushstatus")) return ok(pushRegistrations.getOrDefault(r.str("regId"), obj("regId", r.str("regId"), "registered", false)));
        pushRegistrations.put(r.str("regId"), r.body);
        return ok(obj("regId", r.str("regId"), "registered", true, "enabled", r.str("enabled").equals("1")));
    }

    //endregion

    //region Merkzettel

    private FavList favList(Account a, String id)
    {
        return a.lists.stream().filter(f -> String.valueOf(f.id).equals(id)).findFirst().orElse(null);
    }

    private JsonArray favItems(FavList f, Req r)
    {
        JsonArray a = new JsonArray();
        f.items.values().forEach(l -> a.add(lineJson(l, r.base, r.s.basket.postalCode)));
        return a;
    }

    private JsonArray favLists(Req r)
    {
        JsonArray a = new JsonArray();
        r.s.account.lists.forEach(f -> a.add(obj("id", f.id, "name", f.name, "accesskey", f.accesskey, "quantity", f.items.size(), "products", favItems(f, r))));
        // Ohne Listen meldet der Shop einen Eintrag mit id 0 (die App zeigt dann den Hinweis "keine Listen")
        if (a.isEmpty()) a.add(obj("id", 0, "name", "", "accesskey", "", "quantity", 0, "products", new JsonArray()));
        return a;
    }

    private JsonObject favJson(FavList f, Req r)
    {
        JsonArray groups = new JsonArray();
        if (!f.items.isEmpty()) groups.add(obj("groupName", f.name, "items", favItems(f, r), "itemCount", f.items.size()));
        return obj("id", f.id, "type", "favourites", "accesskey", f.accesskey, "groups", groups);
    }

    private JsonObject favourites(Req r)
    {
        Account a = r.s.account;
        if (a == null) return error("general", "Bitte melden Sie sich an, um Merkzettel zu nutzen.");
        if (r.path.endsWith("/list")) return ok(favLists(r));
        if (r.path.endsWith("/save"))
        {
            Map<String, String> save = new HashMap<>();
            form(r.str("save"), save);
            String name = save.getOrDefault("name", "").isBlank() ? "Meine Favoriten" : save.get("name").trim();
            FavList f = favList(a, save.getOrDefault("favouritelistid", "0"));
            if (f == null && !"0".equals(save.getOrDefault("favouritelistid", "0"))) return error("general", "Der Merkzettel wurde nicht gefunden.");
            if (f == null)
            {
                f = new FavList();
                f.id = (int) next();
                f.accesskey = token();
                a.lists.add(f);
            }
            f.name = name;
            return ok(favLists(r));
        }
        if (r.path.endsWith("/delete") && r.path.contains("favouritelist"))
        {
            return a.lists.removeIf(f -> String.valueOf(f.id).equals(r.str("favouritelistid"))) ? ok(favLists(r)) : error("general", "Der Merkzettel wurde nicht gefunden.");
        }
        FavList f = favList(a, r.str("listId"));
        if (f == null) return error("general", "Der Merkzettel wurde nicht gefunden.");
        if (r.path.endsWith("/item/add"))
        {
            for (JsonElement e : r.body.getAsJsonArray("products"))
            {
                String error = putLine(f.items, e.getAsJsonObject(), true, new ArrayList<>());
                if (error != null) return error("general", error);
            }
        }
        else if (r.path.endsWith("/item/delete") && !f.items.values().removeIf(l -> l.key.equals(r.str("key")))) return error("general", "Das Produkt ist nicht auf dem Merkzettel.");
        else if (r.path.endsWith("/cart/move"))
        {
            for (Line l : r.s.basket.lines.values())
            {
                putLine(f.items, obj("sku", l.sku, "customerPreference", l.pref, "usedLoyaltyPoints", l.points, "quantity", l.qty), true, new ArrayList<>());
            }
        }
        return ok(favJson(f, r));
    }

    //endregion

    //region Bestellungen

    private List<Order> ordersOf(Session s)
    {
        List<Order> list = new ArrayList<>(orders.values().stream().filter(o -> s.account != null ? o.account == s.account : o.session.equals(s.id)).toList());
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    // Status aus der Zeit: bis zum Annahmeschluss am Vortag stornierbar, am Vortag in Arbeit, ab dem Liefertag versandt
    static String status(Order o)
    {
        if (o.canceled) return "canceled";
        if (o.parcels > 0) return "shipped";
        ZonedDateTime now = ZonedDateTime.now(), day = o.delivery.atStartOfDay(now.getZone());
        return now.isBefore(day.minusHours(12)) ? "awaiting_execution" : now.isBefore(day) ? "executing" : "shipped";
    }

    private JsonObject orderList(Req r)
    {
        if (r.s.account == null) return error("general", "Bitte melden Sie sich an.");
        List<Order> list = ordersOf(r.s);
        int size = num(r.str("page_size")) == 0 ? 25 : num(r.str("page_size")), from = Math.max(0, num(r.str("page")) - 1) * size;
        JsonArray a = new JsonArray();
        for (Order o : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size)))
        {
            a.add(obj("id", o.id, "datePurchased", o.date.format(DAY), "grandTotal", money(o.totals.gross), "orderDeliveryStatus", status(o),
                    "articleCount", String.valueOf(o.totals.count), "trackingLinks", trackingLinks(o, r.base)));
        }
        return ok(a);
    }

    private JsonObject order(Req r)
    {
        String id = r.path.endsWith("ordertracking") ? r.str("order_id") : r.str("orderId");
        Order o = ordersOf(r.s).stream().filter(x -> String.valueOf(x.id).equals(id.trim())).findFirst().orElse(null);
        if (o == null) return error("ErrorMobile", "Die Bestellung " + id + " wurde nicht gefunden.");
        JsonArray items = new JsonArray();
        o.lines.forEach(l -> items.add(lineJson(l, r.base, r.s.basket.postalCode)));
        if (r.path.endsWith("cancelorder"))
        {
            if (!status(o).equals("awaiting_execution")) return error("ErrorMobile", "Die Bestellung " + o.id + " kann nicht mehr storniert werden.");
            o.canceled = true;
            o.lines.forEach(l -> catalog.product(l.sku).stock += l.qty);
            return ok(obj("orderMessage", "Ihre Bestellung " + o.id + " wurde storniert."));
        }
        if (r.path.endsWith("ordertracking"))
        {
            JsonArray products = new JsonArray();
            for (Line l : o.lines)
            {
                Catalog.Prod p = catalog.product(l.sku);
                Catalog.Cat c = catalog.category(p.cat), parent = catalog.category(c.parent);
                products.add(obj("transaction_id", String.valueOf(o.id), "name", p.name, "sku", p.sku, "category", c.name,
                        "category_path", (parent == null ? "" : parent.name + "/") + c.name, "price", p.price, "quantity", l.qty, "currency_code", "EUR"));
            }
            return ok(obj("transaction_id", String.valueOf(o.id), "affiliation", "MyTime App", "revenue", Math.round(o.totals.gross * 100) / 100.0, "tax", Math.round((o.totals.gross - o.totals.net) * 100) / 100.0,
                    "shipping", o.totals.shipping, "shipping_name", "Lieferung", "shipping_sku", "", "currency_code", "EUR", "products", products,
                    "customer_id", o.account == null ? "" : o.account.id, "customer_postcode", str(o.address, "postcode"), "customer_city", str(o.address, "city"), "customer_country", "DE"));
        }
        if (r.str("format").equals("order.json.items")) return ok(obj("items", arrayOf(obj("groupName", "Bestellung " + o.id, "items", items, "itemCount", items.size()))));
        JsonArray additional = new JsonArray();
        additional.add(obj("text", "Pfand", "valueType", "price", "value", money(o.totals.deposit)));
        additional.add(obj("text", "Versandkosten", "valueType", "price", "value", money(o.totals.shipping)));
        return ok(obj("id", o.id, "date", o.date.format(DAY), "deliveryDate", o.delivery.format(DAY), "orderDeliveryStatus", status(o),
                "cancellationIsPossible", status(o).equals("awaiting_execution"), "paqatoLandingPageUrl", r.base + "mytime/account",
                "paymentMethod", o.payment, "invoiceAddress", o.address, "shippingAddress", o.address,
                "tracking", obj("identCodeUrls", new JsonArray(), "deliveryNoteUrls", document(o, "lieferschein", "Lieferschein"), "invoiceUrls", document(o, "rechnung", "Rechnung")),
                "summary", obj("purchaseValue", money(o.totals.goods - o.totals.discount), "grandGrossTotalValue", money(o.totals.gross),
                        "grandTotalSavings", o.totals.savings > 0 ? money(o.totals.savings) : "", "profitItems", new JsonArray(), "couponItems", o.totals.coupons,
                        "additionalItems", additional, "articleCount", o.totals.count)));
    }

    private static JsonArray trackingLinks(Order o, String base)
    {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= o.parcels; i++) a.add(base + "sendungsverfolgung/" + o.id + "-" + i);
        return a;
    }

    // Rechnung und Lieferschein gibt es, sobald die Bestellung verschickt ist
    private JsonArray document(Order o, String kind, String text)
    {
        return o.parcels == 0 ? new JsonArray() : arrayOf(obj("url", secureUrl("/mytime/" + kind + "/" + o.id + ".pdf"), "linkText", text));
    }

    private static JsonArray arrayOf(JsonElement e)
    {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private String checkoutError(Session s)
    {
        Basket b = s.basket;
        if (b.lines.isEmpty()) return "Ihr Warenkorb ist leer.";
        if (totals(b).goods < catalog.ship("minOrder")) return "Der Mindestbestellwert von " + money(catalog.ship("minOrder")) + " ist noch nicht erreicht.";
        for (Line l : b.lines.values())
        {
            if (catalog.product(l.sku).offline) return catalog.product(l.sku).name + " ist zurzeit nicht lieferbar.";
        }
        if (!shortLines(b).isEmpty() && b.shifted.isEmpty()) return "Nicht alle Artikel sind in der gewünschten Menge vorrätig.";
        return ageError(s).isEmpty() ? null : ageError(s);
    }

    // Legt die Bestellung aus dem Korb der Sitzung an (Kasse), bucht den Bestand ab und leert den Korb
    private Order placeOrder(Session s)
    {
        Basket b = s.basket;
        Order o = new Order();
        o.id = next();
        o.date = ZonedDateTime.now();
        o.delivery = b.shifted.isEmpty() ? earliestDelivery() : LocalDate.parse(b.shifted);
        o.payment = s.checkout.getOrDefault("payment", "Rechnung");
        o.address = new JsonObject();
        for (String k : FIELDS) o.address.addProperty(k, s.checkout.getOrDefault(k, ""));
        o.address.addProperty("country", "Deutschland");
        o.address.addProperty("customerId", s.account == null ? "" : s.account.id);
        o.lines = new ArrayList<>(b.lines.values());
        o.totals = totals(b);
        o.account = s.account;
        o.session = s.id;
        o.lines.forEach(l -> catalog.product(l.sku).stock = Math.max(0, catalog.product(l.sku).stock - l.qty));
        orders.put(o.id, o);
        b.lines = new LinkedHashMap<>();
        b.vouchers.clear();
        b.shifted = "";
        if (!b.rememberMoincard) b.moincard = "";
        s.lastOrder = o.id;
        s.guest = s.account == null;
        return o;
    }

    //endregion

    //region Webseiten

    static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body)
    {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private String productLinks(List<Catalog.Prod> list)
    {
        return "<ul>" + list.stream().map(p -> "<li><a href=\"/mytime/" + p.name.replaceAll("\\W+", "-") + "_" + p.sku + ".html\">" + esc(p.name) + "</a> " + money(p.price)
                + (p.old > 0 ? " <s>" + money(p.old) + "</s>" : "") + "</li>").collect(Collectors.joining()) + "</ul>";
    }

    private String linesTable(Session s)
    {
        Totals t = totals(s.basket);
        return "<table>" + s.basket.lines.values().stream().map(l -> "<tr><td>" + l.qty + " ×</td><td>" + esc(catalog.product(l.sku).name) + (l.pref.isEmpty() ? "" : " (" + esc(l.pref) + ")")
                + "</td><td>" + money(catalog.product(l.sku).price * l.qty) + "</td></tr>").collect(Collectors.joining())
                + "<tr><td></td><td>Pfand</td><td>" + money(t.deposit) + "</td></tr><tr><td></td><td>Rabatt</td><td>" + money(-t.discount) + "</td></tr><tr><td></td><td>Versand</td><td>"
                + money(t.shipping) + "</td></tr><tr><th></th><th>Gesamt</th><th>" + money(t.gross) + "</th></tr></table>";
    }

    private String checkoutForm(Session s, String error)
    {
        Map<String, String> v = new HashMap<>(s.checkout);
        if (s.account != null)
        {
            String[] from = { "firstname", "lastname", "street", "streetNo", "zip", "city", "telephone", "gender" };
            for (int i = 0; i < from.length; i++) v.putIfAbsent(FIELDS[i], str(s.account.data, from[i]));
            v.put("email", s.account.email);
        }
        StringBuilder b = new StringBuilder(error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>").append(linesTable(s))
                .append("<form method=\"post\" action=\"/mytime/checkout/process\">");
        for (int i = 0; i < FIELDS.length; i++)
        {
            b.append("<p><label>").append(LABELS[i]).append(" <input name=\"").append(FIELDS[i]).append("\" value=\"").append(esc(v.getOrDefault(FIELDS[i], ""))).append("\"></label></p>");
        }
        return html("Kasse", b.append("<p><select name=\"payment\"><option>Rechnung</option><option>Lastschrift</option><option>PayPal</option></select></p>")
                .append("<button type=\"submit\">Zahlungspflichtig bestellen</button></form><p><a href=\"/mytime/cart\">Zurück zum Warenkorb</a></p>").toString());
    }

    private Object checkout(Req r)
    {
        Session s = r.s;
        String error = checkoutError(s);
        if (r.path.endsWith("checkout_confirmation"))
        {
            Order o = orders.get(s.lastOrder);
            return o == null ? html("Kasse", "<p>Es liegt keine Bestellung vor.</p>") : html("Vielen Dank für Ihre Bestellung!", "<p>Ihre Bestellnummer: <span id=\"orderId\">" + o.id
                    + "</span></p><p>Gesamtbetrag " + money(o.totals.gross) + ", Lieferung am " + o.delivery.format(DAY) + ".</p><p><a href=\"/\">Weiter einkaufen</a></p>");
        }
        if (error != null) return html("Kasse", "<p class=\"error\">" + esc(error) + "</p><p><a href=\"/mytime/cart\">Zum Warenkorb</a></p>");
        if (!r.method.equals("POST")) return checkoutForm(s, null);
        s.checkout.putAll(r.query);
        for (String k : FIELDS)
        {
            if (s.checkout.getOrDefault(k, "").isBlank() && !k.matches("company|telephone|gender")) return checkoutForm(s, "Bitte füllen Sie alle Pflichtfelder aus.");
        }
        if (!s.checkout.get("postcode").matches("\\d{5}")) return checkoutForm(s, "Bitte geben Sie eine gültige Postleitzahl ein.");
        placeOrder(s);
        return "redirect:/mytime/checkout_confirmation";
    }

    private Object page(Req r)
    {
        String p = r.path.replaceAll("/+$", "");
        Matcher product = Pattern.compile("/(?:mytime/)?[^/]*_(\\d{10})\\.html").matcher(p);
        Matcher img = Pattern.compile("/img/([pcbm])/(\\w+)\\.png").matcher(p);
        String[] parts = p.replaceFirst("^/(mytime/)?", "").split("/"); // Seiten der App liegen ohne /mytime/ (UrlManager)
        String id = parts.length > 1 ? parts[1] : "";
        if (img.matches()) return image(img.group(1), img.group(2));
        if (p.isEmpty() || p.equals("/mytime"))
        {
            return html("MyTime – Ihr Supermarkt online", categoryLinks(catalog.root) + "<h2>Angebote</h2>" + productLinks(catalog.products.stream().filter(x -> x.old > 0).toList())
                    + "<p><a href=\"/mytime/impressum\">Impressum</a> · <a href=\"/mytime/agb\">AGB</a> · <a href=\"/mytime/datenschutz\">Datenschutz</a></p>");
        }
        if (product.matches() && catalog.product(product.group(1)) != null)
        {
            Catalog.Prod x = catalog.product(product.group(1));
            return html(x.name, "<p>" + esc(x.brand + ", " + x.size + ", Herkunft: " + x.origin) + "</p><p>" + money(x.price) + " " + Catalog.basePrice(x)
                    + (x.deposit > 0 ? ", zzgl. " + money(x.deposit) + " Pfand" : "") + "</p><p>" + esc(x.text) + "</p>");
        }
        if (parts[0].equals("checkout") || parts[0].startsWith("checkout_")) return checkout(r);
        if (p.equals("/account/password")) return passwordForgotten(r);
        if (p.endsWith(".pdf")) return pdf(r, parts[0], id.replace(".pdf", ""));
        Catalog.Cat c = catalog.category(id);
        JsonObject m = catalog.markets.stream().filter(x -> str(x, "acronym").equals(id)).findFirst().orElse(null);
        String[] info = catalog.pages.get(parts[0]);
        return switch (parts[0])
        {
            case "kategorie" -> c == null ? null : html(c.name, "<p>" + esc(c.description) + "</p>" + categoryLinks(c.id) + productLinks(Catalog.sort(catalog.inCategory(c.id), "fame", Map.of())));
            case "cart" -> html("Warenkorb", linesTable(r.s) + "<p>" + (checkoutError(r.s) == null ? "<a href=\"/mytime/checkout/address\">Zur Kasse</a>" : esc(checkoutError(r.s))) + "</p>");
            case "account" -> r.s.account == null ? html("Mein Konto", "<p>Bitte melden Sie sich in der App an.</p>") : html("Mein Konto", "<p>" + esc(str(r.s.account.data, "firstname")
                    + " " + str(r.s.account.data, "lastname") + ", " + r.s.account.email) + "</p><ul>" + ordersOf(r.s).stream().map(o -> "<li>Bestellung " + o.id + " vom "
                    + o.date.format(DAY) + ": " + money(o.totals.gross) + " (" + status(o) + ")</li>").collect(Collectors.joining()) + "</ul>");
            case "aktuelles", "prospekt" -> html("Aktuelle Angebote", productLinks(catalog.products.stream().filter(x -> x.old > 0).toList())
                    + (parts[0].equals("prospekt") && m != null ? "<p><a href=\"" + secureUrl("/prospekt/" + id + ".pdf") + "\">Prospekt als PDF</a></p>" : ""));
            case "sendungsverfolgung" -> parcel(id);
            case "markt" -> m == null ? null : html(str(m, "name"), "<p>" + esc(str(m, "street") + ", " + str(m, "zip") + " " + str(m, "city") + ", Telefon " + str(m, "phone"))
                    + "</p><p>" + esc(m.get("openingHours").toString().replaceAll("[{}\\[\\]\"]", " ")) + "</p>" + str(m, "differentOpeningHours"));
            case "unser-markt" -> html(info[0], "<p>" + esc(info[1]) + "</p><p><a href=\"/combi/Marktsuche\">Marktsuche</a></p>"); // Link wie auf der Combi-Seite
            default -> info == null ? null : html(info[0], "<p>" + esc(info[1]) + "</p>");
        };
    }

    private String parcel(String code)
    {
        Matcher m = Pattern.compile("(\\d+)-(\\d+)").matcher(code);
        Order o = m.matches() ? orders.get(Long.parseLong(m.group(1))) : null;
        if (o == null || num(m.group(2)) < 1 || num(m.group(2)) > o.parcels) return null;
        return html("Sendungsverfolgung", "<p>Paket " + m.group(2) + " von " + o.parcels + " der Bestellung " + o.id + ": unterwegs, Zustellung am " + o.delivery.format(DAY) + ".</p>");
    }

    private record Pdf(String name, byte[] data)
    {
    }

    // Rechnung und Lieferschein einer eigenen, verschickten Bestellung; Prospekt eines Markts mit den aktuellen Angeboten
    private Pdf pdf(Req r, String kind, String id)
    {
        if (kind.equals("prospekt"))
        {
            JsonObject m = catalog.markets.stream().filter(x -> str(x, "acronym").equals(id)).findFirst().orElse(null);
            return m == null ? null : new Pdf("Prospekt_" + id + ".pdf", pdfBytes("Prospekt " + str(m, "name"), catalog.products.stream().filter(x -> x.old > 0)
                    .map(x -> x.name + "  " + money(x.price) + " statt " + money(x.old)).toList()));
        }
        Order o = ordersOf(r.s).stream().filter(x -> String.valueOf(x.id).equals(id) && x.parcels > 0).findFirst().orElse(null);
        if (o == null || !kind.matches("rechnung|lieferschein")) return null;
        boolean invoice = kind.equals("rechnung");
        List<String> lines = new ArrayList<>(List.of(str(o.address, "firstname") + " " + str(o.address, "lastname"), str(o.address, "street") + " " + str(o.address, "streetNumber"),
                str(o.address, "postcode") + " " + str(o.address, "city"), ""));
        o.lines.forEach(l -> lines.add(l.qty + " x " + catalog.product(l.sku).name + (invoice ? "  " + money(catalog.product(l.sku).price * l.qty) : "")));
        if (invoice) lines.addAll(List.of("Pfand  " + money(o.totals.deposit), "Versand  " + money(o.totals.shipping), "Gesamt  " + money(o.totals.gross) + " (" + o.payment + ")"));
        else lines.add("Lieferung am " + o.delivery.format(DAY) + " in " + o.parcels + " Paket(en)");
        String title = (invoice ? "Rechnung" : "Lieferschein");
        return new Pdf(title + "_" + o.id + ".pdf", pdfBytes(title + " " + o.id + " vom " + o.date.format(DAY), lines));
    }

    // Einseitiges PDF (Helvetica, WinAnsi): Titel und Zeilen
    private static byte[] pdfBytes(String title, List<String> lines)
    {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + pdfText(title) + ") Tj /F1 11 Tf 0 -30 Td");
        lines.forEach(l -> text.append(" (").append(pdfText(l)).append(") Tj 0 -16 Td"));
        text.append(" ET");
        String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
        // windows-1252 hat ein Byte je Zeichen: Zeichenpositionen sind die Byte-Positionen der xref-Tabelle
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++)
        {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.Charset.forName("windows-1252"));
    }

    private static String pdfText(String s)
    {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private String categoryLinks(String id)
    {
        return "<ul>" + catalog.children(id).stream().map(k -> "<li><a href=\"/mytime/kategorie/" + k.id + "\">" + esc(k.name) + "</a></li>").collect(Collectors.joining()) + "</ul>";
    }

    // Einfaches Bild je Produkt, Kategorie, Banner oder Markt: Farbe aus dem Schlüssel
    private byte[] image(String kind, String key)
    {
        return images.computeIfAbsent(kind + key, k ->
        {
            int w = kind.equals("b") ? 800 : 300, h = 300;
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((k.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, w, h);
            g.setColor(java.awt.Color.WHITE);
            g.fillOval(w / 2 - 90, 60, 180, 180);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try
            {
                javax.imageio.ImageIO.write(img, "png", out);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    //endregion
}
