/*
 * Checks that an install referrer broadcast sets the merchant id only when it carries a campaign.
 * The test also checks that the merchant id and the raw referrer are stored in preferences, and
 * that the application reads the merchant id back from preferences when it is created again.
 */
package de.dordefen.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;

@RunWith(RobolectricTestRunner.class)
public class InstallationReceiverTest
{
    @Test
    public void referrerSetsAndKeepsMerchantId()
    {
        Context context = ApplicationProvider.getApplicationContext();
        // The referrer is URL-encoded: %3D stands for = and %26 for &, so it holds utm_source,
        // utm_campaign and MerchantID parameters.
        String referrer = "utm_source%3Dnewsletter%26utm_campaign%3Dsommer%26MerchantID%3DBigAds";

        // setPackage limits delivery to the app's own receivers; idling the main looper then runs
        // onReceive.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("de.dordefen").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("BigAds", MyTimeUtility.MERCHANT_ID);
        assertEquals("BigAds", Preferences.readFromPreferences(Preferences.CAMPAIGN, ""));
        // The raw referrer is stored still encoded.
        assertEquals(referrer, Preferences.readFromPreferences(Preferences.RAW_REFERRER, ""));

        // nach einem Neustart der App gilt sie weiter
        MyTimeUtility.MERCHANT_ID = "";
        ((android.app.Application) context).onCreate();
        assertEquals("BigAds", MyTimeUtility.MERCHANT_ID);
    }

    @Test
    public void merchantIdOnlyWithCampaign()
    {
        MyTimeUtility.MERCHANT_ID = "";
        // onReceive is called directly, without a broadcast; this referrer has utm_source and
        // MerchantID but no utm_campaign, so the merchant id stays empty.
        new InstallationReceiver().onReceive(ApplicationProvider.getApplicationContext(),
            new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dflyer%26MerchantID%3DOther"));

        assertEquals("", MyTimeUtility.MERCHANT_ID);
    }
}
