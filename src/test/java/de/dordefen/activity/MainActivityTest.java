package de.dordefen.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.fragment.CatalogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsWithShop() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyTimeApplication);
        ShadowChoreographer.setPaused(true); // sonst endet idle() mit der endlosen Ladeanimation nie
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        CatalogFragment catalog = (CatalogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CatalogFragment.class.getSimpleName());
        assertNotNull(catalog);
        assertTrue(catalog.isAdded());
    }
}
