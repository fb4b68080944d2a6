/*
 * Drives the catalog. The start page lists categories; clicks open subcategories, then products,
 * which can be put into the basket. Search through the toolbar SearchView or an ACTION_SEARCH
 * intent, scanned EANs passed through the application's static scan fields, and the offers drawer
 * item each open a product list. Every new screen is a CatalogFragment under the same tag. list
 * therefore waits until the tag resolves to a fragment other than the previous one, with a
 * RecyclerView that has the expected adapter type and at least one item.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.CatalogCategoriesAdapter;
import de.dordefen.adapter.CatalogProductsAdapter;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeCookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CatalogFragmentTest {

    /**
     * Each test sets this before any helper runs.
     */
    private MainActivity activity;

    /** Wartet, bis das oberste CatalogFragment eine Liste mit dem Adapter zeigt, und gibt sie ausgelegt zurück. */
    private RecyclerView list(Class<?> adapter, CatalogFragment before) {
        // Passing the previous fragment keeps an older list with the same adapter type from being
        // taken for the new one; null accepts any fragment.
        ShopTestSupport.waitFor(() -> {
            CatalogFragment f = current();
            // A fragment whose view does not exist yet counts as not ready.
            RecyclerView r = f == null || f == before || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerview);
            return r != null && adapter.isInstance(r.getAdapter()) && r.getAdapter().getItemCount() > 0;
        });
        return current().requireView().findViewById(R.id.recyclerview);
    }

    private CatalogFragment current() {
        return (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
    }

    private static View item(RecyclerView list, int position) {
        // measure(0, 0) uses unspecified specs, and layout at 1080 by 6000 pixels binds the
        // holders; a position that is not laid out gives a null holder here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.textView_title)).getText().toString();
    }

    @Test
    public void categoryOpensSubcategoriesThenProductsWhichGoIntoTheBasket() {
        MyTimeCookieManager.getInstance().resetCookies(); // keine Sitzung (und kein Warenkorb) aus einem früheren Test
        activity = ShopTestSupport.startApp();
        RecyclerView start = list(CatalogCategoriesAdapter.class, null);
        CatalogFragment startFragment = current();
        item(start, 1).performClick(); // Obst & Gemüse
        RecyclerView subs = list(CatalogCategoriesAdapter.class, startFragment);
        // Two subcategories, the first titled "Obst".
        assertEquals(2, subs.getAdapter().getItemCount());
        assertEquals("Obst", title(subs, 0));

        CatalogFragment subFragment = current();
        item(subs, 0).performClick();
        RecyclerView products = list(CatalogProductsAdapter.class, subFragment);
        // Three products, with the basket test's banana SKU first.
        assertEquals(3, products.getAdapter().getItemCount());
        assertEquals("Bio-Bananen", title(products, 0)); // nach Beliebtheit

        // The basket button adds the product, and the increase button then raises its amount from
        // 1 to 2.
        item(products, 0).findViewById(R.id.basket).performClick();
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().isProductInBasket("2111000011"));
        item(products, 0).findViewById(R.id.increaseAmount).performClick();
        ShopTestSupport.waitFor(() -> "2".equals(BasketManager.getInstance().getProductInBasket("2111000011").getAmount()));
    }

    /** Suchanfrage, wie sie die SearchView (searchable) an die Activity schickt */
    private void search(String query) {
        // onNewIntent is protected, so it is invoked through reflection with the query in the
        // SearchManager.QUERY extra.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)));
    }

    @Test
    public void searchListsMatchesAndNoMatchShowsDialog() {
        activity = ShopTestSupport.startApp();
        CatalogFragment shop = current();
        // Eingabe in die SearchView der Toolbar
        SearchView searchView = (SearchView) ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as pressing enter in the field would.
        searchView.setQuery("Milch", true);
        RecyclerView found = list(CatalogProductsAdapter.class, shop);
        assertEquals("Frische Vollmilch 3,8 %", title(found, 0));

        search("Schraubenzieher"); // Suchanfrage als ACTION_SEARCH
        // A search without matches shows a dialog that repeats the query.
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        String text = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertTrue(text, text.contains("Schraubenzieher"));
    }

    /** Ergebnis des Scanners, wie es der Callback des ScanContract ablegt; beim Fortsetzen öffnet MainActivity die Liste */
    private void scanned(String ean) {
        // Both static fields are set before onPostResume runs, since that is where MainActivity
        // reads them.
        MyTimeApplication.SCAN_USED = true;
        MyTimeApplication.SCAN_RESULT = ean;
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
    }

    @Test
    public void scannedEanShowsProductAndUnknownEanNotFound() {
        activity = ShopTestSupport.startApp();
        CatalogFragment shop = current();
        scanned("4049428595756");
        RecyclerView found = list(CatalogProductsAdapter.class, shop);
        // The known EAN resolves to exactly one product.
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Bio-Bananen", title(found, 0));

        scanned("4000000000000");
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        // An unknown EAN shows the not-found message instead of a list.
        assertEquals(activity.getString(R.string.errorMsgNotFoundProductEan),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void drawerOffersListOnlyOffers() {
        activity = ShopTestSupport.startApp();
        CatalogFragment shop = current();
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // performIdentifierAction runs the drawer item as if it had been tapped; the offers list
        // holds four products.
        drawer.getMenu().performIdentifierAction(R.id.nav_offers, 0);
        RecyclerView offers = list(CatalogProductsAdapter.class, shop);
        assertEquals(4, offers.getAdapter().getItemCount());
    }
}
