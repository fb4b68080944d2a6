/*
 * Shows one order's details as a list of rows, loads fresh details from the server, and lets the
 * user cancel the order or open its documents and tracking page. When the view is created, it
 * builds rows from the OrderDetails it holds, which is an empty one at first. It then shows the
 * progress bar and requests the details by order id. The details callback stores the parsed
 * result, rebuilds the rows and swaps in a new adapter. A confirmed cancel sends a cancel request;
 * its callback shows the server's message and, on success, starts the same details fetch again.
 * The Order given to newInstance sits in a static field shared by all instances, and its id is
 * also kept in the arguments.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.adapter.OrderDetailAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.CustomNameValuePair;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.PDFDownload;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.ErrorMobile;
import de.dordefen.model.basket.AdditionalItem;
import de.dordefen.model.order.Order;
import de.dordefen.model.order.OrderDetailItem;
import de.dordefen.model.order.OrderDetails;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to each OrderDetailAdapter it creates, as the IOrderDetailAdapter whose
 * openPdfFile, openWebsite and clickButton methods are implemented below.
 */
public class OrderDetailFragment extends Fragment implements OrderDetailAdapter.IOrderDetailAdapter {

    /**
     * Der Finale String für den Button (cancel)
     * Ist in einer String Resource allerding sinnvoller.
     */
    private static final String BUTTON_ACTION_ORDER_CANCEL = "cancelOrder";
    /**
     * Bundle key under which newInstance stores the order id and from which getOrderId reads it
     * back.
     */
    private static final String ARG_ORDER_ID = "orderId";
    /**
     * Static, so one Order is shared by every instance and outlives any single fragment; each
     * newInstance call overwrites it.
     */
    private static Order mOrder;


    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyTimeProgressBar progressBar;
    /**
     * Replaced by the details callback and read only through getOrderDetails, which substitutes an
     * empty object while this is null.
     */
    private OrderDetails orderDetails;
    /**
     * Created in onStart; openWebsite depends on it, so it must not run before onStart.
     */
    private MyTimeFragmentManager myTimeFragmentManager;
    /**
     * Set only in onAttach and only when the host is an Activity; the dialogs, analytics calls and
     * the status text read it.
     */
    private Context context;

    private MyTimeUtility mMyTimeUtility;
    private MyTimeJsonUtility mMyTimeJsonUtility;
    /**
     * The host activity, cast in onAttach; openPdfFile forwards to it.
     */
    private PDFDownload.IPdfDownloadCallback mIPdfDownloadCallback;

    public OrderDetailFragment() {
        /* Muss öffentlich sein */
    }

