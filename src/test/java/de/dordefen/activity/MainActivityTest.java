/*
 * Starts the app against the shop server and checks the application class, the toolbar, the drawer
 * and the added CatalogFragment. It then waits until the category list holds the catalog adapter
 * with data and reads the title of the first category row.
 */
package de.dordefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.adapter.CatalogCategoriesAdapter;
import de.dordefen.fragment.CatalogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsWithShop() {
        MainActivity activity = ShopTestSupport.startApp();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyTimeApplication);

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        CatalogFragment catalog = (CatalogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CatalogFragment.class.getSimpleName());
        assertNotNull(catalog);
        assertTrue(catalog.isAdded());

        // Die Kategorien des Shopservers (shop.json) stehen in der Liste, dazu die Banner der Startkategorie
        RecyclerView list = catalog.requireView().findViewById(R.id.recyclerview);
        // Both conditions are needed because the list can hold another adapter or an empty one
        // before the categories arrive.
        ShopTestSupport.waitFor(() -> list.getAdapter() instanceof CatalogCategoriesAdapter && list.getAdapter().getItemCount() > 0);
        assertEquals(6, list.getAdapter().getItemCount()); // 1 Bannerleiste + 5 Hauptkategorien
        // Measure specs of 0 are UNSPECIFIED; the layout at 1080×4000 creates view holders,
        // without which findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Position 1 is the first main category, since position 0 is the banner row.
        TextView first = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView_title);
        assertEquals("Obst & Gemüse", first.getText().toString());
    }
}
