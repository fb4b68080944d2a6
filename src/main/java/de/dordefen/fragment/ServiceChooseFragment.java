/*
 * Shows a screen where the user picks home parcel delivery or market pickup for the given postal
 * code, and the pickup card appears only when store collection is allowed. Tapping a card sends
 * "delivery" or "collection" to InstorePickingManager, swaps the choice layout for a progress bar
 * and logs an analytics event. The success callback either opens MarketChooseFragment with the
 * returned markets, or resets navigation to the catalog and refetches the basket. The host
 * activity must implement both callback interfaces, and onStart must have run before a callback
 * arrives, because it creates the fragment manager those callbacks use.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.InstorePickingManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.Market;

/**
 * ServiceChooseFragment for MyTime
 * This fragment lets the user choose between parcel delivery and market pickup
 **/
public class ServiceChooseFragment extends Fragment {

    private CardView mCardViewHome;
    private CardView mCardViewMarket;
    private LinearLayout mllChooseService;
    private TextView mTvIntroduction;

    /**
     * The two-argument constructor is the only place these are set. With the empty constructor,
     * mPostalCode stays null and mIsStoreCollection stays false, so the market card is hidden.
     */
    private String mPostalCode;
    private boolean mIsStoreCollection;

    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;
    private Activity mActivity;
    private Context mContext;

    /**
     * Created in onStart rather than on attach. The delivery-type success callback needs it to
     * open the next fragment.
     */
    private MyTimeFragmentManager myTimeFragmentManager;

    private MyTimeProgressBar mMyTimeProgressBar;

    // TAG
    private final String TAG = getClass().getName();

    // constructor
    public ServiceChooseFragment() {
        // required empty public constructor
    }

    public ServiceChooseFragment(boolean isStoreCollection, String postalCode) {
        this.mIsStoreCollection = isStoreCollection;
        this.mPostalCode = postalCode;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        mContext = context;

        // The toolbar and activity callbacks are assigned only when the context is an Activity.
        // Otherwise they stay null, and the success callbacks dereference them.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            mActivity = activity;

            // A failed cast is rethrown with a message naming both interfaces the host must
            // implement.
            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            } catch (ClassCastException exception) {
                throw new ClassCastException(activity + " must implement " +
                        "MyTimeToolbarManager.ICallbackToolbar " +
                        "and MyTimeUtility.ICallbackActivity!");
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // This event is triggered soon after onCreate().
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup parent,
            final Bundle savedInstanceStatus
    ) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_choose_service, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mllChooseService = view.findViewById(R.id.ll_choose_service);
        mCardViewHome = view.findViewById(R.id.card_home);
        mCardViewMarket = view.findViewById(R.id.card_market);
        mTvIntroduction = view.findViewById(R.id.textView_introduction);
        mMyTimeProgressBar = view.findViewById(R.id.progressBar);
        // The progress bar starts hidden so the choice cards show first.
        mMyTimeProgressBar.setVisibility(View.GONE);

        // The postal code fills the placeholder in the introduction string. For example, a code of
        // 12345 appears in the sentence as 12345.
        mTvIntroduction.setText(String.format(getString(R.string.placeholderInstorePickingIntroduction), mPostalCode));

        mCardViewHome.setOnClickListener(clickedView -> {

            // The server's answer arrives through mCallbackSetDeliveryType, which is also what
            // hides the progress bar again.
            InstorePickingManager.getInstance().setDeliveryType("delivery", mCallbackSetDeliveryType);
            showProgressBar(true);

            Analytics.getInstance().trackInstorePickingServiceChoose(clickedView.getContext(), MyTimeApplication.EVENTInstorePickingServiceChoose, "VersandPerPaket");

        });

        mCardViewMarket.setOnClickListener(clickedView -> {

            InstorePickingManager.getInstance().setDeliveryType("collection", mCallbackSetDeliveryType);
            showProgressBar(true);

            Analytics.getInstance().trackInstorePickingServiceChoose(clickedView.getContext(), MyTimeApplication.EVENTInstorePickingServiceChoose, "Marktabholung");

        });

