/*
 * Tests the market finder against the shop server's markets while the map module is replaced by
 * dynamic proxies. The module helper builds proxies that answer every call with a fixed or empty
 * value and record each addMarker call in markers. start installs these proxies for the camera and
 * bitmap factories, builds the activity under the server's monitor and hands over a GoogleMap
 * before or after the markets load, then waits for two markers. The tests then go through help
 * dialog, search, details, brochure and favourite.
 */
package de.dordefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import shopserver.ShopServer;

/**
 * Marktsuche: Märkte vom Shop, Hilfedialog, Marker, Suche, Detailansicht und Lieblingsmarkt.
 * Die Karte selbst zeichnet nur das Google-Play-Dienste-Modul, das es hier nicht gibt; die Tests geben der
 * Activity eine echte GoogleMap, deren Gegenseite (das Modul) ein Proxy ist, der die Aufrufe nur mitschreibt.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketFinderActivityTest
{
    /**
     * Filled by every proxy's addMarker call; JUnit creates a new test instance per test method,
     * so each test starts with an empty list.
     */
    private final List<MarkerOptions> markers = new ArrayList<>();

    /** Gegenseite der Karte: beantwortet jeden Aufruf leer, Schnittstellen wieder mit einem Proxy. */
    private <T> T module(Class<T> type)
    {
        // Every method of the proxied interface goes through this handler, including methods of
        // proxies returned for interface return types, which share the same markers list.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
        {
            Class<?> r = method.getReturnType();
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            // A fixed camera at 52.7, 8.4 with zoom 7, so code reading the camera position never
            // gets null.
            if (r == CameraPosition.class) return new CameraPosition(new LatLng(52.7, 8.4), 7f, 0f, 0f);
            // A fixed visible region from 50°N 5°E to 56°N 12°E with matching bounds.
            if (r == VisibleRegion.class) return new VisibleRegion(new LatLng(50, 5), new LatLng(50, 12), new LatLng(56, 5), new LatLng(56, 12),
                    new LatLngBounds(new LatLng(50, 5), new LatLng(56, 12)));
            // Interface results become new proxies, so chained calls on returned delegates keep
            // working instead of hitting null.
            if (r.isInterface()) return module(r);
            // Primitive return types need these cases: a dynamic proxy returning null for a
            // primitive throws NullPointerException, so any other primitive type the activity
            // calls for would fail.
            if (r == boolean.class) return true;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            return null;
        }));
    }

    /**
     * Startet die Marktsuche wie die App. Die Karte meldet sich fertig (wie Maps über getMapAsync) vor den Märkten
     * oder, wenn das Maps-Modul länger braucht als /markets.json, danach.
     */
    private MarketFinderActivity start(boolean mapFirst)
    {
        ShopServer shop = ShopTestSupport.server();
        ShadowChoreographer.setPaused(true);
        // Installs proxies as the static delegates these factories use, so CameraUpdateFactory and
        // BitmapDescriptorFactory calls work without the Play services module.
        CameraUpdateFactory.zza(module(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(module(com.google.android.gms.internal.maps.zzk.class));
        MarketFinderActivity activity;
        // While the monitor is held the activity is set up and, for mapFirst, already gets its
        // map.
        synchronized (shop) // die Märkte kommen erst nach dem Start an, wie auf dem Gerät
        {
            activity = Robolectric.buildActivity(MarketFinderActivity.class).setup().get();
            if (mapFirst) activity.onMapReady(new GoogleMap(module(IGoogleMapDelegate.class)));
        }
        // A gone progress bar is the sign the market list has been handled.
        ShopTestSupport.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // In this case the map arrives only after the markets, the other order the activity must
        // handle.
        if (!mapFirst) activity.onMapReady(new GoogleMap(module(IGoogleMapDelegate.class)));
        // die Märkte als Marker des ClusterManagers (einzeln, Cluster erst ab vier nahen Märkten)
        ShopTestSupport.waitFor(() -> markers.size() == 2);
        return activity;
    }

    /**
     * Casts the view to TextView, so it only works for ids of text views.
     */
    private static String text(MarketFinderActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void findsMarketShowsDetailsAndStoresFavourite()
    {
        MarketFinderActivity activity = start(false);
        // Sorting in reverse puts "…Oldenburg" before "…Bremen-Findorff" ('O' after 'B'), so the
        // check does not depend on the order markers were added.
        assertEquals(List.of("MyTime Markt Oldenburg", "MyTime Markt Bremen-Findorff"), markers.stream().map(MarkerOptions::getTitle).sorted(java.util.Comparator.reverseOrder()).toList());
        assertEquals("Hafenstraße 12", markers.stream().filter(m -> m.getTitle().endsWith("Oldenburg")).findFirst().get().getSnippet());

        // Hilfedialog beim ersten Start: "Markt suchen" klappt die Suche auf
        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialogTextBrochure), help.getContentView().getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu must exist before the positive button is clicked, because that button expands
        // the search item from the menu.
        ShopTestSupport.waitFor(() -> toolbar.getMenu().size() > 0);
        help.getActionButton(DialogAction.POSITIVE).performClick();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        assertFalse(search.isIconified());

        // Suche: Vorschlagsliste und Tipp auf den Vorschlag
        search.setQuery("findorff", false);
        // The lower-case query finds the "Findorff" market, so the test expects matching to ignore
        // case.
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        assertEquals(1, suggestions.getCount());
        // A throwaway FrameLayout serves as parent so the row view can be inflated outside the
        // search dropdown.
        View row = suggestions.getView(0, null, new FrameLayout(activity));
        assertEquals("MyTime Markt Bremen-Findorff", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        row.findViewById(R.id.linearLayout1).performClick();
        // Settling lets the tap's effects reach the bottom sheet before it is read.
        ShopTestSupport.settle();

        // Details in der Bottom Sheet
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());
        assertEquals("MyTime Markt Bremen-Findorff", text(activity, R.id.textView_title));
        assertEquals("Weidestraße 3, 28215 Bremen", text(activity, R.id.textView_address));
        assertEquals("+49 421 5566440", text(activity, R.id.textView_phone));
        assertEquals("Mo–Sa 07:00–21:00", text(activity, R.id.textView_opening_hours));

        // Prospekt des Markts (nicht der Lieblingsmarkt: "nur öffnen"); zählt für die Bewertung
        int brochures = Preferences.readFromPreferences(Preferences.RATE_BROCHURE_AMOUNT, 0);
        activity.findViewById(R.id.button_brochure).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The expected URL ends with 102, the id this test expects for the Findorff market.
        assertEquals(UrlManager.URL_BROCHURE + "102", shadowOf(activity).getNextStartedActivity().getStringExtra("marketdetailsurl"));
        // The counter rises by exactly one from its value before the click.
        assertEquals(brochures + 1, (int) Preferences.readFromPreferences(Preferences.RATE_BROCHURE_AMOUNT, 0));

        // Lieblingsmarkt speichern und wieder löschen
        SwitchCompat favourite = activity.findViewById(R.id.switch_favor_market);
        // The first click stores Findorff, the market shown in the details, as favourite; the
        // second click removes it again.
        favourite.performClick();
        assertEquals("MyTime Markt Bremen-Findorff", MarketFinderActivity.getFavorMarket().getName());
        favourite.performClick();
        assertNull(MarketFinderActivity.getFavorMarket());
    }

    @Test
    public void storedFavouriteSkipsHelpAndIsRefreshedSearchNeedsThreeLetters()
    {
        // Only the name is stored, so a filled street afterwards must come from the market list.
        Preferences.saveToPreferences(Preferences.FAVOR_MARKET, "{\"name\":\"MyTime Markt Oldenburg\"}");
        MarketFinderActivity activity = start(true);

        // With a favourite stored, no help dialog appears at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Hafenstraße 12", MarketFinderActivity.getFavorMarket().getStreet());
        // "Ol" has only two letters and gives no results even though it matches Oldenburg;
        // "mytime" matches both markets.
        assertEquals(0, activity.queryTextChange("Ol").getCount());
        assertEquals(2, activity.queryTextChange("mytime").getCount());
    }
}
