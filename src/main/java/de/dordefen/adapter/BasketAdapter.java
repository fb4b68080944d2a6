/*
 * Renders a basket screen as one RecyclerView list in which every BasketItem carries an integer
 * type code. That code picks the layout inflated in onCreateViewHolder and decides which views the
 * ViewHolder constructor looks up. It also decides which block of onBindViewHolder fills them.
 * Rows read their data from the item itself and, for totals, box usage and account flags, from the
 * BasketManager and UserLoginManager singletons. User actions go back to the hosting fragment
 * through the IBasketAdapter callbacks. Quantity edits are debounced by CountDownTimers kept on
 * each holder, and checkout taps are throttled by one timestamp shared across the adapter.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.MarketInstorePicking;
import de.dordefen.model.basket.BasketItem;
import de.dordefen.model.basket.MoinCard;
import de.dordefen.model.basket.Notes;
import de.dordefen.model.basket.PostalCode;
import de.dordefen.model.product.Product;

import java.util.Iterator;
import java.util.List;

/**
 * One adapter serves every row kind of the basket, so all per-type state lives in the shared
 * ViewHolder class and each bind must reset what a recycled holder may still show. The constructor
 * stores the given list as is, and click handlers index into it by the holder's position at tap
 * time. Any change the fragment makes to that list must therefore be followed by a notify call, or
 * a position may point at a different item.
 */