    /**
     * Diese Methode wird normalerweisse in diesem Fragment benutzt,
     * um eine neue Instanz zu erzeugen.
     */
    public static OrderDetailFragment newInstance(Order order) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        // Stores the order before the null check, so even a null order replaces the one held
        // before.
        setOrder(order);
        // With a null order no arguments are set, and getOrderId falls back to getOrder(), which
        // then yields a fresh Order.
        if (order != null) {
            Bundle args = new Bundle();
            args.putString(ARG_ORDER_ID, order.getId());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Speichert die Order ab, wird in diesem Fragment
     * verwendet damit man bestimmte Auskünfte erhält.
     *
     * @param mOrder The Order to set.
     */
    public static void setOrder(Order mOrder) {
        OrderDetailFragment.mOrder = mOrder;
    }

    /**
     * Returns a Order.
     *
     * @return The set Order or a new Order if none was set previously.
     */
    public static Order getOrder() {
        // Never returns null; while no order is stored, each call creates a new, separate Order.
        return mOrder == null ? new Order() : mOrder;
    }

    /**
     * @return Die Auftragsnummer dieser Instanz.
     */
    private String getOrderId() {
        // The arguments are preferred because the framework restores them when the fragment is
        // recreated, while the static order may by then have been replaced by a later newInstance
        // call.
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_ORDER_ID)) {
            return args.getString(ARG_ORDER_ID);
        }
        return getOrder().getId();
    }

    /**
     * @param orderDetails The OrderDetails to set.
     */
    public synchronized void setOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * @return The set OrderDetails or a new OrderDetails if none was set previously.
     */
    public synchronized OrderDetails getOrderDetails() {
        // Synchronized with setOrderDetails on this fragment; while the field is null, every call
        // returns a new empty OrderDetails, and setupOrderData calls this many times.
        return orderDetails == null ? new OrderDetails() : orderDetails;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For a context that is not an Activity nothing below runs, so context, both utilities and
        // the PDF callback stay null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            this.context = context;
            mMyTimeUtility = new MyTimeUtility();
            mMyTimeJsonUtility = new MyTimeJsonUtility();
            try {
                // The host activity must implement IPdfDownloadCallback; otherwise attaching fails
                // with a ClassCastException that names the activity.
                mIPdfDownloadCallback = (PDFDownload.IPdfDownloadCallback) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement IPdfDownloadCallback");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wird aufgerufen um die Daten darzustellen
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the first rows from the held details, which before the first response is an empty
        // OrderDetails.
        List<OrderDetailItem> orderDetailItemList = setupOrderData();

        // Whenever setupOrderData returns, its list holds at least the fixed header and info rows,
        // so this branch runs. The views are looked up only inside it, and showProgressBar ignores
        // calls while they are null.
        if (orderDetailItemList != null && orderDetailItemList.size() > 0) {
            OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(this, setupOrderData());

            mRecyclerView = view.findViewById(R.id.recyclerview);
            progressBar = view.findViewById(R.id.progressBar);

            mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(orderDetailAdapter);
        }

        // Covers the list with the progress bar until a details callback calls
        // showProgressBar(false).
        showProgressBar(true);

        // Asynchronous request; mCallbackOrderDetails receives the result.
        UserLoginManager.getInstance().fetchOrderDetails(getOrderId(), mCallbackOrderDetails);
    }

    /**
     * Wird aufgerufen um das Fragment zu starten
     */
    @Override
    public void onStart() {
        super.onStart();
        // Tracks the orders screen each time the fragment starts, using the context stored in
        // onAttach.
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENOrders);
        // Builds a new manager on each start, bound to the framelayout_content container.
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner ein- oder ausblenden, sofern erlaubt
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * Wird benutzt um das Fragment ordentlich anzuzeigen
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_order_detail, container, false);
        return v;
    }

    /**
     * Baut die Liste der Einträge für die Bestelldetails auf.
     *
     * @return die Daten
     */
    private List<OrderDetailItem> setupOrderData() {
        // Rows go in display order: order info, invoice and delivery-note links, shipping and
        // invoice address, payment method, optional tracking, profit and coupon items, then
        // payment information. Type 0 rows carry only a header text, types 1 to 4 a name/value
        // pair, and type 5 an address.
        List<OrderDetailItem> list = new ArrayList<>();
        OrderDetailItem orderDetailItem;

//******************** INFO ********************
        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(0);
        orderDetailItem.setOrderDetailItemHeader("Bestelldetails");
        list.add(orderDetailItem);

        // Stornieren
        if (getOrderDetails().isCancellationPossible()) {
            // When cancelling is possible, the plain order number row is replaced by a type 4 row
            // labelled "Stornieren". Its value is the action string that clickButton checks, and
            // the order number is attached as a nested pair.
            CustomNameValuePair pair = new CustomNameValuePair("Auftragsnummer", getOrderDetails().getId());
            orderDetailItem = new OrderDetailItem();
            orderDetailItem.setOrderDetailItemType(4);
            orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Stornieren", BUTTON_ACTION_ORDER_CANCEL, pair));
            list.add(orderDetailItem);
        } else {
            orderDetailItem = new OrderDetailItem();
            orderDetailItem.setOrderDetailItemType(1);
            orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Auftragsnummer", getOrderDetails().getId()));
            list.add(orderDetailItem);
        }

        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(1);
        orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Bestelldatum", getOrderDetails().getDate()));
        list.add(orderDetailItem);

        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(1);
        orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Auftragsstatus", getOrderDetails().getOrderDeliveryStatusText(context)));
        list.add(orderDetailItem);

        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(1);
        orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Gesamtsumme", getOrderDetails().getGrandTotalValue()));
        list.add(orderDetailItem);

//******************** INVOICE and RECEIPT ********************
        if (!getOrderDetails().getOrderTrackingUrls().getInvoiceUrls().isEmpty()) {
            // Rechnung
            for (int i = 0; i < getOrderDetails().getOrderTrackingUrls().getInvoiceUrls().size(); i++) {
                orderDetailItem = new OrderDetailItem();
                orderDetailItem.setOrderDetailItemType(2);
                String url = getOrderDetails().getOrderTrackingUrls().getInvoiceUrls().get(i).getUrl();
                // A single invoice is labelled plain "Rechnung"; with several, each gets its
                // 1-based position, so three URLs give "Rechnung 1", "Rechnung 2" and "Rechnung
                // 3".
                if (getOrderDetails().getOrderTrackingUrls().getInvoiceUrls().size() == 1) {
                    orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Rechnung", url));
                } else {
                    orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Rechnung " + (i + 1), url));
                }
                list.add(orderDetailItem);
            }
        }

        if (!getOrderDetails().getOrderTrackingUrls().getDeliveryNoteUrls().isEmpty()) {
            // Lieferschein
            for (int i = 0; i < getOrderDetails().getOrderTrackingUrls().getDeliveryNoteUrls().size(); i++) {
                orderDetailItem = new OrderDetailItem();
                orderDetailItem.setOrderDetailItemType(2);
                String url = getOrderDetails().getOrderTrackingUrls().getDeliveryNoteUrls().get(i).getUrl();
                // Same numbering as for invoices: one URL yields "Lieferschein", while two yield
                // "Lieferschein 1" and "Lieferschein 2".
                if (getOrderDetails().getOrderTrackingUrls().getDeliveryNoteUrls().size() == 1) {
                    orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Lieferschein", url));
                } else {
                    orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Lieferschein " + (i + 1), url));
                }
                list.add(orderDetailItem);
            }
        }

//******************** SHIPPING ADDRESS ********************
        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(0);
        orderDetailItem.setOrderDetailItemHeader("Lieferadresse");
        list.add(orderDetailItem);

        orderDetailItem = new OrderDetailItem();
        // The shipping address goes into the address slot as a whole rather than as a name/value
        // row.
        orderDetailItem.setOrderDetailItemType(5);
        orderDetailItem.setOrderDetailItemAddress(getOrderDetails().getShippingAddress());
        list.add(orderDetailItem);

//******************** INVOICE ADDRESS ********************
        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(0);
        orderDetailItem.setOrderDetailItemHeader("Rechnungsadresse");
        list.add(orderDetailItem);

        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(5);
        // Same address row type as the shipping address, filled from the invoice address.
        orderDetailItem.setOrderDetailItemAddress(getOrderDetails().getInvoiceAddress());
        list.add(orderDetailItem);

//******************** PAYMENT METHOD ********************
        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(0);
        orderDetailItem.setOrderDetailItemHeader("Zahlungsart");
        list.add(orderDetailItem);

        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(1);
        // The payment method goes in the name slot with an empty value, so the row carries just
        // the method.
        orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair(getOrderDetails().getPaymentMethod(), ""));
        list.add(orderDetailItem);

