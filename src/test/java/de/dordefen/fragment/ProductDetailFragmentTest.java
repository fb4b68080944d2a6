/*
 * Robolectric tests drive the running shop app through its product detail screen. The first test
 * opens a search result and uses the detail's basket, plus, image and heart buttons, including
 * paging through the image slider. The second shows that a chilled product in a session without a
 * postal code offers a postal-code button in place of the basket until a code is entered. The
 * third shows that a typed amount is held between a minimum and a maximum. Each test sets the
 * activity field through ShopTestSupport.startApp before the detail() and text() helpers read it.
 * UI actions alternate with waitFor, settle or looper idling so that async work finishes before an
 * assertion.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.activity.ProductImageSliderActivity;
import de.dordefen.adapter.CatalogProductsAdapter;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeCookieManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailFragmentTest {

    /**
     * Set at the start of each test; detail() and text() read it, so they fail with a
     * NullPointerException if called before startApp.
     */
    private MainActivity activity;

    private ProductDetailFragment detail() {
        // Returns the first ProductDetailFragment that already has a view, or null while none is
        // shown, which is why waitFor conditions test for null before calling text().
        return (ProductDetailFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProductDetailFragment && f.getView() != null).findFirst().orElse(null);
    }

    private String text(int id) {
        // Calls requireView on detail() directly, so it must only run once a detail fragment is
        // shown.
        return ((TextView) detail().requireView().findViewById(id)).getText().toString();
    }

    /** Tippt auf den Knopf und spielt die Bilder (Frames) der Blätter-Animation ab */
    private static void page(ViewPager pager, View button) {
        button.performClick();
        // Advances the main looper 40 times by 16 ms, 640 ms in all, and calls computeScroll after
        // each step so the pager's smooth scroll runs to its end before the next tap or assertion.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void tapOnProductOpensDetailWhoseButtonsAct() {
        // Clears the session cookies so the test starts without a login, which the heart-button
        // check at the end relies on.
        MyTimeCookieManager.getInstance().resetCookies();
        activity = ShopTestSupport.startApp();
        // onNewIntent is not public, so it is invoked through reflection with the same kind of
        // search intent the search widget delivers.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Bananen")));
        // Waits until the catalog list holds a CatalogProductsAdapter with at least one row.
        ShopTestSupport.waitFor(() -> {
            CatalogFragment f = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
            RecyclerView r = f.getView() == null ? null : f.getView().findViewById(R.id.recyclerview);
            return r != null && r.getAdapter() instanceof CatalogProductsAdapter && r.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName()).requireView().findViewById(R.id.recyclerview);
        // Measuring and laying the list out at 1080 by 6000 makes it bind rows, so
        // findViewHolderForAdapterPosition(0) returns a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        // Doppeltipp-Sperre (1 s seit dem letzten Tipp, anfangs seit 0): auf dem Gerät läuft die Uhr seit dem Hochfahren
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for the detail fragment to show the tapped product's title before reading the
        // price.
        ShopTestSupport.waitFor(() -> detail() != null && "Bio-Bananen".equals(text(R.id.tv_product_title)));
        ShopTestSupport.settle(); // das Fragment lädt das Produkt noch einmal vom Server
        // The price text is passed as the failure message, so a failed check prints what was
        // actually shown; it expects a comma decimal such as 1,99.
        assertTrue(text(R.id.textView_price), text(R.id.textView_price).contains("1,99"));

        detail().requireView().findViewById(R.id.basket).performClick();
        // The basket tap updates BasketManager asynchronously, so the test polls until it reports
        // the product's SKU.
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().isProductInBasket("2111000011"));
        detail().requireView().findViewById(R.id.increaseAmount).performClick();
        // The amount field already reads 2 right after the tap, while the basket itself is only
        // updated after the plus button's cooldown, which the next line idles past.
        assertEquals("2", text(R.id.amount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Abklingzeit des Plus-Knopfs (800 ms)
        ShopTestSupport.waitFor(() -> "2".equals(BasketManager.getInstance().getProductInBasket("2111000011").getAmount()));

        // Bild -> Bilder-Slider mit allen drei Bildern des Produkts
        detail().requireView().findViewById(R.id.imageView_product_image).performClick();
        // Robolectric records the started intent instead of launching the activity, so its target
        // and extras can be checked.
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductImageSliderActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(3, slider.getStringArrayListExtra("productImages").size());
        // Builds and sets up the slider from the recorded intent, so it receives the same three
        // image entries.
        ProductImageSliderActivity images = Robolectric.buildActivity(ProductImageSliderActivity.class, slider).setup().get();
        ViewPager pager = images.findViewById(R.id.pager);
        // An exact 720 by 720 size gives the pager a page width, which it needs to scroll from one
        // page to the next.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 720);
        // Two taps on next move from item 0 to 2, and one tap on previous returns to 1; the label
        // counts from one, so item 1 shows Bild 2 von 3.
        page(pager, images.findViewById(R.id.button_next));
        page(pager, images.findViewById(R.id.button_next));
        assertEquals(2, pager.getCurrentItem());
        page(pager, images.findViewById(R.id.button_previous));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Bild 2 von 3", ((TextView) images.findViewById(R.id.textView_image_position)).getText().toString());

        // Herz ohne Anmeldung: Hinweis "anmelden / registrieren"
        detail().requireView().findViewById(R.id.favoritelist).performClick();
        // Settling lets the dialog appear; with no login, its content must equal the
        // dialogTextUnlockFavorite string.
        ShopTestSupport.settle();
        assertEquals(activity.getString(R.string.dialogTextUnlockFavorite),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void coldProductWithoutPostalCodeAsksForIt() {
        MyTimeCookieManager.getInstance().resetCookies(); // Sitzung ohne Postleitzahl
        activity = ShopTestSupport.startApp();
        // Opens the detail directly by SKU instead of going through a list.
        activity.openProductDetail("2121000017"); // Vollmilch: Kühlware, nur ins Liefergebiet
        ShopTestSupport.waitFor(() -> detail() != null && text(R.id.tv_product_title).startsWith("Frische Vollmilch"));
        ShopTestSupport.settle();
        View button = detail().requireView().findViewById(R.id.btn_postal_code);
        // Without a postal code, the postal-code button is visible and the basket button is gone.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, detail().requireView().findViewById(R.id.basket).getVisibility());

        button.performClick(); // Dialog der MainActivity
        // The latest dialog is the postal-code dialog that MainActivity opened after the button
        // tap.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("26122");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for both the stored postal code and the basket button reappearing; only after that
        // is the postal-code button checked to be gone.
        ShopTestSupport.waitFor(() -> "26122".equals(BasketManager.getInstance().getPostalCode())
                && detail().requireView().findViewById(R.id.basket).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void typedAmountIsHeldWithinMinimumAndMaximum() {
        activity = ShopTestSupport.startApp();
        activity.openProductDetail("2142000018"); // Friesen Pils: höchstens 5 Kästen
        ShopTestSupport.waitFor(() -> detail() != null && text(R.id.tv_product_title).startsWith("Friesen Pils"));
        ShopTestSupport.settle();
        android.view.View view = detail().requireView();
        // Eingabe über die Tastatur: zu viel -> Höchstmenge, zu wenig -> Mindestmenge
        TextView amount = view.findViewById(R.id.amount);
        // Twelve exceeds the maximum of 5, so pressing done clamps the field to 5 and disables the
        // plus button.
        amount.setText("12");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("5", text(R.id.amount));
        assertFalse(view.findViewById(R.id.increaseAmount).isEnabled());
        // Zero is below the minimum, so the field becomes 1 and the minus button is disabled.
        amount.setText("0");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1", text(R.id.amount));
        assertFalse(view.findViewById(R.id.decreaseAmount).isEnabled());
        // Feld geleert und ohne "Fertig" in den Warenkorb: die bisherige Menge gilt
        amount.setText("");
        view.findViewById(R.id.basket).performClick();
        assertEquals("1", text(R.id.amount));
    }
}