public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.ViewHolder> {

    /**
     * The hosting fragment, seen through its callback interface; every action that must reach the
     * basket, a website or the fragment's own navigation goes through this reference.
     */
    private final IBasketAdapter mIBasketAdapter;
    /**
     * Holds the runtime class name; it is only used when logging a number parse failure in dev
     * mode.
     */
    private final String TAG = getClass().getName();
    private final List<BasketItem> mBasketItemList;
    /**
     * Alpha applied to the product image and the quantity controls when the product can be
     * delivered normally.
     */
    private static final float VIEW_OPAQUE = 1.0f;
    /**
     * Alpha used to fade the product image, and in the unavailable case also the controls, so a
     * product that cannot be delivered looks dimmed.
     */
    private static final float VIEW_TRANSPARENT = .25f;
    /**
     * Time of the last accepted checkout tap, on the SystemClock.elapsedRealtime scale. It is one
     * field for the whole adapter, so the checkout button in the type 9 row and the one in the
     * type 6 row block each other.
     */
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted checkout taps. Example: a tap accepted at
     * 10,000 ms makes a tap at 11,500 ms return early (1,500 < 2,000), while one at 12,100 ms is
     * accepted and becomes the new lastClickTime.
     */
    private static final long waitTime = 2000;
    /**
     * Shared helper used for closing the keyboard, rendering the HTML hint with clickable links
     * and styling delivery date texts.
     */
    private final MyTimeUtility myTimeUtility;

    /**
     * Child indices of the postal-code ViewSwitcher: index 0 shows the saved value, index 1 shows
     * the input field, so they must match the order of the two children in the layout.
     */
    private final int MODE_POSTALCODE_VIEW = 0;
    private final int MODE_POSTALCODE_EDIT = 1;

    /**
     * Child indices of the card number ViewSwitcher, with the same meaning and the same dependency
     * on child order as the postal-code modes.
     */
    private final int MODE_MOIN_CARD_NUMBER_VIEW = 0;
    private final int MODE_MOIN_CARD_NUMBER_EDIT = 1;

    /**
     * Requires a fragment that implements IBasketAdapter. The cast is done once here, so a
     * fragment that does not implement it fails when the adapter is created rather than on the
     * first click.
     */
    public BasketAdapter(Fragment fragment, List<BasketItem> basketItemList) {
        this.mBasketItemList = basketItemList;
        myTimeUtility = new MyTimeUtility();

        try {
            mIBasketAdapter = (IBasketAdapter) fragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement IBasketAdapterInteractionListener.");
        }
    }

    /**
     * Chooses the layout from the type code that getItemViewType reads off the item, and passes
     * the same code on so the holder knows which view ids to look up. Codes 0 and 1 share the
     * subheader layout. Any code without its own branch, including 10, falls through to the
     * price-total tile.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A chain of if statements is used instead of a lookup table, so a new row kind needs a
        // branch here, a matching branch in the ViewHolder constructor and a block in
        // onBindViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_subheader, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_textview_with_button, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_one_line_two_text, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_subheader, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_product, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_edittext_button, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_multi_textview_with_button, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 13) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_postalcode, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 14) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_expected_delivery_date, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 15) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_moin_card_number, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 16) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_instore_picking_market, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_basket_controls, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_rma_controls, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_progressbar, parent, false);
            return new ViewHolder(view, viewType);
        }else if (viewType == 12) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_basket_net_price_total, parent, false);
            return new ViewHolder(view, viewType);
        }
        else {
            // Code 10 lands here and has its own lookup branch in the ViewHolder. Any other
            // unknown code also gets this layout, but its holder fields all stay null, and none of
            // the type blocks in onBindViewHolder runs for it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_basket_price_total, parent, false);
            return new ViewHolder(view, viewType);
        }
    }

    /**
     * Binds by running a series of independent if blocks keyed on the item's type, not an else-if
     * chain. Type 3 is matched twice: once for the product card and once later for the favourite
     * button. One block is keyed on whether a view field exists rather than on the type. Because
     * holders of the same view type are recycled between items, every block sets each visibility,
     * text and icon it might have changed before.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Section headers also get the title as content description; the category header bound for
        // type 1 further down sets only the text.
        if (mBasketItemList.get(position).getBasketItemType() == 0) {
            holder.textViewHeader.setText(mBasketItemList.get(position).getBasketItemHeaderTitle());
            holder.textViewHeader.setContentDescription(mBasketItemList.get(position).getBasketItemHeaderTitle());
        }
        // The type 9 row shows a box-usage bar plus a second checkout and delete pair. Its numbers
        // come from the shared local basket, not from the list item.
        if (mBasketItemList.get(position).getBasketItemType() == 9) {

            //Hide progress bar, if box usage = 0%
            if(BasketManager.getInstance().getLocalBasket().getBoxUsageSum()!=0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.textViewProgressBar_top.setVisibility(View.VISIBLE);
                holder.textViewProgressBar_bottom.setVisibility(View.VISIBLE);
            }
            else {
                holder.progressBar.setVisibility(View.GONE);
                holder.textViewProgressBar_top.setVisibility(View.GONE);
                holder.textViewProgressBar_bottom.setVisibility(View.GONE);
            }



            // Progress is set even while the bar is hidden, so the value is already correct when
            // usage rises above zero. The progress drawable is assigned again on every bind.
            holder.progressBar.setProgress(BasketManager.getInstance().getLocalBasket().getBoxUsageSum());
            holder.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(holder.progressBar.getResources(), R.drawable.progressbar, null));
            // The integer box-usage sum is formatted into the localized string, and the bottom
            // text shows the basket's free-delivery text as given.
            holder.textViewProgressBar_top.setText(String.format(holder.textViewProgressBar_top.getResources().getString(R.string.basket_summary_box_usage_new),BasketManager.getInstance().getLocalBasket().getBoxUsageSum()));
            holder.textViewProgressBar_bottom.setText(BasketManager.getInstance().getLocalBasket().getFreshDeliveryFreeText());


            // Checkout is throttled through the shared lastClickTime, so a double tap here does
            // not start checkout twice.
            holder.buttonCheckout_top.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < waitTime) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                mIBasketAdapter.onCheckOutClick();

            });

            // Deleting the whole basket first asks for confirmation; only the positive button
            // calls onDeleteBasketClick, and cancelling just closes the dialog.
            holder.buttonDeleteBasket_top.setOnClickListener(v -> new MaterialDialog.Builder(holder.buttonDeleteBasket_top.getContext())
                    .typeface((Typeface) null, (Typeface) null)
                    .content(R.string.dialogTextBasketRemove)
                    .positiveText(R.string.button_delete)
                    .negativeText(R.string.button_cancel)
                    .onPositive((dialog, which) -> mIBasketAdapter.onDeleteBasketClick())
                    .show());
        }

        // Only the type 6 holder looks up this view, so in practice this block runs for control
        // rows. It is checked by field rather than by type, and holders of other types skip it
        // because the field is null.
        if (holder.textViewBasketControlHint != null) {

            String shippingCostsLink = UrlManager.URL_SHIPPINGCOSTS;

            String freshnessGuaranteeLink = UrlManager.URL_FRESHNESS_GUARANTEE;

            // The shipping-costs and freshness URLs are inserted into a string resource as HTML.
            // Taps on the links it renders are reported through the callback, which passes the
            // link to openWebSite so the fragment decides how to open it.
            String htmlHintText = holder.textViewBasketControlHint.getContext().getString(R.string.placeholderButtonBasketControlHint, shippingCostsLink, freshnessGuaranteeLink);

            myTimeUtility.setTextViewHtml(holder.textViewBasketControlHint, htmlHintText, new MyTimeUtility.CallbackWithParameter<String>() {
                @Override
                public void call(String link) {
                    mIBasketAdapter.openWebSite(link);
                }
            });

            // The saving hint appears only when the basket reports a non-empty total-savings
            // string, the same test the type 10 total row uses for its savings lines.
            if (!BasketManager.getInstance().getLocalBasket().getGrandTotalSavings().isEmpty()) {
                holder.textViewBasketSavingHint.setVisibility(View.VISIBLE);
            }
            else
                holder.textViewBasketSavingHint.setVisibility(View.GONE);


        }
        // The type 11 row shows the shifted delivery date from the item's warehouse note inside a
        // localized sentence. Its button only asks the fragment to remove that date, and nothing
        // in the row changes until a rebind.
        if (mBasketItemList.get(position).getBasketItemType() == 11) {

            String shifted_deliverydate = mBasketItemList.get(position).getWarehouseNote().getShiftedDeliveryDateGerman();
            holder.textViewDeliveryDate.setText(
                    holder.textViewDeliveryDate.getContext().getString(R.string.placeholderShiftedDeliveryDate, shifted_deliverydate)
            );

            holder.buttonDeliveryDate.setOnClickListener(v -> {
                mIBasketAdapter.removeDeliveryDate();
            });
        }

        // The type 2 row is a text and value pair from the item's additional item. Both strings
        // are shown unchanged.
        if (mBasketItemList.get(position).getBasketItemType() == 2) {

            holder.textViewSummaryText.setText(mBasketItemList.get(position).getAdditionalItem().getText());
            holder.textViewSummaryValue.setText(mBasketItemList.get(position).getAdditionalItem().getValue());

            //Loyalty-Points
            if (mBasketItemList.get(position).getAdditionalItem().getValueType().equals("points")) {
                // The underline is added by OR-ing into the existing paint flags so other flags
                // survive, and the whole row, not just the text, becomes the tap target for the
                // loyalty privacy page.
                holder.textViewSummaryText.setPaintFlags(holder.textViewSummaryText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.clSummaryRow.setOnClickListener(v -> {
                    mIBasketAdapter.openWebSite(UrlManager.URL_LOYALTY_POINTS_DATA_PRIVACY);
                });
            }
            else if((holder.textViewSummaryText.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                holder.textViewSummaryText.setPaintFlags(holder.textViewSummaryText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                holder.clSummaryRow.setOnClickListener(null);
            }
        }
        // The type 12 row shows the basket's net grand total as a ready-formatted string from the
        // local basket.
        if (mBasketItemList.get(position).getBasketItemType() == 12) {
            holder.textViewSumTotalNet.setText(BasketManager.getInstance().getLocalBasket().getGrandNetTotalValue());
        }

        // The type 10 row shows the grand total from the basket summary. Its two savings views are
        // shown and filled only when the savings string is non-empty, and hidden otherwise so a
        // recycled row does not keep an old amount.
        if (mBasketItemList.get(position).getBasketItemType() == 10) {

            holder.sumTotal.setText(BasketManager.getInstance().getLocalBasket().getSummary().getGrandTotalValue());
            if(!BasketManager.getInstance().getLocalBasket().getGrandTotalSavings().isEmpty()) {
                holder.sumSavingsText.setVisibility(View.VISIBLE);
                holder.sumSavingsValue.setVisibility(View.VISIBLE);
                holder.sumSavingsValue.setText(BasketManager.getInstance().getLocalBasket().getGrandTotalSavings());
            }
            else {
                holder.sumSavingsText.setVisibility(View.GONE);
                holder.sumSavingsValue.setVisibility(View.GONE);
            }

            // Tapping the total only asks the fragment to scroll to the end of the list. The
            // adapter itself does not move anything.
            holder.llSummarySum.setOnClickListener(v -> {
                mIBasketAdapter.scrollToBottom();
            });
        }

        // Category header rows reuse the subheader view but take their text from the product
        // category title instead of the header title.
        if (mBasketItemList.get(position).getBasketItemType() == 1) {
            holder.textViewHeader.setText(mBasketItemList.get(position).getBasketItemProductCategoryTitle());
        }

        // The type 7 row offers a single product. Its price is inserted into the euro placeholder
        // string, and the info button opens a fixed information page.
        if (mBasketItemList.get(position).getBasketItemType() == 7) {
            holder.tvRmaName.setText(mBasketItemList.get(position).getBasketProduct().getTitle());
            holder.tvRmaPrice.setText(String.format(holder.tvRmaPrice.getResources().getString(R.string.placeholderEuro), mBasketItemList.get(position).getBasketProduct().getPrice()));

            holder.iButtonInfo.setOnClickListener(v -> {
                mIBasketAdapter.openWebSite(UrlManager.URL_RMA_INFO);
            });

            // The icon is reset to unchecked on every bind so a recycled holder never starts
            // checked. A tap adds the product through the fragment and switches the icon to
            // checked locally. That checked state is not stored on the item, so a later rebind
            // shows unchecked again.
            holder.ibtnBasketRma.setImageDrawable(ContextCompat.getDrawable(holder.ibtnBasketRma.getContext(), R.drawable.ic_addtobasket_unchecked));
            holder.ibtnBasketRma.setOnClickListener(v -> {
                // The position is read at tap time because the holder may have moved since it was
                // bound. NO_POSITION means it is no longer bound to an item, so the tap is
                // ignored.
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    if ((mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() != null)) {
                        mIBasketAdapter.addProduct(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                        holder.ibtnBasketRma.setImageDrawable(ContextCompat.getDrawable(holder.ibtnBasketRma.getContext(), R.drawable.ic_addtobasket_checked));
                    }
                }
            });
        }

        // The type 3 product card is the largest block. It fills labels, prices, notes, stock and
        // delivery state, then wires the quantity controls that change the product's amount on the
        // shared Product object.
        if (mBasketItemList.get(position).getBasketItemType() == 3) {
            // The card opens product details only when the product was online at bind time. The
            // handler reads the product again through the holder's current position.
            if (mBasketItemList.get(position).getBasketProduct().isProductOnline()) {
                holder.cardProduct.setOnClickListener(v -> {
                    if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        if ((mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() != null))
                            mIBasketAdapter.onProductClick(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                    }
                });
            }
            // Promotion views are always hidden in the basket, whatever the product holds.
            holder.tvPromotionTitle.setVisibility(View.GONE);
            holder.ibPromotionIcon.setVisibility(View.GONE);

            if (mBasketItemList.get(position).getBasketProduct().isNotesAvailable()) {

                holder.llNotes1.setVisibility(View.GONE);
                holder.llNotes2.setVisibility(View.GONE);
                holder.llNotes3.setVisibility(View.GONE);

                // Notes fill up to three fixed slots in list order. All three slots were set GONE
                // just above, so a product with one note shows only slot 1. With five notes, slots
                // 1 to 3 are filled and the fourth pass reaches the break.
                Notes.NotesIcon note1 = null;
                Notes.NotesIcon note2 = null;
                Notes.NotesIcon note3 = null;

                List<Notes.NotesIcon> iconList = mBasketItemList.get(position).getBasketProduct().getNotes().getAllNotes(holder.ibNotesIcon1.getContext());
                Iterator<Notes.NotesIcon> iter = iconList.iterator();

                // next() is only called inside the branch that fills a slot, so the pass that
                // finds all three slots full breaks without taking another element.
                while (iter.hasNext()) {

                    if (note1 == null) {
                        note1 = iter.next();
                        holder.tvNotesTitle1.setText(note1.getText());
                        holder.ibNotesIcon1.setImageBitmap(note1.getIcon());
                        holder.ibNotesIcon1.setContentDescription("");
                        holder.llNotes1.setVisibility(View.VISIBLE);
                    } else if (note2 == null) {
                        note2 = iter.next();
                        holder.tvNotesTitle2.setText(note2.getText());
                        holder.ibNotesIcon2.setImageBitmap(note2.getIcon());
                        holder.ibNotesIcon2.setContentDescription("");
                        holder.llNotes2.setVisibility(View.VISIBLE);

                    } else if (note3 == null) {
                        note3 = iter.next();
                        holder.tvNotesTitle3.setText(note3.getText());
                        holder.ibNotesIcon3.setImageBitmap(note3.getIcon());
                        holder.ibNotesIcon3.setContentDescription("");
                        holder.llNotes3.setVisibility(View.VISIBLE);
                    } else {
                        //Only three notes can be shown
                        break;
                    }

                }
            } else {
                holder.llNotes1.setVisibility(View.GONE);
                holder.llNotes2.setVisibility(View.GONE);
                holder.llNotes3.setVisibility(View.GONE);
            }

            // The cold, frozen and weight icons each show or hide purely from their own product
            // flag.
            holder.cool.setVisibility(mBasketItemList.get(position).getBasketProduct().isColdIconVisible() ? View.VISIBLE : View.GONE);
            holder.freeze.setVisibility(mBasketItemList.get(position).getBasketProduct().isFrozenIconVisible() ? View.VISIBLE : View.GONE);
            holder.weight.setVisibility(mBasketItemList.get(position).getBasketProduct().isWeightIconVisible() ? View.VISIBLE : View.GONE);


            // The energy label is shown only when the product has one. Its colour is parsed from
            // "#" plus the class colour, so that value must be hex digits Color.parseColor accepts
            // (for example six digits for RRGGBB), since it throws on anything else. Without a
            // label, a black filter is applied to the hidden icon.
            holder.energyLabelWrapper.setVisibility(mBasketItemList.get(position).getBasketProduct().getEnergyLabel() != null ? View.VISIBLE : View.GONE);
            holder.energLabelIV.setColorFilter(Color.parseColor(mBasketItemList.get(position).getBasketProduct().getEnergyLabel() != null ? "#" + mBasketItemList.get(position).getBasketProduct().getEnergyLabel().getEnergyClassColor() : "#000000"));
            holder.energyLabelTV.setText(mBasketItemList.get(position).getBasketProduct().getEnergyLabel() != null ? mBasketItemList.get(position).getBasketProduct().getEnergyLabel().getEnergyClass() : "");

            holder.title.setText(mBasketItemList.get(position).getBasketProduct().getTitle());
            // Glide loads the product image into the view, shows the default photo if loading
            // fails, and with DiskCacheStrategy.ALL keeps both the source and the transformed
            // image in its disk cache.
            Glide.with(holder.product.getContext())
                    .load(mBasketItemList.get(position).getBasketProduct().getImage())
                    .error(R.drawable.photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.product);


            holder.price.setText(mBasketItemList.get(position).getBasketProduct().getPrice());
            // Price and its related labels stay visible only for products that are online.
            holder.price.setVisibility(mBasketItemList.get(position).getBasketProduct().isProductOnline()?View.VISIBLE:View.GONE);
            // Three cases decide the crossed-out old price. A loyalty-point product in the basket
            // never shows it. A reduced product shows the default price with the strike-through
            // flag OR-ed in, but only while online. Any other product hides it.
            if(BasketManager.getInstance().isLoyaltyPointProductInBasket(mBasketItemList.get(position).getBasketProduct())
            ) {
                holder.price.setText(mBasketItemList.get(position).getBasketProduct().getPrice());
                holder.defaultPrice.setVisibility(View.GONE);
            } else if(mBasketItemList.get(position).getBasketProduct().isPriceReduced()) {
                holder.defaultPrice.setText(mBasketItemList.get(position).getBasketProduct().getDefaultPrice());
                holder.defaultPrice.setPaintFlags(holder.defaultPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.defaultPrice.setVisibility(mBasketItemList.get(position).getBasketProduct().isProductOnline()?View.VISIBLE:View.GONE);
            } else {
                holder.defaultPrice.setVisibility(View.GONE);
            }

            // The basic charge goes through two steps. An empty string hides it at once. A
            // non-empty one is then shown only if the product is online. So an offline product
            // with a charge first becomes VISIBLE and is immediately set to GONE.
            holder.basicCharge.setText(mBasketItemList.get(position).getBasketProduct().getBasicCharge());
            holder.basicCharge.setVisibility(!mBasketItemList.get(position).getBasketProduct().getBasicCharge().equals("")? View.VISIBLE : View.GONE);
            if(holder.basicCharge.getVisibility()==View.VISIBLE) {
                holder.basicCharge.setVisibility(mBasketItemList.get(position).getBasketProduct().isProductOnline() ? View.VISIBLE : View.GONE);
            }


            //Set Deposit
            if (!mBasketItemList.get(position).getBasketProduct().getDeposit().isEmpty()) {
                // The deposit is formatted into its placeholder string. The second visibility call
                // overrides the first, so a non-empty deposit shows only while the product is
                // online.
                holder.deposit.setText(holder.deposit.getContext().getResources().getString(R.string.placeholderProductDeposit, mBasketItemList.get(position).getBasketProduct().getDeposit()));
                holder.deposit.setVisibility(View.VISIBLE);
                holder.deposit.setVisibility(mBasketItemList.get(position).getBasketProduct().isProductOnline()?View.VISIBLE:View.GONE);

            } else
                holder.deposit.setVisibility(View.GONE);

            // The lowest-price line is always hidden in the basket.
            holder.lowestPrice.setVisibility(View.GONE);


            //Set Tax Infos
            if(mBasketItemList.get(position).getBasketProduct().isProductOnline()) {
                // Tax and shipping lines appear only for online products. The shipping-cost link
                // is further hidden for a key-account customer whose account has shipping info
                // turned off.
                holder.tax.setVisibility(View.VISIBLE);
                if (UserLoginManager.getInstance().isKeyAccount() && UserLoginManager.getInstance().getKeyAccount().isShippingInfoInvisible())
                    holder.shippingCosts.setVisibility(View.GONE);
                else
                    holder.shippingCosts.setVisibility(View.VISIBLE);

                // With net prices enabled for the shop, the line reads as plus VAT, otherwise as
                // including VAT. Each variant has its own content description for screen readers.
                if (UserLoginManager.getInstance().getShopFeatures().isNettoPriceEnabeld()) {
                    holder.tax.setText(holder.tax.getContext().getString(R.string.basket_summary_plus_legal_vat));
                    holder.tax.setContentDescription(holder.tax.getContext().getString(R.string.imgDescPlusLegalVat));

                } else {
                    holder.tax.setText(holder.tax.getContext().getString(R.string.basket_summary_inclusive_of_vat));
                    holder.tax.setContentDescription(holder.tax.getContext().getString(R.string.imgDescInclusiveOfVat));
                }
            } else {
                holder.tax.setVisibility(View.GONE);
                holder.shippingCosts.setVisibility(View.GONE);
            }


            // The customer's preference for this product is shown only when it is neither null nor
            // empty, wrapped in its placeholder text.
            if (mBasketItemList.get(position).getBasketProduct().getCustomerPreference() != null && !mBasketItemList.get(position).getBasketProduct().getCustomerPreference().equals("")) {
                String customerPreference = mBasketItemList.get(position).getBasketProduct().getCustomerPreference();
                holder.tvCustomPreferences.setText(String.format(holder.tvCustomPreferences.getResources().getString(R.string.placeholderCustomerPreferenceComplete), customerPreference));
                holder.tvCustomPreferences.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomPreferences.setVisibility(View.GONE);
            }

            // Loyalty products show how many points were used, formatted into the placeholder;
            // every other product hides the line.
            boolean loyaltyProduct = mBasketItemList.get(position).getBasketProduct().isLoyaltyProduct();
            int usedLoyaltyPoints = mBasketItemList.get(position).getBasketProduct().getUsedLoyaltyPoints();
            if (loyaltyProduct) {
                holder.tvLoyaltyPoints.setText(String.format(holder.tvLoyaltyPoints.getResources().getString(R.string.placeholderLoyaltyPointsUsed), usedLoyaltyPoints));
                holder.tvLoyaltyPoints.setVisibility(View.VISIBLE);
            } else {
                holder.tvLoyaltyPoints.setVisibility(View.GONE);
            }

            holder.notAvailableTxtView.setVisibility(!mBasketItemList.get(position).getBasketProduct().isProductOnline() ? View.VISIBLE : View.GONE);
            // The trash icon is hidden only when the product is online and its delivery area is
            // available; if either check fails it is shown. Example: an online product outside the
            // delivery area still shows the trash icon.
            holder.notAvailableTrash.setVisibility(mBasketItemList.get(position).getBasketProduct().isProductOnline() && mBasketItemList.get(position).getBasketProduct().isDeliveryAreaAvailable() ? View.GONE : View.VISIBLE);
            // Deleting through the trash icon sends the product at the holder's current position
            // to the fragment for removal.
            holder.notAvailableTrash.setOnClickListener(v -> {
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() != null)
                        mIBasketAdapter.removeFromBasket(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                }
            });

            // Quantity controls are hidden for offline products. The last-order line shows only
            // when a non-empty last order date exists.
            holder.controls.setVisibility(mBasketItemList.get(position).getBasketProduct().isProductOnline() ? View.VISIBLE : View.GONE);
            holder.lastOrder.setVisibility(mBasketItemList.get(position).getBasketProduct().getLast_order_date() != null && !mBasketItemList.get(position).getBasketProduct().getLast_order_date().equals("") ? View.VISIBLE : View.GONE);

            // A null amount shows as "0" in the field. The hint is also set to the amount, so a
            // cleared field still shows the current value as a grey hint.
            holder.amount.setText(mBasketItemList.get(position).getBasketProduct().getAmount()!= null? mBasketItemList.get(position).getBasketProduct().getAmount():"0");
            holder.amount.setHint(mBasketItemList.get(position).getBasketProduct().getAmount());
            holder.pieceWithDevice.setText(mBasketItemList.get(position).getBasketProduct().getUnit(holder.pieceWithDevice.getContext()));
            // The unit text is also copied into the postal-code unit view, which is hidden right
            // after. The delivery-area block below shows that view again for the unknown-area
            // case.
            if(!mBasketItemList.get(position).getBasketProduct().getUnitText(holder.unitText.getContext()).isEmpty()) {
                holder.unitText.setText(mBasketItemList.get(position).getBasketProduct().getUnitText(holder.unitText.getContext()));
                holder.unitText.setVisibility(View.VISIBLE);
                holder.tvPostalCodeUnitText.setText(mBasketItemList.get(position).getBasketProduct().getUnitText(holder.unitText.getContext()));
            }
            else
                holder.unitText.setVisibility(View.GONE);

            holder.tvPostalCodeUnitText.setVisibility(View.GONE);

            // Leaving the quantity field closes the keyboard; entering it expands the info banner.
            holder.amount.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    myTimeUtility.closeKeyboard(v);
                } else {
                    InfoBannerManager.getInstance().expandedBanner();
                }
            });

            // Handles the keyboard's Done action on the quantity field. It closes the keyboard,
            // restores the old amount if the field is empty and parses the text. It then clamps
            // the value, sets the plus and minus button states, writes the result into the product
            // and schedules a debounced callback to the fragment.
            holder.amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        myTimeUtility.closeKeyboard(v);
                        v.clearFocus();
                        Product product = mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct();

                        BasketManager.getInstance().updateLoyaltyProductSelected(product);

                        // The old amount is read before the new one is written so the unchanged
                        // check further down can compare them.
                        int oldAmount = Integer.parseInt(product.getAmount());
                        int maxOrder = product.getMaxOrderQuantityValue();
                        int minOrder = product.getMinOrderQuantityValue();

                        if(v.getText() == null || v.getText().toString().isEmpty()) {
                            v.setText(String.valueOf(oldAmount));
                        }

                        int newAmount = Integer.parseInt(v.getText().toString());

                        // An amount below 1 takes the product out of the basket and disables both
                        // buttons. Example: typing 0 marks the product as not in the basket,
                        // stores "0", skips the unchanged check because it is no longer in the
                        // basket, and the timer then calls removeFromBasket.
                        if (newAmount < 1) {
                            mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setIsInBasket(false);
                            holder.ibtn_basket.setImageDrawable(ContextCompat.getDrawable(holder.ibtn_basket.getContext(), R.drawable.ic_addtobasket_unchecked));
                            holder.amount.setText("0");

                            changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
                            changeButtonState(holder.decreaseAmount, R.color.colorDeactivate, false);
                        } else if (maxOrder == minOrder) {
                            newAmount = maxOrder;
                            changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
                            changeButtonState(holder.decreaseAmount, R.color.colorDeactivate, false);
                        } else if (newAmount >= maxOrder) {
                            newAmount = maxOrder;
                            changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
                            changeButtonState(holder.decreaseAmount, R.color.colorPrimaryText, true);
                        } else {
                            changeButtonState(holder.increaseAmount, R.color.colorPrimaryText, true);
                            changeButtonState(holder.decreaseAmount, R.color.colorPrimaryText, true);
                        }

                        mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setAmount(String.valueOf(newAmount));
                        holder.amount.setText(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                        holder.amount.setHint(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());

                        // If the stored amount did not change and the product is still in the
                        // basket, nothing is sent and no analytics event is logged. Example: old
                        // amount 4, typed 4.
                        if ((oldAmount == Integer.parseInt(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount())) && mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().isInBasket()) {
                            return true;
                        }

                        // Cancelling the pending keyboard timer means that when Done is pressed
                        // again within 800 ms, only the last confirmed amount reaches the
                        // fragment.
                        if (holder.cooldownTimerVirtuellKeyboard != null) {
                            holder.cooldownTimerVirtuellKeyboard.cancel();
                        }

                        countDownTimerVirtuellKeyboard(product);

                        //Analytics
                        Analytics.getInstance().trackEvent(holder.amount.getContext(), MyTimeApplication.EVENTUseManualProductCounter, "");

                        return true;
                    }
                    // Returning false for other editor actions leaves them to the default
                    // handling.
                    return false;
                }

                // The timer runs 800 ms with an empty tick and acts only in onFinish. It captures
                // the Product read when Done was pressed and checks isInBasket at finish time, so
                // a product dropped to zero is removed rather than updated.
                private void countDownTimerVirtuellKeyboard(Product product) {
                    holder.cooldownTimerVirtuellKeyboard = new CountDownTimer(800, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if(product.isInBasket())
                                mIBasketAdapter.changeAmount(product);
                            else
                                mIBasketAdapter.removeFromBasket(product);
                        }
                    }.start();
                }

            });

            // Sets the starting plus-button state for the bound amount: it is disabled when one
            // more step would exceed the maximum. Example: amount 8, step 3, max 10 gives 11 > 10,
            // so plus is disabled.
            int currentAmount = Integer.parseInt(mBasketItemList.get(position).getBasketProduct().getAmount());
            int maxOrderValue = mBasketItemList.get(position).getBasketProduct().getMaxOrderQuantityValue();
            if ((currentAmount + mBasketItemList.get(position).getBasketProduct().getSteppingQuantityValue()) > maxOrderValue) {
                changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
            } else {
                changeButtonState(holder.increaseAmount, R.color.colorPrimaryText, true);
            }

            // A plus tap adds one stepping quantity when the result stays within the maximum. It
            // updates the field text and hint and enables minus once the amount is above 1, then
            // restarts the plus timer. Afterwards it checks whether another step would overflow
            // and disables plus if so. Example: amount 4, step 2, max 7 gives 6, and since 8 > 7
            // plus is then disabled.
            holder.increaseAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                            if (mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() == null)
                                return;

                            // The amount is parsed from the product's stored string. A non-numeric
                            // value throws NumberFormatException, which the catch below turns into
                            // a dev-mode log entry and an ignored tap.
                            int amount = Integer.parseInt(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                            int maxOrder = mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getMaxOrderQuantityValue();

                            if ((amount + mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getSteppingQuantityValue()) <= maxOrder) {
                                amount = amount + mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getSteppingQuantityValue();
                                mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setAmount(String.valueOf(amount));
                                holder.amount.setText(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                                holder.amount.setHint(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                                if (holder.cooldownTimerPlusButton != null) {
                                    holder.cooldownTimerPlusButton.cancel();
                                }
                                if (amount > 1)
                                    changeButtonState(holder.decreaseAmount, R.color.colorPrimaryText, true);

                                //Debounce amount changes (800ms)
                                countDownTimerCooldownPlus(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                            }
                            if ((amount + mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getSteppingQuantityValue()) > maxOrder) {
                                changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
                            }
                        }
                    } catch (NumberFormatException nfException) {
                        if (MyTimeApplication.isDevMode)
                            Log.e(TAG, "NumberFormatException: " + nfException.getLocalizedMessage());
                    }
                }

                // Each tap replaces the previous plus timer. The captured Product is the same
                // object whose amount each tap changes, so three quick taps lead to one
                // changeAmount call carrying the final amount. Plus never drops the amount, so
                // onFinish always calls changeAmount.
                private void countDownTimerCooldownPlus(Product product) {
                    holder.cooldownTimerPlusButton = new CountDownTimer(800, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            mIBasketAdapter.changeAmount(product);
                        }
                    }.start();
                }
            });

            // A minus tap acts only while the amount is at least the minimum order and subtracts
            // one stepping quantity. It re-enables plus when below the maximum. If the result
            // falls under the minimum, it marks the product as out of the basket and shows "0",
            // while the stored amount keeps the subtracted value. Example: min 2, step 1, amount 2
            // gives a stored 1, a shown 0 and a later removeFromBasket.
            holder.decreaseAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                            if (mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() == null)
                                return;

                            int amount = Integer.parseInt(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                            int maxOrder = mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getMaxOrderQuantityValue();
                            int minOrder = mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getMinOrderQuantityValue();

                            if (amount >= minOrder) {
                                amount = amount - mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getSteppingQuantityValue();
                                mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setAmount(String.valueOf(amount));
                                holder.amount.setText(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                                holder.amount.setHint(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().getAmount());
                                if (holder.cooldownTimerMinusButton != null) {
                                    holder.cooldownTimerMinusButton.cancel();
                                }

                                if (amount < maxOrder) {
                                    changeButtonState(holder.increaseAmount, R.color.colorPrimaryText, true);
                                }
                                // Once below the minimum, the basket icon switches to unchecked at
                                // once, before the debounced call reaches the fragment.
                                if (amount < minOrder) {
                                    mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setIsInBasket(false);
                                    holder.ibtn_basket.setImageDrawable(ContextCompat.getDrawable(holder.ibtn_basket.getContext(), R.drawable.ic_addtobasket_unchecked));
                                    holder.amount.setText("0");
                                }

                                //Debounce amount changes (800ms)
                                countDownTimerCooldownMinus(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                            }
                        }
                    } catch (NumberFormatException nfException) {
                        if (MyTimeApplication.isDevMode)
                            Log.e(TAG, "NumberFormatException: " + nfException.getLocalizedMessage());
                    }
                }

                // The plus and minus timers are separate fields, so a pending minus timer is not
                // cancelled by a plus tap and each fires its own callback. At finish, the
                // in-basket flag decides between changeAmount and removeFromBasket.
                private void countDownTimerCooldownMinus(Product product) {
                    holder.cooldownTimerMinusButton = new CountDownTimer(800, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if(product.isInBasket())
                                mIBasketAdapter.changeAmount(product);
                            else
                                mIBasketAdapter.removeFromBasket(product);
                        }
                    }.start();
                }
            });

            //Delivery area
            if(!mBasketItemList.get(position).getBasketProduct().isDeliveryAreaAvailable()) {

                // With an unknown delivery area, the postal-code prompt and its unit text replace
                // the basket button and normal unit text. The image is faded but the controls stay
                // opaque and enabled so the quantity can still be set.
                if(mBasketItemList.get(position).getBasketProduct().getDeliveryAreaAvailability().getStatus().equals("unknown")) {
                    holder.rlPostalCode.setVisibility(View.VISIBLE);
                    holder.btnPostalCode.setVisibility(View.VISIBLE);
                    holder.tvPostalCodeUnitText.setVisibility(View.VISIBLE);
                    holder.ibtn_basket.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);

                    holder.tvProductNotAvailable.setVisibility(View.VISIBLE);
                    holder.product.setAlpha(VIEW_TRANSPARENT);
                    holder.controls.setAlpha(VIEW_OPAQUE);
                    MyTimeUtility.setEnabledAllViews(holder.controls, true);
                    holder.tvProductNotAvailable.setText(holder.tvProductNotAvailable.getContext().getString(R.string.delivery_product_unknown_area));
                }
                else if(mBasketItemList.get(position).getBasketProduct().getDeliveryAreaAvailability().getStatus().equals("unavailable")) {
                    holder.rlPostalCode.setVisibility(View.GONE);
                    holder.btnPostalCode.setVisibility(View.GONE);
                    holder.tvPostalCodeUnitText.setVisibility(View.GONE);
                    holder.ibtn_basket.setVisibility(View.VISIBLE);
                    holder.unitText.setVisibility(View.VISIBLE);

                    holder.tvProductNotAvailable.setVisibility(View.VISIBLE);
                    holder.product.setAlpha(VIEW_TRANSPARENT);
                    holder.controls.setAlpha(VIEW_TRANSPARENT);
                    MyTimeUtility.setEnabledAllViews(holder.controls, false);
                    holder.tvProductNotAvailable.setText(holder.tvProductNotAvailable.getContext().getString(R.string.delivery_product_not_available));
                }
            }
            else {
                // Available products get every delivery-area view back to its normal state. This
                // is needed because a recycled holder may still show the faded or postal-code
                // layout from another item.
                holder.rlPostalCode.setVisibility(View.GONE);
                holder.btnPostalCode.setVisibility(View.GONE);
                holder.tvPostalCodeUnitText.setVisibility(View.GONE);
                holder.ibtn_basket.setVisibility(View.VISIBLE);
                holder.unitText.setVisibility(View.VISIBLE);

                holder.tvProductNotAvailable.setVisibility(View.GONE);
                holder.product.setAlpha(VIEW_OPAQUE);
                holder.controls.setAlpha(VIEW_OPAQUE);
                MyTimeUtility.setEnabledAllViews(holder.controls, true);
            }

            // The postal-code button only asks the fragment to handle postal-code entry; the card
            // itself does not switch to an input.
            holder.btnPostalCode.setOnClickListener(v -> mIBasketAdapter.onPostalCodeClick());

            // The basket and favourite icons reflect the product's current flags on every bind, so
            // recycled holders never keep another item's icon.
            holder.ibtn_basket.setImageDrawable(mBasketItemList.get(position).getBasketProduct().isInBasket() ? ContextCompat.getDrawable(holder.ibtn_basket.getContext(), R.drawable.ic_addtobasket_checked) : ContextCompat.getDrawable(holder.ibtn_basket.getContext(), R.drawable.ic_addtobasket_unchecked));

            holder.favoritelist.setImageDrawable(mBasketItemList.get(position).getBasketProduct().isInFavoriteList() ? ContextCompat.getDrawable(holder.favoritelist.getContext(), R.drawable.ic_addtofavoritelist_checked) : ContextCompat.getDrawable(holder.favoritelist.getContext(), R.drawable.ic_addtofavoritelist_unchecked));

            // Here the basket button only removes. It clears the product's flag and amount locally
            // before calling the fragment, then notifyDataSetChanged rebinds every row at once so
            // the card and the totals show the new state.
            holder.ibtn_basket.setOnClickListener(v -> {
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() != null) {
                        mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setIsInBasket(false);
                        mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct().setAmount("0");
                        mIBasketAdapter.removeFromBasket(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                        notifyDataSetChanged();
                    }
                }
            });

            holder.shippingCosts.setOnClickListener(v -> {
                mIBasketAdapter.openWebSite(UrlManager.URL_SHIPPINGCOSTS);
            });
        }

        // The voucher code is sent as typed, including an empty string; only a null Editable is
        // skipped. The keyboard is closed through the context afterwards.
        if (mBasketItemList.get(position).getBasketItemType() == 4) {
            holder.buttonVoucherInput.setOnClickListener(v -> {
                if (holder.editTextVoucherInput.getText() != null) {
                    String voucherCode = holder.editTextVoucherInput.getText().toString();
                    mIBasketAdapter.addVoucher(voucherCode);
                    myTimeUtility.closeKeyboard(holder.buttonVoucherInput.getContext());
                }
            });
        }

        // The type 5 row shows an applied voucher, with its value inserted into a placeholder
        // string. Removal needs confirmation, and the voucher code in the dialog text is read at
        // tap time from the holder's current position.
        if (mBasketItemList.get(position).getBasketItemType() == 5) {
            holder.textViewVoucherText.setText(mBasketItemList.get(position).getBasketVoucher().getText());
            holder.textViewVoucherCode.setText(mBasketItemList.get(position).getBasketVoucher().getVoucherCode());
            holder.textViewVoucherValue.setText(holder.textViewVoucherValue.getResources().getString(R.string.placeholderVoucherValue, mBasketItemList.get(position).getBasketVoucher().getValue()));

            holder.buttonVoucherRemove.setOnClickListener(v -> new MaterialDialog.Builder(holder.buttonVoucherRemove.getContext())
                    .typeface((Typeface) null, (Typeface) null)
                    .content(String.format(holder.buttonVoucherRemove.getContext().getResources().getString(R.string.dialogTextVoucherRemove), mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketVoucher().getVoucherCode()))
                    .positiveText(R.string.button_delete)
                    .negativeText(R.string.button_cancel)
                    .onPositive((dialog, which) -> {
                        // After confirmation, the position and voucher are checked again because
                        // the list may have changed while the dialog was open.
                        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                            if (mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketVoucher() != null) {
                                mIBasketAdapter.removeVoucher(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketVoucher().getVoucherCode());
                            }
                        }
                    })
                    .show());
        }

        if (mBasketItemList.get(position).getBasketItemType() == 13) {
            // A ViewSwitcher holds at most two children, so this test holds in either mode and the
            // item's reason always resets the displayed child on bind.
            if(holder.viewSwitcher.getDisplayedChild() == MODE_POSTALCODE_VIEW || holder.viewSwitcher.getDisplayedChild() == MODE_POSTALCODE_EDIT) {
                Context context = holder.viewSwitcher.getContext();
                PostalCode postalcode = mBasketItemList.get(position).getPostalCode();
                String reason = postalcode.getReason();

                // The reason string picks one of three layouts; any other reason leaves the views
                // as they were. The street view is made INVISIBLE rather than GONE so it keeps its
                // space.
                switch (reason) {
                    case "reason_input":
                        // A typed postal code is shown inside its placeholder in view mode, and
                        // the address lines from order history stay hidden.
                        String postalCode = postalcode.getAddess().getPostalCode();
                        holder.textViewPostalCodeInput.setText(context.getString(R.string.placeholderPostalCode, postalCode));
                        holder.textViewPostalCodeInput.setVisibility(View.VISIBLE);
                        holder.textViewStreet.setVisibility(View.INVISIBLE);
                        holder.textViewPostalCode.setVisibility(View.GONE);
                        holder.textViewLastDeliveryAddress.setVisibility(View.GONE);
                        holder.viewSwitcher.setDisplayedChild(MODE_POSTALCODE_VIEW);
                        break;
                    case "reason_history":
                        // The address comes from order history: street and postal code with city
                        // are shown as the last delivery address.
                        String street = postalcode.getAddess().getStreetAndNumber(context);
                        String postal = postalcode.getAddess().getPostalCodeAndCity(context);
                        holder.textViewStreet.setText(street);
                        holder.textViewPostalCode.setText(postal);
                        holder.textViewPostalCodeInput.setVisibility(View.GONE);
                        holder.textViewStreet.setVisibility(View.VISIBLE);
                        holder.textViewPostalCode.setVisibility(View.VISIBLE);
                        holder.textViewLastDeliveryAddress.setVisibility(View.VISIBLE);
                        holder.viewSwitcher.setDisplayedChild(MODE_POSTALCODE_VIEW);
                        break;
                    // Without any postal code the row opens straight in input mode.
                    case "reason_empty":
                        holder.textViewPostalCodeInput.setVisibility(View.VISIBLE);
                        holder.textViewStreet.setVisibility(View.INVISIBLE);
                        holder.textViewPostalCode.setVisibility(View.GONE);
                        holder.textViewLastDeliveryAddress.setVisibility(View.GONE);
                        holder.viewSwitcher.setDisplayedChild(MODE_POSTALCODE_EDIT);
                        break;
                }
            }

            // Changing only swaps to the input child; nothing is sent until Apply.
            holder.buttonPostalCodeChange.setOnClickListener(v -> {
                holder.viewSwitcher.setDisplayedChild(MODE_POSTALCODE_EDIT);
            });

            // Reset clears the field and passes null to savePostalCode. The switcher is not
            // changed here, so the next bind's reason decides the mode.
            holder.buttonPostalCodeReset.setOnClickListener(v -> {
                holder.editTextPostalcode.setText("");
                mIBasketAdapter.savePostalCode(null);
            });

            // Apply ignores empty input and stays in edit mode. Otherwise it saves through the
            // fragment and shows the new code in view mode right away, without waiting for a
            // rebind, then closes the keyboard.
            holder.buttonPostalCodeApply.setOnClickListener(v -> {
                Context context = holder.viewSwitcher.getContext();
                String tempPostalCode = holder.editTextPostalcode.getText().toString();

                if(TextUtils.isEmpty(tempPostalCode))
                    return;

                mIBasketAdapter.savePostalCode(tempPostalCode);

                holder.textViewPostalCodeInput.setText(context.getString(R.string.placeholderPostalCode, tempPostalCode));
                holder.viewSwitcher.setDisplayedChild(MODE_POSTALCODE_VIEW);
                myTimeUtility.closeKeyboard(holder.buttonPostalCodeApply.getContext());
            });
        }

        // The type 14 row fills the earliest delivery date and the remaining time into their
        // placeholders. It then passes each view, its raw value, a colour and bold style to the
        // helper for styling.
        if (mBasketItemList.get(position).getBasketItemType() == 14) {
            String deliveryDate = mBasketItemList.get(position).getDeliveryDateEarliest();
            String elapsedTime = mBasketItemList.get(position).getDeliveryDateElapsedTime();

            Context context = holder.textViewDeliveryDateElapsedTime1.getContext();
            holder.textViewDeliveryDateDate.setText(context.getString(R.string.placeholderDeliveryDate, deliveryDate));

            holder.textViewDeliveryDateElapsedTime1.setText(context.getString(R.string.placeholderDeliveryDateElapsedTime, elapsedTime));


            myTimeUtility.setDeliveryDateStyle(holder.textViewDeliveryDateDate, deliveryDate, R.color.colorDeliveryDate, Typeface.BOLD);
            myTimeUtility.setDeliveryDateStyle(holder.textViewDeliveryDateElapsedTime1, elapsedTime, R.color.colorPrimaryText, Typeface.BOLD);

        }

        if (mBasketItemList.get(position).getBasketItemType() == 15) {

            //Customer is logged in, show preference switch
            if( UserLoginManager.getInstance().getCustomer().isLoggedIn())
                holder.switchMoinCardNumberSave.setVisibility(View.VISIBLE);
            else
                holder.switchMoinCardNumberSave.setVisibility(View.GONE);

            // Only the view mode is refreshed from the item. While the input child shows, a rebind
            // leaves it and the typed text untouched.
            if(holder.viewSwitcherMoinCardNumber.getDisplayedChild() == MODE_MOIN_CARD_NUMBER_VIEW) {
                Context context = holder.viewSwitcherMoinCardNumber.getContext();
                MoinCard moinCard = mBasketItemList.get(position).getMoinCard();

                // A visible card number is shown inside its placeholder in view mode; otherwise
                // the input is cleared and shown.
                if(moinCard.isMoinCardNumberVisible()) {
                    holder.textViewMoinCardNumber.setText(context.getString(R.string.placeholderMoinCardNumber, moinCard.getMoincardNumber()));
                    holder.viewSwitcherMoinCardNumber.setDisplayedChild(MODE_MOIN_CARD_NUMBER_VIEW);
                }
                else {
                    holder.editTextMoinCardNumber.setText("");
                    holder.viewSwitcherMoinCardNumber.setDisplayedChild(MODE_MOIN_CARD_NUMBER_EDIT);
                }
            }

            // Changing clears the field before showing input, so the old number is not edited in
            // place.
            holder.buttonMoinCardNumberChange.setOnClickListener(v -> {
                holder.editTextMoinCardNumber.setText("");
                holder.viewSwitcherMoinCardNumber.setDisplayedChild(MODE_MOIN_CARD_NUMBER_EDIT);
            });

            // Reset clears the field and asks the fragment to remove the number; the switcher mode
            // is left for the next bind.
            holder.buttonMoinCardNumberReset.setOnClickListener(v -> {
                holder.editTextMoinCardNumber.setText("");
                mIBasketAdapter.removeMoinCardNumber();
            });

            // Apply ignores empty input. Otherwise it sends the number along with the save
            // switch's state, shows the number in view mode at once and closes the keyboard. The
            // switch is read even when hidden for logged-out customers.
            holder.buttonMoinCardNumberApply.setOnClickListener(v -> {
                Context context = holder.viewSwitcherMoinCardNumber.getContext();
                String tempMoinCardNumber = holder.editTextMoinCardNumber.getText().toString();
                boolean switchState = holder.switchMoinCardNumberSave.isChecked();

                if(TextUtils.isEmpty(tempMoinCardNumber))
                    return;

                mIBasketAdapter.saveMoinCardNumber(tempMoinCardNumber, switchState);

                holder.textViewMoinCardNumber.setText(context.getString(R.string.placeholderMoinCardNumber, tempMoinCardNumber));
                holder.viewSwitcherMoinCardNumber.setDisplayedChild(MODE_MOIN_CARD_NUMBER_VIEW);
                myTimeUtility.closeKeyboard(holder.buttonMoinCardNumberApply.getContext());

            });
        }

        // The type 16 row shows the in-store picking market taken from the item's postal-code
        // data. Street with number and postal code with city are each joined through the
        // two-parameter placeholder.
        if (mBasketItemList.get(position).getBasketItemType() == 16) {

            Context context = holder.textViewMarketStreet.getContext();

            PostalCode postalCode = mBasketItemList.get(position).getPostalCode();
            MarketInstorePicking marketInstorePicking = mBasketItemList.get(position).getPostalCode().getMarketInstorePicking();

            String combiMarketName = marketInstorePicking.getMarketName();
            String combiMarketStreet = context.getString(R.string.placeholderTwoParameters, marketInstorePicking.getStreet(), marketInstorePicking.getStreetNumber());
            String combiMarketPostalCodeAndCity = context.getString(R.string.placeholderTwoParameters, marketInstorePicking.getPostalCode(), marketInstorePicking.getCity());
            String combiMarketInstorePickingDate = postalCode.getDatePrefix();
            String combiMarketCollectionDate = postalCode.getCollectionDate();
            String combiDeliveryDateElapsedTime = postalCode.getElapsedTime();

            holder.textViewMarketName.setText(combiMarketName);
            holder.textViewMarketStreet.setText(combiMarketStreet);
            holder.textViewMarketPostalcodeAndCity.setText(combiMarketPostalCodeAndCity);
            holder.textViewEarlyPicking.setText(combiMarketInstorePickingDate);
            holder.textViewExpectedCollectionDate.setText(combiMarketCollectionDate);
            holder.textViewDeliveryDateElapsedTime2.setText(context.getString(R.string.placeholderDeliveryDateElapsedTime, combiDeliveryDateElapsedTime));

            myTimeUtility.setDeliveryDateStyle(holder.textViewDeliveryDateElapsedTime2, combiDeliveryDateElapsedTime, R.color.colorPrimaryText, Typeface.BOLD);
        }

        // The second type 3 block wires the favourite button. It sends the product at the current
        // position to the fragment; the favourite icon itself is only updated on the next bind.
        if (mBasketItemList.get(position).getBasketItemType() == 3) {
            holder.favoritelist.setOnClickListener(v -> {
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct() != null) {
                        mIBasketAdapter.saveProductInFavoriteList(mBasketItemList.get(holder.getBindingAdapterPosition()).getBasketProduct());
                    }
                }
            });
        }

        // The type 6 control row shares the checkout throttle with the type 9 row and uses the
        // same delete confirmation. Its favourite-list button forwards straight to the fragment.
        if (mBasketItemList.get(position).getBasketItemType() == 6) {
            holder.buttonCheckout.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < waitTime) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                mIBasketAdapter.onCheckOutClick();

            });

            holder.buttonToFavoriteList.setOnClickListener(v -> mIBasketAdapter.onSaveAsFavoriteListClick());

            holder.buttonDeleteBasket.setOnClickListener(v -> new MaterialDialog.Builder(holder.buttonDeleteBasket.getContext())
                    .typeface((Typeface) null, (Typeface) null)
                    .content(R.string.dialogTextBasketRemove)
                    .positiveText(R.string.button_delete)
                    .negativeText(R.string.button_cancel)
                    .onPositive((dialog, which) -> mIBasketAdapter.onDeleteBasketClick())
                    .show());
        }
    }

    @Override
    public int getItemCount() {
        return mBasketItemList.size();
    }

    /**
     * The item's basket type is used directly as the view type, so the codes in onCreateViewHolder
     * and the ViewHolder constructor are the BasketItem type codes.
     */
    @Override
    public int getItemViewType(int position) {
        return mBasketItemList.get(position).getBasketItemType();
    }

    /**
     * One holder class covers every row kind. Fields not looked up for its view type stay null, so
     * bind code may only touch the fields of its own type. Several ids repeat across layouts, such
     * as the basket button in types 3 and 7 and the switcher and its buttons in types 13 and 15;
     * each lookup resolves inside its own inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewHeader;

        private TextView textViewDeliveryDate;
        private Button buttonDeliveryDate;

        ConstraintLayout clSummaryRow;
        TextView textViewSummaryText;
        TextView textViewSummaryValue;

        private CardView cardProduct;
        private TextView title;
        private TextView tvPromotionTitle;
        private ImageButton ibPromotionIcon;
        private LinearLayout llNotes1;
        private LinearLayout llNotes2;
        private LinearLayout llNotes3;
        private TextView tvNotesTitle1;
        private TextView tvNotesTitle2;
        private TextView tvNotesTitle3;
        private ImageButton ibNotesIcon1;
        private ImageButton ibNotesIcon2;
        private ImageButton ibNotesIcon3;
        private ImageView cool;
        private ImageView freeze;
        private ImageView weight;
        private ImageView product;
        private TextView tvProductNotAvailable;
        private RelativeLayout energyLabelWrapper;
        private ImageView energLabelIV;
        private TextView energyLabelTV;
        private TextView price;
        private TextView defaultPrice;
        private TextView basicCharge;
        private TextView deposit;
        private TextView lowestPrice;
        private TextView tax;
        private TextView shippingCosts;
        private TextView tvCustomPreferences;
        private TextView tvLoyaltyPoints;
        private TextView notAvailableTxtView;
        private ImageView notAvailableTrash;
        private TextView lastOrder;
        private TextView pieceWithDevice;
        private TextView unitText;
        private LinearLayout controls;
        private RelativeLayout rlPostalCode;
        private Button btnPostalCode;
        private TextView tvPostalCodeUnitText;
        private Button decreaseAmount;
        private EditText amount;
        private Button increaseAmount;
        private ImageButton favoritelist;
        private ImageButton ibtn_basket;

        private ImageButton iButtonInfo;
        private ImageButton ibtnBasketRma;
        private TextView tvRmaName;
        private TextView tvRmaPrice;

        private EditText editTextVoucherInput;
        private Button buttonVoucherInput;

        private Button buttonVoucherRemove;
        private TextView textViewVoucherText;
        private TextView textViewVoucherCode;
        private TextView textViewVoucherValue;

        private ViewSwitcher viewSwitcher;
        private TextView textViewPostalCodeInput;
        private TextView textViewStreet;
        private TextView textViewPostalCode;
        private TextView textViewLastDeliveryAddress;
        private Button buttonPostalCodeChange;
        private Button buttonPostalCodeReset;
        private EditText editTextPostalcode;
        private Button buttonPostalCodeApply;

        private TextView textViewDeliveryDateDate;
        private TextView textViewDeliveryDateElapsedTime1;

        private ViewSwitcher viewSwitcherMoinCardNumber;
        private TextView textViewMoinCardNumber;
        private Button buttonMoinCardNumberChange;
        private Button buttonMoinCardNumberReset;
        private EditText editTextMoinCardNumber;
        private Button buttonMoinCardNumberApply;
        private SwitchCompat switchMoinCardNumberSave;

        private TextView textViewMarketName;
        private TextView textViewMarketStreet;
        private TextView textViewMarketPostalcodeAndCity;
        private TextView textViewEarlyPicking;
        private TextView textViewExpectedCollectionDate;
        private TextView textViewDeliveryDateElapsedTime2;


        private Button buttonCheckout;
        private Button buttonToFavoriteList;
        private Button buttonDeleteBasket;

        private TextView textViewBasketControlHint;
        private TextView textViewBasketSavingHint;

        ProgressBar progressBar;
        TextView textViewProgressBar_top;
        TextView textViewProgressBar_bottom;
        private Button buttonCheckout_top;
        private Button buttonDeleteBasket_top;
        TextView textViewSumTotalNet;
        TextView sumTotal;
        TextView sumSavingsText;
        TextView sumSavingsValue;
        LinearLayout llSummarySum;

        /**
         * Debounce timers belong to the holder, so a timer started before the holder is rebound
         * still finishes and calls back with the Product it captured.
         */
        private CountDownTimer cooldownTimerVirtuellKeyboard;
        private CountDownTimer cooldownTimerPlusButton;
        private CountDownTimer cooldownTimerMinusButton;

        /**
         * Looks up views by the same type codes as onCreateViewHolder; a code without a branch
         * here gets a holder with only itemView set.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0)
                textViewHeader = itemView.findViewById(R.id.textView_subheader);
            else if (viewType == 11) {
                textViewDeliveryDate = itemView.findViewById(R.id.textView_delivery_date);
                buttonDeliveryDate = itemView.findViewById(R.id.button_delivery_date);
            }
            else if (viewType == 2) {
                clSummaryRow = itemView.findViewById(R.id.contraint_layout);
                textViewSummaryText = itemView.findViewById(R.id.textview_left);
                textViewSummaryValue = itemView.findViewById(R.id.textview_right);
            }
            else if (viewType == 1)
                textViewHeader = itemView.findViewById(R.id.textView_subheader);
            else if (viewType == 3) {
                cardProduct = itemView.findViewById(R.id.card_product);
                title = itemView.findViewById(R.id.textView_title);
                tvPromotionTitle = itemView.findViewById(R.id.textView_promotion_title);
                ibPromotionIcon = itemView.findViewById(R.id.imageButton_promotion);
                llNotes1 = itemView.findViewById(R.id.ll_notes_1);
                llNotes2 = itemView.findViewById(R.id.ll_notes_2);
                llNotes3 = itemView.findViewById(R.id.ll_notes_3);
                tvNotesTitle1 = itemView.findViewById(R.id.textView_title_note_1);
                tvNotesTitle2 = itemView.findViewById(R.id.textView_title_note_2);
                tvNotesTitle3 = itemView.findViewById(R.id.textView_title_note_3);
                ibNotesIcon1 = itemView.findViewById(R.id.imageButton_note_1);
                ibNotesIcon2 = itemView.findViewById(R.id.imageButton_note_2);
                ibNotesIcon3 = itemView.findViewById(R.id.imageButton_note_3);
                cool = itemView.findViewById(R.id.imageView_cool);
                freeze = itemView.findViewById(R.id.imageView_freeze);
                weight = itemView.findViewById(R.id.imageView_weight);
                product = itemView.findViewById(R.id.imageView_product);
                tvProductNotAvailable = itemView.findViewById(R.id.textView_product_not_available);
                energyLabelWrapper = itemView.findViewById(R.id.relativelayout_energy_label);
                energLabelIV = itemView.findViewById(R.id.imageView_energy_label);
                energyLabelTV = itemView.findViewById(R.id.textView_product_energy_label);
                price = itemView.findViewById(R.id.price);
                defaultPrice = itemView.findViewById(R.id.default_price);
                basicCharge = itemView.findViewById(R.id.basic_charge);
                deposit = itemView.findViewById(R.id.deposit);
                lowestPrice = itemView.findViewById(R.id.lowestPrice);
                tax = itemView.findViewById(R.id.tax);
                shippingCosts = itemView.findViewById(R.id.shipping_costs);
                tvCustomPreferences = itemView.findViewById(R.id.custom_preference);
                tvLoyaltyPoints = itemView.findViewById(R.id.loyalty_points);
                notAvailableTxtView = itemView.findViewById(R.id.product_not_available);
                notAvailableTrash = itemView.findViewById(R.id.imageView_delete_product);
                lastOrder = itemView.findViewById(R.id.textView_product_last_order);
                pieceWithDevice = itemView.findViewById(R.id.pieceWithDevice);
                unitText = itemView.findViewById(R.id.unitText);
                controls = itemView.findViewById(R.id.ll_controls);
                rlPostalCode = itemView.findViewById(R.id.rl_postal_code);
                btnPostalCode = itemView.findViewById(R.id.btn_postal_code);
                tvPostalCodeUnitText = itemView.findViewById(R.id.unitText_postal_code);
                decreaseAmount = itemView.findViewById(R.id.decreaseAmount);
                amount = itemView.findViewById(R.id.amount);
                increaseAmount = itemView.findViewById(R.id.increaseAmount);
                favoritelist = itemView.findViewById(R.id.favoritelist);
                ibtn_basket = itemView.findViewById(R.id.basket);
            } else if (viewType == 7) {
               iButtonInfo = itemView.findViewById(R.id.imageButton_info);
               ibtnBasketRma = itemView.findViewById(R.id.basket);
               tvRmaName = itemView.findViewById(R.id.textview_rma_name);
               tvRmaPrice = itemView.findViewById(R.id.textview_rma_price);
            } else if (viewType == 4) {
                editTextVoucherInput = itemView.findViewById(R.id.editText_left_to_button);
                buttonVoucherInput = itemView.findViewById(R.id.button_right_to_editText);
            } else if (viewType == 5) {
                buttonVoucherRemove = itemView.findViewById(R.id.button_right_to_textview);
                textViewVoucherText = itemView.findViewById(R.id.textView_left_to_basket);
                textViewVoucherCode = itemView.findViewById(R.id.textView_middle_to_basket);
                textViewVoucherValue = itemView.findViewById(R.id.textView_voucher_value);
            } else if(viewType == 13) {
                viewSwitcher = itemView.findViewById(R.id.viewswitcher);
                textViewPostalCodeInput = itemView.findViewById(R.id.textView_postalcode);
                textViewStreet = itemView.findViewById(R.id.textView_street_and_number);
                textViewPostalCode = itemView.findViewById(R.id.textView_postalcode_and_number);
                textViewLastDeliveryAddress = itemView.findViewById(R.id.textView_last_delivery_adress);
                buttonPostalCodeChange = itemView.findViewById(R.id.button_change);
                buttonPostalCodeReset = itemView.findViewById(R.id.button_reset);
                editTextPostalcode = itemView.findViewById(R.id.edittext_postalcode);
                buttonPostalCodeApply = itemView.findViewById(R.id.button_apply);
            } else if(viewType == 14) {
                textViewDeliveryDateDate = itemView.findViewById(R.id.textView_delivery_date);
                textViewDeliveryDateElapsedTime1 = itemView.findViewById(R.id.textView_delivery_date_elapsed_time);
            } else if(viewType == 15) {
                viewSwitcherMoinCardNumber = itemView.findViewById(R.id.viewswitcher);
                textViewMoinCardNumber = itemView.findViewById(R.id.textView_moin_card_number);
                buttonMoinCardNumberChange = itemView.findViewById(R.id.button_change);
                buttonMoinCardNumberReset = itemView.findViewById(R.id.button_reset);
                editTextMoinCardNumber = itemView.findViewById(R.id.edittext_moin_card_number);
                buttonMoinCardNumberApply = itemView.findViewById(R.id.button_apply);
                switchMoinCardNumberSave = itemView.findViewById(R.id.switch_moin_card_number);
            } else if(viewType == 16) {
                textViewMarketName = itemView.findViewById(R.id.textView_combi_market);
                textViewMarketStreet = itemView.findViewById(R.id.textView_market_street);
                textViewMarketPostalcodeAndCity = itemView.findViewById(R.id.textView_market_postalcode_city);
                textViewEarlyPicking = itemView.findViewById(R.id.textView_expected_instore_picking);
                textViewExpectedCollectionDate = itemView.findViewById(R.id.textView_expected_collection_date);
                textViewDeliveryDateElapsedTime2 = itemView.findViewById(R.id.textView_delivery_date_elapsed_time);
            } else if(viewType == 6) {
                buttonCheckout = itemView.findViewById(R.id.button_basket_control_checkout);
                buttonToFavoriteList = itemView.findViewById(R.id.button_basket_control_to_favoritelist);
                buttonDeleteBasket = itemView.findViewById(R.id.button_basket_control_delete);
                textViewBasketControlHint = itemView.findViewById(R.id.textview_basket_control_hint);
                textViewBasketSavingHint = itemView.findViewById(R.id.textview_basket_saving_hint);
            } else if(viewType == 9) {
                progressBar = itemView.findViewById(R.id.progressBar_basket);
                textViewProgressBar_top = itemView.findViewById(R.id.progressBar_basket_text);
                textViewProgressBar_bottom = itemView.findViewById(R.id.progressBar_basket_text_bottom);
                buttonCheckout_top = itemView.findViewById(R.id.button_basket_control_checkout);
                buttonDeleteBasket_top = itemView.findViewById(R.id.button_basket_control_delete);
            } else if(viewType == 12) {
                textViewSumTotalNet = itemView.findViewById(R.id.textView_basket_summary_sum_net_price_total);
            }
            else if(viewType == 10) {
                sumTotal = itemView.findViewById(R.id.textView_basket_summary_sum_price_total);
                sumSavingsText = itemView.findViewById(R.id.textview_total_savings_text);
                sumSavingsValue = itemView.findViewById(R.id.textview_total_savings_value);
                llSummarySum = itemView.findViewById(R.id.linear_layout_summary_sum);
            }

        }
    }

    /**
     * Colour and enabled state are always set together, so a disabled button also looks disabled.
     * The colour argument is a color resource id, resolved through the view's context.
     */
    private void changeButtonState(Button v, int color, boolean enable) {
        v.setTextColor(ContextCompat.getColor(v.getContext(), color));
        v.setEnabled(enable);
    }

    /**
     * Callbacks the hosting fragment must implement; the constructor throws if the fragment does
     * not. The adapter only changes local view and product state and leaves every basket, voucher,
     * postal-code and navigation action to these methods.
     */
    public interface IBasketAdapter {
        void onProductClick(Product product);

        void onCheckOutClick();

        void onDeleteBasketClick();

        void onSignInClick();

        void onCategoryClick(String categoryId, String parentCategoryId);

        void saveProductInFavoriteList(Product product);

        void onSaveAsFavoriteListClick();

        void addVoucher(String voucherCode);

        void removeVoucher(String voucherCode);

        void removeDeliveryDate();

        void addProduct(Product product);

        void removeFromBasket(Product product);

        void changeAmount(Product product);

        /**
         * Receives null when the postal code is reset and the trimmed-free typed text when it is
         * applied.
         */
        void savePostalCode(String postalcode);

        void onPostalCodeClick();

        void openWebSite(String url);

        /**
         * The boolean is the state of the save switch at the moment Apply was tapped.
         */
        void saveMoinCardNumber(String moinCardNumber, boolean isLogInCustomer);

        void removeMoinCardNumber();

        void scrollToBottom();
    }
}
