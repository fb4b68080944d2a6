/*
 * Runs the in-app contact form that sends a customer message to customer service. onViewCreated
 * prefills the editor with the stored customer id and name and records that prefill length. The
 * send button checks the length, asks for confirmation and then calls sendMessage. sendMessage
 * hides the form, shows the progress bar and sends the request through UserLoginManager. The
 * callback then shows either the server's reply in the success panel or, after restoring the form,
 * an error dialog. Error reporting for every step goes through displayErrorDialog, which shares
 * the missingChars count with the click handler.
 */
package de.dordefen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.HashGenerator;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.ValidateAndHelp;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.MessageToCustomerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment {
    private final String TAG = this.getClass().getName();
    // Variables for displaying Dialog Message
    private final static int UNKNOWNERROR = 0;
    /**
     * These codes are only passed to displayErrorDialog, whose switch maps each one to a message
     * resource; any other value falls through to the generic unknown-error text.
     */
    private final static int SHORTMESSAGEERROR = 1;
    private final static int CALLUSERROR = 2;
    private final static int MAXMESSAGECHARSERROR = 3;

    /**
     * This count is added on top of the prefill length, so the user must type this many characters
     * beyond the prefilled text before sending.
     */
    private final static int MAXWRITECHARS = 10; // min chars to write final text message.
    private final static int MAXMESSAGECHARS = 3000; // max chars


    /**
     * Set in onAttach and used afterwards for resources, dialogs and closing the keyboard, so
     * onViewCreated depends on onAttach having run first.
     */
    private Context context;
    private Resources res;
    private Button btnSend;
    private TextInputEditText mEditTextMessage;
    private MyTimeProgressBar mProgressbar;

    private LinearLayout linearLayoutHeader;
    private LinearLayout linearLayoutBody;
    private RelativeLayout linearLayoutFooter;
    private LinearLayout mLinearLayoutSuccess;
    private TextView mTextViewSuccess;
    private TextView mTextViewSuccessMessage;

    private MyTimeUtility myTimeUtility;
    private MyTimeJsonUtility myTimeJsonUtility;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;


    }
    /**
     * These values are read once, when the fragment object is built, and not each time the view is
     * created, with an empty string as the fallback; sendMessage treats an empty eMail as not
     * logged in.
     */
    private final String userId = Preferences.readFromPreferences(Preferences.USER_CUSTOMER_ID,"");
    private final String firstName = Preferences.readFromPreferences(Preferences.USERFIRSTNAME, "");
    private final String lastName = Preferences.readFromPreferences(Preferences.USERLASTNAME, "");
    private final String eMail = Preferences.readFromPreferences(Preferences.USERNAME, "");
    /**
     * defaultAmountChars holds the prefill length measured in onViewCreated. missingChars is
     * written by the send click and read by displayErrorDialog to fill the plural message, so the
     * click must set it before that dialog opens.
     */
    private int defaultAmountChars = 0;
    private int missingChars = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getResources needs the context stored in onAttach, and all later string lookups go
        // through this res.
        res = context.getResources();
        myTimeJsonUtility = new MyTimeJsonUtility();
        myTimeUtility = new MyTimeUtility();
        btnSend = view.findViewById(R.id.button_send);
        mEditTextMessage = view.findViewById(R.id.editText_message);
        mProgressbar = view.findViewById(R.id.progressBar);
        linearLayoutHeader = view.findViewById(R.id.header);
        linearLayoutBody = view.findViewById(R.id.body);
        linearLayoutFooter = view.findViewById(R.id.footer);
        mLinearLayoutSuccess = view.findViewById(R.id.linearLayout_success);
        mTextViewSuccess = view.findViewById(R.id.textView_success);
        mTextViewSuccessMessage = view.findViewById(R.id.textView_success_message);
        // Allow scrolling of long success messages
        mTextViewSuccessMessage.setMovementMethod(new ScrollingMovementMethod());


        linearLayoutBody.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.GONE);
        // Shows the header, body and footer of the form; sendMessage hides them while a request is
        // running.
        setContactFormularVisible(true);
        // Prefill the message with the customer data
        String text = res.getString(R.string.contact_pre_text, userId, firstName + " " + lastName);
        mEditTextMessage.setText(text);

        // Measured right after the prefill is set, so the later check counts only what the user
        // adds; deleting part of the prefill lowers the count and means the user must type more.
        defaultAmountChars = mEditTextMessage.getText().length();

        // Setting up listeners
        btnSend.setOnClickListener(v -> {
            // Built again on each click from the operating system, the SDK level, the company
            // name, a fixed version string and the device and model names, then appended to the
            // message below.
            String systemInfo = res.getString(R.string.contact_system, myTimeUtility.getOperatingSystem(),String.valueOf(Build.VERSION.SDK_INT), res.getString(R.string.company_full), "9.23.3",Build.DEVICE,Build.MODEL);
            String message = (mEditTextMessage.getText() != null) ? mEditTextMessage.getText().toString() : "";
            int amountCharsNow =(mEditTextMessage.getText() != null) ? mEditTextMessage.getText().length() : 0;
            // Worked example: with a 40-character prefill and 5 typed characters, amountCharsNow
            // is 45 and remainingChars is 45 - (10 + 40) = -5, so missingChars becomes 5; at 50 or
            // more characters it is 0.
            int remainingChars = amountCharsNow - (MAXWRITECHARS + defaultAmountChars);
            missingChars = remainingChars < 0 ? Math.abs(remainingChars) : 0;


            // The upper limit is checked before the minimum, so a message over 3000 characters
            // always reports the length error. The limit counts the prefill and the user's text,
            // but not the system info that is appended afterwards.
            if (amountCharsNow > MAXMESSAGECHARS) {
                // To many chars
                displayErrorDialog(MAXMESSAGECHARSERROR);
            }
            else if (missingChars > 0) {
                // The amount of needed letters is missing
                displayErrorDialog(SHORTMESSAGEERROR);
            } else {
                // The contact_separator pattern receives the trimmed message and the system info.
                // Trimming happens only here, after the length check, so surrounding whitespace
                // counts toward the minimum.
                String messageFormatted = String.format(res.getString(R.string.contact_separator), message.trim(), systemInfo);
                // The message is sent only when the user confirms with the positive button;
                // cancelling leaves the form and its text unchanged.
                new MaterialDialog.Builder(context)
                        .typeface((android.graphics.Typeface) null, (android.graphics.Typeface) null)
                        .content(res.getString(R.string.contact_send_message))
                        .positiveText(res.getString(R.string.button_send))
                        .negativeText(res.getString(R.string.button_cancel))
                        .onPositive((dialog, which) -> {
                            // Getting a valid utf-8 String
                            String messageToSend = ValidateAndHelp.getInstance().getUTF8String(messageFormatted);

                            // Send message to server
                            sendMessage(messageToSend);
                        })
                        .show();
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Track this screen
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENContact);
    }

    @Override
    public void onResume() {
        super.onResume();

        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * The editor is disabled and the keyboard closed before the login check, so no further typing
     * happens while the request runs.
     */
    private void sendMessage(String message) {
        mEditTextMessage.setEnabled(false);
        MyTimeUtility myTimeUtility = new MyTimeUtility();
        myTimeUtility.closeKeyboard(context);
        // Sending requires a logged-in customer and a non-empty stored e-mail; otherwise only the
        // login error dialog is shown.
        if (UserLoginManager.getInstance().getCustomer().isLoggedIn() && !eMail.equals("")) {
            setContactFormularVisible(false);
            mProgressbar.setVisibility(View.VISIBLE);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy", Locale.GERMAN);
            // secId is the MD5 hash of a fixed prefix followed by the current month and four-digit
            // year (format MMyyyy, six digits), so its value changes each calendar month.
            String secId = HashGenerator.generateMd5Hash("myTime.de" + sdf.format(new Date()));
            Map<String, String> options = new HashMap<>();
            options.put("secId", secId);

            options.put("customerId", userId);
            options.put("from", eMail);
            options.put("customerFirstname", ValidateAndHelp.getInstance().getUTF8String(firstName));
            options.put("customerLastname", ValidateAndHelp.getInstance().getUTF8String(lastName));
            options.put("message", ValidateAndHelp.getInstance().getUTF8String(message));
            options.put("appName", context.getString(R.string.company_full));
            // Flag requests sent in dev mode
            if (MyTimeApplication.isDevMode) options.put("isDevMode", "true");

            // The call is asynchronous. Its result arrives in
            // mCallbackSendMessageToCustomerService, which hides the progress bar again on every
            // path.
            UserLoginManager.getInstance().sendMessageToCustomerService(options, mCallbackSendMessageToCustomerService);
        } else {
            displayErrorDialog(UNKNOWNERROR);
        }
    }

    /**
     * Only the success panel is made visible here; the form stays hidden because sendMessage hid
     * it before the request.
     */
    private void displaySuccessMessage(String message) {
        mTextViewSuccess.setText(res.getString(R.string.contact_success));
        mTextViewSuccessMessage.setText(message);
        mLinearLayoutSuccess.setVisibility(View.VISIBLE);

    }

    /**
     * Callback for sendMessageToCustomerService
     */
    private final Callback<JsonElement> mCallbackSendMessageToCustomerService = new Callback<JsonElement>() {
        @Override
        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
            // For a non-successful HTTP response Retrofit leaves body() null, so that case also
            // ends in the null check below and the error path.
            try {
                JsonElement jsonElement = response.body();

                if (jsonElement == null)
                    throw new JsonSyntaxException("JsonElement from Message to Service is null!");

                // getAsJsonObject throws IllegalStateException if the body is not a JSON object,
                // and the catch below handles it like a missing body.
                JsonElement jsonElementData = jsonElement.getAsJsonObject().get("data");

                MessageToCustomerService reply = myTimeJsonUtility
                        .deserialize(jsonElementData, MessageToCustomerService.class);

                if (reply == null)
                    throw new IllegalStateException();

                // After success the form stays hidden and the editor stays disabled, so the user
                // cannot send a second message from this view.
                displaySuccessMessage(reply.getMessage());
                mProgressbar.setVisibility(View.GONE);

            } catch (IllegalStateException | JsonSyntaxException e) {
                // This error path, like onFailure, restores the form and re-enables the editor so
                // the user can retry with the same text.
                mProgressbar.setVisibility(View.GONE);
                setContactFormularVisible(true);
                mEditTextMessage.setEnabled(true);
                displayErrorDialog(CALLUSERROR);
            }
        }

        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            // Failed
            mProgressbar.setVisibility(View.GONE);
            setContactFormularVisible(true);
            mEditTextMessage.setEnabled(true);
            displayErrorDialog(CALLUSERROR);

            // The cause of the failure is logged only in dev mode; in other builds the user sees
            // only the generic call error.
            if (MyTimeApplication.isDevMode) {

                String errorMessage;
                if (t.getMessage() != null)
                    errorMessage = t.getMessage();
                else {
                    // Inside the anonymous Callback, this.getClass() names the callback class, not
                    // the fragment.
                    errorMessage = this.getClass().getName() + ": Unbekannter Fehler! (mCallbackSendMessageToCustomerService)";
                }

                Log.e(TAG, errorMessage);

            }


        }

    };

    private void displayErrorDialog(int code) {

        // Errors are dropped silently if the fragment is no longer visible or the context is no
        // longer valid, for example when a response arrives after the user has left this screen.
        if (!isVisible() || !myTimeUtility.isContextValid(context)) return;
        String message;

        switch (code) {
            case MAXMESSAGECHARSERROR:
                // Message was to long. Needs to be at most 3000 chars.
                message = String.format(res.getString(R.string.contac_message_to_long), MAXMESSAGECHARS);
                break;
            case SHORTMESSAGEERROR:
                // Very short message, missing chars to total amount (add the missing chard to total amount (as defined above)
                message = res.getQuantityString(R.plurals.contact_message_to_short, missingChars,missingChars);
                break;
            case UNKNOWNERROR:
                // User not logged in or e-mail missing
                message = res.getString(R.string.contact_login_error);
                break;
            case CALLUSERROR:
                // Not possible to call to the server to send the mail
                message = res.getString(R.string.contact_customer_call);
                break;
            default:
                // unknown error
                message = res.getString(R.string.errorMsgUnknownError);
                break;

        }
        new MaterialDialog.Builder(context)
                .typeface((android.graphics.Typeface) null, (android.graphics.Typeface) null)
                .content(message)
                .positiveText(getString(R.string.button_ok))
                .show();

    }

    /**
     * Method that opens and closed all content of the formular
     *
     * @param visible the value of visiblity
     */
    private void setContactFormularVisible(boolean visible) {
        // The form and the footer always receive the same visibility; sendMessage calls this with
        // false, and the error paths call it with true.
        int formularVisibility = visible ? View.VISIBLE : View.GONE;
        int footerVisibility = visible ? View.VISIBLE : View.GONE;
        linearLayoutHeader.setVisibility(formularVisibility);
        linearLayoutBody.setVisibility(formularVisibility);
        linearLayoutFooter.setVisibility(footerVisibility);
    }

}
