/*
 * Drives the registration form opened from the navigation drawer of a started app. The helpers
 * open the form, fill every field and pick a birthday through the date dialog. Each test then
 * presses the create button and checks the outcome. The tests cover a sign-up that ends logged in
 * on the catalog, an empty form refused on the device, server messages for a bad address and
 * mismatched passwords, and the minimum age the picker enforces.
 */
package de.dordefen.fragment;

import static de.dordefen.ShopTestSupport.settle;
import static de.dordefen.ShopTestSupport.waitFor;
import static de.dordefen.fragment.LoginFragmentTest.dialog;
import static de.dordefen.fragment.LoginFragmentTest.drawer;
import static de.dordefen.fragment.LoginFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.UserLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Registrierung über das Menü: Formularprüfungen, Geburtstag über den Datumsdialog, Konto anlegen und automatisch anmelden.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCustomerFragmentTest
{
    private MainActivity activity;
    private View form;

    /**
     * Must run before type and fill, since both look up fields in the view this method stores in
     * form.
     */
    private void openForm()
    {
        activity = ShopTestSupport.startApp();
        drawer(activity, R.id.nav_signup);
        form = shown(activity, CreateCustomerFragment.class).getView();
    }

    private void type(int id, String text)
    {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills every field with fixed values except the three passed in. The birthday is set by
     * clicking its field and confirming the dialog that click opens, so that picker must be the
     * latest dialog at this point.
     */
    private void fill(String mail, String password, String repeat)
    {
        ((RadioButton) form.findViewById(R.id.radio_gender_female)).setChecked(true);
        type(R.id.editText_firstname, "Erika");
        type(R.id.editText_lastname, "Muster");
        type(R.id.editText_street, "Hauptstr.");
        type(R.id.editText_street_no, "1");
        type(R.id.editText_postcode, "20095");
        type(R.id.editText_city, "Hamburg");
        type(R.id.editText_email, mail);
        type(R.id.editText_password, password);
        type(R.id.editText_password_again, repeat);
        // Geburtstag über den Datumsdialog
        form.findViewById(R.id.editText_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 is November and the field then reads
        // 10.11.1985, as the first test asserts.
        picker.updateDate(1985, 10, 10);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void registrationCreatesAccountAndLogsIn()
    {
        openForm();
        assertEquals("Deutschland", ((Spinner) form.findViewById(R.id.sp_countries)).getSelectedItem());
        // The nanoTime suffix gives each run an address that no earlier registration used.
        String mail = "neu" + System.nanoTime() + "@mail.example";
        fill(mail, "geheim1", "geheim1");
        assertEquals("10.11.1985", ((EditText) form.findViewById(R.id.editText_birthday)).getText().toString());

        form.findViewById(R.id.button_create_user).performClick();

        // Registration, login and the success dialog complete asynchronously, so the test waits
        // until all of them hold before it checks the stored e-mail.
        waitFor(() -> UserLoginManager.getInstance().getCustomer().isLoggedIn() && dialog() != null
                && activity.getString(R.string.regRegistrationSuccessful).equals(dialog().getContentView().getText().toString()));
        assertEquals(mail, UserLoginManager.getInstance().getCustomer().getEmail());
        // Confirming the success dialog leads to the catalog asserted below.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNotNull(shown(activity, CatalogFragment.class));
    }

    @Test
    public void emptyRequiredFieldsAreRefused()
    {
        openForm();
        form.findViewById(R.id.button_create_user).performClick();

        // These are asserted right after the click without waiting, so the refusals come before
        // any server answer. The dialog shows a general notice while the fields carry their own
        // error texts.
        assertEquals(activity.getString(R.string.regMandatoryField), dialog().getContentView().getText().toString());
        assertEquals(activity.getString(R.string.regErrorEmail), ((EditText) form.findViewById(R.id.editText_email)).getError().toString());
        assertEquals(activity.getString(R.string.regErrorBirthday), ((EditText) form.findViewById(R.id.editText_birthday)).getError().toString());
    }

    @Test
    public void serverMessagesForInvalidEmailAndPasswordsShown()
    {
        openForm();
        // The address has no @ and the repeat differs from the password, so both checks fail in
        // one request.
        fill("keine-adresse", "geheim1", "geheim2");
        form.findViewById(R.id.button_create_user).performClick();

        // Both server messages end up in the same dialog, while the field errors are compared with
        // the app's own strings.
        waitFor(() -> dialog() != null && dialog().getContentView().getText().toString().contains("Die Passwörter stimmen nicht überein."));
        assertTrue(dialog().getContentView().getText().toString().contains("Bitte geben Sie eine gültige E-Mail-Adresse ein."));
        assertEquals(activity.getString(R.string.regValidationEmail), ((EditText) form.findViewById(R.id.editText_email)).getError().toString());
        assertEquals(activity.getString(R.string.regValidationPasswordAgain), ((EditText) form.findViewById(R.id.editText_password_again)).getError().toString());
    }

    @Test
    public void birthdayMustMeetMinimumAge()
    {
        openForm();
        form.findViewById(R.id.editText_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar max = Calendar.getInstance();
        // getMaxDate is in milliseconds. Converting it through a Calendar yields the year, which
        // must be sixteen years before the current one.
        max.setTimeInMillis(picker.getDatePicker().getMaxDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 16, max.get(Calendar.YEAR));

        // zu jung: das Feld bleibt leer
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), Calendar.getInstance().get(Calendar.YEAR) - 15, 0, 1);
        assertEquals("", ((EditText) form.findViewById(R.id.editText_birthday)).getText().toString());
        assertNull(((EditText) form.findViewById(R.id.editText_birthday)).getError());
    }
}
