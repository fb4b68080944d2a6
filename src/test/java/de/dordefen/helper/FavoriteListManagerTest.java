/*
 * Checks how FavoriteListManager takes favorite lists from a server response: the lists come from
 * the data array and each product amount is capped at its max. A response whose data is an object
 * instead of an array leaves the earlier lists in place.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Regeln beim Übernehmen der Favoritenlisten aus der Serverantwort.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListManagerTest
{
    @Test
    public void listsTakenFromDataArrayWithAmountsCutToMaximum()
    {
        FavoriteListManager manager = FavoriteListManager.getInstance();
        manager.createFavoriteCatalogList(JsonParser.parseString("{\"data\":[{\"id\":5,\"name\":\"Vorrat\",\"accesskey\":\"k\",\"quantity\":1,"
                + "\"products\":[{\"productbasic\":{\"sku\":\"2111000011\"},\"amount\":{\"default\":9,\"max\":4}}]}]}"));
        // The default 9 exceeds the max 4, so the stored amount is 4, returned as a string.
        assertEquals("4", manager.getFavoriteCatalogList()[0].getProducts().get(0).getAmount());
        assertTrue(manager.isProdcutInFavoriteList("2111000011"));
        assertFalse(manager.isProdcutInFavoriteList("2111000022"));

        // Ein Objekt statt einer Liste (Fehlerantwort) lässt die bisherigen Listen stehen
        manager.createFavoriteCatalogList(JsonParser.parseString("{\"data\":{\"id\":7}}"));
        // Still the list from the first response.
        assertEquals("Vorrat", manager.getFavoriteCatalogList()[0].getName());
    }
}
