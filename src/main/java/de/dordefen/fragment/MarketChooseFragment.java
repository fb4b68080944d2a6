/*
 * Lists markets and lets the user pick one for in-store pickup. The array constructor wraps each
 * market in a list item before any view exists, and onViewCreated hands that same list to the
 * adapter, showing an error panel instead when it is empty. A click comes back through
 * onMarketClick, which shows the progress bar and asks InstorePickingManager to set the pickup
 * market. On success the fragment stack and toolbar titles are reset to a catalog screen, the
 * banner is updated and the basket is fetched. The host activity must implement both callback
 * interfaces cast in onAttach.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.adapter.MarketAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.InstorePickingManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.Market;
import de.dordefen.model.MarketItem;

import java.util.ArrayList;
import java.util.Arrays;

public class MarketChooseFragment extends Fragment implements MarketAdapter.IMarketAdapter {

    /**
     * Built from the runtime class name; used only by the dev-mode error log in the basket
     * callback.
     */
    private final String TAG = getClass().getName();

    private Context mContext;
    private Activity mActivity;

    // UI
    private FloatingActionButton mFloatingActionButton;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyTimeProgressBar mMyTimeProgressBar;
    private LinearLayout mLlError;
    private Button mBtnBackToShop;
    private TextView mTvError;

    // plugin
    private MyTimeFragmentManager myTimeFragmentManager;

    // helper
    private MarketAdapter mMarketAdapter;
    private MyTimeUtility myTimeUtility;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    /**
     * Filled only by the array constructor, so the no-argument constructor always leads to the
     * empty-list error panel; the adapter receives this same list instance.
     */
    private final ArrayList<MarketItem> mMarketItemList = new ArrayList<>();

    /**
     * constructor
     */
    public MarketChooseFragment() {
    }

    /**
     * Constructor
     *
     * @param markets Array of markets
     */
    public MarketChooseFragment(Market[] markets) {
        // A null array is treated as empty; each market becomes one item of type 0, so three
        // markets give three items in the same order.
        for (Market market : new ArrayList<>(Arrays.asList(markets != null ? markets : new Market[0]))) {
            MarketItem item = new MarketItem();
            item.setMarketItemType(0);
            item.setMarket(market);
            mMarketItemList.add(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            // Both interfaces are required; if either cast fails, the exception is rethrown with a
            // message naming both. A non-Activity context leaves both callbacks and mActivity
            // null.
            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) mActivity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) mActivity;
            } catch (ClassCastException e) {
                throw new ClassCastException(mActivity + " must implement MyTimeToolbarManager.ICallbackToolbar and MyTimeUtility.ICallbackActivity!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onViewCreated needs it to add the divider decoration.
        myTimeUtility = new MyTimeUtility();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFloatingActionButton = view.findViewById(R.id.fab);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mLlError = view.findViewById(R.id.linearlayout_error);
        mMyTimeProgressBar = view.findViewById(R.id.progressBar);
        mBtnBackToShop = view.findViewById(R.id.button_back_to_shop);
        mTvError = view.findViewById(R.id.textViewError);

        mLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);

        myTimeUtility.addItemDividerDecoration(mRecyclerView);

        mMarketAdapter = new MarketAdapter(this, mMarketItemList);
        mRecyclerView.setAdapter(mMarketAdapter);

        // The floating button from the shared layout is not used on this screen.
        mFloatingActionButton.hide();

        // The button on the error panel leaves this screen through the activity's back handling.
        mBtnBackToShop.setOnClickListener(clickview -> mActivity.onBackPressed());

        // Show error msg
        if (mMarketItemList.isEmpty()) showErrorText(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen(mContext, MyTimeApplication.SCREENInstorePickingChooseMarket);
        // Targets the content frame; the success callback of onMarketClick uses it to swap
        // fragments.
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the banner's open or closed state is re-evaluated each time the
        // screen returns.
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * The progress bar and the list always get opposite visibility; before the views are bound,
     * the call does nothing.
     */
    private void showProgressBar(boolean show) {
        if (mMyTimeProgressBar != null && mRecyclerView != null) {
            mMyTimeProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Both texts are set on every call, including when hiding; the list gets the opposite
     * visibility of the panel.
     */
    private void showErrorText(boolean show) {
        if (mLlError != null && mRecyclerView != null && mBtnBackToShop != null && mTvError != null) {
            mBtnBackToShop.setText(getString(R.string.button_service_select));
            mTvError.setText(getString(R.string.errorMsgMarketNotFound));
            mLlError.setVisibility(show ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onMarketClick(Market market) {
        // callback interface to get fetch basket callback
        final BasketManager.CallbackFetchBasket mCallbackFetchBasket = new BasketManager.CallbackFetchBasket() {
            // Refreshes the drawer and app bar once the basket for the new market is loaded.
            @Override
            public void fetchBasketSuccess() {
                // update nav drawer and app bar
                mICallbackActivity.updateDrawerAndAppBar();
            }

            @Override
            public void fetchBasketFailure(String errorMsg) {
                // Failures are only logged, and only in dev mode; the user sees nothing.
                if (MyTimeApplication.isDevMode)
                    Log.e(TAG, errorMsg);
            }
        };

        // The market number is what gets sent; the name is used only for analytics below.
        InstorePickingManager.getInstance().setPickUpMarket(market.getMarketNumber(), new InstorePickingManager.CallbackSetPickUpMarket() {
            @Override
            public void setPickUpMarketSuccess() {
                // Navigation runs only while the fragment is still visible, but the progress bar,
                // banner update and basket fetch below run either way.
                if (isVisible()) {
                    String aTitle = getString(R.string.toolbar_title_shop);
                    // Clearing the fragment stack and the title stack first makes the catalog the
                    // new root, so back does not return to the market list.
                    myTimeFragmentManager.clearFragmentStack(getActivity());
                    mICallbackToolbar.clearAppBarTitlesStack();
                    myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance("210000000", aTitle, 0), false);
                    mICallbackToolbar.changeToolbarTitle(aTitle, true);
                }
                showProgressBar(false);
                // Update banner
                InfoBannerManager.getInstance().updateBannerStatus();
                // fetch basket
                BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
            }

            @Override
            public void setPickUpMarketFailure(String errorMsg) {
                // The error dialog appears only while visible; the progress bar is hidden
                // regardless, so the list comes back for another choice.
                if (isVisible()) new MaterialDialog.Builder(mContext).typeface((Typeface) null, (Typeface) null)
                        .content(getString(R.string.errorMsgUnknownError))
                        .positiveText(R.string.button_ok).show();
                showProgressBar(false);
            }
        });
        // Shown after the request is issued; each of the two callbacks hides it again.
        showProgressBar(true);
        Analytics.getInstance().trackInstorePickingMarketChoose(getContext(), MyTimeApplication.EVENTInstorePickingMarketChoose, market.getName());
    }
}
