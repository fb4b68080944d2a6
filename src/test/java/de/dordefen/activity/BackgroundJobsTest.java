/*
 * Starts MainActivity against the shop server through ShopTestSupport and checks work that runs
 * beside the screens. The tests cover the connectivity receiver showing and hiding the offline
 * NotificationFragment, and the visitorId cookie surviving a restart. They also cover cookie
 * values that contain "=", the in-app review shown once per session, and the rating dialog shown
 * instead when no review service is set up. Small helpers read the outcome from the fragment
 * manager, the cookie manager and the queue of started activities.
 */
package de.dordefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.finsky.inappreviewservice.InAppReviewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import retrofit2.Response;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.fragment.NotificationFragment;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimePushNotificationTest;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.RatingManager;
import de.dordefen.helper.UrlManager;
import de.dordefen.receivers.CheckInternetConnection;

/**
 * Hintergrundarbeiten, die MainActivity anstößt: Verbindungswächter, Cookies, Bewertungsabfrage.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest
{
    private static boolean offlineShown(MainActivity activity)
    {
        // The overlay counts as shown while any NotificationFragment is still added; a removed
        // fragment no longer matches.
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NotificationFragment && f.isAdded());
    }

    /** Android ruft einen in der Activity registrierten Empfänger mit der Activity als Context auf (Robolectric nicht). */
    private static void networkChanged(MainActivity activity)
    {
        // Walks all receivers registered on the application and calls only the
        // CheckInternetConnection ones directly, each with the activity and a CONNECTIVITY_ACTION
        // intent.
        shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
            .filter(w -> w.broadcastReceiver instanceof CheckInternetConnection)
            .forEach(w -> w.broadcastReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void lostNetworkShowsOfflineOverlay()
    {
        MainActivity activity = ShopTestSupport.startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // With no active network, the receiver sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        networkChanged(activity);
        ShopTestSupport.waitFor(() -> offlineShown(activity));

        shadowOf(cm).setActiveNetworkInfo(online);
        networkChanged(activity);
        // waitFor polls for up to 10 s; the overlay may leave only after the main looper has run.
        ShopTestSupport.waitFor(() -> !offlineShown(activity));
    }

    private static String visitorId()
    {
        // String.valueOf turns a null cookie string into "null", which does not match, so the
        // method returns null. The match stops at the first non-word character, so
        // "visitorId=ab12; x=1" yields "ab12".
        Matcher m = Pattern.compile("visitorId=(\\w+)").matcher(String.valueOf(MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL)));
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void sessionCookieReachesWebViewsAndSurvivesRestart()
    {
        MainActivity first = ShopTestSupport.startApp();
        String session = visitorId();
        assertTrue(session != null);

        first.finish();
        // startApp must then recover the same id. This shows that the visitor id is restored from
        // something that the cookie reset does not clear.
        MyTimeCookieManager.getInstance().resetCookies(); // neuer Prozess: Cookie-Speicher und Speicher der App leer
        ShopTestSupport.startApp();

        assertEquals(session, visitorId());

        // Werte mit "=" (etwa Base64) kommen ganz bei den WebViews an
        MyTimeCookieManager.getInstance().readCookiesFromResponse(Response.success(null, Headers.of("Set-Cookie", "token=YWJjZA==; Path=/")));
        // The value must arrive unchanged, including both trailing "=" characters.
        assertTrue(MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL).contains("token=YWJjZA=="));
    }

    private static long reviewCards(MainActivity activity)
    {
        long cards = 0;
        // Each getNextStartedActivity call removes the intent from the queue, so a later call
        // counts only activities started since then.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
        {
            // Review cards are recognised by the "confirmation_intent" extra; other started
            // activities are ignored.
            cards += started.hasExtra("confirmation_intent") ? 1 : 0;
        }
        return cards;
    }

    @Test
    public void reviewFlowOncePerSession() throws Exception
    {
        MyTimePushNotificationTest.installPlayServices();
        // Binding the review intent to a running InAppReviewService lets the app's bindService
        // connect without the store app present.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage("com.android.vending"),
            new ComponentName("com.android.vending", InAppReviewService.class.getName()),
            Robolectric.setupService(InAppReviewService.class).onBind(null));
        RatingManager.getInstance().activiateAllCondition();
        // launchApp does not settle, so the test can wait for the card itself and then drive the
        // lifecycle.
        ActivityController<MainActivity> app = ShopTestSupport.launchApp();
        ShopTestSupport.waitFor(() -> reviewCards(app.get()) == 1);

        // After settle the queue must stay empty, which proves no second review was started in the
        // same session.
        app.pause().resume(); // gleiche Sitzung: keine zweite Abfrage
        ShopTestSupport.settle();
        assertEquals(0, reviewCards(app.get()));

        // A full stop and restart counts as a new session, and exactly one more card is expected.
        app.pause().stop().restart().start().resume(); // neue Sitzung
        ShopTestSupport.waitFor(() -> reviewCards(app.get()) == 1);
        app.pause().stop();
        ReflectionHelpers.setField(RatingManager.getInstance(), "mReviewInfo", null); // neuer Prozess für die nächsten Tests
    }

    @Test
    public void ratingDialogWhenPlayStoreMissing()
    {
        // Last useful day set four days back: 4 * 86,400,000 = 345,600,000 ms. Unlike the review
        // test, no Play services or review service are installed here.
        Preferences.saveToPreferences(Preferences.RATE_LAST_USEFUL_DAY, System.currentTimeMillis() - 4 * 86400000L);
        Preferences.saveToPreferences(Preferences.RATE_APP_LAUNCHES, 5);
        Preferences.saveToPreferences(Preferences.RATE_ORDER_AMOUNT, 2);
        MainActivity activity = ShopTestSupport.startApp();

        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The dialog text is the string resource formatted with the company name.
        assertEquals(activity.getString(R.string.dialogTextRateApp, activity.getString(R.string.company_full)),
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
