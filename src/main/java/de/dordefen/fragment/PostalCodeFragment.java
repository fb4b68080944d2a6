/*
 * Asks for a postal code in the in-store picking flow. The button reads the field and ignores
 * empty input. Otherwise it closes the keyboard and stores the code in Preferences under
 * SAVE_POSTAL_CODE. It then sends the code to InstorePickingManager with mCallbackSavePostalCode
 * and shows the progress bar. On success the callback retitles the toolbar and opens
 * ServiceChooseFragment with the pickup-only flag and the code. On failure it shows the error,
 * removes the stored code and restores the form.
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
import de.dordefen.helper.InstorePickingManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.infoBanner.InfoBannerManager;

public class PostalCodeFragment extends Fragment {
    private final String TAG = getClass().getName();

    /**
     * Set for any attached context, while mActivity is set only when that context is an Activity;
     * the success callback checks and navigates with mActivity.
     */
    private Context mContext;

    private Activity mActivity;

    private LinearLayout mLinearLayoutPostalCode;

    private EditText mEditText;

    private MyTimeUtility mMyTimeUtility;
    private MyTimeProgressBar mMyTimeProgressBar;

    private Button mBtnPostalCode;

    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    private MyTimeFragmentManager myTimeFragmentManager;

    /**
     * Holds the text read on the last button click; starts empty.
     */
    private String mPostalCode = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mActivity = activity;

            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeToolbarManager.ICallbackToolbar!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_postal_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMyTimeUtility = new MyTimeUtility();

        mLinearLayoutPostalCode = view.findViewById(R.id.ll_postal_code);
        mEditText = view.findViewById(R.id.edittext_postalcode);
        mBtnPostalCode = view.findViewById(R.id.button_change);
        mMyTimeProgressBar = view.findViewById(R.id.progressBar);

        // Hidden up front so the form is what shows until a request is running.
        mMyTimeProgressBar.setVisibility(View.GONE);

        mBtnPostalCode.setOnClickListener(view1 -> {
            mPostalCode = mEditText.getText().toString();

            // An empty field returns silently: no dialog, no preference write and no request.
            if(mPostalCode.isEmpty()) return;

            mMyTimeUtility.closeKeyboard(mContext);

            // Stored before the result is known; the failure callback removes it again, so after a
            // failed save no code remains under this key.
            Preferences.saveToPreferences(Preferences.SAVE_POSTAL_CODE, mPostalCode);

            InstorePickingManager.getInstance().savePostalCode(mPostalCode, mCallbackSavePostalCode);

            showProgressBar(true);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen(mContext, MyTimeApplication.SCREENInstorePickingPostalCode);

        // Rebuilt on every onStart; the success callback uses it to replace this screen in
        // framelayout_content.
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
    }

    @Override
    public void onResume() {
        super.onResume();

        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    private final InstorePickingManager.CallbackSavePostalCode mCallbackSavePostalCode = new InstorePickingManager.CallbackSavePostalCode() {
        // Null is passed for both typefaces of the failure dialog.
        Typeface typeface = null;

        @Override
        public void savePostalCodeSuccess(boolean isPickupOnly) {
            // Navigation is skipped when the host activity is no longer valid.
            if (!mMyTimeUtility.isActivityValid(mActivity)) return;

            // Reads the field again rather than mPostalCode, so the next screen gets whatever the
            // field holds when the callback runs.
            String postalCode = mEditText.getText().toString();

            // Retitles the toolbar before the service-choice screen opens.
            mICallbackToolbar.changeToolbarTitle(getString(R.string.toolbar_title_choose_service), true);

            myTimeFragmentManager.openFragment(mActivity, new ServiceChooseFragment(isPickupOnly, postalCode), true);

            showProgressBar(false);
        }

        @Override
        public void savePostalCodeFailure(String error) {
            // The dialog needs the fragment to be visible and a non-empty message; the preference
            // removal and progress reset below run either way.
            if (isVisible() && !error.isEmpty()) {
                new MaterialDialog.Builder(mContext)
                        .typeface(typeface, typeface)
                        .content(error)
                        .positiveText(R.string.button_ok)
                        .show();
            }

            Preferences.removeFromPreferences(Preferences.SAVE_POSTAL_CODE);

            showProgressBar(false);
        }
    };

    private void showProgressBar(boolean showBar) {
        // Skipped when the views were never bound.
        if (mMyTimeProgressBar != null && mLinearLayoutPostalCode != null) {
            mMyTimeProgressBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
            // The form is GONE while the bar shows, so it gives up its layout space; false
            // reverses both.
            mLinearLayoutPostalCode.setVisibility((showBar ? View.GONE : View.VISIBLE));
        }
    }
}
