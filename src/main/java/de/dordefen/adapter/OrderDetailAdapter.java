/*
 * Shows one order's details as a RecyclerView list of mixed rows, each row's kind given by the
 * integer type of its OrderDetailItem. getItemViewType passes that type to onCreateViewHolder,
 * which picks a layout, and the ViewHolder constructor uses it to look up only that layout's
 * views. onBindViewHolder then fills those views by the same type. Taps are passed to the hosting
 * fragment through IOrderDetailAdapter: PDF rows ask it to open a file, tracking rows a website,
 * and button rows an action string. While a PDF download runs, setEnabledProgressbar dims and
 * disables the row and shows its progress bar until a download callback reports success or
 * failure.
 */
package de.dordefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.helper.CustomNameValuePair;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.PDFDownload;
import de.dordefen.model.CustomerAddress;
import de.dordefen.model.order.OrderDetailItem;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {

  private final String TAG = getClass().getName();
  private List<OrderDetailItem> mOrderDetailItems;
  private Context mContext;
  private Activity activity;
  /**
   * Alpha values on the 0..255 scale of ImageView.setImageAlpha: 255 is fully opaque, and 100 dims
   * a busy row to about 39 percent.
   */
  private static int iconOpaque = 255;
  private static int iconTransparent = 100;
  /**
   * The hosting fragment itself, cast in the constructor; every click forwarded from
   * onBindViewHolder goes through it.
   */
  private IOrderDetailAdapter mIOrderDetailAdapter;

  public OrderDetailAdapter(
      Fragment fragment, List<OrderDetailItem> orderDetailItems) {
    mOrderDetailItems = orderDetailItems;
    mContext = fragment.getContext();
    activity = fragment.getActivity();

    // A fragment that does not implement IOrderDetailAdapter fails here, when the adapter is
    // built, with a plain message, rather than on the first click.
    try {
      mIOrderDetailAdapter = (IOrderDetailAdapter) fragment;
    } catch (ClassCastException exception) {
      throw new ClassCastException("Fragment must implemented IOrderDetailAdapter.");
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
    View view;

    // Types 0 to 4 get their own layouts, and 2 and 3 share the one-line text and icon layout,
    // differing only in how they are bound. Any other type, 5 among them, falls through to the
    // eight-line address layout. viewType goes on to the ViewHolder so it looks up the matching
    // ids.
    if (viewType == 0) {
      view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.recyclerview_subheader, parent, false);

      return new ViewHolder(view, viewType);
    }

    if (viewType == 1) {
      view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.tile_two_line_text_only, parent, false);

      return new ViewHolder(view, viewType);
    }

    if (viewType == 2) {
      view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.tile_one_line_text_icon, parent, false);

      return new ViewHolder(view, viewType);
    }

    if (viewType == 3) {
      view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.tile_one_line_text_icon, parent, false);

      return new ViewHolder(view, viewType);
    }

    if (viewType == 4) {
      view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.tile_two_line_text_button, parent, false);

      return new ViewHolder(view, viewType);
    }

    view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.tile_eight_line_text_only, parent, false);

    return new ViewHolder(view, viewType);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {

    // fill up 'header' area
    if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemType() == 0) {
      holder.textViewHeader.setText(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemHeader());
    }

    // fill up 'line 1:1 text view' area
    if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemType() == 1) {
      holder.textViewLineOne.setText(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getName());
      holder.textViewLineTwo.setText(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getValue());

      // A null or empty value hides line two, and the else branch shows it again. A recycled
      // holder may still carry GONE from an earlier item, so both states must be set.
      if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getValue() == null
          || mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getValue().equals("")) {
        holder.textViewLineTwo.setVisibility(View.GONE);
      } else {
        holder.textViewLineTwo.setVisibility(View.VISIBLE);
      }
    }

    // fill up 'line 2:1 text view + 1:1 icon' area
    if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemType() == 2) {
      holder.textViewLineOne.setText(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getName());
      holder.textViewLineOne.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // -1 is RecyclerView.NO_POSITION: the holder has been removed or its data changed since
          // the tap, so there is no item to read.
          if (holder.getAdapterPosition() == -1) {
            return;
          }

          if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow() == null) {
            return;
          }

          // The row is dimmed and disabled before the request, so further taps on it are not
          // delivered while the download runs. Both callbacks undo this, whichever way the
          // download ends.
          OrderDetailAdapter.this.setEnabledProgressbar(holder, true);
          mIOrderDetailAdapter.openPdfFile(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getValue(), PDFDownload.Folder.ORDER, new PDFDownload.IDownloadStatus() {
            @Override
            public void downloadSuccess() {
              OrderDetailAdapter.this.setEnabledProgressbar(holder,false);
            }

            @Override
            public void downloadFailure() {
              OrderDetailAdapter.this.setEnabledProgressbar(holder,false);
            }
          });
        }
      });
      holder.imageViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_document));
      holder.imageViewIcon.setContentDescription(mContext.getString(R.string.imgDescOrderDeliveryNote));
      holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Tapping the icon reuses the text's listener, so both share the position checks and the
          // download path.
          holder.textViewLineOne.performClick();
        }
      });
    }

    // fill up 'line 2:1 text view + 1:1 icon' area
    if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemType() == 3) {
      holder.textViewLineOne.setText(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getName());
      holder.textViewLineOne.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (holder.getAdapterPosition() == -1) {
            return;
          }

          if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow() == null) {
            return;
          }

          // The row's value is handed to the fragment as the URL; nothing is checked here beyond
          // the row being present.
          mIOrderDetailAdapter.openWebsite(mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getValue());
        }
      });
      holder.imageViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_tracking));
      holder.imageViewIcon.setContentDescription(mContext.getString(R.string.imgDescOrderTracking));
      holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          holder.textViewLineOne.performClick();
        }
      });
    }

    // fill up 'line 2:1 text view + 1:1 text button' area
    if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemType() == 4) {
      // The row's name becomes the button label, and its value becomes the action string passed to
      // clickButton. The optional pair supplies the two text lines.
      String btnName = mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getName();
      final String buttonAction = mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getValue();
      CustomNameValuePair CustomNameValuePair = mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemRow().getCustomNameValuePair();

      if (CustomNameValuePair != null) {
        holder.textViewLineOne.setText(CustomNameValuePair.getName());
        holder.textViewLineTwo.setText(CustomNameValuePair.getValue());
      }

      holder.buttonLineOne.setText(btnName);
      holder.buttonLineOne.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mIOrderDetailAdapter.clickButton(buttonAction);
        }
      });
    }

    // fill up 'adress' area
    if (mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemType() == 5) {

      // Kundenadresse
      CustomerAddress customerAddress =mOrderDetailItems.get(holder.getAdapterPosition()).getOrderDetailItemAddress();

      // überprüft ob Daten vorhanden sind um TextView zu verstecken
      if (customerAddress.getLastname().equals("") && customerAddress.getFirstname().equals("")) {
        holder.textViewLineOne.setVisibility(View.GONE);
      } else {

        // Anrede
        String salutation = "";
        // Any gender other than "m" gives "Frau ". With gender "m", title "Dr.", first name X and
        // last name Y, the line reads "Herr Dr. X Y". With an empty title, the title and its
        // trailing space are left out.
        if (customerAddress.getGender().equals("m")) {
          salutation = "Herr ";
        } else {
          salutation = "Frau ";
        }

        // Titel
        if (!customerAddress.getTitle().equals("")) {
          salutation += customerAddress.getTitle() + " ";
        }

        // Name
        salutation += customerAddress.getFirstname() + " " + customerAddress.getLastname();

        holder.textViewLineOne.setText(salutation);
        holder.textViewLineOne.setVisibility(View.VISIBLE);
      }

      // Firma (nicht immer vorhanden)
      if (!customerAddress.getCompany().equals("")) {
        holder.textViewLineTwo.setVisibility(View.VISIBLE);
        holder.textViewLineTwo.setText(customerAddress.getCompany());
      } else {
        holder.textViewLineTwo.setVisibility(View.GONE);
      }

      // Straße + Hausnummer
      String streetNo = customerAddress.getStreet() + " " + customerAddress.getStreetNumber();
      // Street and number are always shown, joined by one space: street S and number 5 give "S 5".
      holder.textViewLineThree.setText(streetNo);

      // Ländercode + PLZ + Stadt
      String cityZipCode = customerAddress.getCountry() + " " + customerAddress.getPostcode() + " " + customerAddress.getCity();
      // Country, postcode and city are always shown, in that order, with single spaces between
      // them.
      holder.textViewLineFour.setText(cityZipCode);

      // Telefon (nicht immer vorhanden)
      if (!customerAddress.getTelephone().equals("")) {
        holder.textViewLineFive.setText(customerAddress.getTelephone());
        holder.textViewLineFive.setVisibility(View.VISIBLE);
      } else {
        holder.textViewLineFive.setVisibility(View.GONE);
      }

      // Mobile (nicht immer vorhanden)
      if (!customerAddress.getMobile().equals("")) {
        holder.textViewLineSix.setText(customerAddress.getMobile());
        holder.textViewLineSix.setVisibility(View.VISIBLE);
      } else {
        holder.textViewLineSix.setVisibility(View.GONE);
      }

      // Fax (nicht immer vorhanden)
      if (!customerAddress.getFax().equals("")) {
        holder.textViewLineSeven.setText(customerAddress.getFax());
        holder.textViewLineSeven.setVisibility(View.VISIBLE);
      } else {
        holder.textViewLineSeven.setVisibility(View.GONE);
      }

      // Email (nicht immer vorhanden)
      if (!customerAddress.getEmail().equals("")) {
        holder.textViewLineEight.setText(customerAddress.getEmail());
        holder.textViewLineEight.setVisibility(View.VISIBLE);
      } else {
        holder.textViewLineEight.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Die ganze Columns im RecyclerView wird transparent ein und ausgeblendet.
   * Außerdem wird der Progressbar sichtbar ein und ausgeblendet.
   *
   * @param viewHolder die betroffene Zeile
   * @param enable true = show ProgressBar
   */
  private synchronized void setEnabledProgressbar (final ViewHolder viewHolder, final boolean enable) {
    // View changes are posted to the UI thread because the download callbacks may arrive on
    // another thread. Only type-2 holders look up the progress bar, and only type-2 click handling
    // calls this.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(viewHolder == null) {
          return;
        }

        // With enable true, the bar shows, icon alpha becomes 100 and text alpha 100/255f ≈ 0.39.
        // With false, the bar turns INVISIBLE, keeping its space, and both return to full opacity.
        viewHolder.myTimeProgressBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        viewHolder.imageViewIcon.setImageAlpha(enable ? iconTransparent : iconOpaque);
        // View-Alpha erwartet 0..1, die Icon-Werte sind 0..255
        viewHolder.textViewLineOne.setAlpha((enable ? iconTransparent : iconOpaque) / 255f);

        // Disabled views receive no clicks, which keeps a second download from being started for
        // the same row.
        viewHolder.imageViewIcon.setEnabled(!enable);
        viewHolder.textViewLineOne.setEnabled(!enable);
      }
    });
  }

  @Override
  public int getItemCount() {
    // One row per item, headers and address blocks included.
    return mOrderDetailItems.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The item's own type is the view type, so it must be a value that onCreateViewHolder and the
    // ViewHolder constructor handle.
    return mOrderDetailItems.get(position).getOrderDetailItemType();
  }

  /**
   * Holds the view references for one row. Fields not used by its type stay null, so binding code
   * must touch only the fields of its own type.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    TextView textViewHeader;
    TextView textViewLineOne;
    TextView textViewLineTwo;
    ImageView imageViewIcon;
    Button buttonLineOne;

    // Variablen für Adresse in Rechnungsadresse und Versandadresse
    TextView textViewLineThree;
    TextView textViewLineFour;
    TextView textViewLineFive;
    TextView textViewLineSix;
    TextView textViewLineSeven;
    TextView textViewLineEight;

    MyTimeProgressBar myTimeProgressBar;

    /**
     * viewType must be the value onCreateViewHolder chose the layout by, since the ids looked up
     * here must exist in that layout.
     */
    public ViewHolder(View view, int viewType) {
      super(view);

      // header cell
      if (viewType == 0) {
        textViewHeader = view.findViewById(R.id.textView_subheader);

        // 2x textview cell
      } else if (viewType == 1) {
        textViewLineOne = view.findViewById(R.id.textView_line_one);
        textViewLineTwo = view.findViewById(R.id.textView_line_two);

        // 1x icon + 2x textview + progressbar cell
      } else if (viewType == 2) {
        imageViewIcon = view.findViewById(R.id.imageView);
        textViewLineOne = view.findViewById(R.id.textView_line_one);
        textViewLineTwo = view.findViewById(R.id.textView_line_two);
        myTimeProgressBar = view.findViewById(R.id.progress_bar);

        // 1x icon + 1x textview cell
      } else if (viewType == 3) {
        imageViewIcon = view.findViewById(R.id.imageView);
        textViewLineOne = view.findViewById(R.id.textView_line_one);

        // 2x textview + 1x button cell
      } else if (viewType == 4) {
        textViewLineOne = view.findViewById(R.id.textView_line_one);
        textViewLineTwo = view.findViewById(R.id.textView_line_two);
        buttonLineOne = view.findViewById(R.id.button_line_one);

        // payment + shipping address cell
      } else if (viewType == 5) {
        textViewLineOne = view.findViewById(R.id.textView_line_one);
        textViewLineTwo = view.findViewById(R.id.textView_line_two);
        textViewLineThree = view.findViewById(R.id.textView_line_three);
        textViewLineFour = view.findViewById(R.id.textView_line_four);
        textViewLineFive = view.findViewById(R.id.textView_line_five);
        textViewLineSix = view.findViewById(R.id.textView_line_six);
        textViewLineSeven = view.findViewById(R.id.textView_line_seven);
        textViewLineEight = view.findViewById(R.id.textView_line_eight);
      }
    }
  }

  // Callback an das Fragment für Klicks im RecyclerView
  public interface IOrderDetailAdapter {
    /**
     * Receives the value of a type-3 row as the URL.
     */
    void openWebsite(String url);

    /**
     * Called for type-2 rows with the row's value and the ORDER folder. The implementer must call
     * one of downloadStatus's methods when done, or the row stays dimmed and disabled.
     */
    void openPdfFile(String url, PDFDownload.Folder folder, PDFDownload.IDownloadStatus downloadStatus);

    /**
     * Receives the value of a type-4 row as the action.
     */
    void clickButton(String buttonAction);
  }
}
