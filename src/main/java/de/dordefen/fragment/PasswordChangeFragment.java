/*
 * Runs the change-password screen. Attaching captures the host context, builds the helper and
 * fragment manager, and requires the host Activity to implement the toolbar callback. The change
 * button checks that all three fields are filled. It then passes them to UserLoginManager with
 * mCallbackChangePassword and hides the form behind the progress bar. The callback shows the
 * result in a dialog, clears the fields on success, and restores the form. The forgotten-password
 * button retitles the toolbar and opens a web view with the forgotten-password URL in the shared
 * content container.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;

public class PasswordChangeFragment  extends Fragment {

    private final String TAG = getClass().getName();

    private Context mContext;
    private MyTimeProgressBar progressBar;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private MyTimeFragmentManager myTimeFragmentManager;

    private LinearLayout linearLayoutPasswordChange;
    private EditText editTextPasswordOld;
    private EditText editTextPasswordNew;
    private EditText editTextPasswordRepeat;
    private Button btnChangePassword;
    private Button btnForgottenPassword;
    private MyTimeUtility myTimeUtility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_change, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The fields below are assigned only when the host context is an Activity; any other
        // context leaves them unset.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            mContext = context;

            myTimeUtility = new MyTimeUtility();

            // The manager targets framelayout_content; the forgotten-password button uses it to
            // show the web view in place of this screen.
            myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

            // The cast is rethrown with a message naming the activity, so a host without the
            // interface fails at attach time rather than on a later toolbar call.
            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeToolbarManager.ICallbackToolbar!");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linearLayoutPasswordChange = view.findViewById(R.id.ll_password_change);
        progressBar = view.findViewById(R.id.progressBar);

        editTextPasswordOld = view.findViewById(R.id.editText_password_old);
        editTextPasswordNew = view.findViewById(R.id.editText_password_new);
        editTextPasswordRepeat = view.findViewById(R.id.editText_password_repeat);
        btnChangePassword = view.findViewById(R.id.button_change_password);
        btnForgottenPassword = view.findViewById(R.id.button_password_forgotten);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = editTextPasswordOld.getText().toString();
                String newPassword = editTextPasswordNew.getText().toString();
                String repeatPassword = editTextPasswordRepeat.getText().toString();

                // If any one of the three fields is empty, only the error dialog is shown and no
                // request is sent. New and repeat are not compared here; all three values go to
                // changePassword.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || repeatPassword.isEmpty()) {
                    showDialog(mContext.getString(R.string.errorMsgLoginEmptyFields));

                    return;
                }


                UserLoginManager.getInstance().changePassword(oldPassword, newPassword, repeatPassword, mCallbackChangePassword);

                // The progress bar is shown after the request is issued; only the two callback
                // methods hide it again.
                showProgressBar(true);
            }
        });

        btnForgottenPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTimeUtility.closeKeyboard(mContext);

                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_password_forgotten, true);

                // The new fragment is opened in the same content container with the
                // forgotten-password URL.
                myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_PASSWORD_FORGOTTEN), true);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen(mContext, MyTimeApplication.SCREENPasswordChange);
    }

    @Override
    public void onResume() {
        super.onResume();

        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * For example, true gives a VISIBLE bar and an INVISIBLE form, which keeps its layout space;
     * false gives a GONE bar and a VISIBLE form.
     */
    private void showProgressBar(boolean showIt) {
        progressBar.setVisibility(showIt ? View.VISIBLE : View.GONE);
        linearLayoutPasswordChange.setVisibility(showIt ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Nothing is shown if the context is no longer valid or the fragment is not visible, so a late
     * callback does not pop a dialog over another screen.
     */
    private void showDialog(String error) {
        if (!myTimeUtility.isContextValid(mContext)) return;

        if (isVisible()) {
            new MaterialDialog.Builder(mContext)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(error)
                    .positiveText(R.string.button_ok)
                    .show();
        }
    }

    private void clearAllEditTexts() {
        // Guards against the callback arriving when the views were never bound.
        if (editTextPasswordOld != null && editTextPasswordNew != null &&  editTextPasswordRepeat != null) {
            editTextPasswordOld.setText("");
            editTextPasswordNew.setText("");
            editTextPasswordRepeat.setText("");
        }
    }


    /**
     * Passed to changePassword; both methods return early, leaving the UI untouched, once the
     * context is no longer valid.
     */
    public UserLoginManager.CallbackChangePassword mCallbackChangePassword = new UserLoginManager.CallbackChangePassword() {
        @Override
        public void changePasswordSuccess(String msg) {
            if (!myTimeUtility.isContextValid(mContext)) return;

            // The message from the manager is preferred; null falls back to the default success
            // text.
            String dialogMsg = msg != null ? msg : mContext.getString(R.string.dialogTextChangePassword);

            showDialog(dialogMsg);

            // Fields are cleared only on success; the failure path keeps the typed values so they
            // can be corrected.
            clearAllEditTexts();

            showProgressBar(false);

            // Success is tracked with an empty label.
            Analytics.getInstance().trackEvent(mContext, MyTimeApplication.EVENTPasswordChangeSuccess, "");
        }

        @Override
        public void changePasswordFailure(String error) {
            if (!myTimeUtility.isContextValid(mContext)) return;

            // A null error falls back to the generic unknown-error text.
            String dialogError = error != null ? error : mContext.getString(R.string.errorMsgUnknownError);

            showDialog(dialogError);

            showProgressBar(false);
        }
    };
}
