/*
 * Exercises the basket screen opened from the toolbar. Items are first put into BasketManager's
 * singleton basket by fill, then openBasket clicks the toolbar action and returns the
 * BasketFragment once the fragment manager holds it. Assertions read server-computed totals from
 * BasketManager, the fragment's private row list through reflection, and dialog text through
 * ShadowDialog. The tests cover grouped rows, amount changes, removal, clearing, vouchers,
 * checkout preconditions, the MoinCard number, the postal code and a shifted delivery date.
 * CheckoutTest reuses the static helpers.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.BasketManager;
import de.dordefen.model.basket.BasketItem;
import de.dordefen.model.product.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Warenkorb über die Toolbar: Gruppen, Summen vom Server, Menge ändern, entfernen, alles löschen. */
@RunWith(RobolectricTestRunner.class)
public class BasketFragmentTest
{
    /**
     * Builds a product carrying only SKU and amount; the amount is stored as a string, so 2
     * becomes "2".
     */
    static Product product(String sku, int amount)
    {
        Product product = new Product();
        product.setSku(sku);
        product.setAmount(String.valueOf(amount));
        return product;
    }

    /** Legt Artikel über BasketManager in den Warenkorb, wie es die Produktansichten tun; der Korb lädt sie beim Öffnen. */
    static void fill(Product... products)
    {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        boolean[] done = new boolean[1];
        // The varargs are copied into a mutable ArrayList before being handed to BasketManager.
        BasketManager.getInstance().addManyProducts(new ArrayList<>(List.of(products)), new BasketManager.CallbackAddManyProducts()
        {
            @Override
            public void addManyProductsSuccess(String pMessage)
            {
                done[0] = true;
            }

            @Override
            public void addManyProductsFailure(String pErrorMessage)
            {
                // A failed add fails the test at once with the server's message.
                throw new AssertionError(pErrorMessage);
            }
        });
        // Returns only after the success callback, so the basket already holds the items when the
        // fragment opens.
        ShopTestSupport.waitFor(() -> done[0]);
    }

    static List<BasketItem> rows(BasketFragment fragment)
    {
        // Reads the fragment's private row list, which mixes category, product, voucher and
        // control rows; its indices are used as adapter positions below.
        return org.robolectric.util.ReflectionHelpers.getField(fragment, "mBasketItemList");
    }