//******************** TRACKING ********************
        if (!getOrderDetails().getPaqatoLandingPageUrl().isEmpty()) {
            // The whole tracking section, header and link row, is added only when the landing page
            // URL is non-empty.
            orderDetailItem = new OrderDetailItem();
            orderDetailItem.setOrderDetailItemType(0);
            orderDetailItem.setOrderDetailItemHeader("Sendungsverfolgung");
            list.add(orderDetailItem);

            orderDetailItem = new OrderDetailItem();
            orderDetailItem.setOrderDetailItemType(3);
            orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair("Sendungsinformation", getOrderDetails().getPaqatoLandingPageUrl()));
            list.add(orderDetailItem);
        }

//******************** ALL COUPON/PROFIT ITEMS ********************
        ArrayList<AdditionalItem> couponItems = getOrderDetails().getCouponItems();
        ArrayList<AdditionalItem> profitItems = getOrderDetails().getProfitItems();
        ArrayList<AdditionalItem> additionalItems = getOrderDetails().getAdditionalItems();

        // The shared header is added only when there are profit items. Coupon rows are appended
        // after the profit rows either way, so with no profit items they follow the previous
        // section without a header of their own.
        if (!profitItems.isEmpty()) {
            orderDetailItem = new OrderDetailItem();
            orderDetailItem.setOrderDetailItemType(0);
            orderDetailItem.setOrderDetailItemHeader("Gutscheine & Coupons");
            list.add(orderDetailItem);

            for (int i = 0; i < profitItems.size(); i++) {
                orderDetailItem = new OrderDetailItem();
                orderDetailItem.setOrderDetailItemType(1);
                orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair(profitItems.get(i).getText(), profitItems.get(i).getValue()));
                list.add(orderDetailItem);
            }
        }
        if (!couponItems.isEmpty()) {
            for (int i = 0; i < couponItems.size(); i++) {
                orderDetailItem = new OrderDetailItem();
                orderDetailItem.setOrderDetailItemType(1);
                orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair(couponItems.get(i).getText(), couponItems.get(i).getValue()));
                list.add(orderDetailItem);
            }
        }

