/*
 * Checks two URL helpers of MyTimeUtility. The first matches a URL against a regular expression
 * anchored at its start; the second pulls a ten-digit product sku out of a product page URL.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MyTimeUtilityTest {

    private final MyTimeUtility utility = new MyTimeUtility();

    @Test
    public void compareUrlsFindsPatternAnywhereFromStart() {
        // Präfix-Muster ohne $: auch längere URLs passen
        assertTrue(utility.compareUrls("^http(s)?:\\/\\/www.google.com/maps/dir/", "https://www.google.com/maps/dir/53.1,8.2"));
        // Query text after /agb still matches, so the pattern only has to match a prefix of the
        // URL.
        assertTrue(utility.compareUrls("^http(s)?:\\/\\/.*(mytime|combi).*\\/agb", "https://www.mytime.de/agb?x=1"));
        // The scheme must be http or https.
        assertFalse(utility.compareUrls("^http(s)?:\\/\\/.*(mytime|combi).*\\/agb", "ftp://www.mytime.de/agb"));
        // A null URL gives false instead of throwing.
        assertFalse(utility.compareUrls("^http(s)?:\\/\\/.*\\.pdf", null));
    }

    @Test
    public void findProductSkuTakesTenDigitsOfProductUrl() {
        assertEquals("0123456789", utility.findProductSku("https://www.mytime.de/Apfel-rot_0123456789.html?ref=nl"));
        // Five digits are too few, so the result is an empty string rather than null.
        assertEquals("", utility.findProductSku("https://www.mytime.de/Apfel_12345.html"));
    }
}
