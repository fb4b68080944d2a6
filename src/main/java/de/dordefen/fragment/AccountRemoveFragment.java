/*
 * Shows an account-removal screen whose delete button stays disabled for a short countdown, then
 * asks for confirmation and posts a removal request built from stored customer data to customer
 * service. onStart starts the countdown. The button click opens the warning dialog, and its
 * positive action builds the request and shows the progress bar. The shared callback reads the
 * reply, hides the progress bar, and then either swaps the introduction for the success view or
 * shows an error dialog. The views bound in onViewCreated and the context from onAttach are used
 * by all of these steps.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.HashGenerator;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountRemoveFragment  extends Fragment  {

    private final String TAG = this.getClass().getName();

    private Context mContext;

    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    private MyTimeUtility mMyTimeUtility;
    private MyTimeJsonUtility mMyTimeJsonUtility;

    private MyTimeProgressBar mProgressBar;
    private ScrollView mScrollViewAccountRemoveIntroduction, mScrollViewAccountRemoveSuccess;
    private Button mBtnRemoveAccount;

    /**
     * Set true on each tick and false on finish, so startCountDownTimer does not start a second
     * timer while one is counting down.
     */
    private boolean isCountDownTimerRunning = false;
    /**
     * Length of the button lock in milliseconds; the timer itself runs one second longer, see
     * startCountDownTimer.
     */
    public static final int COUNTDOWN_START_TIME_MS = 5000;

    // region Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_remove, container, false);
    }

    /**
     * The context and utilities are set only when the fragment is attached to an Activity, which
     * must also implement the toolbar callback or a ClassCastException naming it is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mContext = context;

            mMyTimeUtility = new MyTimeUtility();
            mMyTimeJsonUtility = new MyTimeJsonUtility();

            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement MyTimeToolbarManager.ICallbackToolbar!");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mScrollViewAccountRemoveIntroduction = view.findViewById(R.id.sv_account_remove_introduction);
        mScrollViewAccountRemoveSuccess = view.findViewById(R.id.sv_account_remove_success);
        mProgressBar = view.findViewById(R.id.progressBar);
        mBtnRemoveAccount = view.findViewById(R.id.button_remove_account);
        // The removal flow starts only from this click, and only after the countdown has
        // re-enabled the button.
        mBtnRemoveAccount.setOnClickListener(v -> showDialogRemoveAccount());
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to the screen locks the button again unless a
        // countdown is already running.
        super.onStart();
        Analytics.getInstance().trackScreen(mContext, MyTimeApplication.SCREENAccountRemove);
        startCountDownTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    // endregion

    // region Utility methods

    private void showProgressBar(boolean show) {
        // Hides the success view in both cases, so after a successful reply displaySuccessMessage
        // must run after this call to show it.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mScrollViewAccountRemoveIntroduction.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mScrollViewAccountRemoveSuccess.setVisibility(View.INVISIBLE);
    }

    private void showDialog(String message) {
        // Errors are dropped silently when the context is not valid or the fragment is not
        // visible; the dialog is not cancelable, so only OK closes it.
        if (!mMyTimeUtility.isContextValid(mContext)) {
            return;
        }

        if(isVisible()) {
            new MaterialDialog.Builder(mContext)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(message)
                    .positiveText(R.string.button_ok)
                    .cancelable(false)
                    .show();
        }
    }

    private void showDialogRemoveAccount() {
        // Same guards as showDialog; only the positive button sends the request, and no action is
        // attached to the negative button.
        if (!mMyTimeUtility.isContextValid(mContext)) {
            return;
        }

        if(isVisible()) {
            new MaterialDialog.Builder(mContext)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(mContext.getString(R.string.dialogTextAccountRemoveWarning))
                    .positiveText(R.string.button_delete)
                    .onPositive((dialog, which) -> sendEmailRemoveAccount())
                    .negativeText(R.string.button_no)
                    .show();
        }
    }

    private void displaySuccessMessage() {
        mScrollViewAccountRemoveIntroduction.setVisibility(View.GONE);
        mScrollViewAccountRemoveSuccess.setVisibility(View.VISIBLE);
    }

    // endregion

    // region Server communication

    private void sendEmailRemoveAccount() {
        // Missing preferences fall back to empty strings, so the request is still sent with blank
        // fields.
        String customerId = Preferences.readFromPreferences(Preferences.USER_CUSTOMER_ID, "");
        String customerFirstName = Preferences.readFromPreferences(Preferences.USERFIRSTNAME, "");
        String customerLastName = Preferences.readFromPreferences(Preferences.USERLASTNAME, "");
        String username = Preferences.readFromPreferences(Preferences.USERNAME, "");

        String company = mContext.getString(R.string.company_full);
        // The format arguments are the company name, customer id, first name and last name, in
        // that order.
        String message = mContext.getString(R.string.eMailAccountRemove, company, customerId, customerFirstName, customerLastName);

        // Generate hash value
        String stringForHash = "SEC_ID_SALT_PLACEHOLDER";
        // secId is the MD5 of a fixed string followed by the current two-digit month and
        // four-digit year, formatted with a German locale, so the value changes once per month.
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMyyyy", Locale.GERMAN);
        Date now = new Date();
        String strDate = sdfDate.format(now);
        stringForHash = stringForHash + strDate;
        String hash = HashGenerator.generateMd5Hash(stringForHash);

        HashMap<String, String> postData = new HashMap<>();
        postData.put("secId", hash);
        postData.put("customerId", customerId);
        postData.put("from", username);
        // Only the names and the message go through getUTF8String; the id, username and appName
        // are sent as read.
        postData.put("customerFirstname", ValidateAndHelp.getInstance().getUTF8String(customerFirstName));
        postData.put("customerLastname", ValidateAndHelp.getInstance().getUTF8String(customerLastName));
        postData.put("message", ValidateAndHelp.getInstance().getUTF8String(message));
        postData.put("appName", mContext.getString(R.string.company_full));
        // The isDevMode key is added only in dev mode and is absent otherwise.
        if (MyTimeApplication.isDevMode){
            postData.put("isDevMode", "true");
        }

        UserLoginManager.getInstance().sendMessageToCustomerService(postData, mCallbackSendMessageToCustomerService);
        // The progress bar hides the introduction until the callback hides it again on success,
        // error or failure.
        showProgressBar(true);
    }

    /**
     * Handles the removal reply: success needs a non-null body that is a JSON object whose data
     * field deserializes to a non-null MessageToCustomerService.
     */
    private final Callback<JsonElement> mCallbackSendMessageToCustomerService = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            if (!mMyTimeUtility.isContextValid(mContext)) {
                return;
            }
            boolean isSuccess = false;

            // Deserialize JSON
            try {
                JsonElement jsonElement = response.body();
                // A missing body is turned into a JsonSyntaxException so it takes the same
                // error-dialog path as malformed JSON.
                if (jsonElement == null) {
                    throw new JsonSyntaxException("JsonElement from " + "Message to Service is null!");
                }

                // getAsJsonObject throws IllegalStateException when the body is not an object,
                // which the catch below also handles.
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                JsonElement jsonContentElement = jsonObject.get("data");
                MessageToCustomerService messageToCustomerService = (MessageToCustomerService)
                        mMyTimeJsonUtility.deserialize(jsonContentElement, MessageToCustomerService.class);

                if (messageToCustomerService == null) {
                    throw new IllegalStateException();
                }

                isSuccess = true;
            } catch (IllegalStateException | JsonSyntaxException ex) {
                showDialog(mContext.getString(R.string.contact_customer_call));
            }

            // Runs after both success and caught errors, restoring the introduction before the
            // success check.
            showProgressBar(false);

            if (isSuccess) {
                displaySuccessMessage();

                Analytics.getInstance().trackEvent(mContext,
                        MyTimeApplication.EVENTAccountRemoveSuccess, "");
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            if (!mMyTimeUtility.isContextValid(mContext)) {
                return;
            }
            // In dev mode the throwable's message is logged, or a fixed text naming this callback
            // class when the message is null.
            if (MyTimeApplication.isDevMode) {
                String errorMessage = getClass().getName() + ": Unbekannter Fehler! (mCallbackSendMessageToCustomerService)";
                if (t.getMessage() != null) {
                    errorMessage = t.getMessage();
                }
                Log.e(TAG, errorMessage);
            }
            // Every network failure shows the same contact-customer-service text as a parse error.
            showDialog(mContext.getString(R.string.contact_customer_call));
            showProgressBar(false);
        }
    };

    // endregion

    // Start countdown timer when the "Account remove" button exists and timer is not yet running
    private void startCountDownTimer(){
        // Without a bound button nothing happens, so this relies on onViewCreated having run
        // before onStart.
        if(mBtnRemoveAccount != null && !isCountDownTimerRunning) {

            // Total time is COUNTDOWN_START_TIME_MS plus 1000, ticking every second. With 5000
            // that is 6000 ms, and because the first tick arrives with a little under 6000 ms
            // left, integer division shows 5 rather than 6.
            new CountDownTimer(COUNTDOWN_START_TIME_MS + 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    long countdown = millisUntilFinished / 1000;
                    mBtnRemoveAccount.setText(mContext.getString(R.string.placeholderButtonAccountRemove, countdown));
                    // The disabled state and grey colours are reapplied on every tick, and the
                    // button is re-enabled only in onFinish.
                    mBtnRemoveAccount.setEnabled(false);
                    mBtnRemoveAccount.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    mBtnRemoveAccount.setBackgroundTintList(AppCompatResources.getColorStateList(mContext, R.color.colorButtonDisabled));

                    // set is running on
                    isCountDownTimerRunning = true;
                }

                public void onFinish() {
                    // Restores the normal label, white text and highlighted tint once the
                    // countdown ends.
                    mBtnRemoveAccount.setText(mContext.getString(R.string.button_account_remove));
                    mBtnRemoveAccount.setEnabled(true);
                    mBtnRemoveAccount.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                    mBtnRemoveAccount.setBackgroundTintList(AppCompatResources.getColorStateList(mContext, R.color.colorButtonMotivate));

                    // stop button change timer by set it off
                    isCountDownTimerRunning = false;
                }
            }.start();
        }
    }
}
