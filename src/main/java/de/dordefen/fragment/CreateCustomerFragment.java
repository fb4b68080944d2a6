/*
 * Shows a registration form, turns its fields into a JSON object, sends it through UserAction and,
 * when the server accepts it, logs the new customer in with the email and password just entered.
 * onViewCreated binds the views, works out the allowed birthday range, fills the country spinner
 * and wires up the buttons. The create button runs createCustomerString, which walks the tagged
 * children of the form body; a request is sent only when that returns a non-null object. A server
 * reply either starts the login, handled by mCallbackLogin, or marks the fields named in the
 * returned messages. While a request runs, the progress bar replaces the header, footer and form,
 * and every callback hides it again.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.UserAction;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.Country;
import de.dordefen.model.MessagesRegistration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateCustomerFragment extends Fragment {
    /**
     * getClass().getName() gives the runtime class name, which is used as the tag for dev-mode log
     * lines.
     */
    private final String TAG = getClass().getName();

    /**
     * Error kinds passed to setErrorMessage. In createCustomerString, createType stays -1 when
     * there is no error, becomes NOTDATA when a mandatory field is empty, and becomes
     * NOTVALIDATION when the country code is missing. Field errors returned by the server also use
     * NOTVALIDATION.
     */
    private static final int NOTDATA = 0;
    private static final int NOTVALIDATION = 1;
    /**
     * Spinner position chosen after the countries are loaded and again when the form is cleared.
     */
    private static final int SELECT_GERMANY = 2;

    private View mView;
    private Context context;

    private LinearLayout llHeader;
    private LinearLayout llFooter;
    private Button btnCreateUser;
    private Button btnPrivacy;
    private Spinner spCountries;

    /**
     * Initial date for the picker. onViewCreated replaces these values with today's month and day
     * minAge years back, and every accepted pick overwrites them, so the picker reopens on the
     * last chosen date. The month is zero-based, as in Calendar.
     */
    private int defaultYear = 1985;
    private int defaultMonth = 10;
    private int defaultDay = 10;
    /**
     * Latest birthday the form accepts; it is also the picker's upper bound.
     */
    private Date maxDate;

    /**
     * Parts of minDate, the earliest birthday the form accepts. minMonth 0 is the first month,
     * because Calendar months are zero-based.
     */
    private final int minYear = 1898;
    private final int minMonth = 0;
    private final int minDay = 1;
    /**
     * Years taken off the current year to get maxDate, so a current year Y gives a latest birthday
     * on today's day and month in year Y-16.
     */
    private final int minAge = 16;
    private Date minDate;

    private LinearLayout registrationContainer;
    private EditText eTFirstname;
    private EditText eTLastname;
    private EditText eTStreet;
    private EditText eTStreetNumber;
    private EditText eTPostcode;
    private EditText eTCity;
    private EditText eTTelephone;
    private EditText eTBirthday;
    private EditText eTEmail;
    private EditText eTPassword;
    private EditText eTPasswordAgain;
    private RadioButton radioGenderButton;
    /**
     * Id of the checked radio button from the last RadioGroup read. It stays -1 until such a read
     * happens, and getCheckedRadioButtonId also returns -1 when no button is checked.
     */
    private int selectedId = -1;
    private MyTimeProgressBar progressBar;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private ICallbackCreateCustomer mICallbackCreateCustomer;

    /**
     * Credentials copied from the fields just before removeValues empties them, so the login can
     * still use them.
     */
    private String eMail = "";
    private String password = "";

    /**
     * Filled by initSpinner in the same order as the spinner items, so a spinner position indexes
     * this array directly. It stays empty if the spinner is missing.
     */
    private Country[] countries = new Country[0];

    /**
     * Replaced with a new listener on every showDatePicker call.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    /**
     * Keeps the context only when it is an Activity; for any other context, context and both
     * callbacks stay null. A host that does not implement both interfaces fails here with a
     * ClassCastException that names them, rather than later at the first callback.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            final Activity a = (Activity) context;

            this.context = context;

            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) a;
                mICallbackCreateCustomer = (ICallbackCreateCustomer) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a
                        + " must implement MyTimeToolbarManager.ICallbackToolbar and CreateCustomerFragment.ICallbackCreateCustomer");
            }
        }
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_customer, container, false);
    }

    /**
     * Binds every view the other methods use, so all of them depend on this having run. mView is
     * kept so getValueFromObject can look up the checked radio button.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        llHeader = view.findViewById(R.id.header);
        llFooter = view.findViewById(R.id.footer);

        registrationContainer = view.findViewById(R.id.body);
        btnCreateUser = view.findViewById(R.id.button_create_user);
        btnPrivacy = view.findViewById(R.id.button_privacy);
        eTEmail = view.findViewById(R.id.editText_email);
        eTPassword = view.findViewById(R.id.editText_password);
        eTPasswordAgain = view.findViewById(R.id.editText_password_again);
        eTFirstname = view.findViewById(R.id.editText_firstname);
        eTLastname = view.findViewById(R.id.editText_lastname);
        eTStreet = view.findViewById(R.id.editText_street);
        eTStreetNumber = view.findViewById(R.id.editText_street_no);
        eTPostcode = view.findViewById(R.id.editText_postcode);
        eTCity = view.findViewById(R.id.editText_city);
        spCountries = view.findViewById(R.id.sp_countries);
        eTTelephone = view.findViewById(R.id.editText_telephone);
        eTBirthday = view.findViewById(R.id.editText_birthday);
        progressBar = view.findViewById(R.id.progressBar);

        // Input types
        eTFirstname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        eTLastname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        eTStreet.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        eTCity.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        // Date picker
        Calendar calendar = Calendar.getInstance();
        // Starts from now and goes back minAge years while keeping today's month and day. The same
        // value is the picker's initial date and its upper bound.
        defaultYear = calendar.get(Calendar.YEAR) - minAge;
        defaultMonth = calendar.get(Calendar.MONTH);
        defaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.YEAR, defaultYear);
        calendar.set(Calendar.MONTH, defaultMonth);
        calendar.set(Calendar.DAY_OF_MONTH, defaultDay);
        // Zeroes the HOUR, SECOND, MINUTE and MILLISECOND fields before reading the time.
        // showDatePicker builds picked dates with the same steps, so picked dates and bounds are
        // made the same way.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        maxDate = calendar.getTime();

        // Reuses the same Calendar for the lower bound: day minDay of month minMonth in minYear,
        // with the time fields zeroed as above.
        calendar.set(Calendar.YEAR, minYear);
        calendar.set(Calendar.MONTH, minMonth);
        calendar.set(Calendar.DAY_OF_MONTH, minDay);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        minDate = calendar.getTime();

        // Called after the views are bound, because it needs spCountries and the resources.
        initSpinner();

        // Set date
        eTBirthday.setOnClickListener(v -> showDatePicker());

        // Opening the picker on focus as well as on click means it also appears when the field
        // gains focus without a click.
        eTBirthday.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                showDatePicker();
            }
        });

        //Create user
        btnCreateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means createCustomerString has already shown the mandatory-field
                // dialog, so no request is sent.
                JSONObject customerString = createCustomerString();

                if (customerString != null) {
                    showProgressBar(true);
                        UserAction.getInstance().createUser(customerString, new Callback<JsonElement>() {
                            // One helper per request, used to check the context before any dialog
                            // is shown.
                            final MyTimeUtility myTimeUtility = new MyTimeUtility();

                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                final JsonElement jsonResponse = response.body();

                                // Hidden before the branch, so the form comes back whichever way
                                // the reply goes.
                                showProgressBar(false);

                                // If all data are correctly created, do login
                                if (jsonResponse != null && jsonResponse.toString().contains("\"data\":\"OK\",")) {
                                    // Success is found by searching the serialized body as text.
                                    // It matches only when a data member equals OK and a comma
                                    // follows it, meaning another member comes after. The
                                    // credentials are read here because removeValues, called next,
                                    // empties the fields. The login then continues in
                                    // mCallbackLogin.
                                    eMail = eTEmail.getText().toString();
                                    password = eTPassword.getText().toString();
                                    UserLoginManager.getInstance().startLogin(context,
                                            eMail, password, mCallbackLogin);

                                    removeValues();
                                } else {

                                    // Stays null unless the body is an object whose messages
                                    // member is itself an object; only then is that member
                                    // deserialized.
                                    MessagesRegistration messagesRegistration = null;

                                    if (jsonResponse != null && jsonResponse.isJsonObject() && jsonResponse.getAsJsonObject() != null
                                            && jsonResponse.getAsJsonObject().get("messages") != null
                                            && jsonResponse.getAsJsonObject().get("messages").isJsonObject()) {

                                        messagesRegistration = new MyTimeJsonUtility().deserialize(jsonResponse.getAsJsonObject().get("messages"),
                                                MessagesRegistration.class);
                                    }

                                    // Field marks and the dialog appear only while the fragment is
                                    // visible and its context passes isContextValid.
                                    if (isVisible() && myTimeUtility.isContextValid(context)) {
                                        String errorMessageString = null;

                                        // If Messages object is not null then add the error messages for every mandatory field
                                        if (messagesRegistration != null) {
                                            // getAllErrorMessages builds the dialog text, and
                                            // setErrorMessage marks each field named in the same
                                            // messages object.
                                            errorMessageString = messagesRegistration.getAllErrorMessages(context);
                                            setErrorMessage(messagesRegistration);
                                        }

                                        // Falls back to the generic unknown-error text when there
                                        // are no messages or getAllErrorMessages returns null.
                                        errorMessageString = errorMessageString != null ? errorMessageString :
                                                context.getString(R.string.errorMsgUnknownError);

                                        new MaterialDialog.Builder(context)
                                            .typeface((Typeface) null, (Typeface) null)
                                            .content(errorMessageString)
                                            .positiveText(context.getString(R.string.button_ok))
                                            .show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                // A failed call always brings the form back. The dialog, as in
                                // onResponse, needs a visible fragment and a valid context.
                                showProgressBar(false);

                                if (isVisible() && myTimeUtility.isContextValid(context)) {
                                    new MaterialDialog.Builder(context)
                                            .typeface((Typeface) null, (Typeface) null)
                                            .content(context.getString(R.string.errorMsgUnknownError))
                                            .positiveText(context.getString(R.string.button_ok))
                                            .show();
                                }

                                // Logged only in dev mode. A Throwable without a message is logged
                                // with fixed text that names this callback.
                                if (MyTimeApplication.isDevMode) {
                                    final String failureStr = t.getMessage() != null ? t.getMessage() :
                                            this.getClass().getName() + ": Unbekannter Fehler! (createUserCallback)";

                                    Log.e(TAG, failureStr);
                                }
                            }
                        });
                }
            }
        });

        // Open privacy webview
        btnPrivacy.setOnClickListener(v -> {
            // Opens the privacy web view in the content frame and sets the toolbar title to match.
            new MyTimeFragmentManager(R.id.framelayout_content).openFragment(getActivity(),
                    CustomWebViewFragment.newInstance(UrlManager.URL_DATA_PRIVACY), true);

            mICallbackToolbar.changeToolbarTitle(R.string.nav_privacy_policy, true);
        });
    }

    @Override
    public void onStart() {
        // Each start tracks both the screen view and a registration start.
        super.onStart();

        // Analytics
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENRegistration);
        Analytics.getInstance().trackUserRegistrationStarted(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * Builds a new listener and dialog on each call, opening on the current default date fields.
     * The picker limits the choice to minDate through maxDate, and the listener checks again: a
     * date is written only if it is strictly after minDate and not after maxDate. Otherwise the
     * field and the defaults stay unchanged.
     */
    private void showDatePicker() {
        onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date date = calendar.getTime();

            if (date.after(minDate) && (date.before(maxDate) || date.compareTo(maxDate) == 0)) {
                // The month is passed one-based, so monthOfYear 10 is passed as 11.
                // getMericaDateFormat later parses this text as dd.MM.yyyy, so the placeholderDate
                // string must produce that shape for the birthday to count as filled.
                eTBirthday.setText(context.getString(R.string.placeholderDate, String.valueOf(dayOfMonth),
                        String.valueOf(monthOfYear + 1), String.valueOf(year)));
                // Clears any error mark left by an earlier failed submit.
                eTBirthday.setError(null);

                // Kept so the next opening of the picker starts on this date.
                defaultYear = year;
                defaultMonth = monthOfYear;
                defaultDay = dayOfMonth;
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                R.style.DatePicker, onDateSetListener, defaultYear, defaultMonth, defaultDay);
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        datePickerDialog.show();
    }

    /**
     * Arrays.toString joins the resource items inside brackets, separated by a comma and a space.
     * The result parses as a JSON array of Country only if each item is the text of a JSON object.
     * The spinner labels come from getCountry in the same order, which keeps spinner positions
     * aligned with countries.
     */
    private void initSpinner() {
        // Without a spinner, countries stays empty and getSelectedItemCountryCode returns null.
        if (spCountries == null)
            return;

        final Gson gson = new GsonBuilder().create();
        final ArrayList<String> spinnerItems = new ArrayList<>();

        final String countriesJsonString = Arrays.toString(getResources().getStringArray(R.array.countries));

        countries = gson.fromJson(countriesJsonString, Country[].class);

        for (Country country : countries) {
            spinnerItems.add(country.getCountry());
        }

        ArrayAdapter<String> adapterCountries = new ArrayAdapter<>(context, R.layout.spinner_item,
                spinnerItems);
        spCountries.setAdapter(adapterCountries);
        spCountries.setSelection(SELECT_GERMANY);
    }

    /**
     * Every child of the form body that has a tag becomes one JSON member, and children without a
     * tag are skipped. A tag "required|email" marks the field as mandatory under the key email,
     * while a single-token tag such as "telephone" gives an optional key. All children are checked
     * before the method returns, so each empty mandatory field gets its mark, but only one dialog
     * is shown. On any error the method returns null.
     */
    private JSONObject createCustomerString() {
        JSONObject jsonObject = new JSONObject();

        // -1 means no error has been found.
        int createType = -1;

        int mandatoryFieldsCount = registrationContainer.getChildCount();

        for (int i = 0; i < mandatoryFieldsCount; i++) {
            View view = registrationContainer.getChildAt(i);
            Object tag = view.getTag();
            boolean isMandatory = false;

            if (tag != null) {
                StringTokenizer stringTokenizer = new StringTokenizer(tag.toString(), "|");
                String key = null;
                String value = null;

                // A tag with more than one token carries the mandatory flag before the key
                if (stringTokenizer.countTokens() > 1){
                    // Any first token other than "required" makes the field optional; only the
                    // first two tokens are read.
                    isMandatory = stringTokenizer.nextToken().equals("required");
                    key = stringTokenizer.nextToken();

                    // getValueFromObject never returns null, so the checks below can call methods
                    // on value directly.
                    value = getValueFromObject(view);

                    // Date
                    if (key.equals("dayOfBirth")) {
                        // Text in dd.MM.yyyy form becomes yyyy-MM-dd. Empty or unparsable text
                        // becomes empty, which the mandatory check then catches.
                        value = getMericaDateFormat(value);
                    }

                    // Gender
                    if (key.equals("gender")) {
                        // Only the exact madam text maps to f. Every other value, including the
                        // empty value from a group with nothing checked, maps to m, so this key is
                        // never empty when the mandatory check runs.
                        if (value.equals(getString(R.string.regMadamText))) {
                            value = "f";
                        } else {
                            value = "m";
                        }
                    }

                    // Postcode (remove whitespace)
                    if (key.equals("zip")) {
                        // trim removes only leading and trailing whitespace, not spaces inside the
                        // postcode.
                        value = value.trim();
                    }

                    // If it is mandatory and not filled with values, the set the exceptionType to
                    // NOTDATA and set the correct error to the edittext
                    if (isMandatory && value.length() == 0) {
                        // Later empty fields set the same value again. The country check below can
                        // still change it to NOTVALIDATION, which leads to the same dialog.
                        createType = NOTDATA;

                        setErrorMessage(key, createType);
                    }
                }
                else {
                    // Single-token tags get no conversion and no mandatory check.
                    key = stringTokenizer.nextToken();

                    value = getValueFromObject(view);
                }

                try {
                    // If the put fails, the error is only logged in dev mode and the member is
                    // left out of the object.
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    if (MyTimeApplication.isDevMode)
                        Log.e(TAG, "JSONException: " + e);
                }
            }
        }

        // Read from the spinner separately, because the country member is not taken from the
        // tagged children.
        String code = getSelectedItemCountryCode();

        // If no country code is available, set the exceptionType to NOTVALIDATION
        if (code == null)
            createType = NOTVALIDATION;

        try {
            jsonObject.put("countryId", code);
        } catch (JSONException e) {
            if (MyTimeApplication.isDevMode)
                e.printStackTrace();
        }

        // Any error throws away the built object, so the caller sends nothing. One generic
        // mandatory-field message covers both error kinds.
        if (createType == NOTDATA || createType == NOTVALIDATION) {

            new MaterialDialog.Builder(context)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(context.getString(R.string.regMandatoryField))
                    .positiveText(context.getString(R.string.button_ok))
                    .show();

            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Uses the selected position to index countries directly, which relies on initSpinner building
     * both from the same list. A missing or empty spinner gives null.
     */
    private String getSelectedItemCountryCode() {
        if (spCountries != null && spCountries.getCount() > 0) {
            int selectedItemPosition = spCountries.getSelectedItemPosition();

            return countries[selectedItemPosition].getCountryCode();
        }
        else {
            return null;
        }
    }

    /**
     * Parses the text with the German dd.MM.yyyy pattern and formats it as yyyy-MM-dd with the US
     * locale. Null, empty or unparsable input all return an empty string.
     */
    private String getMericaDateFormat(String date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateFormatterInput = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        Date convertedDate = null;

        if (date != null && !date.isEmpty()) {
            try {
                convertedDate = dateFormatterInput.parse(date);
            } catch (ParseException e) {
                if (MyTimeApplication.isDevMode)
                    e.printStackTrace();
            }

            return convertedDate == null ? "" : dateFormatter.format(convertedDate);
        }
        else {
            return "";
        }
    }

    /**
     * Marks each component the server names using its validation message. Names that have no case
     * in the switch below are ignored.
     */
    private void setErrorMessage (final MessagesRegistration messages) {
        for (String errorComponent : messages.getErrorComponentList()) {
            setErrorMessage(errorComponent, NOTVALIDATION);
        }
    }

    /**
     * Finds the EditText for a form key and sets its NOTDATA or NOTVALIDATION message with the
     * cross icon; any other errorType sets nothing. Telephone has only a validation message, so a
     * NOTDATA error for it shows no mark. A missing icon drawable skips the mark entirely.
     */
    private void setErrorMessage (final String key, int errorType) {
        Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_cross);

        if (errorIcon == null)
            return;

        int intrinsicWidth = errorIcon.getIntrinsicWidth();
        int intrinsicHeight = errorIcon.getIntrinsicHeight();
        // setError with an icon needs the drawable's bounds to be set already, so they are taken
        // from its intrinsic size.
        errorIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

        switch (key) {
            case "email" :
                if (errorType == NOTDATA) {
                    eTEmail.setError(context.getString(R.string.regErrorEmail), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTEmail.setError(context.getString(R.string.regValidationEmail), errorIcon);
                }
                break;
            case "password" :
                if (errorType == NOTDATA) {
                    eTPassword.setError(context.getString(R.string.regErrorPassword), errorIcon);
                } else if (errorType == NOTVALIDATION) {
                    eTPassword.setError(context.getString(R.string.regValidationPassword), errorIcon);
                }
                break;
            case "passwordRepeat" :
                if (errorType == NOTDATA) {
                    eTPasswordAgain.setError(context.getString(R.string.regErrorPasswordAgain), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTPasswordAgain.setError(context.getString(R.string.regValidationPasswordAgain), errorIcon);
                }
                break;
            case "firstname" :
                if (errorType == NOTDATA) {
                    eTFirstname.setError(context.getString(R.string.regErrorFirstname), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTFirstname.setError(context.getString(R.string.regValidationFirstname), errorIcon);
                }
                break;
            case "lastname" :
                if (errorType == NOTDATA) {
                    eTLastname.setError(context.getString(R.string.reErrorLastname), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTLastname.setError(context.getString(R.string.regValidationLastname), errorIcon);
                }
                break;
            case "street" :
                if (errorType == NOTDATA) {
                    eTStreet.setError(context.getString(R.string.regErrorStreet), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTStreet.setError(context.getString(R.string.regValidationStreet), errorIcon);
                }
                break;
            case "streetNo" :
                if (errorType == NOTDATA) {
                    eTStreetNumber.setError(context.getString(R.string.regErrorStreetNumber), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTStreetNumber.setError(context.getString(R.string.regValidationStreetNumber), errorIcon);
                }
                break;
            case "zip" :
                if (errorType == NOTDATA) {
                    eTPostcode.setError(context.getString(R.string.regErrorPostcode), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTPostcode.setError(context.getString(R.string.regValidationPostcode), errorIcon);
                }
                break;
            case "city" :
                if (errorType == NOTDATA) {
                    eTCity.setError(context.getString(R.string.regErrorCity), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTCity.setError(context.getString(R.string.regValidationCity), errorIcon);
                }
                break;
            case "dayOfBirth" :
                if (errorType == NOTDATA) {
                    eTBirthday.setError(context.getString(R.string.regErrorBirthday), errorIcon);
                }
                else if (errorType == NOTVALIDATION) {
                    eTBirthday.setError(context.getString(R.string.regValidationBirthday), errorIcon);
                }
                break;
            case "telephone" :
                if (errorType == NOTVALIDATION) {
                    eTTelephone.setError(context.getString(R.string.regValidationTelephone), errorIcon);
                }
                break;
        }
    }

    private void setFakeValues (){
        eTEmail.setText("jane.doe@mail.example");
        eTPassword.setText("123456");
        eTPasswordAgain.setText("123456");
        eTFirstname.setText("Jane");
        eTLastname.setText("Doe");
        eTStreet.setText("Burgrand");
        eTStreetNumber.setText("1");
        eTPostcode.setText("99999");
        eTCity.setText("Schlossallee");
        spCountries.setSelection(2);
        eTTelephone.setText("0123456789");
        eTBirthday.setText("10.11.1985");
    }

    /**
     * Returns the text of an EditText, the selected item of a Spinner, or the label of the checked
     * RadioButton. Any other view, or no selection, gives an empty string, never null.
     */
    private String getValueFromObject (Object view) {
        String value = "";

        if (view instanceof EditText) {
            value = ((EditText) view).getText().toString();
        }

        else if (view instanceof Spinner) {
            int selectedItemPosition = ((Spinner) view).getSelectedItemPosition();

            // If the selected position is bigger than 0, use the selected item
            if (selectedItemPosition > 0) {
                // Position 0 gives an empty value, so choosing the first entry counts as no
                // choice.
                value = ((Spinner) view).getSelectedItem().toString();
            }
        }

        else if (view instanceof RadioGroup){
            // Stored in the selectedId field. The > 0 test filters out -1, which means nothing is
            // checked. The button is then looked up in mView, the whole fragment view.
            selectedId = ((RadioGroup) view).getCheckedRadioButtonId();

            if (selectedId > 0) {
                radioGenderButton = mView.findViewById(selectedId);
                value = radioGenderButton.getText().toString();
            }
        }

        return value;
    }

    /**
     * Runs after a create has been accepted and the credentials have been copied. It empties the
     * text fields and puts the spinner back to position 2.
     */
    private void removeValues (){
        eTEmail.setText("");
        eTPassword.setText("");
        eTPasswordAgain.setText("");
        eTFirstname.setText("");
        eTLastname.setText("");
        eTStreet.setText("");
        eTStreetNumber.setText("");
        eTPostcode.setText("");
        eTCity.setText("");
        spCountries.setSelection(2);
        eTTelephone.setText("");
        eTBirthday.setText("");
    }

    /**
     * Swaps the form for the progress bar and back. It returns without changing anything if any of
     * the four views is not bound.
     */
    private void showProgressBar (boolean showProgressBar) {
        if (llHeader == null || llFooter == null || registrationContainer == null || progressBar == null)
            return;

        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);

        llHeader.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        llFooter.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        registrationContainer.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
    }

    // Interface to send the info when registration is success
    public interface ICallbackCreateCustomer {
        /**
         * Called from loginSuccess, once the account exists and the login has succeeded.
         */
        void registrationSuccess();
    }

    /**
     * Handles the login that a successful create starts.
     */
    private final UserLoginManager.CallbackLogin mCallbackLogin = new UserLoginManager.CallbackLogin() {
        @Override
        public void loginSuccess() {
            // The dialog can only be closed with OK. Only OK switches the toolbar and opens the
            // catalog, while the host is notified and the completion is tracked at once, without
            // waiting for it.
            new MaterialDialog.Builder(context)
                .typeface((Typeface) null, (Typeface) null)
                .content(context.getString(R.string.regRegistrationSuccessful))
                .positiveText(context.getString(R.string.button_ok))
                .onPositive((dialog, which) -> {
                    mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, false);
                    new MyTimeFragmentManager(R.id.framelayout_content).openFragment(getActivity(),
                            CatalogFragment.newInstance(String.valueOf("210000000"), 0), false);
                })
                .cancelable(false)
                .show();

            mICallbackCreateCustomer.registrationSuccess();
            Analytics.getInstance().trackUserRegistrationCompleted(context);

            showProgressBar(false);
        }

        @Override
        public void loginFailure(String msg) {
            final MyTimeUtility myTimeUtility = new MyTimeUtility();

            if (isVisible() && myTimeUtility.isContextValid(context)) {
                // An empty message from the login manager is replaced with the generic auth error.
                // The progress bar is hidden only inside this visibility check.
                msg = msg.isEmpty() ? getString(R.string.errorMsgAuth) : msg;

                new MaterialDialog.Builder(context)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(msg)
                        .positiveText(R.string.button_ok)
                        .show();

                showProgressBar(false);
            }
        }

        @Override
        public void isUserLogin(boolean isLogin) {
        }
    };
}
