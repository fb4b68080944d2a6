/*
 * Covers favorite lists end to end against the test shop server. startLoggedIn registers and logs
 * in a fresh account, and create builds a list with products directly through FavoriteListAction.
 * The tests then act through the drawer, list rows, the contextual action bar and dialogs.
 * FavoriteListManager holds the lists the app knows, and each wait checks it, or the rows drawn
 * from it, after a server answer. Position 1 holds the field for a new list name, and position 3
 * holds the first list, or the empty notice when there is none.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.action.FavoriteListAction;
import de.dordefen.action.UserAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.model.favorite.FavoriteCatalog;
import de.dordefen.model.product.Product;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Favoritenlisten (B9) vom App-Start an, angemeldet über den Anmeldeweg der App gegen den Ersatz-Shopserver.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListFragmentTest
{
    private MainActivity activity;

    /** Startet die App, registriert ein Konto auf dem Server und meldet es über UserLoginManager an. */
    private void startLoggedIn() throws Exception
    {
        MyTimeCookieManager.getInstance().resetCookies(); // keine Sitzung aus einem früheren Test
        activity = ShopTestSupport.startApp();
        // The nanoTime suffix keeps the address unique per run.
        String mail = "fav" + System.nanoTime() + "@example.de";
        JSONObject user = new JSONObject().put("email", mail).put("password", "geheim1").put("passwordRepeat", "geheim1")
                .put("firstname", "Frida").put("lastname", "Favorit").put("street", "Hafenstraße").put("streetNo", "1")
                .put("zip", "24103").put("city", "Kiel");
        // A one-element array lets the callback lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] registered = new boolean[1];
        UserAction.getInstance().createUser(user, then(body -> registered[0] = true));
        ShopTestSupport.waitFor(() -> registered[0]);
        // Clearing the flag first means the wait below passes only once the new login has
        // completed, not on an earlier logged-in state.
        UserLoginManager.getInstance().getCustomer().setIsLoggedIn(false);
        // Passes the activity's own login callback to startLogin.
        UserLoginManager.getInstance().startLogin(activity, mail, "geheim1", activity.mCallbackCheckLogin);
        ShopTestSupport.waitFor(() -> UserLoginManager.getInstance().getCustomer().isLoggedIn());
        ShopTestSupport.settle();
    }

    private void drawer(int id)
    {
        NavigationView nav = activity.findViewById(R.id.navigationView);
        // Runs the drawer item's action as if it were tapped, and settle lets the resulting work
        // finish.
        nav.getMenu().performIdentifierAction(id, 0);
        ShopTestSupport.settle();
    }

    private FavoriteListFragment lists()
    {
        // Returns null while no fragment with this tag is attached, which the drawer test uses to
        // show that no list screen opened.
        return (FavoriteListFragment) activity.getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.class.getSimpleName());
    }

    private static String dialogText()
    {
        // Casts the latest dialog to MaterialDialog, so this throws if the latest dialog is of
        // another kind.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) d).getContentView().getText().toString();
    }

    /** Legt die Zeilen der Liste an (der Choreographer steht, es gibt sonst keinen Layoutdurchgang) und liefert eine. */
    private static View row(Fragment fragment, int position)
    {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // Exact measure specs followed by layout bind the rows. The wait covers holders that
        // appear only after the adapter updates.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ShopTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Langer Druck auf eine Liste öffnet die Aktionsleiste, das folgende Antippen wählt sie aus (wie auf dem Gerät). */
    private void select(int position)
    {
        // The long click has to come first so that the following click selects the row instead of
        // opening it.
        View tile = row(lists(), position).findViewById(R.id.tile_two_line_text_only);
        tile.performLongClick();
        tile.performClick();
    }

    private void action(Fragment fragment, int id) throws Exception
    {
        // Reads the fragment's private mActionMode by reflection and runs one of its menu items,
        // so an action mode must already be open, for example through select.
        ReflectionHelpers.<ActionMode>getField(fragment, "mActionMode").getMenu().performIdentifierAction(id, 0);
        ShopTestSupport.settle();
    }

    private static FavoriteCatalog[] catalogs()
    {
        return FavoriteListManager.getInstance().getFavoriteCatalogList();
    }

    /** Antwort-Callback für Aufrufe, die der Test selbst an den Server schickt. */
    private static Callback<JsonElement> then(Consumer<JsonElement> consumer)
    {
        return new Callback<JsonElement>()
        {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
            {
                consumer.accept(response.body());
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t)
            {
                // A failed call fails the test here instead of leaving a wait to run on.
                throw new AssertionError(t);
            }
        };
    }

    /** Legt über FavoriteListAction eine Liste mit Produkten an und lädt die Listen neu. */
    private static void create(String name, String... skus)
    {
        // The response body goes to FavoriteListManager to rebuild its lists, and the new list is
        // expected as the last array entry.
        FavoriteListAction.getInstance().create(name, then(FavoriteListManager.getInstance()::createFavoriteCatalogList));
        ShopTestSupport.waitFor(() -> catalogs()[catalogs().length - 1].getName().equals(name));
        for (String sku : skus)
        {
            Product product = new Product();
            product.setSku(sku);
            // Each product carries only its SKU and is added to the list just created.
            FavoriteListAction.getInstance().addProduct(catalogs()[catalogs().length - 1], product, then(body -> { }));
            ShopTestSupport.settle();
        }
        // The refetch brings the quantities from the server. With two SKUs the wait holds at
        // quantity 2, and with none at 0.
        FavoriteListAction.getInstance().fetchAll(then(FavoriteListManager.getInstance()::createFavoriteCatalogList));
        ShopTestSupport.waitFor(() -> catalogs()[catalogs().length - 1].getQuantity() == skus.length);
    }

    @Test
    public void drawerOpensListsOrSignInOrGuestNotice() throws Exception
    {
        MyTimeCookieManager.getInstance().resetCookies(); // keine Sitzung aus einem früheren Test
        activity = ShopTestSupport.startApp();
        // Logged out, the drawer entry only shows a dialog and opens no list screen.
        drawer(R.id.nav_favoritelist);
        assertEquals(activity.getString(R.string.dialogTextUnlockFavorite), dialogText());
        assertNull(lists());

        startLoggedIn();
        // The guest flag on a logged-in customer yields the guest-specific notice instead.
        UserLoginManager.getInstance().getCustomer().setIsGuestLoggedIn(true);
        drawer(R.id.nav_favoritelist);
        assertEquals(activity.getString(R.string.dialogTextUnlockFavoriteGuest), dialogText());
        assertNull(lists());

        UserLoginManager.getInstance().getCustomer().setIsGuestLoggedIn(false);
        drawer(R.id.nav_favoritelist);
        assertNotNull(lists());
        // With no lists yet, position 3 holds the empty notice.
        TextView empty = row(lists(), 3).findViewById(R.id.textView_empty);
        assertEquals(activity.getString(R.string.empty_create_favoritelist), empty.getText().toString());
    }

    @Test
    public void createRenameDeleteList() throws Exception
    {
        startLoggedIn();
        drawer(R.id.nav_favoritelist);
        View add = row(lists(), 1);
        EditText name = add.findViewById(R.id.editText_left_to_button);
        // With an empty name no list is created, so the first catalog keeps ID 0, the same value
        // the delete step checks for later.
        add.findViewById(R.id.button_right_to_editText).performClick(); // leerer Name: nichts geschieht
        ShopTestSupport.settle();
        assertEquals(0, catalogs()[0].getId());

        name.setText("Wochen/einkauf");
        add.findViewById(R.id.button_right_to_editText).performClick();
        ShopTestSupport.waitFor(() -> catalogs()[0].getId() != 0);
        // The slash is dropped from the saved name, so Wochen/einkauf appears as Wocheneinkauf.
        assertEquals("Wocheneinkauf", ((TextView) row(lists(), 3).findViewById(R.id.textView_line_one)).getText().toString());

        select(3);
        // Renaming goes through the action bar and then a dialog with its own text field.
        action(lists(), R.id.action_rename_favoritelist);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.getCustomView().findViewById(R.id.editText_dialog_rename_favoritelist)).setText("Grillen");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        ShopTestSupport.waitFor(() -> catalogs()[0].getName().equals("Grillen"));
        assertEquals("Grillen", ((TextView) row(lists(), 3).findViewById(R.id.textView_line_one)).getText().toString());

        select(3);
        action(lists(), R.id.action_trash);
        ShopTestSupport.waitFor(() -> catalogs()[0].getId() == 0);
        assertNotNull(row(lists(), 3).findViewById(R.id.textView_empty));
    }

    @Test
    public void heartAddsProductToChosenList() throws Exception
    {
        startLoggedIn();
        create("Vorrat");
        // Opens the top sellers catalog directly in the content frame, without going through the
        // drawer.
        new MyTimeFragmentManager(R.id.framelayout_content).openFragment(activity, CatalogFragment.newInstance(CatalogFragment.REQUEST_TOPSELLER), false);
        ShopTestSupport.settle();
        CatalogFragment catalog = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
        // The heart on the first product opens the list picker as a FavoriteListFragment, which is
        // found among all fragments rather than by tag.
        row(catalog, 0).findViewById(R.id.favoritelist).performClick();
        ShopTestSupport.settle();
        FavoriteListFragment dialog = (FavoriteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoriteListFragment).findFirst().get();
        // Position 3 is the list created above. Choosing it adds the product, so the quantity goes
        // from 0 to 1.
        row(dialog, 3).findViewById(R.id.tile_two_line_text_only).performClick();
        ShopTestSupport.waitFor(() -> catalogs()[0].getQuantity() == 1);
        assertTrue(FavoriteListManager.getInstance().isProdcutInFavoriteList(catalogs()[0].getProducts().get(0).getSku()));
    }

    @Test
    public void basketSavedIntoChosenList() throws Exception
    {
        startLoggedIn();
        create("Wocheneinkauf");
        // Two distinct SKUs, one with amount 2; the list's quantity reaches 2 here, one per SKU.
        BasketFragmentTest.fill(BasketFragmentTest.product("2111000011", 2), BasketFragmentTest.product("2121000017", 1));
        BasketFragmentTest.openBasket(activity).onSaveAsFavoriteListClick();
        ShopTestSupport.settle();
        FavoriteListFragment dialog = (FavoriteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoriteListFragment).findFirst().get();
        row(dialog, 3).findViewById(R.id.tile_two_line_text_only).performClick();
        ShopTestSupport.waitFor(() -> catalogs()[0].getQuantity() == 2);
        assertTrue(FavoriteListManager.getInstance().isProdcutInFavoriteList("2121000017"));
    }

    @Test
    public void listOpensProductsSelectedRemovedOrIntoBasket() throws Exception
    {
        startLoggedIn();
        create("Frühstück", "2111000011", "2111000022");
        drawer(R.id.nav_favoritelist);
        row(lists(), 3).findViewById(R.id.tile_two_line_text_only).performClick();
        ShopTestSupport.settle();
        CatalogFragment catalog = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
        RecyclerView products = catalog.getView().findViewById(R.id.recyclerview);
        // Opening a list shows its products in a catalog screen, one row per SKU.
        assertEquals(2, products.getAdapter().getItemCount());

        row(catalog, 0).performLongClick();
        row(catalog, 0).performClick();
        action(catalog, R.id.action_trash);
        // Removing the selected product leaves one of the two rows.
        ShopTestSupport.waitFor(() -> products.getAdapter().getItemCount() == 1);

        row(catalog, 0).performLongClick();
        row(catalog, 0).performClick();
        // The remaining product goes into the basket, giving one basket entry.
        action(catalog, R.id.action_basket);
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 1);
    }

    @Test
    public void wholeListIntoBasket() throws Exception
    {
        startLoggedIn();
        create("Party", "2111000011", "2111000022");
        drawer(R.id.nav_favoritelist);
        select(3);
        action(lists(), R.id.action_basket);
        // Both products of the list end up in the basket.
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 2);
    }

    @Test
    public void listWithUndeliverableProductStaysOutOfBasket() throws Exception
    {
        startLoggedIn();
        // With one product that cannot be delivered, the whole list is refused: a notice appears
        // and the basket stays empty, the deliverable product included.
        create("Tiefkühl", "2111000011", "2111000033");
        drawer(R.id.nav_favoritelist);
        select(3);
        action(lists(), R.id.action_basket);
        assertEquals(activity.getString(R.string.errorMsgProductNotDeliveryAvailable), dialogText());
        assertEquals(0, BasketManager.getInstance().getBasketProductSize());
    }

    @Test
    public void deletingListGoneOnServerShowsError() throws Exception
    {
        startLoggedIn();
        create("Alt");
        drawer(R.id.nav_favoritelist);
        // The list is deleted only on the server, so the app's copy stays in FavoriteListManager.
        FavoriteListAction.getInstance().delete(catalogs()[0], then(body -> { })); // auf anderem Gerät schon gelöscht
        ShopTestSupport.settle();
        select(3);
        action(lists(), R.id.action_trash);
        // Deleting the list the server no longer has ends in an unknown-error dialog, and the
        // local list keeps its name.
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && dialogText().equals(activity.getString(R.string.errorMsgUnknownError)));
        assertEquals("Alt", catalogs()[0].getName());
    }

    @Test
    public void pullToRefreshReloadsLists() throws Exception
    {
        startLoggedIn();
        drawer(R.id.nav_favoritelist);
        // Created on the server without updating FavoriteListManager, so the screen still shows
        // the empty notice.
        FavoriteListAction.getInstance().create("Von anderem Gerät", then(body -> { })); // am Server, an der App vorbei
        ShopTestSupport.settle();
        assertNotNull(row(lists(), 3).findViewById(R.id.textView_empty));

        SwipeRefreshLayout swipe = lists().getView().findViewById(R.id.swipeRefreshLayout);
        // mListener is private in SwipeRefreshLayout, and calling onRefresh on it runs the reload
        // that a pull gesture triggers.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        ShopTestSupport.waitFor(() -> catalogs()[0].getId() != 0);
        assertEquals("Von anderem Gerät", ((TextView) row(lists(), 3).findViewById(R.id.textView_line_one)).getText().toString());
    }
}
