package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;


import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.BasketManager;
import de.dordefen.model.MultiProductSearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** "Schneller einkaufen": getippte Wörter, je Wort der beste Treffer, Zeile entfernen, alles in den Warenkorb. */
@RunWith(RobolectricTestRunner.class)
public class MultiProductSearchFragmentTest
{
    @SuppressWarnings("unchecked")
    private static List<MultiProductSearchItem> rows(MultiProductSearchFragment fragment)
    {
        try
        {
            java.lang.reflect.Field field = MultiProductSearchFragment.class.getDeclaredField("mMultiProductSearchItemTypeList");
            field.setAccessible(true);
            return (List<MultiProductSearchItem>) field.get(fragment);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    private static boolean found(List<MultiProductSearchItem> rows, int count)
    {
        return rows.stream().filter(r -> r.getMultiProductSearchItemType() == MultiProductSearchItem.VIEW_PRODUCT_AND_EDIT
                && !String.valueOf(r.getMultiProductSearch().getSelectedProduct().getSku()).matches("|null")).count() == count;
    }

    @Test
    public void typedWordsIntoBasket()
    {
        MainActivity activity = ShopTestSupport.startApp();
        activity.openMultiProductSearchFragment();
        ShopTestSupport.settle();
        MultiProductSearchFragment search = (MultiProductSearchFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MultiProductSearchFragment).findFirst().get();

        String[] words = { "Bananen", "Vollmilch", "Gouda" };
        for (int i = 0; i < words.length; i++)
        {
            int count = i + 1;
            search.onAddNewProduct(words[i]);
            ShopTestSupport.waitFor(() -> found(rows(search), count));
        }
        assertEquals("2111000011", rows(search).get(0).getMultiProductSearch().getSelectedProduct().getSku());

        search.onOpenSelectList(1);
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SelectListFragment));

        search.onRemoveProduct(2);
        search.getView().findViewById(R.id.button_basket).performClick();
        ShopTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(BasketFragment.class.getSimpleName()) != null);
        ShopTestSupport.waitFor(() -> BasketManager.getInstance().getBasketProductSize() == 2);
    }
}
