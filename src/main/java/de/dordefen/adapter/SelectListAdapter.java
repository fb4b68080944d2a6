/*
 * Binds the products of a multi-product search into selectable RecyclerView cards and passes the
 * user's choices back to the hosting fragment through the ISelectListAdapter callbacks. The
 * adapter reads and changes the Product objects that the search object returns: the quantity
 * stepper and the amount field write a new amount into a product, then call notifyDataSetChanged
 * so that every row is bound again from the stored amounts. Each bind shows or hides price, tax,
 * shipping, unit and delivery-area views based on the product's flags and on the login manager's
 * account and shop settings. The selected product's SKU decides which card's button shows the
 * selected style. One click timestamp, shared by all rows, throttles opening the product detail
 * screen.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.model.MultiProductSearch;
import de.dordefen.model.product.Product;

import java.util.List;

/**
 * Recycled holders are bound again for other products, so onBindViewHolder sets every view whose
 * state depends on the product on each call.
 */
public class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.ProductViewHolder> {

    /**
     * Alpha values for the product image and the controls row. VIEW_TRANSPARENT dims them when the
     * product cannot be delivered to the user's area.
     */
    private static final float VIEW_OPAQUE = 1.0f;
    private static final float VIEW_TRANSPARENT = 0.25f;

    /**
     * Debounce interval in milliseconds, compared against SystemClock.elapsedRealtime. With
     * lastClickTime starting at 0, the first row tap passes unless the device booted less than two
     * seconds ago.
     */
    private static final long waitTime = 2000;
    /**
     * Shared by every row, so a tap on any row blocks detail-opening taps on all rows for
     * waitTime.
     */
    private long lastClickTime = 0;

    /**
     * The list returned by getProducts at construction time. Binds and click handlers index into
     * it by adapter position and change the Product objects in place.
     */
    private List<Product> productList;
    /**
     * Taken from the fragment at construction. enabledButtonSelect and changeButtonState use it to
     * resolve colors, strings and drawables.
     */
    private Context mContext;
    /**
     * Source of the selected product used for the button style, and of the item count.
     */
    private MultiProductSearch multiProductSearch;

    /**
     * The fragment, cast to the callback interface. The field uses the interface's own name, so
     * calls such as ISelectListAdapter.onSelectProduct go through this field.
     */
    private ISelectListAdapter ISelectListAdapter;
    private final MyTimeUtility myTimeUtility;

    /**
     * onSelectProduct receives the product with its amount copied from the card's text field.
     * onPostalCodeClick fires from the postal-code button shown for an unknown delivery area.
     * onOpenProductDetailFragment fires from a throttled row tap.
     */
    public interface ISelectListAdapter {
        void onSelectProduct(Product product);
        void onPostalCodeClick();
        void onOpenProductDetailFragment(Product product);
    }


    /**
     * A null search is replaced by a newly constructed MultiProductSearch before its products are
     * read. The fragment must both implement ISelectListAdapter and have a context when the
     * adapter is created, because its context is captured here.
     */
    public SelectListAdapter(Fragment fragment, MultiProductSearch multiProductSearch) {
        if (multiProductSearch == null) {
            multiProductSearch = new MultiProductSearch();
        }
        this.mContext = fragment.getContext();
        this.multiProductSearch = multiProductSearch;
        this.productList = multiProductSearch.getProducts();
        myTimeUtility = new MyTimeUtility();

        // A fragment that does not implement the interface makes the cast fail. The exception is
        // thrown again with a clearer message instead of failing later on the first callback.
        try {
            this.ISelectListAdapter = (ISelectListAdapter) fragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement ISelectListAdapterListener.");
        }
    }