        // The market card appears only when store collection is allowed. The home-delivery card is
        // always shown.
        if (mIsStoreCollection) {
            mCardViewMarket.setVisibility(View.VISIBLE);
        } else {
            mCardViewMarket.setVisibility(View.GONE);
        }

    }

    /**
     * This event is triggered soon after onCreateView().
     * Here's where you can access the Activity.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Send screen for google analytics tracking
        Analytics.getInstance().trackScreen(mContext, MyTimeApplication.SCREENInstorePickingChooseService);

        // Each start makes a new manager bound to the framelayout_content container. The callbacks
        // use it to swap fragments there.
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment instance is passed so the banner manager can decide whether to show or
        // close its banner for this screen.
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(ServiceChooseFragment.this);
    }

    // API Call InstorePicking: set delivery type ("collection" or "delivery")
    private final InstorePickingManager.CallbackSetDeliveryType mCallbackSetDeliveryType = new InstorePickingManager.CallbackSetDeliveryType() {

        // Only the two known type strings lead to navigation. Any other value just restores the
        // choice layout.
        @Override
        public void setDeliveryTypeSuccess(final Market[] marketList, final String deliveryType) {

            // OPEN Market Pickup Fragment
            if (deliveryType.equals("collection")) {

                // CHANGE TOOLBAR TITLE
                mICallbackToolbar.changeToolbarTitle(mActivity.getString(R.string.toolbar_title_choose_market), true);

                // The markets returned by the server are handed straight to the market chooser,
                // which opens on top of this fragment.
                MarketChooseFragment marketChooseFragment = new MarketChooseFragment(marketList);
                myTimeFragmentManager.openFragment(mActivity, marketChooseFragment, true);

            } else if (deliveryType.equals("delivery")) {

                String SHOP = mActivity.getString(R.string.toolbar_title_shop);

                // Both the fragment stack and the toolbar title stack are cleared first. This
                // makes the catalog opened next the only screen, so this chooser is not left
                // behind it.
                myTimeFragmentManager.clearFragmentStack(mActivity); // clear whole Stack
                mICallbackToolbar.clearAppBarTitlesStack(); // clear Stack of AppBar Titles

                // closing ALL fragments and go back to main shop
                myTimeFragmentManager.openFragment(mActivity, CatalogFragment.newInstance("210000000", SHOP, 0), false);
                mICallbackToolbar.changeToolbarTitle(SHOP, true);

                // The banner status is refreshed once the new delivery type is in effect.
                InfoBannerManager.getInstance().updateBannerStatus();

                // fetch basket content with new delivery type
                BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);

            }

            showProgressBar(false);
        }

        @Override
        public void setDeliveryTypeFailure(final String status) {

            // The error dialog is shown only while the fragment is visible. The progress bar is
            // still reset either way, so the cards return.
            if (isVisible()) {
                new MaterialDialog.Builder(mContext)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(getString(R.string.errorMsgUnknownError))
                        .positiveText(R.string.button_ok)
                        .show();
            }

            showProgressBar(false);

        }

    };

    // API Call: fetchBasket
    private final BasketManager.CallbackFetchBasket mCallbackFetchBasket = new BasketManager.CallbackFetchBasket() {

        // Redraws the drawer and app bar so the cart icon and item count match the basket fetched
        // for the new delivery type.
        @Override
        public void fetchBasketSuccess() {
            // UPDATE Drawer and add to ToolBar the ShoppingCart icon and amount of basket products
            mICallbackActivity.updateDrawerAndAppBar();
        }

        @Override
        public void fetchBasketFailure(String errorText) {
            // Outside dev mode a basket fetch failure is silently ignored, and the old drawer and
            // app bar state stays.
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorText);
            }
        }

    };

    /**
     * The null checks cover calls made before onViewCreated has looked up the views. The progress
     * bar and the choice layout are always toggled opposite to each other, so only one is ever
     * visible.
     */
    private void showProgressBar(boolean isVisible) {
        if (mMyTimeProgressBar != null && mllChooseService != null) {
            mMyTimeProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            mllChooseService.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }
}
