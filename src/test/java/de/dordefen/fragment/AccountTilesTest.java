/*
 * Robolectric tests that start the app, register and log in a new customer, open a tile from the
 * grid menu behind a drawer item, and drive the screen that the tile opens: password change,
 * return label product, contact form and account removal. The helpers run in a fixed order.
 * loggedIn sets the shared activity and mail fields. tile needs that activity and returns the root
 * view of whatever fragment the click put into the content frame. Each test then waits with
 * waitFor for dialogs or visibility changes that depend on the server's answer.
 */
package de.dordefen.fragment;

import static de.dordefen.ShopTestSupport.settle;
import static de.dordefen.ShopTestSupport.waitFor;
import static de.dordefen.fragment.LoginFragmentTest.createAccount;
import static de.dordefen.fragment.LoginFragmentTest.dialog;
import static de.dordefen.fragment.LoginFragmentTest.drawer;
import static de.dordefen.fragment.LoginFragmentTest.drawerShows;
import static de.dordefen.fragment.LoginFragmentTest.login;
import static de.dordefen.fragment.LoginFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UserLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Kacheln in "Mein Konto" / "Kundenservice" für angemeldete Kunden: Passwort ändern, Kontakt, Konto löschen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTilesTest
{
    /**
     * Set by loggedIn, and replaced when a test starts the app again; tile and drawer read it, so
     * one of these must run first.
     */
    private MainActivity activity;
    /**
     * Address of the account created in loggedIn, kept so a test can log in again after logging
     * out.
     */
    private String mail;

    /** Startet die App, meldet einen neuen Kunden an und tippt im Kachelmenü des Menüpunkts auf die Kachel. */
    private View openTile(int drawerItem, int title) throws Exception
    {
        // loggedIn returns only once the drawer shows the account item, so the drawer click in
        // tile can find its entry.
        loggedIn();
        return tile(drawerItem, title);
    }

    /** Startet die App und meldet einen neuen Kunden an. */
    private void loggedIn() throws Exception
    {
        activity = ShopTestSupport.startApp();
        mail = createAccount();
        // After this login the stored password preference reads "geheim1", which the password
        // tests check against.
        login(activity, mail, "geheim1");
        // The account item appearing in the drawer is the sign that the asynchronous login has
        // finished.
        waitFor(() -> drawerShows(activity, R.id.nav_my_account));
    }

    /** Tippt im Kachelmenü des Menüpunkts auf die Kachel. */
    private View tile(int drawerItem, int title)
    {
        drawer(activity, drawerItem);
        // The drawer item opens a CustomGridFragment, whose tiles are the children of this
        // RecyclerView.
        RecyclerView grid = shown(activity, CustomGridFragment.class).getView().findViewById(R.id.recyclerview);
        // The grid is measured and laid out by hand at 1080 by 6000 pixels so that it creates
        // child views for its tiles; without this pass the loop below could find no children at
        // all.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 6000);
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            TextView text = grid.getChildAt(i).findViewById(R.id.textView_title);
            // Tiles are matched by their displayed title against the string resource, not by
            // position; children without a title view are skipped.
            if (text != null && text.getText().toString().equals(activity.getString(title)))
            {
                grid.getChildAt(i).performClick();
                settle();
                // After settle, the content frame holds the fragment that the tile opened, and its
                // root view is handed to the test to fill in.
                return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_content).getView();
            }
        }
        // Reached when no laid-out child carries the requested title.
        throw new AssertionError("Kachel fehlt");
    }

    /**
     * Fills the repeat field with the same value as the new password, then submits; the outcome
     * arrives later as a dialog.
     */
    private void changePassword(View view, String old, String neu)
    {
        ((EditText) view.findViewById(R.id.editText_password_old)).setText(old);
        ((EditText) view.findViewById(R.id.editText_password_new)).setText(neu);
        ((EditText) view.findViewById(R.id.editText_password_repeat)).setText(neu);
        view.findViewById(R.id.button_change_password).performClick();
    }

    @Test
    public void changedPasswordWorksAtNextLogin() throws Exception
    {
        View view = openTile(R.id.nav_my_account, R.string.nav_password_change);
        changePassword(view, "geheim1", "neuesPw9");

        // Success is recognised by the dialog text, and only then is the stored preference checked
        // for the new password.
        waitFor(() -> dialog() != null && "Ihr Passwort wurde geändert.".equals(dialog().getContentView().getText().toString()));
        assertEquals("neuesPw9", Preferences.readFromPreferences(Preferences.PASSWORD, ""));

        // Logout asks for confirmation; the positive button confirms it, after which the drawer
        // switches to the login item.
        drawer(activity, R.id.nav_logout);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> drawerShows(activity, R.id.nav_login));
        // Logging in with the new password shows that the server accepted the change, not only the
        // local preference.
        login(activity, mail, "neuesPw9");
        waitFor(() -> UserLoginManager.getInstance().getCustomer().isLoggedIn());
    }

    @Test
    public void returnLabelTileOpensTheShopsLabelProduct() throws Exception
    {
        loggedIn();
        // The second start replaces the activity field, so the tile call below works on the new
        // activity.
        activity = ShopTestSupport.startApp(); // nächster Start, angemeldet: der Shop bietet das Rücksendeetikett an
        waitFor(() -> drawerShows(activity, R.id.nav_my_account));
        View view = tile(R.id.nav_customer_support, R.string.nav_deposit_service);
        // The product loads asynchronously, so the test waits until the opened fragment's title
        // view shows the label product.
        waitFor(() -> "Rücksendeetikett Leergut".equals(((TextView) view.findViewById(R.id.tv_product_title)).getText().toString()));
    }

    @Test
    public void wrongOldPasswordShowsServerMessage() throws Exception
    {
        View view = openTile(R.id.nav_my_account, R.string.nav_password_change);
        changePassword(view, "falsch", "neuesPw9");

        // The server's message is shown unchanged, and the stored password keeps its old value.
        waitFor(() -> dialog() != null && "Das bisherige Passwort ist nicht korrekt.".equals(dialog().getContentView().getText().toString()));
        assertEquals("geheim1", Preferences.readFromPreferences(Preferences.PASSWORD, ""));
    }

    @Test
    public void contactMessageIsSentAndTooShortRefused() throws Exception
    {
        View view = openTile(R.id.nav_customer_support, R.string.nav_contact);
        EditText message = view.findViewById(R.id.editText_message);
        // The message field arrives prefilled with the customer's data; the customer's own text is
        // appended after it.
        String prefilled = message.getText().toString();
        assertTrue(prefilled.contains("Erika Muster"));

        // weniger als 10 Zeichen eigener Text
        message.setText(prefilled + "Hallo");
        view.findViewById(R.id.button_send).performClick();
        // Quantity and format argument are both 5: "Hallo" adds five own characters, fewer than
        // the ten the comment above requires.
        assertEquals(activity.getResources().getQuantityString(R.plurals.contact_message_to_short, 5, 5), dialog().getContentView().getText().toString());

        message.setText(prefilled + "Bitte liefern Sie künftig nach 18 Uhr.");
        view.findViewById(R.id.button_send).performClick();
        // A valid message is sent only after the confirmation dialog's positive button is pressed.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        // The success layout becomes visible only after the server answers, hence the wait.
        waitFor(() -> view.findViewById(R.id.linearLayout_success).getVisibility() == View.VISIBLE);
        assertEquals("Vielen Dank für Ihre Nachricht! Wir melden uns in Kürze bei Ihnen.",
                ((TextView) view.findViewById(R.id.textView_success_message)).getText().toString());
    }

    @Test
    public void accountRemovalUnlocksAfterCountdownAndSends() throws Exception
    {
        View view = openTile(R.id.nav_my_account, R.string.nav_account_remove);
        View button = view.findViewById(R.id.button_remove_account);
        // The remove button starts disabled.
        assertFalse(button.isEnabled());

        // Advancing the main looper's clock by seven seconds runs the countdown's posted
        // callbacks, after which the button must be enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(button.isEnabled());
        button.performClick();
        // Removal also needs confirmation; the success view appears only after the request
        // completes.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> view.findViewById(R.id.sv_account_remove_success).getVisibility() == View.VISIBLE);
    }
}