    static BasketFragment openBasket(MainActivity activity)
    {
        shadowOf(activity).clickMenuItem(R.id.action_basket);
        // The fragment is looked up by its simple class name as tag; settle then lets its pending
        // work on the main looper run.
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(BasketFragment.class.getSimpleName()) != null);
        BasketFragment fragment = (BasketFragment) activity.getSupportFragmentManager().findFragmentByTag(BasketFragment.class.getSimpleName());
        ShopTestSupport.settle();
        return fragment;
    }

    static long count(List<BasketItem> rows, int type)
    {
        return rows.stream().filter(r -> r.getBasketItemType() == type).count();
    }

    @Test
    public void basketFromToolbar() throws Exception
    {
        MainActivity activity = ShopTestSupport.startApp();
        fill(product("2111000011", 2), product("2121000017", 1));
        BasketFragment fragment = openBasket(activity);

        // Waits until both SKUs are in the basket before the rows are read.
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 2);
        List<BasketItem> rows = rows(fragment);
        // Two SKUs give two product rows and, here, two category rows.
        assertEquals(2, count(rows, BasketItem.CATEGORY));
        assertEquals(2, count(rows, BasketItem.PRODUCT));
        // The total comes from the server, formatted with a decimal comma and a euro sign.
        assertEquals("5,27 €", BasketManager.getInstance().getLocalBasket().getPurchaseValue());
        // The badge on the drawer's basket item counts distinct products: 2 here, not the summed
        // amount 2 + 1 = 3.
        TextView badge = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu()
                .findItem(R.id.nav_basket).getActionView().findViewById(R.id.textview_badge);
        assertEquals("2", badge.getText().toString());

        // changeAmount takes a product carrying the new amount; the server's update shows up in
        // BasketManager afterwards.
        fragment.changeAmount(product("2121000017", 3));
        ShopTestSupport.waitFor(() -> "3".equals(BasketManager.getInstance().getProductInBasket("2121000017").getAmount()));
        fragment.removeFromBasket(BasketManager.getInstance().getProductInBasket("2111000011"));
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 1);

        // "Warenkorb löschen" mit Rückfrage, wie der Knopf der Steuerzeile
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // The controls row is created and bound by hand at its index, so its delete button runs
        // the real click handler without a layout pass.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        int position = rows(fragment).indexOf(rows(fragment).stream().filter(r -> r.getBasketItemType() == BasketItem.BASKET_CONTROLS).findFirst().get());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, BasketItem.BASKET_CONTROLS);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.button_basket_control_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().isBasketEmpty());
        ShopTestSupport.settle();
        // After settle the fragment shows its empty basket layout.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.linearlayout_empty_basket).getVisibility());
    }

    /**
     * Reads the newest dialog without waiting; callers wrap it in waitFor when the dialog appears
     * asynchronously.
     */
    static String dialogText()
    {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void vouchers() throws Exception
    {
        MainActivity activity = ShopTestSupport.startApp();
        fill(product("2111000011", 20));
        BasketFragment fragment = openBasket(activity);

        fragment.addVoucher("moin5");
        ShopTestSupport.waitFor(() -> rows(fragment).stream().anyMatch(r -> r.getBasketItemType() == BasketItem.VOUCHER_ITEM));
        // The code was entered in lowercase, yet the confirmation names it as MOIN5.
        assertEquals("Der Gutschein MOIN5 wurde eingelöst.", dialogText());
        // With the voucher the total is 34,80 €; after removal it is 39,80 €, so the voucher takes
        // off 5,00 €.
        assertEquals("34,80 €", BasketManager.getInstance().getLocalBasket().getPurchaseValue());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, BasketItem.VOUCHER_ITEM);
        // Bound by hand like the controls row, to read the value the voucher row displays.
        list.getAdapter().onBindViewHolder(row, rows(fragment).indexOf(rows(fragment).stream().filter(r -> r.getBasketItemType() == BasketItem.VOUCHER_ITEM).findFirst().get()));
        assertEquals("-5,00 €", ((TextView) row.itemView.findViewById(R.id.textView_voucher_value)).getText().toString());

        fragment.addVoucher("GIBTSNICHT");
        // An unknown code yields a dialog that names it.
        ShopTestSupport.waitFor(() -> dialogText().contains("GIBTSNICHT"));

        fragment.removeVoucher("MOIN5");
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getLocalBasket().getVoucherItems().isEmpty());
        assertEquals("39,80 €", BasketManager.getInstance().getLocalBasket().getPurchaseValue());
    }

    @Test
    public void checkoutNeedsLoginAndMinimum() throws Exception
    {
        MainActivity activity = ShopTestSupport.startApp();
        fill(product("2121000017", 1));
        BasketFragment fragment = openBasket(activity);
        ShopTestSupport.waitFor(() -> !BasketManager.getInstance().isBasketEmpty());

        // Below the minimum order value, checkout is refused with a message; saving as a favourite
        // list asks the customer to unlock the feature.
        fragment.onCheckOutClick();
        assertTrue(dialogText().contains("Mindestbestellwert"));
        fragment.onSaveAsFavoriteListClick();
        assertEquals(activity.getString(R.string.dialogTextUnlockFavorite), dialogText());

        // Raising the amount to 20 reaches the minimum; checkout then opens the LoginFragment,
        // because no one is logged in.
        fragment.changeAmount(product("2121000017", 20));
        ShopTestSupport.waitFor(BasketManager.getInstance()::isMinOrderLimitReached);
        fragment.onCheckOutClick();
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()) != null);
    }

    @Test
    public void moinCardPostalCodeAndShiftedDate()
    {
        MainActivity activity = ShopTestSupport.startApp();
        fill(product("2111000011", 1));
        BasketFragment fragment = openBasket(activity);
        BasketManager basket = BasketManager.getInstance();

        fragment.saveMoinCardNumber("2000000000017", true);
        ShopTestSupport.waitFor(() -> "2000000000017".equals(basket.getLocalBasket().getMoinCard().getMoincardNumber()));
        fragment.removeMoinCardNumber();
        ShopTestSupport.waitFor(() -> basket.getLocalBasket().getMoinCard().getMoincardNumber().isEmpty());

        // Postleitzahl über den Dialog der MainActivity, dann ändern und zurücksetzen
        activity.openPostalCodeDialog();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("26122");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShopTestSupport.waitFor(() -> "26122".equals(basket.getPostalCode()));
        fragment.savePostalCode("28195");
        ShopTestSupport.waitFor(() -> "28195".equals(basket.getPostalCode()));
        // Passing null clears the postal code, which then reads as an empty string.
        fragment.savePostalCode(null);
        ShopTestSupport.waitFor(() -> basket.getPostalCode().isEmpty());

        // mehr als vorrätig: Dialog zum Verschieben des Liefertermins, annehmen, dann wieder entfernen
        fragment.changeAmount(product("2111000011", 70));
        // The dialog offering to shift the delivery date names the affected product; accepting it
        // makes the shifted delivery visible.
        ShopTestSupport.waitFor(() -> dialogText().contains("Bio-Bananen"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShopTestSupport.waitFor(() -> basket.getLocalBasket().isShiftedDeliveryVisible());
        fragment.removeDeliveryDate();
        ShopTestSupport.waitFor(() -> !basket.getLocalBasket().isShiftedDeliveryVisible());
    }
}
