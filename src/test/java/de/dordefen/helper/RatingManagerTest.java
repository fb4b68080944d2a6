/*
 * Checks when RatingManager considers a rating request due. With launches and orders already at
 * their thresholds, the first startReview only records the first day. Once that day lies three
 * days back, an order count one below the threshold still blocks, and incrementOrderAmount makes
 * the condition true. The preferences persist through the test, so each step builds on the one
 * before.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Bedingungen der Bewertungsabfrage: 3 Tage seit der ersten Nutzung, 5 Starts, 2 Bestellungen.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest
{
    @Test
    public void conditionsNeedDaysLaunchesAndOrders()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences.saveToPreferences(Preferences.RATE_APP_LAUNCHES, RatingManager.RATE_LAUNCH);
        Preferences.saveToPreferences(Preferences.RATE_ORDER_AMOUNT, RatingManager.RATE_ORDER);

        RatingManager.getInstance().startReview(activity); // erster Tag wird gemerkt
        assertFalse(RatingManager.getInstance().isReviewContidtionReached());

        // Moving the stored day 3 * 86,400,000 ms into the past meets the day condition; the order
        // count is lowered at the same time, so the order condition alone fails.
        Preferences.saveToPreferences(Preferences.RATE_LAST_USEFUL_DAY, System.currentTimeMillis() - 3 * 86400000L);
        Preferences.saveToPreferences(Preferences.RATE_ORDER_AMOUNT, RatingManager.RATE_ORDER - 1);
        RatingManager.getInstance().startReview(activity);
        assertFalse(RatingManager.getInstance().isReviewContidtionReached());

        // Raises orders from RATE_ORDER - 1 back to RATE_ORDER, the last missing condition.
        RatingManager.getInstance().incrementOrderAmount();
        assertTrue(RatingManager.getInstance().isReviewContidtionReached());
    }
}
