/*
 * Drives the catalog filter screen in MainActivity against the shop server and checks the product
 * titles that CatalogFragment's list shows afterwards. Offers are opened from the navigation
 * drawer, then narrowed by an origin facet, sorted by price, narrowed by category, and finally
 * reset. A search must hide the category button and preselect best matches. After process death,
 * the restored filter and category dialogs must close. Helpers find the newest fragment of a type
 * that has a view, lay out lists so that every row can be read, and poll until the expected list
 * appears.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.CatalogProductsAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RefineFragmentTest {

    private MainActivity activity;

    /**
     * reduce keeps the last match in fragment manager order, which is the most recently added one.
     * Fragments without a view are skipped, and the result is null when none is shown.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast)
                .filter(f -> f.getView() != null).reduce((a, b) -> b).orElse(null);
    }

    private List<String> products() {
        RecyclerView list = shown(CatalogFragment.class).requireView().findViewById(R.id.recyclerview);
        // measure(0, 0) passes UNSPECIFIED specs. The layout is 8000 px high, so every item gets a
        // view holder; an off-screen position would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView_title)).getText().toString());
        }
        return names;
    }

    /** Filter-Knopf der Liste: öffnet RefineFragment (Doppeltipp-Sperre 1 s) */
    private View refine() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown(CatalogFragment.class).requireView().findViewById(R.id.fab).performClick();
        // The fragment fills its filter groups after loading, so the wait is only over once at
        // least one group exists.
        ShopTestSupport.waitFor(() -> shown(RefineFragment.class) != null
                && ((ExpandableListView) shown(RefineFragment.class).requireView().findViewById(R.id.expandablelistview_filter)).getExpandableListAdapter().getGroupCount() > 0);
        return shown(RefineFragment.class).requireView();
    }

    private void confirm(View refine, List<String> expected) {
        refine.findViewById(R.id.button_confirm).performClick();
        // The list must equal the expected titles in exactly this order, not just contain them.
        ShopTestSupport.waitFor(() -> products().equals(expected));
    }

    /** Angebote aus dem Menü: wartet auf die vier Produkte und die Filter der Liste (entscheiden über den Filter-Knopf) */
    private void openOffers() {
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // Acts as a tap on the offers item of the drawer menu.
        drawer.getMenu().performIdentifierAction(R.id.nav_offers, 0);
        ShopTestSupport.waitFor(() -> {
            CatalogFragment f = shown(CatalogFragment.class);
            RecyclerView r = f == null ? null : f.requireView().findViewById(R.id.recyclerview);
            // f is null while fragments are being switched, and the wait ends only once the
            // product adapter holds all four offers.
            return r != null && r.getAdapter() instanceof CatalogProductsAdapter && r.getAdapter().getItemCount() == 4;
        });
        ShopTestSupport.settle();
    }

    @Test
    public void facetSortAndCategoryNarrowAndReorderOffersResetRestores() {
        activity = ShopTestSupport.startApp();
        openOffers();
        List<String> offers = List.of("Äpfel Elstar", "Kartoffeln festkochend", "Gouda jung", "Riesling trocken"); // nach Beliebtheit
        assertEquals(offers, products());
        assertEquals(View.VISIBLE, shown(CatalogFragment.class).requireView().findViewById(R.id.fab).getVisibility());

        // Herkunft "Deutschland" ankreuzen (Gruppen: Marke, Herkunft), Preis absteigend sortieren
        View refine = refine();
        ExpandableListView facets = refine.findViewById(R.id.expandablelistview_filter);
        facets.expandGroup(1);
        // The packed position for group 1, child 0 is turned into a flat list position. This works
        // only because group 1 was expanded in the line above.
        facets.performItemClick(null, facets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        ShopTestSupport.settle();
        Spinner sort = refine.findViewById(R.id.spinner_sort);
        // Calls the listener directly with position 5 and id 5, because a programmatic selection
        // would not be treated as the user's choice.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 5, 5); // "Preis absteigend", wie die Auswahl des Nutzers
        // The Deutschland facet drops Gouda, and descending price puts Riesling first.
        confirm(refine, List.of("Riesling trocken", "Kartoffeln festkochend", "Äpfel Elstar"));

        // Kategorieauswahl: Baum bis zur Kategorie des Shops, darunter die Hauptkategorien
        refine = refine();
        assertEquals("Alle Kategorien", ((TextView) refine.findViewById(R.id.button_category)).getText().toString());
        refine.findViewById(R.id.button_category).performClick();
        ShopTestSupport.settle();
        RecyclerView categories = shown(ChooseCategoryDialogFragment.class).requireView().findViewById(R.id.recyclerview);
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 4000);
        // The test expects position 1 to be the first main category, Obst & Gemüse.
        View first = categories.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Obst & Gemüse", ((TextView) first.findViewById(R.id.textView_item_title)).getText().toString());
        first.performClick();
        ShopTestSupport.settle();
        assertEquals("Obst & Gemüse", ((TextView) refine.findViewById(R.id.button_category)).getText().toString());
        // The category narrows the earlier result further, and the descending price order remains
        // in effect.
        confirm(refine, List.of("Kartoffeln festkochend", "Äpfel Elstar"));

        // Zurücksetzen: wieder alle Angebote nach Beliebtheit
        refine = refine();
        refine.findViewById(R.id.tv_reset).performClick();
        ShopTestSupport.settle();
        // After the reset, all four offers come back in their original popularity order.
        confirm(refine, offers);
    }

    @Test
    public void searchResultsHaveNoCategoryChooser() {
        activity = ShopTestSupport.startApp();
        // onNewIntent is protected, so it is called by reflection with an ACTION_SEARCH intent for
        // "Weidemilch".
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(
                android.content.Intent.class, new android.content.Intent(android.content.Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "Weidemilch")));
        // Waits until the shown catalog is a search request and its product adapter is in place.
        ShopTestSupport.waitFor(() -> shown(CatalogFragment.class).requireArguments().getInt("requestType") == CatalogFragment.REQUEST_SEARCH
                && ((RecyclerView) shown(CatalogFragment.class).requireView().findViewById(R.id.recyclerview)).getAdapter() instanceof CatalogProductsAdapter);
        ShopTestSupport.settle();
        View refine = refine();
        // Search results have no category chooser, so the button is GONE.
        assertEquals(View.GONE, refine.findViewById(R.id.button_category).getVisibility());
        Spinner sort = refine.findViewById(R.id.spinner_sort);
        assertEquals(1, sort.getSelectedItemPosition()); // Suche: beste Treffer zuerst
    }

    /** Vom System wiederhergestellt (Prozess beendet): Filter- und Kategoriedialog ohne ihre Liste schließen, statt abzustürzen */
    @Test
    public void dialogsRestoredWithoutTheirListClose() {
        ActivityController<MainActivity> app = ShopTestSupport.launchApp();
        activity = app.get();
        ShopTestSupport.settle();
        openOffers();
        refine().findViewById(R.id.button_category).performClick();
        ShopTestSupport.settle();

        Bundle state = new Bundle();
        // Only the saved Bundle carries over; the old activity is destroyed as the system would do
        // when ending the process.
        app.saveInstanceState(state).pause().stop().destroy();
        // Builds a new activity from that Bundle, so the fragment manager restores the open
        // dialogs without their loaded data.
        activity = Robolectric.buildActivity(MainActivity.class).create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
        ShopTestSupport.settle();
        // Both dialogs must have closed themselves, leaving no restored instance with a view.
        assertNull(shown(RefineFragment.class));
        assertNull(shown(ChooseCategoryDialogFragment.class));
    }
}
