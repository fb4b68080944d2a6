/*
 * Shows the signed-in user's orders as a paged list. When the view is created it reuses orders
 * already held, or shows a spinner and asks UserLoginManager for the first 25. One shared callback
 * appends each page to a single lazily created list, which the adapter is bound to, and then
 * rebinds the view. A scroll listener asks for the next page only when every page so far came back
 * full, showing a placeholder loading row at the end of the list in the meantime. Adapter
 * callbacks open detail, catalog or web screens through a fragment manager that onStart creates.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.adapter.OrdersAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.RecyclerViewOnScrollListenerLoadData;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.order.Order;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersFragment extends Fragment implements OrdersAdapter.IOrderAdapter {

    /**
     * The fully qualified class name, used as the log tag in the failure callback.
     */
    private final String TAG = getClass().getName();
    private RecyclerViewOnScrollListenerLoadData mScrollListener;
    private LinearLayoutManager mLayoutManager;
    private MyTimeProgressBar mProgressbar;
    private OrdersAdapter mOrdersAdapter;
    private RecyclerView mRecyclerView;
    private MyTimeFragmentManager myTimeFragmentManager;
    private CustomWebViewFragment customWebViewFragment;
    private MyTimeJsonUtility myTimeJsonUtility;
    private TextView mTextViewNoOrders;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private ArrayList<Order> mOrderList;
    private Context context;
    private Fragment mFragment = this;
    /**
     * The count passed to fetchOrders. It starts at 25, becomes currentPage * 25 when scrolling,
     * and goes back to 25 in resetItemList.
     */
    private int mNextProductLoad = 25;
    /**
     * The list size when the last load-more request was sent, so the same size never triggers a
     * second request. It is reset to 0 on failure or reset so a retry is possible.
     */
    private int mLastProductListSize = 0;
    /**
     * A single placeholder Order reused as the loading row; it is added and removed by identity
     * through indexOf.
     */
    private Order mItemProgressBar = new Order();
    /**
     * Guards only the isProgressBarInProductListShowing flag.
     */
    private final Object lock = new Object();
    private boolean isProgressBarInProductListShowing = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            this.context = context;

            // The toolbar callback comes from the hosting activity; a failed cast is rethrown with
            // a message. If the context is not an Activity, neither context nor the callback is
            // set.
            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement IBasketFragment, MyTimeUtility.ICallbackDialog and MyTimeToolbarManager.ICallbackToolbar");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(mRecyclerView.getContext(), RecyclerView.VERTICAL, false);
        mProgressbar = view.findViewById(R.id.progressBar);
        mTextViewNoOrders = view.findViewById(R.id.textView_no_orders);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Cleared so that addScrollListener, which only builds a listener when this field is null,
        // attaches a new one bound to the new layout manager.
        mScrollListener = null;

        addScrollListener();

        enabledErrorText(false);

        // Orders kept by this instance from an earlier view are shown again without a network
        // call.
        if (getOderList().size() > 0) {
            updateOrderItems();
        } else {
            showProgressBar(true);

            UserLoginManager.getInstance().fetchOrders(mNextProductLoad, mCallbackOrdersRequest);
        }
    }

    private void addScrollListener() {
        if (mRecyclerView != null) {
            if (mScrollListener == null) {
                mScrollListener = new RecyclerViewOnScrollListenerLoadData(mLayoutManager, 25) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        int orderListSize = getOderList().size();

                        // Only load more when every page so far came back full (25 orders each)
                        if (orderListSize < 25 || orderListSize % 25 != 0) {
                            return;
                        }


                        // For example, currentPage 3 sets the count to 75.
                        mNextProductLoad = currentPage * 25;

                        // Scroll events repeat, so only the first one at a given list size sends a
                        // request. With 50 orders, later calls return until the list size changes.
                        if (mLastProductListSize != orderListSize) {
                            UserLoginManager.getInstance().fetchOrders(mNextProductLoad, mCallbackOrdersRequest);

                            showProgressBarInOrderList(true);

                            mLastProductListSize = orderListSize;
                        }
                    }

                    // These listener hooks are left empty; this screen does not react to them.
                    @Override
                    public void onEnableRefreshLayout() {
                    }

                    @Override
                    public void onDisableRefreshLayout() {
                    }

                    @Override
                    public void onHide() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onRolled(int scroll) {
                    }
                };

                mRecyclerView.addOnScrollListener(mScrollListener);
            }
        }
    }

    /**
     * Nulls the field so the next addScrollListener builds a new listener; resetItemList relies on
     * this pairing.
     */
    private void removeScrollListner() {
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENOrders);

        // Both helpers are recreated on every start. onResponse checks myTimeJsonUtility for null,
        // so a response handled before onStart adds no orders.
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        myTimeJsonUtility = new MyTimeJsonUtility();
    }

    @Override
    public void onResume() {
        super.onResume();

        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * Shared by the first load, paging and updateLayout, so every response appends to the same
     * list.
     */
    private final Callback<JsonElement> mCallbackOrdersRequest = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // Starts as an empty array, so a body without a "data" array adds nothing but still
            // refreshes the views below.
            Order[] orderList = new Order[0];

            JsonElement dataElement = response.body();

            // The body must be a JSON object whose "data" member is an array. Only that array is
            // deserialized into Order objects.
            if (dataElement != null && dataElement.getAsJsonObject() != null && dataElement.getAsJsonObject().isJsonObject() &&
                    myTimeJsonUtility != null && dataElement.getAsJsonObject().toString().contains("data") &&
                    dataElement.getAsJsonObject().get("data").isJsonArray()) {
                orderList = myTimeJsonUtility.deserialize(dataElement.getAsJsonObject().get("data"), Order[].class);
            }

            // Orders are tagged as regular rows and appended, not replaced, so pages build up.
            // Duplicates are not filtered.
            if (orderList != null) {
                // View type 0 marks a regular order row
                for (Order order : orderList) {
                    order.setItemViewType(OrdersAdapter.ITEM_ORDER);
                }

                Collections.addAll(getOderList(), orderList);
            }

            // If a page arrives while the loading row is in the list, the new orders land after
            // it. The indexOf lookup in showProgressBarInOrderList still finds and removes the
            // row.
            updateOrderItems();

            showProgressBar(false);

            showProgressBarInOrderList(false);
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // With nothing loaded, the error text replaces the list. Otherwise only the loading
            // row goes, and the size memo is cleared so scrolling can retry at the same size.
            if (getOderList().isEmpty()) {
                enabledErrorText(true);
            } else {
                showProgressBarInOrderList(false);

                mLastProductListSize = 0;
            }

            if (MyTimeApplication.isDevMode) {
                String error = t.getMessage() != null ? t.getMessage() : getClass().getName() + ": Unbekannter Fehler! (mCallbackOrdersRequest)";

                Log.e(TAG, error);
            }
        }
    };

    /**
     * Does nothing until both views exist. The adapter is built once around the shared list
     * instance, so later updates only need notifyDataSetChanged. An empty list hides the
     * RecyclerView and shows the no-orders text.
     */
    public void updateOrderItems() {
        if (mTextViewNoOrders != null && mRecyclerView != null) {
            if (getOderList().size() > 0) {
                if (mOrdersAdapter == null) {
                    mOrdersAdapter = new OrdersAdapter(mFragment, getOderList());
                } else {
                    mOrdersAdapter.notifyDataSetChanged();
                }

                mRecyclerView.setAdapter(mOrdersAdapter);
                mTextViewNoOrders.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mTextViewNoOrders.setVisibility(View.VISIBLE);
                mTextViewNoOrders.setText(context.getString(R.string.order_no_orders));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void orderDetail(Order order) {
        // A null order is ignored. Otherwise the toolbar title is set before OrderDetailFragment
        // is opened.
        if (order != null) {
            mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_order_details, true);

            myTimeFragmentManager.openFragment(getActivity(), OrderDetailFragment.newInstance(order), true);
        }
    }

    @Override
    public void orderProducts(String listID) {
        mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_product_list, true);

        myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(listID, 5), true);
    }

    @Override
    public void openWebSite(String htmlContent) {
        // Null or empty HTML opens nothing. The dialog is shown with this fragment passed as
        // mFragment.
        if (mFragment != null && htmlContent != null && !htmlContent.equals("")) {
            customWebViewFragment = CustomWebViewFragment.newInstance(htmlContent);

            myTimeFragmentManager.openDialogFragment(getActivity(), customWebViewFragment, mFragment);
        }
    }

    /**
     * Passing true shows the error text and hides the list, and false does the reverse. The
     * spinner is always hidden, and the unknown-error text is set either way.
     */
    private void enabledErrorText(boolean disabled) {
        if (mProgressbar != null && mRecyclerView != null && mTextViewNoOrders != null) {
            mProgressbar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(disabled ? View.GONE : View.VISIBLE);
            mTextViewNoOrders.setVisibility(disabled ? View.VISIBLE : View.GONE);
            mTextViewNoOrders.setText(context.getString(R.string.errorMsgUnknownError));
        }
    }

    /**
     * Synchronized lazy creation. The same instance is returned afterward, and resetItemList
     * clears it rather than replacing it.
     */
    private synchronized ArrayList<Order> getOderList() {
        if (mOrderList == null) {
            mOrderList = new ArrayList<>();
        }

        return mOrderList;
    }

    /**
     * Passing true shows the full-screen spinner in place of the list.
     */
    public void showProgressBar(boolean disabled) {
        if (mProgressbar != null && mRecyclerView != null) {
            mProgressbar.setVisibility(disabled ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(disabled ? View.GONE : View.VISIBLE);
        }
    }

    public void showProgressBarInOrderList(final boolean showProBar) {
        // No loading row is added before the first page has built the adapter. The change is
        // posted to the RecyclerView's message queue.
        if (mRecyclerView != null && !getOderList().isEmpty() && mOrdersAdapter != null && mItemProgressBar != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The flag makes repeated show or hide calls do nothing, so at most one
                    // loading row exists.
                    if (isProgressBarInProductListShowing() == showProBar) return;

                    setProgressBarInProductList(showProBar);

                    // Taken before the add. With 25 orders this is 24, while the row lands at
                    // index 25.
                    int itemCount = getOderList().size() - 1;

                    if (showProBar) {
                        // View type 1 marks the loading row at the end of the list
                        mItemProgressBar.setItemViewType(OrdersAdapter.ITEM_PROGRESS_BAR);

                        getOderList().add(mItemProgressBar);

                        mOrdersAdapter.notifyItemInserted(itemCount);

                        mOrdersAdapter.notifyItemRangeChanged(itemCount, getOderList().size());
                    } else if (getOderList().indexOf(mItemProgressBar) >= 0) {
                        // The row's current position is looked up again, since pages may have been
                        // appended after it.
                        int progressIndex = getOderList().indexOf(mItemProgressBar);

                        getOderList().remove(progressIndex);

                        mOrdersAdapter.notifyItemRemoved(progressIndex);

                        mOrdersAdapter.notifyItemRangeChanged(progressIndex, getOderList().size());
                    }
                }
            });
        }
    }

    /**
     * Read under lock together with the setter below; the posted runnable checks and sets it
     * before touching the list.
     */
    public boolean isProgressBarInProductListShowing() {
        synchronized (lock) {
            return isProgressBarInProductListShowing;
        }
    }

    public void setProgressBarInProductList(boolean productBarIsShowing) {
        synchronized (lock) {
            this.isProgressBarInProductListShowing = productBarIsShowing;
        }
    }

    /**
     * Returns paging to its starting state. It empties the shared list, which the adapter keeps
     * using, and swaps in a new scroll listener.
     */
    private void resetItemList() {
        mNextProductLoad = 25;
        mLastProductListSize = 0;
        getOderList().clear();

        removeScrollListner();

        addScrollListener();
    }

    /**
     * Reloads from scratch: it shows the spinner, resets paging, then fetches 25 orders again.
     */
    public void updateLayout() {
        showProgressBar(true);

        resetItemList();

        UserLoginManager.getInstance().fetchOrders(mNextProductLoad, mCallbackOrdersRequest);
    }
}
