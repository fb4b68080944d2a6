package de.dordefen.helper;

import static org.junit.Assert.assertEquals;

import de.dordefen.MyTimeApplication;

import org.junit.After;
import org.junit.Test;

public class UrlManagerTest {

    @After
    public void clearProperty() {
        System.clearProperty(UrlManager.PROPERTY_SHOP_URL);
    }

    @Test
    public void shopUrlFollowsSystem() {
        assertEquals("https://www.shop-a.example", UrlManager.getShopUrl(MyTimeApplication.Server.SYSTEM_LIVE));
        assertEquals("https://staging.shop-a.example", UrlManager.getShopUrl(MyTimeApplication.Server.SYSTEM_TEST_GLOBAL));
    }

    @Test
    public void propertyOverridesSystemWithoutTrailingSlash() {
        System.setProperty(UrlManager.PROPERTY_SHOP_URL, "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080", UrlManager.getShopUrl(MyTimeApplication.Server.SYSTEM_LIVE));
    }
}