    /**
     * Inflates one card layout for every view type; attachToRoot is false because RecyclerView
     * adds the view to the parent itself.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_product, parent, false);
        return new ProductViewHolder(v, viewType);
    }

    /**
     * Sets every conditional view and attaches new listeners on each bind. The listeners look up
     * the product through holder.getAdapterPosition() when they fire, not through the bound index
     * i, because the row may have moved since binding.
     */
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int i) {
        String image = productList.get(i).getImage();

        // The card is tinted with the selected color only while the product's isSelected flag is
        // set; otherwise it is reset to white so a recycled card does not keep an old tint.
        holder.cardProduct.setCardBackgroundColor(productList.get(i).isSelected() ? ContextCompat.getColor(holder.cardProduct.getContext(), R.color.colorSelected) : Color.WHITE);
        holder.title.setText(productList.get(i).getTitle());

        /**
         * Attribut-Ausblendung für treeview ListItems
         */
        holder.tvPromotionTitle.setVisibility(View.GONE);
        holder.ibPromotionIcon.setVisibility(View.GONE);
        holder.llNotes1.setVisibility(View.GONE);
        holder.llNotes2.setVisibility(View.GONE);
        holder.llNotes3.setVisibility(View.GONE);
        holder.imgBtnFavoritelist.setVisibility(View.GONE);
        holder.imgBtnBasket.setVisibility(View.GONE);

        holder.cool.setVisibility(productList.get(i).isColdIconVisible() ? View.VISIBLE : View.GONE);
        holder.freeze.setVisibility(productList.get(i).isFrozenIconVisible() ? View.VISIBLE : View.GONE);
        holder.weight.setVisibility(productList.get(i).isWeightIconVisible() ? View.VISIBLE : View.GONE);

        holder.energyLabelWrapper.setVisibility(View.GONE);
        holder.llMiniControls.setFocusable(true);
        holder.llMiniControls.setFocusableInTouchMode(true);

        // A null or empty image URL skips Glide and decodes the default photo at once. Glide's
        // error() shows the same drawable when a non-empty URL fails to load.
        if(image != null && !image.equals("")) {
            Glide.with(holder.ivProduct.getContext())
                    .load(productList.get(i).getImage())
                    .error(R.drawable.photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProduct);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(holder.ivProduct.getResources(), R.drawable.photo_default);
            holder.ivProduct.setImageBitmap(bitmap);
        }

        holder.price.setText(productList.get(i).getPrice());
        holder.price.setVisibility(productList.get(i).isProductOnline() ? View.VISIBLE : View.GONE);

        // The original price is shown with strike-through only for reduced, online products. The
        // flag is OR-ed in so other paint flags are kept.
        if (productList.get(i).isPriceReduced()) {
            holder.defaultPrice.setText(productList.get(i).getDefaultPrice());
            holder.defaultPrice.setPaintFlags(holder.defaultPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.defaultPrice.setVisibility(productList.get(i).isProductOnline() ? View.VISIBLE : View.GONE);
        } else {
            holder.defaultPrice.setVisibility(View.GONE);
        }

        holder.basicCharge.setText(productList.get(i).getBasicCharge());
        holder.basicCharge.setVisibility(productList.get(i).isProductOnline() ? View.VISIBLE : View.GONE);
        // Visibility is decided in two steps: first online status, then non-empty text. For
        // example, an online product with an empty basic charge ends up GONE. getBasicCharge must
        // not return null here, since equals is called on it.
        if(holder.basicCharge.getVisibility() == View.VISIBLE) {
            holder.basicCharge.setVisibility(!productList.get(i).getBasicCharge().equals("") ? View.VISIBLE : View.GONE);
        }

        // getDeposit must not return null because isEmpty is called on it. The VISIBLE set on the
        // next line is always overwritten by the online check after it.
        if (!productList.get(i).getDeposit().isEmpty()) {
            holder.deposit.setText(holder.deposit.getResources().getString(R.string.placeholderProductDeposit, productList.get(i).getDeposit()));
            holder.deposit.setVisibility(View.VISIBLE);
            holder.deposit.setVisibility(productList.get(i).isProductOnline() ? View.VISIBLE : View.GONE);
        } else {
            holder.deposit.setVisibility(View.GONE);
        }

        holder.lowestPrice.setVisibility(View.GONE);

        /**
         * Steuern show/hide
         */
        if (productList.get(i).isProductOnline()) {
            holder.tax.setVisibility(View.VISIBLE);

            if (UserLoginManager.getInstance().isKeyAccount() && UserLoginManager.getInstance().getKeyAccount().isShippingInfoInvisible())
                holder.shippingCosts.setVisibility(View.GONE);
            else
                holder.shippingCosts.setVisibility(View.VISIBLE);
            /**
             * Steuern Son und Netto Text sichtbar machen
             */

            if (UserLoginManager.getInstance().getShopFeatures().isNettoPriceEnabeld()) {
                holder.tax.setText(holder.tax.getContext().getString(R.string.basket_summary_plus_legal_vat));
                holder.tax.setContentDescription(holder.tax.getContext().getString(R.string.imgDescPlusLegalVat));
            } else {
                holder.tax.setText(holder.tax.getContext().getString(R.string.basket_summary_inclusive_of_vat));
                holder.tax.setContentDescription(holder.tax.getContext().getString(R.string.imgDescInclusiveOfVat));
            }
        } else {
            holder.tax.setVisibility(View.GONE);
            /**
             * Versand Preisfeld unsichtbar machen
             */
            holder.shippingCosts.setVisibility(View.GONE);
        }

        //Neue Shop Features nicht in der Treeview darstellen
        holder.tvCustomPreferences.setVisibility(View.GONE);
        holder.tvLoyaltyPoints.setVisibility(View.GONE);


        // Shown exactly when price, tax and shipping are hidden for an offline product.
        holder.notAvailableTxtView.setVisibility(productList.get(i).isProductOnline() ? View.GONE : View.VISIBLE);
        // The last-order text is formatted from the date and the total ordered quantity even when
        // the view is hidden.
        holder.lastOrder.setVisibility(productList.get(i).getLast_order_date() != null
                && !productList.get(i).getLast_order_date().equals("") ? View.VISIBLE : View.GONE);
        holder.lastOrder.setText(String.format(holder.lastOrder.getResources().getString(R.string.last_order),
                productList.get(i).getLast_order_date(),
                productList.get(i).getTotal_order_qty()));

        holder.btnSelect.setVisibility(View.VISIBLE);
        holder.rlSelect.setVisibility(View.VISIBLE);
        holder.unitText.setVisibility(View.GONE);

        // Compares SKUs, so the selected product and its SKU must not be null. The matching card's
        // button gets the selected style and every other card gets the select style.
        if (multiProductSearch.getSelectedProduct().getSku().equals(productList.get(i).getSku())) {
            enabledButtonSelect(holder.btnSelect, true);
        } else {
            enabledButtonSelect(holder.btnSelect, false);
        }

        holder.pieceWithDevice.setText(productList.get(i).getUnit(holder.pieceWithDevice.getContext()));

        /**
         * Stück richtig anzeigen
         */
        if (!productList.get(i).getUnitText(holder.tvUnitTextSelect.getContext()).isEmpty()) {
            holder.tvUnitTextSelect.setText(productList.get(i).getUnitText(holder.tvUnitTextSelect.getContext()));
            holder.tvUnitTextSelect.setVisibility(View.VISIBLE);
            holder.tvPostalCodeUnitText.setText(productList.get(i).getUnitText(holder.unitText.getContext()));
            holder.tvPostalCodeUnitText.setVisibility(View.GONE);
        } else {
            holder.tvUnitTextSelect.setVisibility(View.GONE);
            holder.tvPostalCodeUnitText.setVisibility(View.GONE);
        }

        // When the stored quantity exceeds 1, amount is overwritten with it on every bind.
        if (productList.get(i).getQuantity() > 1)
            productList.get(i).setAmount(String.valueOf(productList.get(i).getQuantity()));

        holder.eTAmount.setText(productList.get(i).getAmount());
        holder.eTAmount.setHint(productList.get(i).getAmount());

        // The amount is stored as a string and must hold an integer, or parseInt throws
        // NumberFormatException.
        int amount = Integer.parseInt(productList.get(i).getAmount());
        int maxOrderQuantityValue = productList.get(i).getMaxOrderQuantityValue();
        int minOrderQuantityValue = productList.get(i).getMinOrderQuantityValue();

        // Anfang - Increase
        if (amount + productList.get(i).getSteppingQuantityValue() > maxOrderQuantityValue) {
            changeButtonState(holder.btnIncreaseAmount, R.color.colorDeactivate, false);
        } else {
            changeButtonState(holder.btnIncreaseAmount, R.color.colorPrimaryText, true);
        }
        //Ende - Increase

        // Decrease - Anfang
        if (amount < minOrderQuantityValue + 1) {
            changeButtonState(holder.btnDecreaseAmount, R.color.colorDeactivate, false);
        } else if (amount > minOrderQuantityValue) {
            changeButtonState(holder.btnDecreaseAmount, R.color.colorPrimaryText, true);
        }
        //Decrease - Ende

        /**
         * Add view for product not available
         */
        if(!productList.get(i).isDeliveryAreaAvailable()) {
            if (productList.get(i).getDeliveryAreaAvailability().getStatus().equals("unknown")) { //Afterwards set view for postal code
                holder.rlPostalCode.setVisibility(View.VISIBLE);
                holder.btnPostalCode.setVisibility(View.VISIBLE);
                holder.tvPostalCodeUnitText.setVisibility(View.VISIBLE);
                holder.rlSelect.setVisibility(View.GONE);
                holder.unitText.setVisibility(View.GONE);
                holder.tvProductNotAvailable.setVisibility(View.VISIBLE);
                holder.ivProduct.setAlpha(VIEW_TRANSPARENT);
                holder.controls.setAlpha(VIEW_OPAQUE);
                MyTimeUtility.setEnabledAllViews(holder.controls, true);
                holder.tvProductNotAvailable.setText(holder.tvProductNotAvailable.getContext().getString(R.string.delivery_product_unknown_area));
            } else if (productList.get(i).getDeliveryAreaAvailability().getStatus().equals("unavailable")) {
                holder.rlPostalCode.setVisibility(View.GONE);
                holder.btnPostalCode.setVisibility(View.GONE);
                holder.tvPostalCodeUnitText.setVisibility(View.GONE);
                holder.rlSelect.setVisibility(View.VISIBLE);
                holder.unitText.setVisibility(View.VISIBLE);
                holder.tvProductNotAvailable.setVisibility(View.VISIBLE);
                holder.ivProduct.setAlpha(VIEW_TRANSPARENT);
                holder.controls.setAlpha(VIEW_TRANSPARENT);
                MyTimeUtility.setEnabledAllViews(holder.controls, false);
                holder.tvProductNotAvailable.setText(holder.tvProductNotAvailable.getContext().getString(R.string.delivery_product_not_available));
            }
        } else { //Product is available
            holder.rlPostalCode.setVisibility(View.GONE);
            holder.btnPostalCode.setVisibility(View.GONE);
            holder.tvPostalCodeUnitText.setVisibility(View.GONE);
            holder.rlSelect.setVisibility(View.VISIBLE);
            holder.unitText.setVisibility(View.VISIBLE);
            holder.tvProductNotAvailable.setVisibility(View.GONE);
            holder.ivProduct.setAlpha(VIEW_OPAQUE);
            holder.controls.setAlpha(VIEW_OPAQUE);
            MyTimeUtility.setEnabledAllViews(holder.controls, true);
        }

        //Close the keyboard when eTAmount loses focus
        holder.eTAmount.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                myTimeUtility.closeKeyboard(v);
            }
        });

        //Apply the typed amount, clamped to the min/max order quantity, on "done"
        holder.eTAmount.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME done action is handled; returning false for other actions lets them
            // reach other handlers.
            if ( actionId == EditorInfo.IME_ACTION_DONE) {

                myTimeUtility.closeKeyboard(v);
                v.clearFocus();
                int oldAmount;
                Product myProduct = productList.get(holder.getAdapterPosition());

                oldAmount = Integer.parseInt(myProduct.getAmount());
                int maxOrderQuantityValue2 = myProduct.getMaxOrderQuantityValue();
                int minOrderQuantityValue2 = myProduct.getMinOrderQuantityValue();
                int currentAmount;

                // An empty field is filled back with the previous amount before parsing, so
                // clearing or pasting empty text keeps the old value. Any other text must parse as
                // an integer.
                if (v.getText() == null || v.getText().toString().isEmpty()) {
                    v.setText(String.valueOf(oldAmount));//also the case if paste empty string.
                }

                int writtenAmount = Integer.parseInt(v.getText().toString());
                // Example with min 1 and max 10: typing 15 stores 10 and disables increase, typing
                // 0 stores 1 and disables decrease, and typing 5 stores 5 and enables both.
                if(writtenAmount>= maxOrderQuantityValue2) { //we disable the add button
                    currentAmount = maxOrderQuantityValue2;

                    changeButtonState(holder.btnIncreaseAmount, R.color.colorDeactivate, false);
                }else if (writtenAmount <= minOrderQuantityValue2 ){ //we disable the minus button
                    currentAmount = minOrderQuantityValue2;

                    changeButtonState(holder.btnDecreaseAmount, R.color.colorDeactivate, false);
                }else{ //we enable both buttons - even that one of them are enabled, that won't make trouble
                    currentAmount = writtenAmount;

                    changeButtonState(holder.btnIncreaseAmount, R.color.colorPrimaryText, true);
                    changeButtonState(holder.btnDecreaseAmount, R.color.colorPrimaryText, true);


                }
                myProduct.setAmount(String.valueOf(currentAmount));
                holder.eTAmount.setText(myProduct.getAmount());
                holder.eTAmount.setHint(myProduct.getAmount());
                // Rebinds every row, which runs the button-state checks again from the stored
                // amounts.
                notifyDataSetChanged();

                // Compares against the amount before editing, so retyping the same value or a
                // value that is clamped back to it is not tracked.
                if (oldAmount == Integer.parseInt(myProduct.getAmount())) {
                    return true;
                }
                /**
                 * Use tracker only if the quantity has changed
                 */
                Analytics.getInstance().trackEvent(holder.eTAmount.getContext(), MyTimeApplication.EVENTUseManualProductCounter, "");
                return true; // consume.
            }
            else {
                return false; // pass on to other listeners.
            }
        });

        // Lowers the amount by one stepping quantity only while it is above the minimum. For
        // example, with min 1, step 2 and amount 5, it becomes 3.
        holder.btnDecreaseAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldAmount;
                int currentAmount;
                // A holder that is being removed reports NO_POSITION; indexing the list with it
                // would throw.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Product myProduct = productList.get(holder.getAdapterPosition());

                oldAmount = Integer.parseInt(myProduct.getAmount());
                currentAmount = oldAmount;

                int maxOrderQuantityValue = productList.get(holder.getAdapterPosition()).getMaxOrderQuantityValue();

                if(oldAmount > myProduct.getMinOrderQuantityValue()) {
                    currentAmount -= myProduct.getSteppingQuantityValue();

                    myProduct.setAmount(String.valueOf(currentAmount));
                    holder.eTAmount.setContentDescription(holder.eTAmount.getResources().getString(R.string.content_description_amount_in_basket, myProduct.getAmount()));
                    holder.eTAmount.setText(myProduct.getAmount());
                    holder.eTAmount.setHint(myProduct.getAmount());
                    notifyDataSetChanged();

                    // Disables decrease once the new amount is at most one step. With step 2,
                    // reaching 2 disables it.
                    if (currentAmount < myProduct.getSteppingQuantityValue() + 1) {
                        changeButtonState(holder.btnDecreaseAmount, R.color.colorDeactivate, false);
                    }

                    // After going down, the amount is below the maximum again, so increase is
                    // enabled.
                    if(currentAmount < maxOrderQuantityValue) {
                        changeButtonState(holder.btnIncreaseAmount, R.color.colorPrimaryText, true);
                    }
                }
            }
        });

        // Adds one stepping quantity when the result stays within the maximum. If the step would
        // pass the maximum, the amount is unchanged.
        holder.btnIncreaseAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldAmount;
                int currentAmount;

                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Product myProduct = productList.get(holder.getAdapterPosition());

                oldAmount = Integer.parseInt(myProduct.getAmount());
                currentAmount = oldAmount;
                int maxOrderQuantityValue = myProduct.getMaxOrderQuantityValue();

                if(oldAmount + myProduct.getSteppingQuantityValue() <= maxOrderQuantityValue) {
                    currentAmount += myProduct.getSteppingQuantityValue();

                    myProduct.setAmount(String.valueOf(currentAmount));
                    holder.eTAmount.setText(myProduct.getAmount());
                    holder.eTAmount.setHint(myProduct.getAmount());
                    notifyDataSetChanged();

                    // Any amount above 1 makes decrease available again after a step up.
                    if(currentAmount > 1) {
                        changeButtonState(holder.btnDecreaseAmount, R.color.colorPrimaryText, true);
                    }
                }

                // Runs whether or not the amount changed. For example, amount 1, step 1 and max 3
                // becomes 2, and since 2 + 1 ≥ 3, increase is then disabled.
                if (currentAmount + myProduct.getSteppingQuantityValue() >= maxOrderQuantityValue) {
                    changeButtonState(holder.btnIncreaseAmount, R.color.colorDeactivate, false);
                }
            }
        });

        // Passes the product to the fragment with its amount set from the field's current text as
        // it stands, without parsing or clamping.
        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Product product = productList.get(holder.getAdapterPosition());
                product.setAmount(holder.eTAmount.getText().toString());

                ISelectListAdapter.onSelectProduct(product);
            }
        });

        // Leaves the postal-code entry to the fragment; the adapter keeps no postal-code state.
        holder.btnPostalCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ISelectListAdapter.onPostalCodeClick();
            }
        });

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // Uses the shared lastClickTime, so a second tap on any row within waitTime is
                // dropped.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < waitTime) { //prevent double click
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                ISelectListAdapter.onOpenProductDetailFragment(productList.get(holder.getAdapterPosition()));
            }
        });
    }


    /**
     * Counts through the search object on each call instead of through the list captured in the
     * constructor.
     */
    @Override
    public int getItemCount() {
        return multiProductSearch.getProducts().size();
    }


    /**
     * Styles the select button as selected (white text, basket shape) or not selected (disabled
     * text color, disabled shape). A null button is skipped.
     */
    private void enabledButtonSelect(Button button, boolean isEnabled) {
        if (button == null) return;

        final int textColor;
        final String buttonText;
        final int buttonDrawable;
        if (isEnabled) {
            textColor = ContextCompat.getColor(mContext, R.color.colorWhite);
            buttonText = mContext.getString(R.string.button_selected);
            buttonDrawable = R.drawable.buttonshape_basket;
        } else {
            textColor = ContextCompat.getColor(mContext, R.color.colorTextDisabled);
            buttonText = mContext.getString(R.string.button_select);
            buttonDrawable = R.drawable.buttonshape_basket_disabled;
        }

        // setBackground replaces the view's padding with the new drawable's padding. The current
        // padding is saved first and restored after the swap so the button size stays the same.
        final int dPadLeft = button.getPaddingLeft();
        final int dPadRight = button.getPaddingRight();
        final int dPadTop = button.getPaddingTop();
        final int dPadBottom = button.getPaddingBottom();

        button.setBackground(ContextCompat.getDrawable(mContext, buttonDrawable));
        button.setPadding(dPadLeft, dPadTop, dPadRight, dPadBottom);
        button.setTextColor(textColor);
        button.setText(buttonText);
    }

    /**
     * Changes only the text color and the enabled flag; the background is left as it is. The
     * button must not be null.
     */
    private void changeButtonState(Button button, int color, boolean enabled){
        button.setTextColor(ContextCompat.getColor(mContext, color)); //Setzen (Ent-) graue Farbe
        button.setEnabled(enabled); //De-/aktiviere Button
    }

    /**
     * Looks up every card view once when the holder is created so binds do not search the view
     * tree again. The fields are package-private and are read directly by the adapter.
     */
    public static class ProductViewHolder extends  RecyclerView.ViewHolder {
        CardView cardProduct;
        TextView title;
        TextView tvPromotionTitle;
        ImageButton ibPromotionIcon;
        LinearLayout llNotes1;
        LinearLayout llNotes2;
        LinearLayout llNotes3;
        LinearLayout llMiniControls;
        ImageButton imgBtnFavoritelist;
        ImageButton imgBtnBasket;
        Button btnDecreaseAmount;
        Button btnIncreaseAmount;
        ImageView cool;
        ImageView freeze;
        ImageView weight;

        ImageView ivProduct;

        TextView tvProductNotAvailable;
        RelativeLayout energyLabelWrapper;
        ImageView energLabelIV;
        TextView energyLabelTV;
        TextView price;
        TextView defaultPrice;
        TextView basicCharge;
        TextView deposit;
        TextView lowestPrice;
        TextView tax;

        TextView shippingCosts;

        TextView tvCustomPreferences;
        TextView tvLoyaltyPoints;

        TextView pieceWithDevice;
        TextView unitText;

        TextView lastOrder;
        TextView notAvailableTxtView;
        LinearLayout controls;
        RelativeLayout rlPostalCode;
        Button btnPostalCode;
        TextView tvPostalCodeUnitText;
        AppCompatButton btnSelect;
        TextView tvUnitTextSelect;
        RelativeLayout rlSelect;
        EditText eTAmount;
        View row;


        public ProductViewHolder(View v, int viewType) {
            super(v);
            cardProduct = v.findViewById(R.id.card_product);
            title = v.findViewById(R.id.textView_title);

            tvPromotionTitle = v.findViewById(R.id.textView_promotion_title);
            ibPromotionIcon = v.findViewById(R.id.imageButton_promotion);

            llNotes1 = v.findViewById(R.id.ll_notes_1);
            llNotes2 = v.findViewById(R.id.ll_notes_2);
            llNotes3 = v.findViewById(R.id.ll_notes_3);
            llMiniControls = v.findViewById(R.id.ll_mini_controls);
            imgBtnFavoritelist = v.findViewById(R.id.favoritelist);
            imgBtnBasket = v.findViewById(R.id.basket);
            btnDecreaseAmount = v.findViewById(R.id.decreaseAmount);
            btnIncreaseAmount = v.findViewById(R.id.increaseAmount);

            cool = v.findViewById(R.id.imageView_cool);
            freeze = v.findViewById(R.id.imageView_freeze);
            weight = v.findViewById(R.id.imageView_weight);

            ivProduct = v.findViewById(R.id.imageView_product);

            tvProductNotAvailable = v.findViewById(R.id.textView_product_not_available);
            energyLabelWrapper = v.findViewById(R.id.relativelayout_energy_label);
            energLabelIV = v.findViewById(R.id.imageView_energy_label);
            energyLabelTV = v.findViewById(R.id.textView_product_energy_label);

            price = v.findViewById(R.id.price);
            defaultPrice = v.findViewById(R.id.default_price);
            basicCharge = v.findViewById(R.id.basic_charge);
            deposit = v.findViewById(R.id.deposit);
            lowestPrice = v.findViewById(R.id.lowestPrice);
            tax = v.findViewById(R.id.tax);

            shippingCosts = v.findViewById(R.id.shipping_costs);

            tvCustomPreferences = v.findViewById(R.id.custom_preference);
            tvLoyaltyPoints = v.findViewById(R.id.loyalty_points);

            pieceWithDevice = v.findViewById(R.id.pieceWithDevice);
            unitText = v.findViewById(R.id.unitText);

            lastOrder = v.findViewById(R.id.textView_product_last_order);

            notAvailableTxtView = v.findViewById(R.id.product_not_available);

            controls = v.findViewById(R.id.ll_controls);

            rlPostalCode = v.findViewById(R.id.rl_postal_code);
            btnPostalCode = v.findViewById(R.id.btn_postal_code);
            tvPostalCodeUnitText = v.findViewById(R.id.unitText_postal_code);

            btnSelect = v.findViewById(R.id.btn_select);
            tvUnitTextSelect = v.findViewById(R.id.unitText_select);
            rlSelect = v.findViewById(R.id.rl_select);

            eTAmount = v.findViewById(R.id.amount);
            // The root card view is kept as row, so a tap anywhere on the card outside child views
            // that handle clicks opens the product detail.
            row = v;
        }
    }
}
