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
    public void appStartsWithShop() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyTimeApplication);
        // Retrofit stellt Antworten nur unter "Dalvik" wie auf Android im Hauptthread zu
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vmName);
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
