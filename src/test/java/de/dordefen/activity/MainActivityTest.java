package de.dordefen.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.ShopTestSupport;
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
    }
}