//******************** ALL ADDITIONAL ITEMS ********************
        orderDetailItem = new OrderDetailItem();
        orderDetailItem.setOrderDetailItemType(0);
        orderDetailItem.setOrderDetailItemHeader("Zahlungsinformationen");
        list.add(orderDetailItem);

        if (!additionalItems.isEmpty()) {
            for (int i = 0; i < additionalItems.size(); i++) {
                orderDetailItem = new OrderDetailItem();
                orderDetailItem.setOrderDetailItemType(1);
                orderDetailItem.setOrderDetailItemRow(new CustomNameValuePair(additionalItems.get(i).getText(), additionalItems.get(i).getValue()));
                list.add(orderDetailItem);
            }
        }
        return list;
    }


    /**
     * Zeigt den Ladebalken und blendet die Liste aus, oder umgekehrt.
     *
     * @param visible true or false
     */
    private void showProgressBar(boolean visible) {
        // Does nothing until both views have been found in onViewCreated.
        if (progressBar != null && mRecyclerView != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the list's layout space while it is hidden behind
            // the progress bar.
            mRecyclerView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Ist es Geld wert (größer 0 ?)
     *
     * @param moneyString das Geld
     * @return true or false
     */
    private boolean isMoneyGreaterThanZero(String moneyString) {
        // Returns true only for a parseable positive number. "12.50" gives true; "0" and "-3" give
        // false; "12,50" makes parseDouble throw, and the catch leaves false; null and "" never
        // reach the parse.
        boolean result = false;
        if (moneyString != null && !moneyString.equals("")) {
            try {
                double value = Double.parseDouble(moneyString);
                if (value > 0d) {
                    result = true;
                }
            } catch (NumberFormatException e) {
                // nothing
            }
        }
        return result;
    }

    /***
     * Verarbeitet die Antwort des Servers mit den Auftragsdetails.
     */
    private Callback<JsonElement> mCallbackOrderDetails = new Callback<JsonElement>() {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // Retrofit gives a null body for a non-2xx response, so the check below fails and only
            // the progress bar is hidden.
            JsonElement jsonElement = response.body();
            // Accepts only a top-level object whose "data" member is itself an object; anything
            // else keeps the rows already shown.
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject()) {
                MyTimeJsonUtility jsonUtility = new MyTimeJsonUtility();
                OrderDetails orderDetails = jsonUtility.deserialize(jsonElement.getAsJsonObject().get("data"), OrderDetails.class);

                // Hier wird auf die Methode setOrderDetails zugegriffen
                setOrderDetails(orderDetails);

                // A new adapter with rows rebuilt from the fresh details replaces the old one; if
                // the RecyclerView was never found, nothing is displayed.
                OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(OrderDetailFragment.this, setupOrderData());
                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(orderDetailAdapter);
                }
            }
            // Runs whether or not the body was usable, so the list comes back into view.
            showProgressBar(false);
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            showProgressBar(false);
            if (MyTimeApplication.isDevMode) {
                // Here this is the anonymous Callback, so the fallback message names that class.
                String message = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackOrderDetails)";
                Log.e(TAG, message);
            }
        }
    };
    /**
     * Verarbeitet die Antwort des Servers auf die Stornierung des Auftrags.
     */
    private Callback<JsonElement> mCallbackOrderCancel = new Callback<JsonElement>() {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            JsonElement jsonElement = response.body();

            // Stops before building any dialog when isContextValid rejects the context; the
            // progress bar then keeps its current state.
            if (!mMyTimeUtility.isContextValid(context)) {
                return;
            }

            // status stays false unless a success message is found, and it is passed to
            // showProgressBar at the end.
            boolean status = false;
            String message = "";
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject()) {
                jsonElement = jsonElement.getAsJsonObject().get("data");

                // Moves from data to its "orderMessage" member; anything but a JSON primitive
                // there leaves status false and shows no dialog.
                jsonElement = jsonElement != null && jsonElement.isJsonObject() ? jsonElement.getAsJsonObject().get("orderMessage") : null;
                if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                    status = true;
                    message = jsonElement.getAsString();

                    // An empty message falls back to the generic unknown-error string.
                    if (message == null || message.isEmpty()) {
                        message = getString(R.string.errorMsgUnknownError);
                    }

                    // Message an User
                    new MaterialDialog.Builder(context)
                            .typeface((Typeface) null, (Typeface) null)
                            .content(message)
                            .positiveText(getString(R.string.button_ok))
                            .show();

                    // Reloads the details so the rebuilt rows reflect the order's new state;
                    // mCallbackOrderDetails then hides the progress bar.
                    UserLoginManager.getInstance().fetchOrderDetails(getOrderId(), mCallbackOrderDetails);
                    Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTOrderCancelSuccess, "");
                }
            } else if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject().get("messages") != null && jsonElement.getAsJsonObject().get("messages").isJsonObject() && jsonElement.getAsJsonObject().getAsJsonObject("messages").get("ErrorMobile") != null && jsonElement.getAsJsonObject().getAsJsonObject("messages").get("ErrorMobile").isJsonArray()) { //Error message

                // Reached when there is no data object but there is a messages.ErrorMobile array;
                // the text of its first entry is shown.
                JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonObject("messages").getAsJsonArray("ErrorMobile");
                ErrorMobile[] errorMobiles = mMyTimeJsonUtility.deserialize(jsonArray, ErrorMobile[].class);

                // If the array is empty or its first entry is null, message stays empty and the
                // dialog shows no text.
                if (errorMobiles != null && errorMobiles.length > 0 && errorMobiles[0] != null) {
                    message = errorMobiles[0].getText();
                }

                // Message an User
                new MaterialDialog.Builder(context)
                        .typeface((Typeface) null, (Typeface) null)
                        .content(message)
                        .positiveText(getString(R.string.button_ok))
                        .show();
            }
            // After a success, status is true, so the spinner stays up while the details fetch
            // from above runs. After an error response or a missing message, it is false, and the
            // list is shown again.
            showProgressBar(status);
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // A failed request, such as a network error, hides the spinner without telling the
            // user; the cause is logged only in dev mode.
            showProgressBar(false);
            if (MyTimeApplication.isDevMode) {
                String message = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackOrderDetails)";
                Log.e(TAG, message);
            }
        }
    };

    /**
     * Bekommt ein PDF File um es zu öffnen.
     *
     * @param fileUrl             url des PDF Files
     * @param folder               welcher Ordner (invoice, profit, receipt etc.)
     * @param iDownloadStatus Der call back
     */
    @Override
    public void openPdfFile(String fileUrl, PDFDownload.Folder folder, PDFDownload.IDownloadStatus iDownloadStatus) {
        // Ignored when onAttach ran with a non-Activity context, because the callback is then
        // null.
        if (mIPdfDownloadCallback != null) {
            mIPdfDownloadCallback.openPdfFile(fileUrl, folder, iDownloadStatus);
        }
    }

    /**
     * Öffnet den WebView mit der angegebenen URL
     *
     * @param url die zu öffnende URL
     */
    @Override
    public void openWebsite(String url) {
        // A null or empty URL is ignored.
        if (url != null && !url.isEmpty()) {
            CustomWebViewFragment fragment = CustomWebViewFragment.newInstance(url);
            // Shows the web view as a dialog over the current activity, passing this fragment
            // along to the manager.
            myTimeFragmentManager.openDialogFragment(getActivity(), fragment, this);
        }
    }

    /**
     * Stornieren des Auftrages
     *
     * @param action der Name der Aktion
     */
    @Override
    public void clickButton(String action) {
        // Only the cancel action is handled; any other action string does nothing.
        if (action.equals(BUTTON_ACTION_ORDER_CANCEL)) {
            // Asks for confirmation first; choosing the negative button sends nothing.
            new MaterialDialog.Builder(context)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(getString(R.string.dialogTextOrderCancel))
                    .positiveText(getString(R.string.button_order_cancel))
                    .negativeText(getString(R.string.button_no))
                    .onPositive((dialog, which) -> {
                        // Reads the id at confirmation time, from the arguments if they hold it.
                        String orderNumber = getOrderId();
                        UserLoginManager.getInstance().cancelOrder(orderNumber, mCallbackOrderCancel);
                        // The spinner appears right after the request is sent; the cancel callback
                        // decides whether it stays.
                        showProgressBar(true);
                    }).show();
        }
    }
}
