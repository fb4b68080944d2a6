/*
 * Robolectric tests for product lists shown by CatalogFragment: a category list that loads its
 * next page on scrolling and whose rows change the basket amount, the Topseller tile, and the
 * products of a past order. Every catalog list uses the same fragment tag, so the helpers tell
 * lists apart by their requestType argument or by fragment identity. They wait until the adapter
 * has rows and then lay the list out so that view holders exist to read and click. The last test
 * logs in, places an order through the shop helper in the app's session, and then reaches that
 * order through the account grid.
 */
package de.dordefen.fragment;

import static de.dordefen.fragment.MyAccountTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.CatalogProductsAdapter;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.UserLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Produktlisten ohne Kategorie: Topseller (Kachel) und die Produkte einer früheren Bestellung.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {

    /**
     * Set by startApp in each test and read by every helper.
     */
    private MainActivity activity;

    private CatalogFragment catalog(int requestType) {
        // The requestType check separates the wanted list from an earlier CatalogFragment
        // registered under the same tag; the adapter must also be a CatalogProductsAdapter with at
        // least one row.
        ShopTestSupport.waitFor(() -> {
            CatalogFragment f = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
            RecyclerView r = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerview);
            return r != null && f.requireArguments().getInt("requestType") == requestType && r.getAdapter() instanceof CatalogProductsAdapter && r.getAdapter().getItemCount() > 0;
        });
        return (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
    }

    private static RecyclerView laidOut(CatalogFragment fragment) {
        // A 1080 by 6000 layout makes the RecyclerView bind rows, so
        // findViewHolderForAdapterPosition returns holders for the visible positions.
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private void drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(id, 0);
        ShopTestSupport.settle();
    }

    /** Tippt in der Liste des obersten CatalogFragments auf die Zeile mit dem Titel */
    private void tap(String title) {
        // The fragment is captured before the tap so the wait below can detect that a different
        // list has replaced it under the tag.
        CatalogFragment before = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
        ShopTestSupport.waitFor(() -> {
            RecyclerView r = before.requireView().findViewById(R.id.recyclerview);
            // Waits for more than one row before searching for the title.
            return r.getAdapter() != null && r.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = laidOut(before);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView_title);
            // Rows without a textView_title are skipped; only an exact title match is clicked.
            if (text != null && title.equals(text.getText().toString())) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName()) != before);
                return;
            }
        }
        // No row matched, so the test fails with the missing title as its message.
        throw new AssertionError(title);
    }

    @Test
    public void scrollingLoadsTheNextPageAndMinusLowersTheAmount() {
        MyTimeCookieManager.getInstance().resetCookies();
        activity = ShopTestSupport.startApp();
        // Walks from the category Getränke into its subcategory Limonaden.
        tap("Getränke");
        tap("Limonaden");
        RecyclerView list = catalog(CatalogFragment.REQUEST_CATALOG).requireView().findViewById(R.id.recyclerview);
        // The first page holds 25 products.
        assertEquals(25, list.getAdapter().getItemCount()); // eine Seite
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Scrolling far past the end reaches the last row, which triggers loading of the next
        // page; the total of 27 means that page adds two products.
        list.scrollBy(0, 100000); // bis ans Ende der ersten Seite
        ShopTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 27);

        // Scrolling back and laying out again gives position 0 a bound holder before its buttons
        // are clicked.
        list.scrollToPosition(0);
        list.layout(0, 0, 1080, 1920);
        android.view.View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.basket).performClick();
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().isProductInBasket("2143000001"));
        // Each settle lets the previous basket change finish before the next button is tapped, so
        // the amount moves from 1 to 2 and back to 1 in order.
        ShopTestSupport.settle();
        first.findViewById(R.id.increaseAmount).performClick();
        ShopTestSupport.waitFor(() -> "2".equals(BasketManager.getInstance().getProductInBasket("2143000001").getAmount()));
        ShopTestSupport.settle();
        first.findViewById(R.id.decreaseAmount).performClick();
        ShopTestSupport.waitFor(() -> "1".equals(BasketManager.getInstance().getProductInBasket("2143000001").getAmount()));
    }

    @Test
    public void topSellerTileListsProducts() {
        activity = ShopTestSupport.startApp();
        drawer(R.id.nav_my_combi);
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag(CustomGridFragment.class.getSimpleName()).requireView().findViewById(R.id.recyclerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // Clicks every tile whose title is Topseller; the grid is laid out 4000 tall so that all
        // tiles are bound.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if ("Topseller".equals(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView_title)).getText().toString())) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // The Topseller list holds at most ten products.
        assertTrue(laidOut(catalog(CatalogFragment.REQUEST_TOPSELLER)).getAdapter().getItemCount() <= 10); // die zehn meistgekauften
    }

    @Test
    public void productsOfAPastOrderGoIntoTheBasketAgain() throws Exception {
        MyTimeCookieManager.getInstance().resetCookies();
        activity = ShopTestSupport.startApp();
        String mail = LoginFragmentTest.createAccount();
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads; a login failure fails the test at once.
        boolean[] done = new boolean[1];
        UserLoginManager.getInstance().startLogin(activity, mail, "geheim1", new UserLoginManager.CallbackLogin() {
            @Override public void loginSuccess() { done[0] = true; }
            @Override public void loginFailure(String message) { throw new AssertionError(message); }
            @Override public void isUserLogin(boolean loggedIn) { }
        });
        ShopTestSupport.waitFor(() -> done[0]);
        // Bestellung über die Kasse des Shops in der Sitzung der App
        shop("/api/v1/cart/item/add", "application/json", "{\"products\":[{\"sku\":\"2142000029\",\"quantity\":\"20\"}]}");
        shop("/checkout/process", "application/x-www-form-urlencoded", "firstname=Erika&lastname=Muster&street=Hauptstr.&streetNumber=1&postcode=20095&city=Hamburg&email="
                + mail + "&payment=Lastschrift");
        shop("/checkout_confirmation", null, null);

        drawer(R.id.nav_my_account);
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag(CustomGridFragment.class.getSimpleName()).requireView().findViewById(R.id.recyclerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // Position 0 of the account grid is the orders tile.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // Bestellungen
        ShopTestSupport.settle();
        RecyclerView orders = activity.getSupportFragmentManager().findFragmentByTag(OrdersFragment.class.getSimpleName()).requireView().findViewById(R.id.recyclerview);
        // Expects exactly one order, the one just placed.
        ShopTestSupport.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        orders.measure(0, 0);
        orders.layout(0, 0, 1080, 4000);
        orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_order_show_products).performClick();

        // The REQUEST_ORDER list shows only the ordered product, Riesling trocken, and its basket
        // button adds SKU 2142000029 again.
        RecyclerView products = laidOut(catalog(CatalogFragment.REQUEST_ORDER));
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("Riesling trocken", ((TextView) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_title)).getText().toString());
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.basket).performClick();
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().isProductInBasket("2142000029"));
    }
}
