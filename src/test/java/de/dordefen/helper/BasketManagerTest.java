/*
 * Checks the queries BasketManager answers about its local basket, using a fixed basket parsed
 * from JSON. Before each test the basket is deserialized with MyTimeJsonUtility and written into
 * the private mLocalBasket field by reflection, so no server call is involved. After each test
 * clearLocalBasket empties it again, because the singleton is shared across tests. The fixture
 * holds four lines in two groups: two lines with the same sku (one plain, one paid with loyalty
 * points), one line with a customer preference, and one unavailable line.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import de.dordefen.model.basket.Basket;
import de.dordefen.model.product.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Zustand des lokalen Warenkorbs, wie ihn fetchBasket aus der Serverantwort ("data") übernimmt. */
@RunWith(RobolectricTestRunner.class)
public class BasketManagerTest {

    /**
     * L1 and L2 share sku 1000000001 and differ only in usedLoyaltyPoints (0 vs 500), which the
     * multiple-in-basket and loyalty lookups rely on; L4 is the only line with unavailable true.
     */
    private static final String BASKET = "{\"id\":\"77\",\"accesskey\":\"k\",\"groups\":["
            + "{\"groupName\":\"Obst\",\"items\":["
            + "{\"listitemid\":\"L1\",\"productbasic\":{\"sku\":\"1000000001\"},\"amount\":{\"default\":3,\"min\":1,\"max\":99},\"usedLoyaltyPoints\":0},"
            + "{\"listitemid\":\"L2\",\"productbasic\":{\"sku\":\"1000000001\"},\"amount\":{\"default\":1,\"min\":1,\"max\":99},\"usedLoyaltyPoints\":500}]},"
            + "{\"groupName\":\"Fleisch\",\"items\":["
            + "{\"listitemid\":\"L3\",\"productbasic\":{\"sku\":\"2000000002\"},\"customerPreference\":\"dünn geschnitten\",\"amount\":{\"default\":2,\"min\":1,\"max\":99}},"
            + "{\"listitemid\":\"L4\",\"productbasic\":{\"sku\":\"3000000003\"},\"unavailable\":true,\"amount\":{\"default\":1,\"min\":1,\"max\":99}}]}]}";

    /**
     * Same singleton instance the reflection setup writes into and every assertion reads.
     */
    private final BasketManager basketManager = BasketManager.getInstance();

    @Before
    public void setBasket() throws Exception {
        Basket basket = new MyTimeJsonUtility().deserialize(JsonParser.parseString(BASKET), Basket.class);
        // The name must match BasketManager's private field exactly, otherwise getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        Field field = BasketManager.class.getDeclaredField("mLocalBasket");
        field.setAccessible(true);
        field.set(basketManager, basket);
    }

    @After
    public void clearBasket() {
        basketManager.clearLocalBasket();
    }

    @Test
    public void basketLinesBySkuPreferenceAndLoyaltyPoints() {
        // Four lines are counted even though two of them share a sku.
        assertEquals(4, basketManager.getBasketProductSize());
        assertTrue(basketManager.isProductMultipleInBasket("1000000001"));
        assertFalse(basketManager.isProductMultipleInBasket("2000000002"));
        assertEquals("L1", basketManager.getProductInBasket("1000000001").getSpecialProductId());
        assertEquals("L2", basketManager.getLoyaltyProduct("1000000001").getSpecialProductId());
        // Passing 0 loyalty points picks the plain line L1, whose default amount 3 comes back as a
        // string.
        assertEquals("3", basketManager.getLoyaltyProduct("1000000001", 0).getAmount());
        // Matched on both sku and preference text, giving line L3's amount 2.
        assertEquals("2", basketManager.getAmountProdutWithPref("2000000002", "dünn geschnitten"));
        // Only L4 is flagged unavailable.
        assertEquals(1, basketManager.howManyOfflineProducts());

        // Schlüssel der Zeile zum Löschen: Artikel + Präferenz + gewählte Bonuspunkte
        Product loyalty = new Product();
        loyalty.setSku("1000000001");
        loyalty.setSelectedLoyaltyPoints(500);
        // The 500 selected points match L2's usedLoyaltyPoints, so L2's list item id is returned
        // instead of L1's.
        assertEquals("L2", basketManager.getSpecialProductBasketKey(loyalty));

        // Katalogprodukte übernehmen Warenkorb-Status und Menge der normalen Zeile
        Product catalogProduct = new Product();
        catalogProduct.setSku("1000000001");
        List<Product> catalog = new ArrayList<>();
        catalog.add(catalogProduct);
        // The catalog product has no loyalty points set and takes amount 3, the amount of the
        // plain line L1.
        basketManager.updateProductStateInBasket(catalog);
        assertTrue(catalogProduct.isInBasket());
        assertEquals("3", catalogProduct.getAmount());

        // The key order follows the group order in the JSON, so the returned map keeps insertion
        // order.
        assertEquals(List.of("Obst", "Fleisch"), new ArrayList<>(basketManager.createCategoryProductOverview().keySet()));
    }

    @Test
    public void clearedBasketIsEmpty() {
        basketManager.clearLocalBasket();
        assertTrue(basketManager.isBasketEmpty());
        // After clearing, id and postal code read as empty strings, not null.
        assertEquals("", basketManager.getLocalBasket().getId());
        assertEquals("", basketManager.getPostalCode());
    }
}
