/*
 * Shows a full-screen dialog with a white background that holds no content of its own, and turns a
 * back press into a call to the activity plus a short "two clicks to close" snackbar. The host
 * activity has to implement both the snackbar and the activity callback interfaces. The snackbar
 * callback is dropped on detach, and the key handler checks for that.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import de.dordefen.R;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.infoBanner.InfoBannerManager;

/**
 * Fragment acts only as placeholder for the snackbar shown when back is pressed
 */
public class NotificationFragment extends DialogFragment {

    private final String TAG = getClass().getName();
    private Context mContext;
    private MyTimeUtility.ICallbackSnackbar mICallbackSnackbar;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mContext = context;
            Activity activity = (Activity) context;
            try {
                mICallbackSnackbar = (MyTimeUtility.ICallbackSnackbar) activity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeUtility.ICallbackSnackbar and MyTimeUtility.ICallbackActivity!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the mContext stored in onAttach. DialogFragment later sets the view returned by
        // onCreateView as this dialog's content.
        ViewGroup viewGroup = new RelativeLayout(mContext);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewGroup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be focusable in touch mode so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press trigger once. Returning true consumes
                // the event, so the back key goes no further.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    mICallbackActivity.backPressed();
                    // The snackbar callback is null after onDetach.
                    if (mICallbackSnackbar != null)
                        mICallbackSnackbar.openSnackbar(v, R.string.twoClicksToClose, BaseTransientBottomBar.LENGTH_SHORT);
                    return true;
                }
                return false;
            }
        }
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the banner manager show or hide the info banner for this screen each time the
        // fragment resumes.
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the snackbar callback is cleared here. The activity callback stays set.
        mICallbackSnackbar = null;
    }
}
