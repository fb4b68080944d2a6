// Stand-in für den MyTime-Shop-Server: das Sortiment aus shop.json, Produkt-JSON, Suche, Filter und Sortierung.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Catalog
{
    static class Cat
    {
        String id, parent, name, description = "";
    }

    static class Prod
    {
        String sku, ean, name, cat, brand, origin, size, text = "";
        List<String> prefs = new ArrayList<>();
        double price, old, deposit, vat = 7;
        int fame, stock, max = 99, age, views = 1; // views: Anzahl der Produktbilder
        boolean cold, frozen, isNew, offline;
    }

    String root, stopwords;
    List<Cat> categories;
    List<Prod> products;
    List<JsonObject> banners, markets;
    Map<String, JsonObject> vouchers;
    Map<String, String[]> pages;
    JsonObject shipping, features, app;
    List<String> deliveryArea;

    static Catalog load()
    {
        return new Gson().fromJson(new InputStreamReader(Catalog.class.getResourceAsStream("/shopserver/shop.json"), StandardCharsets.UTF_8), Catalog.class);
    }

    static String money(double value)
    {
        return String.format(Locale.GERMANY, "%.2f €", value);
    }

    double ship(String key)
    {
        return shipping.get(key).getAsDouble();
    }

    Prod product(String sku)
    {
        return products.stream().filter(p -> p.sku.equals(sku)).findFirst().orElse(null);
    }

    Cat category(String id)
    {
        return categories.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    List<Cat> children(String id)
    {
        return categories.stream().filter(c -> c.parent.equals(id)).toList();
    }

    // Liegt die Kategorie catId (oder ein Produkt darin) unterhalb von ancestor?
    boolean below(String catId, String ancestor)
    {
        for (Cat c = category(catId); c != null; c = category(c.parent))
        {
            if (c.id.equals(ancestor)) return true;
        }
        return ancestor.equals(root);
    }

    List<Prod> inCategory(String id)
    {
        return products.stream().filter(p -> below(p.cat, id)).toList();
    }

    // Suche: jedes Wort muss in Name, Marke oder Kategorie vorkommen (einfache Stammform), Treffer im Namen zählen mehr
    Map<Prod, Integer> search(String query)
    {
        Map<Prod, Integer> hits = new HashMap<>();
        String[] words = query.toLowerCase(Locale.GERMAN).trim().split("\\s+");
        for (Prod p : products)
        {
            String name = p.name.toLowerCase(Locale.GERMAN);
            String hay = name + " " + p.brand.toLowerCase(Locale.GERMAN) + " " + category(p.cat).name.toLowerCase(Locale.GERMAN);
            int score = 0;
            for (String w : words)
            {
                String stem = w.length() > 4 ? w.replaceAll("(en|n|e|s)$", "") : w;
                if (!hay.contains(stem)) { score = -1; break; }
                score += name.startsWith(stem) ? 3 : name.contains(stem) ? 2 : 1;
            }
            if (score > 0) hits.put(p, score);
        }
        return hits;
    }

    // Facetten pf_category (Kategorie-IDs), pf_manufacturer (Marke), pf_herkunft (Herkunft)
    List<Prod> facets(List<Prod> list, JsonObject facets)
    {
        List<Prod> out = new ArrayList<>();
        for (Prod p : list)
        {
            if (match(facets, "pf_category", v -> below(p.cat, v)) && match(facets, "pf_manufacturer", p.brand::equals) && match(facets, "pf_herkunft", p.origin::equals)) out.add(p);
        }
        return out;
    }

    private static boolean match(JsonObject facets, String key, java.util.function.Predicate<String> test)
    {
        JsonElement e = facets == null ? null : facets.get(key);
        JsonArray values = e == null || e.isJsonNull() ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray().deepCopy() : asArray(e);
        values.remove(com.google.gson.JsonNull.INSTANCE); // die App schickt bei der Suche pf_category [null] oder [""]
        values.remove(new com.google.gson.JsonPrimitive(""));
        if (values.isEmpty()) return true;
        for (JsonElement v : values)
        {
            if (test.test(v.getAsString())) return true;
        }
        return false;
    }

    private static JsonArray asArray(JsonElement e)
    {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static List<Prod> sort(List<Prod> list, String sort, Map<Prod, Integer> score)
    {
        Comparator<Prod> fame = Comparator.comparingInt(p -> -p.fame);
        Comparator<Prod> c = switch (sort == null ? "" : sort)
        {
            case "name-asc" -> Comparator.comparing(p -> p.name);
            case "name-desc" -> Comparator.comparing((Prod p) -> p.name).reversed();
            case "cost-asc" -> Comparator.comparingDouble(p -> p.price);
            case "cost-desc" -> Comparator.comparingDouble((Prod p) -> p.price).reversed();
            case "besthit" -> Comparator.comparingInt((Prod p) -> -score.getOrDefault(p, 0)).thenComparing(fame);
            default -> fame;
        };
        List<Prod> out = new ArrayList<>(list);
        out.sort(c);
        return out;
    }

    // Filtergruppen für die Filterseite, gezählt über die Produkte der Auswahl; der Kategoriebaum ist der Pfad bis zur
    // gewählten Kategorie (target) mit deren Unterkategorien, wie ihn RefineFragment.rekursiveItemCategory abschreitet
    JsonArray filters(List<Prod> list, String target)
    {
        JsonArray out = new JsonArray();
        if (list.isEmpty()) return out;
        JsonArray tree = new JsonArray();
        tree.add(node(category(root) == null ? rootCat() : category(root), list, target));
        out.add(filter("pf_category", "Kategorie", tree));
        for (String[] f : new String[][] { { "pf_manufacturer", "Marke" }, { "pf_herkunft", "Herkunft" } })
        {
            Map<String, Integer> counts = new TreeMap<>();
            list.forEach(p -> counts.merge(f[0].equals("pf_herkunft") ? p.origin : p.brand, 1, Integer::sum));
            JsonArray items = new JsonArray();
            counts.forEach((name, n) -> items.add(item(name, n, "")));
            out.add(filter(f[0], f[1], items));
        }
        return out;
    }

    private Cat rootCat()
    {
        Cat c = new Cat();
        c.id = root;
        c.name = "Alle Kategorien";
        return c;
    }

    private JsonObject node(Cat c, List<Prod> list, String target)
    {
        JsonObject n = item(c.name, (int) list.stream().filter(p -> below(p.cat, c.id)).count(), c.id);
        for (Cat child : below(target, c.id) ? children(c.id) : List.<Cat>of())
        {
            JsonObject sub = node(child, list, target);
            if (sub.get("quantity").getAsInt() > 0) n.getAsJsonArray("items").add(sub);
        }
        return n;
    }

    private static JsonObject item(String name, int quantity, String categoryId)
    {
        JsonObject i = new JsonObject();
        i.addProperty("name", name);
        i.addProperty("quantity", quantity);
        i.addProperty("category_id", categoryId);
        i.add("items", new JsonArray());
        return i;
    }

    private static JsonObject filter(String id, String title, JsonArray items)
    {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("title", title);
        f.add("items", items);
        return f;
    }

    // Grundpreis aus der Packungsgröße, z. B. "500 g" -> "1 kg = 3,98 €"
    static String basePrice(Prod p)
    {
        Matcher m = Pattern.compile("(?:(\\d+) x )?([\\d,]+) (g|kg|ml|l)").matcher(p.size);
        if (!m.matches()) return "";
        double amount = Double.parseDouble(m.group(2).replace(',', '.')) * (m.group(1) == null ? 1 : Integer.parseInt(m.group(1)));
        boolean small = m.group(3).equals("g") || m.group(3).equals("ml");
        return "1 " + (m.group(3).contains("g") ? "kg" : "l") + " = " + money(p.price / (small ? amount / 1000 : amount));
    }

    // Produkt im Format der App (Product/ProductBasic); amount = Menge in Korb oder Liste
    JsonObject json(Prod p, String base, int amount, String postalCode)
    {
        JsonObject b = new JsonObject();
        b.addProperty("sku", p.sku);
        b.addProperty("ean", p.ean);
        b.addProperty("name", p.name);
        b.addProperty("weight", "(" + p.size + ")");
        b.addProperty("manufacturer", p.brand);
        b.addProperty("old_price", p.old > 0 ? money(p.old) : "");
        b.addProperty("data-price", p.price);
        b.addProperty("price", money(p.price));
        b.addProperty("bulk_price", basePrice(p));
        b.addProperty("deposit", p.deposit > 0 ? money(p.deposit) : "");
        b.addProperty("cold", p.cold);
        b.addProperty("frozen", p.frozen);
        JsonObject o = new JsonObject();
        o.add("productbasic", b);
        JsonObject image = new JsonObject();
        image.addProperty("filename", p.sku + ".png");
        image.addProperty("src", base + "img/p/" + p.sku + ".png");
        image.addProperty("thumb", base + "img/p/" + p.sku + ".png");
        image.addProperty("alt", p.name);
        o.add("image", image);
        JsonArray images = new JsonArray();
        images.add(image);
        for (int i = 2; i <= p.views; i++)
        {
            JsonObject view = image.deepCopy();
            view.addProperty("src", base + "img/p/" + p.sku + "_" + i + ".png");
            images.add(view);
        }
        o.add("images", images);
        JsonObject a = new JsonObject();
        a.addProperty("default", Math.max(amount, 1));
        a.addProperty("min", 1);
        a.addProperty("max", p.max);
        a.addProperty("step", 1);
        a.addProperty("pieceWithDevice", "Stück");
        o.add("amount", a);
        o.addProperty("quantity", Math.max(amount, 1));
        o.addProperty("unavailable", p.offline);
        JsonObject area = new JsonObject();
        // Kühl- und Tiefkühlware liefert der Shop nur ins Liefergebiet: ohne Postleitzahl ist das offen ("unknown")
        boolean regional = p.cold || p.frozen;
        area.addProperty("status", !regional ? "available" : postalCode.isEmpty() ? "unknown" : deliveryArea.stream().anyMatch(postalCode::startsWith) ? "available" : "unavailable");
        o.add("deliveryAreaAvailability", area);
        o.addProperty("needsAgeVerification", p.age > 0);
        JsonObject disturber = new JsonObject();
        disturber.addProperty("type", p.old > 0 ? "discount" : p.isNew ? "new" : "");
        disturber.addProperty("title", p.old > 0 ? "-" + Math.round(100 - p.price * 100 / p.old) + " %" : p.isNew ? "Neu" : "");
        o.add("disturberInfo", disturber);
        JsonObject notes = new JsonObject();
        if (p.old > 0) notes.addProperty("saved", "Sie sparen " + money(p.old - p.price));
        if (p.age > 0) notes.addProperty("age", "Abgabe nur an Personen ab " + p.age + " Jahren");
        o.add("notes", notes);
        JsonArray prefs = new JsonArray();
        for (String pref : p.prefs)
        {
            JsonObject po = new JsonObject();
            po.addProperty("key", "Zubereitung");
            po.addProperty("value", pref);
            po.addProperty("string", pref);
            po.addProperty("hash", Integer.toHexString(pref.hashCode()));
            prefs.add(po);
        }
        o.add("prefOptionArray", prefs);
        o.addProperty("customerPreference", p.prefs.isEmpty() ? "" : p.prefs.get(0));
        return o;
    }
}
