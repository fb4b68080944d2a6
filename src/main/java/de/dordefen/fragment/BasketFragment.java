/*
 * Shows the shopping basket as one RecyclerView list built from BasketManager's local basket, and
 * sends the adapter's user actions (amount changes, removal, vouchers, postal code, card number,
 * checkout, favorites) to BasketManager or to other screens. Each request passes one of the
 * callback fields below, and most success handlers call fetchBasket again with
 * mCallbackFetchBasket. That handler rebuilds mBasketItemList in place with setupBasket and then
 * notifies the adapter through updateBasketItemList. Text-field actions are debounced with 800 ms
 * CountDownTimers kept in static MainActivity fields, so a newer input cancels the pending one.
 * onAttach expects the host activity to implement three callback interfaces that the rest of the
 * code calls without null checks.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.BasketAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.RecyclerViewOnScrollListenerLoadData;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.basket.AdditionalItem;
import de.dordefen.model.basket.BasketItem;
import de.dordefen.model.basket.MoinCard;
import de.dordefen.model.basket.PostalCode;
import de.dordefen.model.basket.Voucher;
import de.dordefen.model.basket.WarehouseNote;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasketFragment extends Fragment implements BasketAdapter.IBasketAdapter {

    /**
     * Built from the runtime class name and used only in the dev-mode error logs below.
     */
    private final String TAG = getClass().getName();
    /**
     * These three are the host activity itself, cast in onAttach. They stay null if the attached
     * context is not an Activity.
     */
    private MyTimeUtility.ICallbackDialog mICallbackDialog;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private MyTimeFragmentManager myTimeFragmentManager;
    private Button mBtnLogin, mBtnBackToShop;
    private Context mContext;
    private LinearLayout mllEmptyBasket;
    /**
     * Self reference set in onViewCreated. It is passed as the parent to openDialogFragment, and
     * openWebSite and checkout test it for null, so those do nothing before the view exists.
     */
    private BasketFragment mFragment;
    private MyTimeProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private BasketAdapter mBasketAdapter;

    /**
     * Only the most recently opened web view and detail fragments are kept. Each open replaces the
     * reference.
     */
    private CustomWebViewFragment customWebViewFragment;
    private ProductDetailFragment productDetailFragment;
    /**
     * Last product handed to addProduct or removeFromBasket. The add and remove success callbacks
     * read it for analytics, so they always report the latest product set here.
     */
    private Product trackProductSave = null;
    /**
     * elapsedRealtime of the last accepted product click, used by the 1000 ms guard in
     * onProductClick.
     */
    private long lastClickTime = 0;


    /**
     * Row model shared with the adapter. This same final instance is given to BasketAdapter in
     * onViewCreated, and setupBasket clears and refills it instead of replacing it.
     */
    private final List<BasketItem> mBasketItemList = new ArrayList<>();


    /**
     * Runs each time the fragment starts. It logs the screen view and creates a fresh fragment
     * manager bound to the content frame, which every later open call goes through.
     */
    @Override
    public void onStart() {
        super.onStart();

        Analytics.getInstance().trackScreen(mContext, MyTimeApplication.SCREENBasket,
                MyTimeApplication.ORDERBasket);

        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
    }

    /**
     * Fetches the basket on every resume so the list reflects changes made elsewhere. The result
     * arrives in mCallbackFetchBasket.
     */
    @Override
    public void onResume() {
        super.onResume();
        BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /*
    -----------------------  C A L L B A C K S -----------------------------------------
     */

    private final BasketManager.CallbackFetchBasket mCallbackFetchBasket = new BasketManager.CallbackFetchBasket() {
        // The order matters: rows are rebuilt first, then the drawer and app bar are updated, then
        // the adapter is notified so it binds the new rows, and finally the pull-to-refresh
        // spinner stops.
        @Override
        public void fetchBasketSuccess() {
            setupBasket();
            mICallbackActivity.updateDrawerAndAppBar();
            updateBasketItemList();
            mSwipeRefreshLayout.setRefreshing(false);

            // The age-check dialog appears only when the fragment is visible. It is not
            // cancelable, so it can only be closed with OK.
            if (!BasketManager.getInstance().getLocalBasket().isAgeCheckValid() && isVisible()) {
                new MaterialDialog.Builder(mContext)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(BasketManager.getInstance().getLocalBasket().getAgeCheckError())
                        .positiveText(getString(R.string.button_ok))
                        .onPositive((dialog1, which) -> dialog1.dismiss())
                        .cancelable(false)
                        .show();
            }
            // After every successful fetch the banner manager decides whether to open the postal
            // code screen.
            if (InfoBannerManager.getInstance().canPostalCodeFragmentShow()) {
                InfoBannerManager.getInstance().openPostalCodeFragment(getActivity());
            }

        }

        // The refresh spinner is stopped in both outcomes so a failed pull-to-refresh does not
        // keep spinning. The error dialog is shown only while the fragment is visible.
        @Override
        public void fetchBasketFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
            mSwipeRefreshLayout.setRefreshing(false);
            if (isVisible()) mICallbackDialog.openDialog(message);
        }

    };

    /**
     * On success a non-empty server message is shown and the basket is refetched. Failure only
     * logs in dev mode and leaves the list unchanged. A warehouse warning opens the host's
     * shifted-delivery dialog, whose choice returns through callbackWarehouse.
     */
    private final BasketManager.CallbackChangeOneProductAmount callbackChangeOneProductAmount = new BasketManager.CallbackChangeOneProductAmount() {
        @Override
        public void changeOneProductAmountSuccess(String message) {
            if (!message.isEmpty()) mICallbackDialog.openDialog(message);
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void changeOneProductAmountFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }

        @Override
        public void changeOneProductAmountWarning(WarehouseNote warehouseNote) {
            mICallbackDialog.openShiftedDeliveryDateDialog(warehouseNote, callbackWarehouse);
        }

    };

    /**
     * Carries the user's choice from the shifted-delivery dialog: either move the delivery date or
     * reduce the listed products' amounts. Both paths refetch the basket through their own success
     * callbacks.
     */
    private final MainActivity.CallbackWarehouse callbackWarehouse = new MainActivity.CallbackWarehouse() {
        @Override
        public void shiftDeliveryDate(String selectedDateValue) {
            BasketManager.getInstance().changeShiftedDeliveryDate(selectedDateValue, callbackChangeShiftedDeliveryDate);
        }

        @Override
        public void reduceProduct(ArrayList<Product> list) {
            BasketManager.getInstance()
                    .changeManyProductAmount(list, callbackChangeManyProductsAmount);
        }
    };

    /**
     * Works like the single-amount callback. A non-empty message is shown, then the basket is
     * refetched.
     */
    private final BasketManager.CallbackChangeManyProductsAmount callbackChangeManyProductsAmount = new BasketManager.CallbackChangeManyProductsAmount() {
        @Override
        public void changeManyProductAmountSuccess(String message) {
            if (!message.isEmpty()) mICallbackDialog.openDialog(message);
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void changeManyProductAmountFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }
    };

    /**
     * Used both for choosing a shifted date and for removeDeliveryDate, which passes null.
     */
    private final BasketManager.CallbackChangeShiftedDeliveryDate callbackChangeShiftedDeliveryDate = new BasketManager.CallbackChangeShiftedDeliveryDate() {
        @Override
        public void changeShiftedDeliveryDateSuccess() {
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void changeShiftedDeliveryDateFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }
    };


    /**
     * Refetches the basket and reports the add with the product that addProduct stored in
     * trackProductSave.
     */
    private final BasketManager.CallbackAddOneProduct callbackAddOneProduct = new BasketManager.CallbackAddOneProduct() {
        @Override
        public void addOneProductSuccess(String message) {
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
            Analytics.getInstance().trackAddToCart(mContext, trackProductSave);
        }

        @Override
        public void addOneProductFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }
    };

    /**
     * The success message dialog needs a visible fragment and a non-empty message, but the refetch
     * happens either way. On failure the message is shown as an error dialog when the fragment is
     * visible.
     */
    private final BasketManager.CallbackAddVoucher callbackAddVoucher = new BasketManager.CallbackAddVoucher() {
        @Override
        public void addVoucherSuccess(String message) {
            if (isVisible() && !message.isEmpty()) {
                new MaterialDialog.Builder(mContext)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(message)
                        .positiveText(R.string.button_ok)
                        .show();
            }
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void addVoucherFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
            if (isVisible()) mICallbackDialog.openDialog(message);
        }
    };

    /**
     * Voucher removal and basket clearing both just refetch on success and only log on failure.
     */
    private final BasketManager.CallbackRemoveVoucher callbackRemoveVoucher = new BasketManager.CallbackRemoveVoucher() {
        @Override
        public void removeVoucherSuccess() {
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void removeVoucherFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }
    };

    private final BasketManager.CallbackClearBasket callbackClearBasket = new BasketManager.CallbackClearBasket() {
        @Override
        public void clearBasketSuccess() {
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void clearBasketFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }
    };

    /**
     * Reports the removal with trackProductSave, which removeFromBasket sets alongside its
     * request.
     */
    private final BasketManager.CallbackRemoveProduct callbackRemoveProduct = new BasketManager.CallbackRemoveProduct() {
        @Override
        public void removeProductSuccess() {
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
            Analytics.getInstance().trackRemoveFromCart(mContext, trackProductSave);
        }

        @Override
        public void removeProductFailure(String message) {
            if (MyTimeApplication.isDevMode) Log.e(TAG, message);
        }
    };

    /**
     * On success: optional message, refetch, then a banner status update so the banner matches the
     * new postal code.
     */
    private final BasketManager.CallbackSavePostalCode callbackSavePostalCode = new BasketManager.CallbackSavePostalCode() {
        @Override
        public void savePostalCodeSuccess(String message) {
            if (isVisible() && !message.isEmpty()) {
                new MaterialDialog.Builder(mContext)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(message)
                        .positiveText(R.string.button_ok)
                        .show();
            }
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
            InfoBannerManager.getInstance().updateBannerStatus();
        }

        @Override
        public void savePostalCodeFailure(String message) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, message);
            }
            // The postal code is written to preferences before the request is sent (in
            // onPostalCodeClick and savePostalCode). This removes that stored value again when the
            // server rejects it.
            Preferences.removeFromPreferences(Preferences.SAVE_POSTAL_CODE);
        }
    };

    /**
     * Besides the message and refetch, a successful card number save sends an analytics event with
     * an empty label.
     */
    private final BasketManager.CallbackSaveMoinCardNumber callbackSaveMoinCardNumber = new BasketManager.CallbackSaveMoinCardNumber() {
        @Override
        public void saveMoinCardNumberSuccess(String message) {
            if (isVisible() && !message.isEmpty()) {
                new MaterialDialog.Builder(mContext)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(message)
                        .positiveText(R.string.button_ok)
                        .show();
            }
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);

            Analytics.getInstance().trackEvent(mContext, MyTimeApplication.EVENTMoinCardBasketAdd, "");
        }

        @Override
        public void saveMoinCardNumberFailure(String message) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, message);
            }
        }
    };

    /**
     * Card number removal only refetches on success. Failures are logged in dev mode.
     */
    private final BasketManager.CallbackRemoveMoinCardNumber callbackRemoveMoinCardNumber = new BasketManager.CallbackRemoveMoinCardNumber() {
        @Override
        public void removeMoinCardNumberSuccess() {
            BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
        }

        @Override
        public void removeMoinCardNumberFailure(String message) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, message);
            }
        }
    };


    /*
    -----------------------  A D A P T E R -----------------------------------------
     */


    private void setupBasket() {

        // Cleared first because this runs after each successful fetch, in onViewCreated and in
        // updateLayout. Without the clear, rows would pile up on every rebuild.
        mBasketItemList.clear();

        // An empty basket leaves the list empty and switches to the empty layout. Otherwise the
        // sections below are appended in the order they appear here.
        if (BasketManager.getInstance().getBasketProductSize() > 0) {

            showEmptyBasketLayout(false);

            /* update the product status (isInBasket) in all favorite lists */
            BasketManager.getInstance().updateProductStateInFavoriteLists();

            /* create adapter entries */

            BasketItem basketAmountTitle = new BasketItem();
            // First row with no data attached. It comes before every section.
            basketAmountTitle.setBasketItemType(9);
            mBasketItemList.add(basketAmountTitle);

            // Each optional section adds a type 0 header row with a title, followed by a content
            // row of its own type.
            if (BasketManager.getInstance().getLocalBasket().isRmaLabelVisible()) {
                /* create basket entries */
                BasketItem basketHeaderItem = new BasketItem();
                basketHeaderItem.setBasketItemType(0);
                basketHeaderItem.setBasketItemHeaderTitle("Kundenservice");
                mBasketItemList.add(basketHeaderItem);

                BasketItem basketProductRMA = new BasketItem();
                basketProductRMA.setBasketItemType(7);
                basketProductRMA.setBasketProduct(BasketManager.getInstance().getLocalBasket().getRmaProduct());
                mBasketItemList.add(basketProductRMA);

            }

            if(BasketManager.getInstance().getLocalBasket().isShiftedDeliveryVisible()) {
                /* create basket entries */
                BasketItem basketHeaderItem = new BasketItem();
                basketHeaderItem.setBasketItemType(0);
                basketHeaderItem.setBasketItemHeaderTitle("Liefertermin");
                mBasketItemList.add(basketHeaderItem);

                BasketItem basketDeliveryDate = new BasketItem();
                basketDeliveryDate.setBasketItemType(11);
                basketDeliveryDate.setWarehouseNote(BasketManager.getInstance().getLocalBasket().getWarehouseNote());
                mBasketItemList.add(basketDeliveryDate);
            }

            // Each category key yields a type 1 title row, then one type 3 row per product. For
            // example, {A: [p1, p2]} adds title A, p1, p2. Categories follow the map's key
            // iteration order, and a null list yields only the title row.
            HashMap<String, List<Product>> basketItems = BasketManager.getInstance().createCategoryProductOverview();
            for (String key : basketItems.keySet()) {
                BasketItem basketProductCategoryEntry = new BasketItem();
                basketProductCategoryEntry.setBasketItemType(1);
                basketProductCategoryEntry.setBasketItemProductCategoryTitle(key);
                mBasketItemList.add(basketProductCategoryEntry);

                List<Product> products = basketItems.get(key);

                if (products != null) {
                    for (Product product : products) {
                        BasketItem basketProductEntry = new BasketItem();
                        basketProductEntry.setBasketItemType(3);
                        // Marks the product object itself as in the basket, so favorite-list and
                        // detail views sharing it see the flag.
                        product.setIsInBasket(true);
                        basketProductEntry.setBasketProduct(product);
                        mBasketItemList.add(basketProductEntry);
                    }
                }
            }

            // The voucher header and the input row (type 4) are always present. Then one type 5
            // row is added per applied voucher, and there are none when the list is empty.
            BasketItem vouchersHeaderItem = new BasketItem();
            vouchersHeaderItem.setBasketItemType(0);
            vouchersHeaderItem.setBasketItemHeaderTitle("Gutschein");
            mBasketItemList.add(vouchersHeaderItem);

            BasketItem voucherHolder = new BasketItem();
            voucherHolder.setBasketItemType(4);
            mBasketItemList.add(voucherHolder);

            List<Voucher> vouchers = BasketManager.getInstance().getLocalBasket().getVoucherItems();
            for (Voucher voucher : vouchers) {
                BasketItem vouchersItem = new BasketItem();
                vouchersItem.setBasketItemType(5);
                vouchersItem.setBasketVoucher(voucher);
                mBasketItemList.add(vouchersItem);
            }


            // Shown only when the shop feature is enabled. The card object from the basket is
            // attached as returned, which may be an unset card.
            if (UserLoginManager.getInstance().getShopFeatures().isMoinCardEnabled()) {
                /* create basket entries */
                BasketItem basketHeaderItem5 = new BasketItem();
                basketHeaderItem5.setBasketItemType(0);
                basketHeaderItem5.setBasketItemHeaderTitle("Moin Card");
                mBasketItemList.add(basketHeaderItem5);

                MoinCard moinCard = BasketManager.getInstance().getLocalBasket().getMoinCard();

                BasketItem moinCardItem = new BasketItem();
                moinCardItem.setBasketItemType(15);
                moinCardItem.setMoinCard(moinCard);
                mBasketItemList.add(moinCardItem);

            }

            if (BasketManager.getInstance().getLocalBasket().isPostalCodeVisible()) {
                /* create basket entries */

                PostalCode postalCode = BasketManager.getInstance().getLocalBasket().getPostalCode();

                BasketItem basketHeaderItem4 = new BasketItem();
                basketHeaderItem4.setBasketItemType(0);
                basketHeaderItem4.setBasketItemHeaderTitle("Lieferort überprüfen");
                mBasketItemList.add(basketHeaderItem4);

                BasketItem basketCartPostalCode = new BasketItem();
                basketCartPostalCode.setBasketItemType(13);
                basketCartPostalCode.setPostalCode(postalCode);
                mBasketItemList.add(basketCartPostalCode);

            }
            // The pickup-store row (type 16) and the delivery-date row (type 14) exclude each
            // other. The delivery-date row also needs a non-empty earliest delivery date. Both
            // take elapsed time from the same basket postal code.
            if (BasketManager.getInstance().getLocalBasket().isInstorePickingVisible()) {
                /* create basket entries */

                PostalCode postalCode = BasketManager.getInstance().getLocalBasket().getPostalCode();

                BasketItem basketHeaderItem4 = new BasketItem();
                basketHeaderItem4.setBasketItemType(0);
                basketHeaderItem4.setBasketItemHeaderTitle("Abholmarkt");
                mBasketItemList.add(basketHeaderItem4);

                BasketItem basketCartPostalCode = new BasketItem();
                basketCartPostalCode.setBasketItemType(16);
                basketCartPostalCode.setPostalCode(postalCode);
                basketCartPostalCode.setDeliveryDateElapsedTime(postalCode.getElapsedTime());
                mBasketItemList.add(basketCartPostalCode);


            } else {
                if (!BasketManager.getInstance().getLocalBasket().getPostalCode().getEarliestDeliveryDate().isEmpty()) {

                    /* create basket entries */

                    PostalCode postalCode = BasketManager.getInstance().getLocalBasket().getPostalCode();

                    BasketItem basketHeaderItem4 = new BasketItem();
                    basketHeaderItem4.setBasketItemType(0);
                    basketHeaderItem4.setBasketItemHeaderTitle("Liefertermin überprüfen");
                    mBasketItemList.add(basketHeaderItem4);

                    BasketItem cartDeliveryDate = new BasketItem();
                    cartDeliveryDate.setBasketItemType(14);
                    cartDeliveryDate.setDeliveryDateElapsedTime(postalCode.getElapsedTime());
                    cartDeliveryDate.setDeliveryDateEarliest(postalCode.getEarliestDeliveryDate());
                    mBasketItemList.add(cartDeliveryDate);

                }
            }


            BasketItem basketHeaderItem2 = new BasketItem();
            basketHeaderItem2.setBasketItemType(0);
            basketHeaderItem2.setBasketItemHeaderTitle("Zusammenfassung");
            mBasketItemList.add(basketHeaderItem2);


            // Summary rows in order: the optional sum without voucher, the total purchase value,
            // then the profit items, then the additional items. Each becomes a type 2 row. With an
            // empty without-voucher value, the summary starts at the total.
            List<AdditionalItem> additionalItems = new ArrayList<>();

            /* The sum price without voucher is only shown when the basket provides a value for it. */
            if (!BasketManager.getInstance().getLocalBasket().getPurchaseValueWithoutVoucher().isEmpty()) {
                AdditionalItem priceWithoutTax = new AdditionalItem();
                priceWithoutTax.setText(mContext.getString(R.string.basket_summary_sumprice_without_voucher));
                priceWithoutTax.setValue(BasketManager.getInstance().getLocalBasket().getPurchaseValueWithoutVoucher());
                priceWithoutTax.setValueType("price");
                additionalItems.add(priceWithoutTax);
            }
            AdditionalItem sumPrice = new AdditionalItem();
            sumPrice.setText(mContext.getString(R.string.basket_summary_sumprice));
            sumPrice.setValue(BasketManager.getInstance().getLocalBasket().getPurchaseValue());
            sumPrice.setValueType("price");
            additionalItems.add(sumPrice);
            additionalItems.addAll(BasketManager.getInstance().getLocalBasket().getProfitItems());
            additionalItems.addAll(BasketManager.getInstance().getLocalBasket().getAdditionalItems());


            for (AdditionalItem additionalItem : additionalItems) {

                BasketItem basketSummaryEntry = new BasketItem();
                basketSummaryEntry.setBasketItemType(2);
                basketSummaryEntry.setAdditionalItem(additionalItem);
                mBasketItemList.add(basketSummaryEntry);
            }

            // Extra row added only when the shop's netto-price feature is on.
            if(UserLoginManager.getInstance().getShopFeatures().isNettoPriceEnabeld()) {
                BasketItem basketAmountTitle2 = new BasketItem();
                basketAmountTitle2.setBasketItemType(12);
                mBasketItemList.add(basketAmountTitle2);
            }

            // The comment title and comment input rows always end a non-empty basket, and
            // scrollToBottom scrolls to the last of them.
            BasketItem basketCommentTitle = new BasketItem();
            basketCommentTitle.setBasketItemType(10);
            mBasketItemList.add(basketCommentTitle);

            BasketItem basketCommentHolder = new BasketItem();
            basketCommentHolder.setBasketItemType(6);
            mBasketItemList.add(basketCommentHolder);

        } else {
            showEmptyBasketLayout(true);
        }

    }

    /**
     * Binds views, wires the refresh, adapter, scroll and button listeners, then fills rows from
     * the basket already cached in BasketManager with no network call. The onResume fetch
     * refreshes the list afterwards.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFragment = this;
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mllEmptyBasket = view.findViewById(R.id.linearlayout_empty_basket);
        mBtnLogin = view.findViewById(R.id.button_login);
        mBtnBackToShop = view.findViewById(R.id.button_back_to_shop);


        // set a LinearLayoutManager with default vertical orientation
        mLayoutManager = new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = view.findViewById(R.id.progressBar);

        // Pull-to-refresh runs the same fetch as onResume, and the fetch callbacks stop the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> BasketManager.getInstance().fetchBasket(mCallbackFetchBasket));

        // set an adapter
        mBasketAdapter = new BasketAdapter(this, mBasketItemList);
        mRecyclerView.setAdapter(mBasketAdapter);

        // Picks the initial layout from the cached product count before any rows are built.
        // setupBasket repeats the same choice.
        showEmptyBasketLayout(BasketManager.getInstance().getBasketProductSize() < 1);

        /* enable or disable the swipe refresh depending on the scroll position */
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScrollListenerLoadData(mLayoutManager, 0) {
            // Only the two refresh hooks act here. The hide, roll, show and load-more hooks are
            // left empty.
            @Override
            public void onEnableRefreshLayout() {
                mSwipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onDisableRefreshLayout() {
                mSwipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onHide() {

            }

            @Override
            public void onRolled(int dy) {

            }

            @Override
            public void onShow() {


            }

            @Override
            public void onLoadMore(int currentPage) {
            }
        });

        // Opens the catalog for the fixed category id "210000000" through the same path as a
        // category click, titled with the shop string.
        mBtnBackToShop.setOnClickListener(v -> onCategoryClick("210000000", mContext.getString(R.string.toolbar_title_shop)));
        // Goes through onSignInClick so the login-from-basket flag is set.
        mBtnLogin.setOnClickListener(v -> onSignInClick());

        setupBasket();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container. The returned root is what onViewCreated
        // receives.
        return inflater.inflate(R.layout.fragment_basket, container, false);
    }

    /**
     * Keeps the context for dialogs and strings, then casts the activity to all three interfaces.
     * If any cast fails, a ClassCastException naming the activity is thrown. Casts that succeeded
     * before the failing one stay assigned.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context); //set callback interfaces

        mContext = context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                mICallbackDialog = (MyTimeUtility.ICallbackDialog) activity;
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeUtility.ICallbackDialog, MyTimeToolbarManager.ICallbackToolbar and MyTimeUtility.ICallbackActivity");
            }
        }
    }

    /**
     * If the product uses loyalty points (more than 0), they are copied into the selected points
     * so the amount request carries them. Zero leaves the selected value as it was.
     */
    @Override
    public void changeAmount(Product product) {

        int neededLoyaltyPoints = product.getUsedLoyaltyPoints();
        if (neededLoyaltyPoints > 0) {
            product.setSelectedLoyaltyPoints(neededLoyaltyPoints);
        }
        BasketManager.getInstance().changeOneProductAmount(product, callbackChangeOneProductAmount);
    }

    /**
     * Uses the same loyalty-point copy as changeAmount. The in-basket flag for this SKU is cleared
     * in all favorite lists right away, without waiting for the server result, and the product is
     * kept for the removal analytics.
     */
    @Override
    public void removeFromBasket(Product product) {

        int neededLoyaltyPoints = product.getUsedLoyaltyPoints();
        if (neededLoyaltyPoints > 0) {
            product.setSelectedLoyaltyPoints(neededLoyaltyPoints);
        }
        BasketManager.getInstance().removeProduct(product, callbackRemoveProduct);

        FavoriteListManager.getInstance().enabledAllProductsIsInBasket(product.getSku(), false);
        trackProductSave = product;
    }

    @Override
    public void onProductClick(Product product) {
        // Null or offline products are ignored. The 1000 ms guard drops repeat taps: with clicks
        // at 5000, 5600 and 6100 ms, the second is dropped (600 < 1000) and the third opens,
        // because only accepted clicks update lastClickTime.
        if (product != null && product.isProductOnline()) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // For loyalty products, the SKU and the product's needed points are used to look up
            // the basket's loyalty product. Its needed points become the selected points shown in
            // the detail view.
            if (product.isLoyaltyProduct()) {

                int userLoyaltyPoints = product.getNeededLoyaltyPoints();
                int neededLoyaltyPoints = BasketManager.getInstance()
                        .getLoyaltyProduct(product.getSku(), userLoyaltyPoints)
                        .getNeededLoyaltyPoints();
                product.setSelectedLoyaltyPoints(neededLoyaltyPoints);
            }

            // When the detail dialog reports back, the adapter is rebound. If
            // MainActivity.canBasketUpdate was raised, one refetch runs and the flag is reset so
            // later returns don't refetch again.
            productDetailFragment = ProductDetailFragment.newInstance(product, product1 -> {
                updateBasketItemList();
                if (MainActivity.canBasketUpdate) {
                    BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
                    MainActivity.canBasketUpdate = false;
                }
            });
            myTimeFragmentManager.openDialogFragment(getActivity(), productDetailFragment, mFragment);
        }
    }

    @Override
    public void onPostalCodeClick() {
        // Tells the catalog screen to update. Null or empty dialog input is ignored. A valid input
        // is stored in preferences first, and the failure callback removes it again.
        MainActivity.canCatalogFragmentUpdate = true;
        mICallbackDialog.openPostalCodeDialog((dialog, input) -> {
            if (input != null && input.length() > 0) {

                Preferences.saveToPreferences(Preferences.SAVE_POSTAL_CODE, input.toString());
                BasketManager.getInstance().savePostalCode(input.toString(), callbackSavePostalCode);
            }
        });
    }

    @Override
    public void openWebSite(String url) {

        // Does nothing for a null or empty URL, or before onViewCreated has set mFragment.
        if (mFragment != null && url != null && !url.equals("")) {
            customWebViewFragment = CustomWebViewFragment.newInstance(url);
            myTimeFragmentManager.openDialogFragment(getActivity(), customWebViewFragment, mFragment);
        }
    }

    /**
     * Synchronized on the fragment instance. The product is stored for analytics after the request
     * is issued.
     */
    @Override
    public synchronized void addProduct(Product product) {
        BasketManager.getInstance().addOneProduct(product, callbackAddOneProduct);
        trackProductSave = product;
    }

    @Override
    public void addVoucher(String voucherCode) {
        BasketManager.getInstance().addVoucher(voucherCode, callbackAddVoucher);
    }

    @Override
    public void removeVoucher(String voucherCode) {
        BasketManager.getInstance().removeVoucher(voucherCode, callbackRemoveVoucher);
    }

    @Override
    public void removeDeliveryDate() {
        // A null date uses the shifted-delivery endpoint to drop the chosen date.
        BasketManager.getInstance().changeShiftedDeliveryDate(null, callbackChangeShiftedDeliveryDate);
    }

    /**
     * Checkout is checked in this order: offline products block it with a dialog, then an unmet
     * minimum order blocks it, and only then is a logged-in user sent to the checkout web view and
     * a logged-out user to login.
     */
    @Override
    public void onCheckOutClick() {
        if (BasketManager.getInstance().hasBasketOfflineProducts()) {

            String headline;
            // More than one offline product selects the plural text. Exactly one selects the
            // singular text.
            if (BasketManager.getInstance().howManyOfflineProducts() > 1) {
                headline = getString(R.string.dialogTextBasketNotAvailableProductMany);
            } else {
                headline = getString(R.string.dialogTextBasketNotAvailableProductOne);
            }

            new MaterialDialog.Builder(mContext)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(headline)
                    .positiveText(getString(R.string.button_ok))
                    .onPositive((dialog1, which) -> {

                        // On OK, the positions of type 3 (product) rows are collected, and the
                        // list scrolls to the first whose product is offline. For types [9, 1, 3,
                        // 3] with index 3 offline, it scrolls to 3. If no offline row is found,
                        // nothing scrolls.
                        if (mRecyclerView != null && mBasketAdapter != null) {

                            List<Integer> offlinePositions = new ArrayList<>();

                            for (int i = 0; i < mBasketItemList.size(); i++) {
                                if (mBasketAdapter.getItemViewType(i) == 3) {
                                    offlinePositions.add(i);
                                }
                            }

                            for (int position : offlinePositions) {
                                if (!mBasketItemList.get(position).getBasketProduct().isProductOnline()) {
                                    mRecyclerView.smoothScrollToPosition(position);
                                    return;
                                }
                            }
                        }
                    })
                    .show();
        } else if (!BasketManager.getInstance().isMinOrderLimitReached()) {
            String headline;
            // A positive key-account minimum is formatted into the text, for example 50 fills the
            // placeholder. Zero or less uses the generic text.
            int minOrderValue = UserLoginManager.getInstance().getKeyAccount().getMinOrderValue();
            if (minOrderValue > 0) {
                headline = getString(R.string.placeholderMinOrderValue, minOrderValue);
            } else {
                headline = getString(R.string.placeholderMinOrder);
            }
            new MaterialDialog.Builder(mContext)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(headline)
                    .positiveText(getString(R.string.button_ok))
                    .onPositive((dialog1, which) -> dialog1.dismiss())
                    .show();
        } else {
            if (UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
                // The drawer is updated and the checkout start is tracked before the checkout
                // address page opens in a web view dialog.
                mICallbackActivity.updateDrawerAndAppBar();
                if (mFragment != null) {
                    Analytics.getInstance().trackEvent(mContext, MyTimeApplication.EVENTCheckoutStart, "");
                    customWebViewFragment = CustomWebViewFragment.newInstance(UrlManager.URL_CheckoutAddress);
                    myTimeFragmentManager.openDialogFragment(getActivity(), customWebViewFragment, mFragment);
                }
            } else {
                //open the sign in screen
                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_signin, true);
                myTimeFragmentManager.openFragment(getActivity(), new LoginFragment(), true);
            }

        }

    }

    @Override
    public void onSaveAsFavoriteListClick() {
        // Not logged in and guest each get their own dialog, with the logged-in check first. Only
        // a full account opens the favorite-list picker, in add-whole-basket mode, which rebinds
        // the adapter when it reports back.
        if (!UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
            mICallbackDialog.openSiginFavoriteDialog();
        } else if (UserLoginManager.getInstance().getCustomer().isGuestLoggedIn()) {
            mICallbackDialog.openGuestFavoriteDialog();
        } else {
            FavoriteListFragment favoriteListFragment = FavoriteListFragment.newInstance(FavoriteListFragment.ADD_BASKET, this::updateBasketItemList);
            myTimeFragmentManager.openDialogFragment(getActivity(), favoriteListFragment, mFragment);
        }
    }

    @Override
    public void saveProductInFavoriteList(Product product) {

        // Same account checks as for the whole basket. For one product, the completion first
        // refreshes product states in the favorite lists and then rebinds the adapter.
        if (!UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
            mICallbackDialog.openSiginFavoriteDialog();
        } else if (UserLoginManager.getInstance().getCustomer().isGuestLoggedIn()) {
            mICallbackDialog.openGuestFavoriteDialog();
        } else {
            FavoriteListFragment favoriteListFragment = FavoriteListFragment.newInstance(product,
                    () -> {
                        BasketManager.getInstance().updateProductStateInFavoriteLists();
                        updateBasketItemList();
                    }
            );
            myTimeFragmentManager.openDialogFragment(getActivity(), favoriteListFragment, mFragment);
        }
    }

    @Override
    public void scrollToBottom() {
        // Scrolls to the last index (size minus 1) and is skipped when the list is empty.
        if (mRecyclerView != null && mBasketItemList.size() > 0) {
            mRecyclerView.smoothScrollToPosition(mBasketItemList.size() - 1);
        }
    }

    @Override
    public void savePostalCode(final String pCode) {
        // Debounce: each call cancels the pending timer and starts a new 800 ms one, so only the
        // last value entered within that window is sent. Inputs at 0, 300 and 600 ms produce one
        // request near 1400 ms with the last code. The timer lives in a static MainActivity field,
        // shared across instances.
        if (MainActivity.cooldownPostalCode != null) {
            MainActivity.cooldownPostalCode.cancel();
        }

        MainActivity.cooldownPostalCode = new CountDownTimer(800, 1) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                MainActivity.canCatalogFragmentUpdate = true;

                Preferences.saveToPreferences(Preferences.SAVE_POSTAL_CODE, pCode);
                BasketManager.getInstance().savePostalCode(pCode, callbackSavePostalCode);
            }
        };
        MainActivity.cooldownPostalCode.start();
    }

    @Override
    public void saveMoinCardNumber(final String moinCardN, final boolean s) {
        // Same 800 ms debounce, but the timer field is shared with removeMoinCardNumber, so a save
        // and a remove cancel each other and only the last one within the window runs.
        if (MainActivity.cooldownMoinCardNumber != null) {
            MainActivity.cooldownMoinCardNumber.cancel();
        }

        MainActivity.cooldownMoinCardNumber = new CountDownTimer(800, 1) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                BasketManager.getInstance().saveMoinCardNumber(moinCardN, s, callbackSaveMoinCardNumber);
            }
        };
        MainActivity.cooldownMoinCardNumber.start();
    }

    @Override
    public void removeMoinCardNumber() {
        // Cancels any pending card save or remove before scheduling the removal 800 ms later.
        if (MainActivity.cooldownMoinCardNumber != null) {
            MainActivity.cooldownMoinCardNumber.cancel();
        }

        MainActivity.cooldownMoinCardNumber = new CountDownTimer(800, 1) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                BasketManager.getInstance().removeMoinCardNumber(callbackRemoveMoinCardNumber);
            }
        };
        MainActivity.cooldownMoinCardNumber.start();
    }

    @Override
    public void onDeleteBasketClick() {
        // Favorite-list flags are cleared locally before the clear request, whatever its outcome.
        FavoriteListManager.getInstance().disableAllProductsIsInBasket();
        BasketManager.getInstance().clearBasket(callbackClearBasket);
    }

    @Override
    public void onCategoryClick(String catergoryID, String categoryTitle) {
        // Sets the toolbar title and closes search before the catalog for the given id replaces
        // this screen.
        mICallbackToolbar.changeToolbarTitle(categoryTitle, true);
        mICallbackToolbar.closeSearchView();

        myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(catergoryID, 0), true);
    }

    @Override
    public void onSignInClick() {
        // The flag tells MainActivity that login was opened from the basket. It is set before the
        // login fragment opens.
        MainActivity.isLoginFragmentOpenedFromBasket = true;
        mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_signin, true);
        myTimeFragmentManager.openFragment(getActivity(), new LoginFragment(), true);
    }

    /*
    ----------------------  O T H E R   F U N C T I O N S  -----------
     */

    private void showEmptyBasketLayout(boolean showEmptyLayout) {

        // Does nothing until the views are bound. The list and the empty layout are shown as
        // opposites. The login button appears only for logged-out users, and the banner is
        // expanded when the basket is empty or left to the banner manager otherwise.
        if (mRecyclerView != null && mllEmptyBasket != null && mBtnLogin != null) {

            mRecyclerView.setVisibility(showEmptyLayout ? View.GONE : View.VISIBLE);
            mllEmptyBasket.setVisibility(showEmptyLayout ? View.VISIBLE : View.GONE);

            if (showEmptyLayout) {
                if (UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
                    mBtnLogin.setVisibility(View.GONE);
                } else {
                    mBtnLogin.setVisibility(View.VISIBLE);
                }
                /* expand InfoBanner when the basket is empty */
                InfoBannerManager.getInstance().expandedBanner();

            } else {
                InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
            }
        }
    }

    /* show or hide the ProgressBar */
    public void showProgressBar(boolean show) {
        // Showing the bar hides both the list and the empty layout. Hiding it restores one of them
        // based on the cached product count, and an empty basket goes through
        // showEmptyBasketLayout for the login button and banner.
        if (mProgressBar != null && mRecyclerView != null && mllEmptyBasket != null) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
                mllEmptyBasket.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.GONE);
                if (BasketManager.getInstance().getBasketProductSize() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mllEmptyBasket.setVisibility(View.GONE);
                } else {
                    showEmptyBasketLayout(true);
                }
            }
        }
    }


    /* update layout if it neccessary */
    public void updateLayout() {
        // When the basket tab flag is set, the fetch is debounced by 800 ms on a shared static
        // timer and the flag is cleared when it fires. Otherwise rows are rebuilt from the cached
        // basket with no fetch, but only once the adapter is attached.
        if (MainActivity.isBasketTabButtonClicked) {
            if (MainActivity.cooldownTimerBasket != null) {
                MainActivity.cooldownTimerBasket.cancel();
            }

            MainActivity.cooldownTimerBasket = new CountDownTimer(800, 1) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    BasketManager.getInstance().fetchBasket(mCallbackFetchBasket);
                    MainActivity.isBasketTabButtonClicked = false;
                }
            };
            MainActivity.cooldownTimerBasket.start();

        } else {
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                setupBasket();
                updateBasketItemList();
                showProgressBar(false);
            }
        }
    }


    /* update the basket entries */
    public void updateBasketItemList() {
        // Rebinds every row. This is needed after setupBasket refills the shared list, and it does
        // nothing before the adapter is set.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

}
