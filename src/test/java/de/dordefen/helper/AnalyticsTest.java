/*
 * Checks that screen tracking reaches the econda tracking session and that Firebase data
 * collection follows both the user's consent and the static MyTimeApplication.useTracking switch.
 * Each test sets consent through Analytics.setTrackingEnabled. track() then opens a session,
 * records two screens and submits them, and returns only the page ids submitted during that call,
 * so page views that earlier tests left in the shared session do not count. The last test flips
 * the static flag and restores it in finally, because the flag outlives the test.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import de.dordefen.MyTimeApplication;
import de.econda.droidtrack.TrackingPageView;
import de.econda.droidtrack.TrackingSession;

/**
 * Analytics: Bildschirme gehen an econda (Stand-in) und Firebase, solange der Benutzer es erlaubt und useTracking gilt.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<String> submittedPages()
    {
        // Reads every page view the session has submitted so far, across all tests, since the
        // session is reached through getInstance.
        List<TrackingPageView> views = TrackingSession.getInstance(activity, "", true, 10).getSubmittedPageViews();
        // Each entry is read as a key/value pair: only entries whose key is pageId are kept, their
        // values flattened over all views in submission order.
        return views.stream().flatMap(v -> v.getEntries().stream()).filter(e -> e[0].equals("pageId")).map(e -> e[1]).collect(Collectors.toList());
    }

    /** Öffnet zwei Bildschirme und schickt ab; gibt die dabei übergebenen Seiten zurück. */
    private List<String> track()
    {
        // Counting first lets the sublist below return just this call's pages; for example 3
        // earlier pages and 2 new ones give subList(3, 5).
        int before = submittedPages().size();
        Analytics.getInstance().startEcondaSession(activity);
        Analytics.getInstance().trackScreen(activity, MyTimeApplication.SCREENBasket);
        Analytics.getInstance().trackScreen(activity, MyTimeApplication.SCREENShop);
        // The submitted pages are read only after this call, so the screens recorded above are
        // expected to appear only once this has run.
        Analytics.getInstance().sendTrackResults(activity);
        return submittedPages().subList(before, submittedPages().size());
    }

    @Test
    public void screensReachEcondaWhenAllowed()
    {
        Analytics.getInstance().setTrackingEnabled(activity, true);

        // Only the basket screen is checked, so the assertion holds whatever else the session
        // submits.
        assertTrue(track().contains(MyTimeApplication.SCREENBasket));
        assertTrue(FirebaseApp.getInstance().isDataCollectionDefaultEnabled());
    }

    @Test
    public void nothingWhenSwitchedOff()
    {
        // Both the stored preference and setTrackingEnabled are switched off, so neither path
        // leaves tracking on.
        Preferences.saveToPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, false);
        Analytics.getInstance().setTrackingEnabled(activity, false);

        assertEquals(List.of(), track());
        assertFalse(FirebaseApp.getInstance().isDataCollectionDefaultEnabled());
    }

    @Test
    public void nothingWithoutUseTrackingEvenWhenAllowed()
    {
        Preferences.saveToPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, true);
        // The static flag is shared by all tests in the JVM, hence the finally block that restores
        // it.
        MyTimeApplication.useTracking = false;
        try
        {
            Analytics.getInstance().setTrackingEnabled(activity, true);

            assertFalse(FirebaseApp.getInstance().isDataCollectionDefaultEnabled());
            assertEquals(List.of(), track());
        }
        finally
        {
            MyTimeApplication.useTracking = true;
        }
    }
}
