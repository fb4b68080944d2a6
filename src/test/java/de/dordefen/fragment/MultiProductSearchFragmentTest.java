/*
 * Exercises the multi-word product search screen. Words typed in or returned by a speech
 * recognizer become rows, and the server resolves each row to a best-matching product. A row's
 * product can be swapped through a selection list, rows can be removed singly or all at once, and
 * the remaining rows go into the basket. The helpers read the fragment's private row list by
 * reflection and poll it with ShopTestSupport.waitFor, because search results arrive
 * asynchronously.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.BasketManager;
import de.dordefen.model.MultiProductSearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** "Schneller einkaufen": getippte oder gesprochene Wörter, je Wort der beste Treffer, anderes Produkt wählen, Zeilen entfernen, alles in den Warenkorb. */
@RunWith(RobolectricTestRunner.class)
public class MultiProductSearchFragmentTest
{
    private static List<MultiProductSearchItem> rows(MultiProductSearchFragment fragment)
    {
        // Reads the private field by its name, so renaming it in the fragment breaks this at run
        // time rather than at compile time.
        return org.robolectric.util.ReflectionHelpers.getField(fragment, "mMultiProductSearchItemTypeList");
    }

    private static boolean found(List<MultiProductSearchItem> rows, int count)
    {
        // Counts product rows whose selected product has a SKU. The pattern "|null" matches both
        // an empty SKU and the "null" that String.valueOf gives for a missing one, so unresolved
        // rows are not counted.
        return rows.stream().filter(r -> r.getMultiProductSearchItemType() == MultiProductSearchItem.VIEW_PRODUCT_AND_EDIT
                && !String.valueOf(r.getMultiProductSearch().getSelectedProduct().getSku()).matches("|null")).count() == count;
    }

    private static <T> T shown(MainActivity activity, Class<T> type)
    {
        // Waits until a fragment of the type exists and returns the first one. It matches by class
        // rather than by tag.
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static MultiProductSearchFragment open(MainActivity activity)
    {
        activity.openMultiProductSearchFragment();
        ShopTestSupport.settle();
        return shown(activity, MultiProductSearchFragment.class);
    }

    @Test
    public void typedWordsIntoBasket()
    {
        MainActivity activity = ShopTestSupport.startApp();
        MultiProductSearchFragment search = open(activity);

        String[] words = { "Bananen", "Milch", "Gouda" };
        for (int i = 0; i < words.length; i++)
        {
            // An effectively final copy for the lambda. Waiting after each word means that after
            // "Milch", for example, two resolved rows are expected before "Gouda" is added.
            int count = i + 1;
            search.onAddNewProduct(words[i]);
            ShopTestSupport.waitFor(() -> found(rows(search), count));
        }
        assertEquals("2111000011", rows(search).get(0).getMultiProductSearch().getSelectedProduct().getSku());

        // die Zeile öffnet die Auswahl, dort ein anderes Produkt wählen
        search.onOpenSelectList(1);
        RecyclerView list = shown(activity, SelectListFragment.class).getView().findViewById(R.id.recyclerview);
        // The tests get no layout pass, so the list is measured and laid out by hand. Without this
        // no view holder would exist for findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String first = rows(search).get(1).getMultiProductSearch().getSelectedProduct().getSku();
        // The second candidate of row 1. assertNotEquals makes sure that choosing it causes a
        // change the test can observe.
        String other = rows(search).get(1).getMultiProductSearch().getProducts().get(1).getSku();
        assertNotEquals(first, other);
        // Position 1 in the selection list is expected to be the same product as index 1 of the
        // row's candidates.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_select).performClick();
        ShopTestSupport.settle();
        assertEquals(other, rows(search).get(1).getMultiProductSearch().getSelectedProduct().getSku());

        // Removes the third row, so two products should end up in the basket.
        search.onRemoveProduct(2);
        search.getView().findViewById(R.id.button_basket).performClick();
        // Waits for the basket page and for the basket count separately, because the count is
        // filled by a later server reply.
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(BasketFragment.class.getSimpleName()) != null);
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 2);
    }

    @Test
    public void spokenListFillsRowsThenTrashAll()
    {
        MainActivity activity = ShopTestSupport.startApp();
        MultiProductSearchFragment search = open(activity);

        // ein Gerät mit Spracherkenner: der Mikrofonknopf startet ihn
        android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "Recognizer";
        // Registering a resolver makes the recognizer intent resolvable on the shadow package
        // manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        search.getView().findViewById(R.id.ibtn_mic).performClick();
        // peek leaves the started activity queued, and its intent is what receiveResult needs to
        // route the result back to the request.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // der Erkenner liefert den gesprochenen Satz zurück, der Server zerlegt ihn in Suchwörter
        ArrayList<String> spoken = new ArrayList<>(List.of("Bananen und Vollmilch und Gouda"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        ShopTestSupport.waitFor(() -> found(rows(search), 3));
        // The row holds the server's lowercase search word, not the spelling that was spoken.
        assertEquals("bananen", rows(search).get(0).getMultiProductSearch().getSearchWord());

        search.getView().findViewById(R.id.ibtn_trash_all).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(rows(search).isEmpty());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.ll_empty_list).getVisibility());
    }
}
