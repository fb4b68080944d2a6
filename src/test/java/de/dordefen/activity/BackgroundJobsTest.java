package de.dordefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.fragment.NotificationFragment;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.Preferences;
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
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NotificationFragment && f.isAdded());
    }

    /** Android ruft einen in der Activity registrierten Empfänger mit der Activity als Context auf (Robolectric nicht). */
    private static void networkChanged(MainActivity activity)
    {
        shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
            .filter(w -> w.broadcastReceiver instanceof CheckInternetConnection)
            .forEach(w -> w.broadcastReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void lostNetworkShowsOfflineOverlay()
    {
        MainActivity activity = ShopTestSupport.startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        networkChanged(activity);
        ShopTestSupport.waitFor(() -> offlineShown(activity));

        shadowOf(cm).setActiveNetworkInfo(online);
        networkChanged(activity);
        ShopTestSupport.waitFor(() -> !offlineShown(activity));
    }

    private static String visitorId()
    {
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
        MyTimeCookieManager.getInstance().resetCookies(); // neuer Prozess: Cookie-Speicher und Speicher der App leer
        ShopTestSupport.startApp();

        assertEquals(session, visitorId());
    }

    @Test
    public void ratingDialogWhenPlayStoreMissing()
    {
        Preferences.saveToPreferences(Preferences.RATE_LAST_USEFUL_DAY, System.currentTimeMillis() - 4 * 86400000L);
        Preferences.saveToPreferences(Preferences.RATE_APP_LAUNCHES, 5);
        Preferences.saveToPreferences(Preferences.RATE_ORDER_AMOUNT, 2);
        MainActivity activity = ShopTestSupport.startApp();

        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(activity.getString(R.string.dialogTextRateApp, activity.getString(R.string.company_full)),
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
