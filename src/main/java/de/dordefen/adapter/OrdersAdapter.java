/*
 * Binds a list of orders to RecyclerView rows, and each entry's own view type decides whether it
 * becomes an order card or a loading row with a progress bar. Clicks on a card and on its detail,
 * product and tracking buttons go to the hosting fragment through IOrderAdapter, which the
 * constructor requires the fragment to implement. Handlers read the holder's adapter position at
 * click time and look the order up in the shared list, so that list must stay in step with the
 * adapter's change notifications.
 */
package de.dordefen.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.R;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.model.order.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für die Bestellungen im RecyclerView
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

  /**
   * These values are compared with Order.getItemViewType(); onCreateViewHolder gives any value
   * other than ITEM_ORDER the progress bar layout.
   */
  public static final int ITEM_ORDER = 0;
  public static final int ITEM_PROGRESS_BAR = 1;
  private final String TAG = getClass().getName();
  /**
   * The caller's list is stored as given, so the caller adds or removes entries in it directly and
   * then notifies the adapter.
   */
  private List<Order> mOrders;
  private IOrderAdapter mIOrderAdapter;

  public OrdersAdapter(Fragment fragment, List<Order> orders) {
    mOrders = orders;

    // The cast fails here with a clear message when the fragment lacks the interface, not later on
    // the first click.
    try {
      mIOrderAdapter = (IOrderAdapter) fragment;
    } catch (ClassCastException e) {
      throw new ClassCastException("Fragment must implement IOrderAdapter.");
    }
  }

  @Override
  public OrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;

    // Order cell
    if (viewType == ITEM_ORDER) {
      // attachToRoot is false because RecyclerView attaches the row itself.
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_order, parent, false);
      return new OrdersAdapter.ViewHolder(view, viewType);

      // progressbar cell
    } else {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
      return new OrdersAdapter.ViewHolder(view, viewType);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The view type comes from the model, so a placeholder entry in the list is shown as a loading
    // row.
    return mOrders.get(position).getItemViewType();
  }

  @Override
  public void onBindViewHolder(final ViewHolder viewHolder, int position) {
    // binding Order Cell
    if (mOrders.get(position).getItemViewType() == ITEM_ORDER) {
      viewHolder.textViewOrderId.setText(mOrders.get(viewHolder.getAdapterPosition()).getId());
      viewHolder.textViewOrderDate.setText(mOrders.get(viewHolder.getAdapterPosition()).getDatePurchased());
      viewHolder.textViewOrderSumPrice.setText(mOrders.get(viewHolder.getAdapterPosition()).getGrandTotal());
      viewHolder.textViewOrderStatus.setText(mOrders.get(viewHolder.getAdapterPosition()).getOrderDeliveryStatusText(viewHolder.textViewOrderStatus.getContext()));
      viewHolder.buttonOrderDetails.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // -1 is RecyclerView.NO_POSITION, which a holder reports while it is removed or its data
          // change is still pending; returning avoids mOrders.get(-1).
          if (viewHolder.getAdapterPosition() == -1) {
            return;
          }

          mIOrderAdapter.orderDetail(mOrders.get(viewHolder.getAdapterPosition()));
        }
      });
      viewHolder.buttonOrderShowProducts.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (viewHolder.getAdapterPosition() == -1) {
            return;
          }

          mIOrderAdapter.orderProducts(mOrders.get(viewHolder.getAdapterPosition()).getId());
        }
      });

      // Visibility is set in both branches because a recycled holder keeps the state of the order
      // it showed before.
      if (mOrders.get(viewHolder.getAdapterPosition()).getTrackingLinks().isEmpty()) {
        viewHolder.buttonOrderTracking.setVisibility(View.GONE);
      } else {
        viewHolder.buttonOrderTracking.setVisibility(View.VISIBLE);
      }

      viewHolder.buttonOrderTracking.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (viewHolder.getAdapterPosition() == -1) {
            return;
          }

          // The position is read once per click, so every lookup below uses the same order.
          int position = viewHolder.getAdapterPosition();

          // nur ein Tracking Link
          if (mOrders.get(position).getTrackingLinks().size() == 1) {
            mIOrderAdapter.openWebSite(mOrders.get(position).getTrackingLinks().get(0));

            // mehr als ein Tracking Link
          } else {
            List<String> items = new ArrayList<>();

            for (int i = 0; i < mOrders.get(position).getTrackingLinks().size(); i++) {
              // Numbering starts at one for the labels, e.g. three links give entries formatted
              // with 1, 2 and 3. The dialog's zero-based index which still maps straight into
              // getTrackingLinks().
              items.add(String.format(viewHolder.buttonOrderTracking.getContext().getString(R.string.placeholderOrderTracking), i + 1));
            }

            new MaterialDialog.Builder(viewHolder.buttonOrderTracking.getContext())
                    .typeface((Typeface) null, (Typeface) null)
                    .items(items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                      @Override
                      public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The position is read again when an item is selected, because the list
                        // may have changed while the dialog was open.
                        int position = viewHolder.getAdapterPosition();
                        mIOrderAdapter.openWebSite(mOrders.get(position).getTrackingLinks().get(which));
                      }
                    }).show();
          }
        }
      });

      // binding ProgressBar Cell
    } else if (mOrders.get(position).getItemViewType() == ITEM_PROGRESS_BAR) {
      // The progress bar is shown each time the loading row is bound.
      viewHolder.progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return mOrders.size();
  }

  @Override
  public long getItemId(int position) {
    // Falls back to the default, so rows have no stable ids.
    return super.getItemId(position);
  }

  // Callback an das Fragment für Klicks im RecyclerView
  public interface IOrderAdapter {
    void orderDetail(Order order);

    void orderProducts(String orderId);

    void openWebSite(String url);
  }

  /**
   * Only the fields for its view type are set; in a progress bar holder the order fields stay
   * null, and in an order holder progressBar does.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    private TextView textViewOrderId;
    private TextView textViewOrderStatus;
    private TextView textViewOrderDate;
    private TextView textViewOrderSumPrice;
    private ImageButton buttonOrderDetails;
    private ImageButton buttonOrderShowProducts;
    private ImageButton buttonOrderTracking;
    private MyTimeProgressBar progressBar;

    public ViewHolder(View itemView, int viewType) {
      super(itemView);

      // Order Cell
      if (viewType == ITEM_ORDER) {
        textViewOrderId = itemView.findViewById(R.id.textView_order_id);
        textViewOrderStatus = itemView.findViewById(R.id.textView_order_status);
        textViewOrderDate = itemView.findViewById(R.id.textView_order_date);
        textViewOrderSumPrice = itemView.findViewById(R.id.textView_order_sum_price);
        buttonOrderDetails = itemView.findViewById(R.id.button_order_show_details);
        buttonOrderShowProducts = itemView.findViewById(R.id.button_order_show_products);
        buttonOrderTracking = itemView.findViewById(R.id.button_order_tracking);

        // set click listener for order cell
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (getAdapterPosition() == -1) {
              return;
            }

            mIOrderAdapter.orderDetail(mOrders.get(getAdapterPosition()));
          }
        });

        // set long click listener for order cell
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // A long press repeats the normal click, and returning true consumes the event so no
            // other long press handling follows.
            itemView.performClick();
            return true;
          }
        });

        // ProgressBar Cell
      } else if (viewType == ITEM_PROGRESS_BAR) {
        progressBar = itemView.findViewById(R.id.progressBar);
      }
    }
  }
}
