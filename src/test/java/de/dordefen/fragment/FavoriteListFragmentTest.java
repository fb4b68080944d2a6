package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.action.UserAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.UserLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        activity = ShopTestSupport.startApp();
        String mail = "fav" + System.nanoTime() + "@example.de";
        JSONObject user = new JSONObject().put("email", mail).put("password", "geheim1").put("passwordRepeat", "geheim1")
                .put("firstname", "Frida").put("lastname", "Favorit").put("street", "Hafenstraße").put("streetNo", "1")
                .put("zip", "24103").put("city", "Kiel");
        boolean[] registered = new boolean[1];
        UserAction.getInstance().createUser(user, new Callback<JsonElement>()
        {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
            {
                registered[0] = true;
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t)
            {
            }
        });
        ShopTestSupport.waitFor(() -> registered[0]);
        UserLoginManager.getInstance().startLogin(activity, mail, "geheim1", activity.mCallbackCheckLogin);
        ShopTestSupport.waitFor(() -> UserLoginManager.getInstance().getCustomer().isLoggedIn());
        ShopTestSupport.settle();
    }

    private void drawer(int id)
    {
        NavigationView nav = activity.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(id, 0);
        ShopTestSupport.settle();
    }

    private FavoriteListFragment lists()
    {
        return (FavoriteListFragment) activity.getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.class.getSimpleName());
    }

    private static String dialogText()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) d).getContentView().getText().toString();
    }

    @Test
    public void drawerOpensLists() throws Exception
    {
        activity = ShopTestSupport.startApp();
        drawer(R.id.nav_favoritelist);
        assertEquals(activity.getString(R.string.dialogTextUnlockFavorite), dialogText());

        startLoggedIn();
        drawer(R.id.nav_favoritelist);
        assertNotNull(lists());
    }
}
