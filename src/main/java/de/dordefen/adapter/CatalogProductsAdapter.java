/*
 * Binds a mixed list of Product entries to a RecyclerView, and each entry's own view type picks
 * one of four layouts: a product card, a category description, a banner slideshow or a progress
 * bar. The hosting Fragment must implement ICatalogProductsAdapter, and the card's user actions
 * (detail, basket, favourites, amount changes, promotion links, postal code, shipping costs) are
 * passed back through that interface rather than carried out here. The amount buttons and the
 * amount field edit the Product object in place and then call updateData, which rebinds every row
 * so that labels and button states are recomputed from the model. Amount changes on products
 * already in the basket are reported only after an 800 ms quiet period, and removing a product
 * blocks its basket button for the same span. The preference and loyalty dialogs run on the
 * fragment's activity, and the loyalty choice comes back through onRadioButtonClick into an
 * adapter-wide field.
 */
package de.dordefen.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.fragment.CustomWebViewFragment;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.CustomViewPager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.PrefOption;
import de.dordefen.model.product.DisturberInfo;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection comes from each Product's isSelected flag, which onBindViewHolder turns into a
 * highlighted card with white text through setMarkedText. Implementing the radio adapter callback
 * lets the loyalty-points dialog report the chosen points back to this adapter.
 */
public class CatalogProductsAdapter extends SelectableAdapter<CatalogProductsAdapter.ProductViewHolder> implements MdRadioAdpater.IMdRadioAdapter {

    /**
     * Log tag, used only by the amount buttons' error logging in dev mode.
     */
    private final String TAG = getClass().getName();
    /**
     * View type codes that Product.getItemViewType is expected to return; onCreateViewHolder maps
     * any code other than the slideshow, description and product codes to the progress bar layout.
     */
    public static final int ITEM_PRODUCT = 0;
    public static final int ITEM_CATEGORY_DESCRIPTION = 1;
    public static final int ITEM_PROGRESS_BAR = 2;
    public static final int ITEM_SLIDESHOW = 3;
    /**
     * The same list object the caller passed in; click handlers change its products in place, and
     * updateData reassigns it before a full rebind.
     */
    private List<Product> mProducts;
    /**
     * Kept only so it can be passed to each SlideshowAdapter created for banner rows.
     */
    private Fragment mFragment;
    private ICatalogProductsAdapter mICatalogProductsAdapter;
    /**
     * Hides the soft keyboard when the amount field loses focus or its done action fires.
     */
    private final MyTimeUtility myTimeUtility;
    /**
     * Taken from the fragment at construction time; dialogs, button colours and web-view
     * navigation all use it, so the fragment has to be attached to an activity when the adapter is
     * built.
     */
    private Activity activity;
    /**
     * Last loyalty-points value reported by the radio adapter; it is not reset when a dialog
     * opens, so it holds the most recent choice made in any loyalty dialog.
     */
    private int selectedPoints = 0;
    /**
     * Alpha for views at full strength, used when delivery is available; VIEW_TRANSPARENT fades
     * views to a quarter for unknown or unavailable delivery areas.
     */
    private static final float VIEW_OPAQUE = 1.0f;
    private static final float VIEW_TRANSPARENT = 0.25f;

    /**
     * Keeps the list by reference and casts the fragment to the callback interface; a fragment
     * without that interface fails right here, with a ClassCastException that names this adapter
     * class, instead of at the first click.
     */
    public CatalogProductsAdapter(Fragment fragment, List<Product> dataSet) {
        this.mProducts = dataSet;
        this.mFragment = fragment;
        myTimeUtility = new MyTimeUtility();
        try {
            mICatalogProductsAdapter = (ICatalogProductsAdapter) fragment;
            activity = fragment.getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement " + getClass());
        }
    }

    /**
     * One holder class serves all four row types, but the constructor looks up only the views of
     * its own type, so the fields of the other types stay null and may be touched only by the
     * matching branch of onBindViewHolder.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        // variables
        private boolean isBasketButtonWarm = false;
        /**
         * Each timer delays one kind of amount report by 800 ms; the handlers cancel the previous
         * timer before starting a new one, so a burst of changes produces a single report.
         */
        private CountDownTimer cooldownTimerVirtuellKeyboard;
        private CountDownTimer cooldownTimerPlusButton;
        private CountDownTimer cooldownTimerMinusButton;
        private CountDownTimer cooldownTimerBasketButton;

        // card_product components
        private CardView cardProduct;
        public TextView title;
        private LinearLayout llNotes1, llNotes2, llNotes3;
        private TextView tvPromotionTitle;
        private ImageButton ibPromotionIcon;
        private ImageView cool, freeze, weight;
        public ImageView product;
        public TextView tvProductNotAvailable;
        private RelativeLayout energyLabelWrapper;
        private ImageView energLabelIV;
        private TextView energyLabelTV;
        public TextView price;
        private TextView defaultPrice;
        private TextView basicCharge;
        private TextView deposit;
        private TextView lowestPrice;
        private TextView tax;
        private TextView shippingCosts;
        private TextView tvCustomPreferences;
        private TextView tvLoyaltyPoints;
        private TextView notAvailableTxtView;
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
        private ImageButton favoritelist, basket;

        // tile_one_line_slideshow components
        private CustomViewPager viewPager;

        // card_description components
        private TextView categoryDescription;

        // progress_bar components
        private MyTimeProgressBar progressBar;

        /**
         * Finds the views for the given type. Only product cards get click and long-click
         * listeners, and those listeners resolve the row's current position when the event
         * arrives, not the position the holder was created for.
         */
        private ProductViewHolder(View v, int viewType) {
            super(v);
            switch (viewType) {
                case ITEM_PRODUCT:
                    cardProduct = v.findViewById(R.id.card_product);
                    title = v.findViewById(R.id.textView_title);
                    llNotes1 = v.findViewById(R.id.ll_notes_1);
                    llNotes2 = v.findViewById(R.id.ll_notes_2);
                    llNotes3 = v.findViewById(R.id.ll_notes_3);
                    tvPromotionTitle = v.findViewById(R.id.textView_promotion_title);
                    ibPromotionIcon = v.findViewById(R.id.imageButton_promotion);
                    cool = v.findViewById(R.id.imageView_cool);
                    freeze = v.findViewById(R.id.imageView_freeze);
                    weight = v.findViewById(R.id.imageView_weight);
                    product = v.findViewById(R.id.imageView_product);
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
                    notAvailableTxtView = v.findViewById(R.id.product_not_available);
                    lastOrder = v.findViewById(R.id.textView_product_last_order);
                    pieceWithDevice = v.findViewById(R.id.pieceWithDevice);
                    unitText = v.findViewById(R.id.unitText);
                    controls = v.findViewById(R.id.ll_controls);
                    //postal code
                    rlPostalCode = v.findViewById(R.id.rl_postal_code);
                    btnPostalCode = v.findViewById(R.id.btn_postal_code);
                    tvPostalCodeUnitText = v.findViewById(R.id.unitText_postal_code);

                    decreaseAmount = v.findViewById(R.id.decreaseAmount);
                    amount = v.findViewById(R.id.amount);
                    // The holder stores itself as the amount field's tag, so code that holds only
                    // the EditText can reach its holder.
                    amount.setTag(this);
                    increaseAmount = v.findViewById(R.id.increaseAmount);
                    favoritelist = v.findViewById(R.id.favoritelist);
                    basket = v.findViewById(R.id.basket);

                    // A tap on the card opens the product detail. getAdapterPosition returns -1
                    // (RecyclerView.NO_POSITION) while the row is being removed or a layout is
                    // pending, and such taps are dropped.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getAdapterPosition() == -1) {
                                return;
                            }
                            mICatalogProductsAdapter.onProductDetailClick(getAdapterPosition());
                        }
                    });

                    // The long press is passed to the callback but returns false, so the event
                    // stays unconsumed and the view's normal long-click handling goes on.
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (getAdapterPosition() == -1) {
                                return false;
                            }
                            mICatalogProductsAdapter.onProductDetailLongClick(getAdapterPosition());
                            return false;
                        }
                    });

                    break;

                case ITEM_CATEGORY_DESCRIPTION:

                    categoryDescription = v.findViewById(R.id.textView_description);

                    break;

                case ITEM_PROGRESS_BAR:

                    progressBar = v.findViewById(R.id.progressBar);

                    break;

                case ITEM_SLIDESHOW:

                    viewPager = v.findViewById(R.id.viewpager_slideshow);

                    break;
            }
        }
    }

    /**
     * Inflates the layout that matches the type code, with the parent's context and without
     * attaching it; the holder constructor then looks up that layout's views.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_SLIDESHOW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_one_line_slideshow, parent, false);
            return new ProductViewHolder(v, viewType);
        } else if (viewType == ITEM_CATEGORY_DESCRIPTION) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_description, parent, false);
            return new ProductViewHolder(v, viewType);
        } else if (viewType == ITEM_PRODUCT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_product, parent, false);
            return new ProductViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProductViewHolder(v, viewType);
        }
    }

    /**
     * The row type comes from the data itself, so the caller shows a loading row or a banner by
     * putting a Product with that type code into the list.
     */
    @Override
    public int getItemViewType(int position) {
        return mProducts.get(position).getItemViewType();
    }

    /**
     * Holders are recycled, so each branch sets every visibility, text, colour and listener it
     * relies on for both outcomes; leaving one branch out would let a previous row's state show
     * through.
     */
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        if (mProducts.get(position).getItemViewType() == ITEM_PRODUCT) {
            // Text colours and the card background both follow the product's selection flag, white
            // text on the selected colour or normal colours on white.
            if (mProducts.get(position).isSelected()) {
                setMarkedText(holder, true);
            } else {
                setMarkedText(holder, false);
            }
            holder.cardProduct.setCardBackgroundColor(mProducts.get(position).isSelected() ? ContextCompat.getColor(holder.cardProduct.getContext(), R.color.colorSelected) : Color.WHITE);

            // hide all notes views
            holder.llNotes1.setVisibility(View.GONE);
            holder.llNotes2.setVisibility(View.GONE);
            holder.llNotes3.setVisibility(View.GONE);

            // The promotion banner (title and icon) appears only when the product carries
            // disturber info; the icon bitmap is applied only when one is returned, otherwise the
            // icon's previous image stays.
            if (mProducts.get(position).isDisturberInfoAvaiable()) {
                holder.tvPromotionTitle.setVisibility(View.VISIBLE);
                holder.ibPromotionIcon.setVisibility(View.VISIBLE);
                DisturberInfo di = mProducts.get(position).getDisturberInfo();
                holder.tvPromotionTitle.setText(di.getTitle(holder.tvPromotionTitle.getContext()));
                holder.ibPromotionIcon.setContentDescription(di.getLinkCaption());
                Bitmap bitmapIcon = di.getBitmapIcon(holder.ibPromotionIcon.getContext());
                if (bitmapIcon != null) {
                    holder.ibPromotionIcon.setImageBitmap(bitmapIcon);
                }
                holder.ibPromotionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resolves the product at the current adapter position when the tap
                        // happens. A non-empty category id wins and opens that category, with a
                        // product count of 0 and the disturber flag set; otherwise a non-empty
                        // link opens in a CustomWebViewFragment inside the content frame, with the
                        // toolbar title switched to the shop title. When both are empty the tap
                        // does nothing.
                        if (mProducts.size() > 0 && holder.getAdapterPosition() != -1) {
                            String categoryId = mProducts.get(holder.getAdapterPosition()).getDisturberInfo().getCategoryId();
                            String urlLink = mProducts.get(holder.getAdapterPosition()).getDisturberInfo().getLink();
                            if (!categoryId.isEmpty())
                                mICatalogProductsAdapter.onCategoryClick(mProducts.get(holder.getAdapterPosition()).getDisturberInfo().getCategoryId(), mProducts.get(holder.getAdapterPosition()).getDisturberInfo().getTitle(holder.ibPromotionIcon.getContext()), 0, true);
                            else if(!urlLink.isEmpty()) {
                                final MyTimeFragmentManager fragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
                                fragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(urlLink), true);
                                mICatalogProductsAdapter.onChangeToolbarTitle(R.string.shop, true);
                            }
                        }
                    }
                });
                holder.tvPromotionTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forwards a tap on the title to the icon, so both run the same
                        // navigation.
                        holder.ibPromotionIcon.performClick();
                    }
                });
            } else {
                holder.tvPromotionTitle.setVisibility(View.GONE);
                holder.ibPromotionIcon.setVisibility(View.GONE);
            }

            // The cold, frozen and weight icons each follow their own flag on the product.
            holder.cool.setVisibility(mProducts.get(position).isColdIconVisible() ? View.VISIBLE : View.GONE);
            holder.freeze.setVisibility(mProducts.get(position).isFrozenIconVisible() ? View.VISIBLE : View.GONE);
            holder.weight.setVisibility(mProducts.get(position).isWeightIconVisible() ? View.VISIBLE : View.GONE);
            // The energy label block is shown only when the product has an energy label.
            holder.energyLabelWrapper.setVisibility(mProducts.get(position).getEnergyLabel() != null ? View.VISIBLE : View.GONE);
            if (mProducts.get(position).getEnergyLabel() != null && mProducts.get(position).getEnergyLabel().getEnergyDetailLink() != null) {
                holder.energyLabelWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // The tint is the label's class colour with "#" prefixed, or black when there is no
            // label, so parseColor always gets a string; a label colour that is not valid hex
            // makes parseColor throw IllegalArgumentException.
            holder.energLabelIV.setColorFilter(Color.parseColor(mProducts.get(position).getEnergyLabel() != null ? "#" + mProducts.get(position).getEnergyLabel().getEnergyClassColor() : "#000000"));
            holder.energyLabelTV.setText(mProducts.get(position).getEnergyLabel() != null ? mProducts.get(position).getEnergyLabel().getEnergyClass() : "");
            holder.title.setText(mProducts.get(position).getTitle());
            // Glide loads the product image into the card, shows photo_default if loading fails,
            // and caches on disk with the ALL strategy.
            Glide.with(holder.product.getContext()).load(mProducts.get(position).getImage()).error(R.drawable.photo_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.product);
            holder.price.setText(mProducts.get(position).getPrice());
            // The price is shown only for products that are online.
            holder.price.setVisibility(mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
            // For a loyalty product that is already in the basket, the loyalty price becomes the
            // main price and the regular price is shown struck through beside it.
            if (BasketManager.getInstance().isLoyaltyPointProductInBasket(mProducts.get(position))) {
                holder.price.setText(mProducts.get(position).getLoyaltyPrice());
                holder.defaultPrice.setText(mProducts.get(position).getPrice());
                // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's other paint flags; the default
                // price is shown only in these struck-through cases.
                holder.defaultPrice.setPaintFlags(holder.defaultPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.defaultPrice.setVisibility(mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
            } else {
                // A reduced price shows the original default price struck through next to the
                // current one; otherwise the default price is hidden.
                if (mProducts.get(position).isPriceReduced()) {
                    holder.defaultPrice.setText(mProducts.get(position).getDefaultPrice());
                    holder.defaultPrice.setPaintFlags(holder.defaultPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.defaultPrice.setVisibility(mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
                } else {
                    holder.defaultPrice.setVisibility(View.GONE);
                }
            }
            holder.basicCharge.setText(mProducts.get(position).getBasicCharge());
            holder.basicCharge.setVisibility(mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
            // This second check runs only when the product is online and hides an empty basic
            // charge, so the line shows only when the product is online and has text.
            if(holder.basicCharge.getVisibility() == View.VISIBLE){
                holder.basicCharge.setVisibility(!mProducts.get(position).getBasicCharge().equals("") ? View.VISIBLE : View.GONE);
            }
            // The second setVisibility overrides the first, so the deposit line shows only when a
            // deposit is set and the product is online.
            if (!mProducts.get(position).getDeposit().isEmpty()) {
                holder.deposit.setText(holder.deposit.getResources().getString(R.string.placeholderProductDeposit, mProducts.get(position).getDeposit()));
                holder.deposit.setVisibility(View.VISIBLE);
                holder.deposit.setVisibility(mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
            } else {
                holder.deposit.setVisibility(View.GONE);
            }
            // Unlike the price lines, the lowest-price notice does not depend on whether the
            // product is online.
            if (mProducts.get(position).isLowestPriceAvailable()) {
                holder.lowestPrice.setText(holder.lowestPrice.getContext().getResources().getString(R.string.placeholderLowestPrice, mProducts.get(position).getLowestPrice()));
                holder.lowestPrice.setVisibility(View.VISIBLE);
            } else {
                holder.lowestPrice.setVisibility(View.GONE);
            }
            // Tax and shipping notes appear only for online products. Key accounts flagged to hide
            // shipping info lose the shipping line, and shops with net prices show "plus VAT" text
            // instead of "including VAT".
            if (mProducts.get(position).isProductOnline()) {
                holder.tax.setVisibility(View.VISIBLE);
                if(UserLoginManager.getInstance().isKeyAccount() && UserLoginManager.getInstance().getKeyAccount().isShippingInfoInvisible()){
                    holder.shippingCosts.setVisibility(View.GONE);
                }else{
                    holder.shippingCosts.setVisibility(View.VISIBLE);
                }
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
            String sku = mProducts.get(position).getSku();
            ArrayList<PrefOption> prefOptions = mProducts.get(position).getPrefOptions();
            // The preference line is shown only when the basket holds this SKU with customer
            // preferences, and its text is built from the basket's preference string. Removing the
            // product from the basket later reads this displayed text back to recover the chosen
            // option.
            if (BasketManager.getInstance().isProduktWithCustomerPrefsInBasket(sku, prefOptions)) {
                String prefSpeci = BasketManager.getInstance().getProduktWithCustomerPref(sku);
                String customerPreferences = String.format(holder.tvCustomPreferences.getResources().getString(R.string.placeholderCustomerPreferenceComplete), prefSpeci);
                holder.tvCustomPreferences.setText(customerPreferences);
                holder.tvCustomPreferences.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomPreferences.setVisibility(View.GONE);
            }
            // The loyalty-points line is always hidden in the list.
            holder.tvLoyaltyPoints.setVisibility(View.GONE);
            holder.notAvailableTxtView.setVisibility(!mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
            holder.controls.setVisibility(mProducts.get(position).isProductOnline() ? View.VISIBLE : View.GONE);
            // The last-order line is visible only for a non-empty date, but its text is formatted
            // every time from the date and the total ordered quantity.
            holder.lastOrder.setVisibility(mProducts.get(position).getLast_order_date() != null && !mProducts.get(position).getLast_order_date().equals("") ? View.VISIBLE : View.GONE);
            holder.lastOrder.setText(String.format(holder.lastOrder.getResources().getString(R.string.last_order),mProducts.get(position).getLast_order_date(), mProducts.get(position).getTotal_order_qty()));
            holder.amount.getTag();

            // A product with no amount shows "1" in the field; the hint always mirrors the stored
            // amount.
            holder.amount.setText(mProducts.get(position).getAmount() != null ? mProducts.get(position).getAmount() : "1");
            holder.amount.setHint(mProducts.get(position).getAmount());

            holder.pieceWithDevice.setText(mProducts.get(position).getUnit(holder.pieceWithDevice.getContext()));
            // The postal-code unit text receives the same unit text but stays hidden here. The
            // delivery-area block further down sets the final visibility of both unit views, so it
            // has to run after this block.
            if (!mProducts.get(position).getUnitText(holder.unitText.getContext()).isEmpty()) {
                holder.unitText.setText(mProducts.get(position).getUnitText(holder.unitText.getContext()));
                holder.unitText.setVisibility(View.VISIBLE);
                holder.tvPostalCodeUnitText.setText(mProducts.get(position).getUnitText(holder.unitText.getContext()));
                holder.tvPostalCodeUnitText.setVisibility(View.GONE);
            } else {
                holder.unitText.setVisibility(View.GONE);
                holder.tvPostalCodeUnitText.setVisibility(View.GONE);
            }

            // favoriteListbutton
            holder.favoritelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mProducts.size() > 0 && holder.getAdapterPosition() != -1)
                        mICatalogProductsAdapter.onFavoriteListClick(mProducts.get(holder.getAdapterPosition()));
                }
            });

            // amount_EditText
            holder.amount.setOnFocusChangeListener((view, hasFocus) -> {
                        if (!hasFocus) {
                            myTimeUtility.closeKeyboard(view);
                        } else {
                            InfoBannerManager.getInstance().expandedBanner();
                        }
                    }
            );

            holder.amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Runs only on the IME done action; the keyboard is closed and focus cleared
                    // before the typed value is read.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        myTimeUtility.closeKeyboard(textView);
                        textView.clearFocus();
                        final Product product = mProducts.get(holder.getAdapterPosition());
                        BasketManager.getInstance().updateLoyaltyProductSelected(product);
                        // The stored amount is read as startValue before the typed text is
                        // applied, so the change check further down can compare old and new
                        // values.
                        int startValue = Integer.parseInt(product.getAmount());
                        int maxValue = product.getMaxOrderQuantityValue();
                        int minValue = product.getMinOrderQuantityValue();
                        // if text is empty set it to the saved amount
                        if (textView.getText() == null || textView.getText().toString().isEmpty()) {
                            textView.setText(String.valueOf(startValue));
                        }
                        int value = Integer.parseInt(textView.getText().toString());
                        // Clamps the typed value to the order limits. With max 10, typing 15
                        // stores 10 and disables plus; with min 1, typing 0 stores 1 and disables
                        // minus; a value between the limits enables both buttons.
                        if (value >= maxValue) {
                            changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
                            value = maxValue;
                        } else if (value <= minValue) {
                            changeButtonState(holder.decreaseAmount, R.color.colorDeactivate, false);
                            value = minValue;
                        } else {
                            changeButtonState(holder.increaseAmount, R.color.colorPrimaryText, true);
                            changeButtonState(holder.decreaseAmount, R.color.colorPrimaryText, true);
                        }
                        // Writes the clamped value back and rebinds all rows, which recomputes
                        // both buttons and the field from the new amount.
                        product.setAmount(String.valueOf(value));
                        updateData(mProducts);
                        // check if amount was changing at all
                        if (startValue == Integer.parseInt(product.getAmount())) {
                            return true;
                        }
                        // A pending keyboard report is cancelled, and a new one starts only for
                        // products already in the basket; products outside the basket just keep
                        // the amount for a later add.
                        if (holder.cooldownTimerVirtuellKeyboard != null) {
                            holder.cooldownTimerVirtuellKeyboard.cancel();
                        }
                        if (product.isInBasket()) {
                            countDownTimerVirtuellKeyboard(product);
                        }
                        // The manual-entry analytics event fires for every changed amount, whether
                        // or not the product is in the basket.
                        Analytics.getInstance().trackEvent(holder.amount.getContext(), MyTimeApplication.EVENTUseManualProductCounter, "");
                        return true;
                    }
                    return false;
                }

                /**
                 * Reports the amount entered via virtual keyboard after 0.8 seconds
                 */
                private void countDownTimerVirtuellKeyboard(final Product product) {
                    // After 800 ms the product is checked again, since it may have left the basket
                    // during the delay; only then is the amount change reported.
                    holder.cooldownTimerVirtuellKeyboard = new CountDownTimer(800, 1) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (product.isInBasket()) {
                                mICatalogProductsAdapter.onProductChangeAmount(product);
                            }
                        }
                    }.start();
                }
            });

            holder.increaseAmount.setContentDescription(holder.increaseAmount.getResources().getString(R.string.content_description_button_increase));
            // Sets the plus button's initial state: it is disabled when one more step would pass
            // the maximum. With amount 9, step 2 and max 10, 11 > 10 disables it; with amount 8
            // the sum is 10 and it stays enabled.
            int startValue = Integer.parseInt(mProducts.get(position).getAmount());
            int maxValue = mProducts.get(position).getMaxOrderQuantityValue();
            if ((mProducts.get(position).getSteppingQuantityValue() + startValue > maxValue)) {
                changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
            } else {
                changeButtonState(holder.increaseAmount, R.color.colorPrimaryText, true);
            }
            holder.increaseAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Resolves the product when the tap happens and returns if the row has no
                        // position or the list holds null at that position.
                        if (holder.getAdapterPosition() == -1 || mProducts.get(holder.getAdapterPosition()) == null) {
                            return;
                        }
                        final Product product = mProducts.get(holder.getAdapterPosition());
                        BasketManager.getInstance().updateLoyaltyProductSelected(product);
                        // A missing amount counts as 1 before stepping.
                        int value = 1;
                        if (product.getAmount() != null) {
                            value = Integer.parseInt(product.getAmount());
                        }
                        int maxValue = product.getMaxOrderQuantityValue();
                        // Adds one step only if the result stays within the maximum: amount 8,
                        // step 2, max 10 becomes 10, while amount 9 stays unchanged.
                        if (value + product.getSteppingQuantityValue() <= maxValue) {
                            // increase amount
                            value = value + product.getSteppingQuantityValue();
                            product.setAmount(String.valueOf(value));
                            holder.amount.setText(product.getAmount());
                            holder.amount.setHint(product.getAmount());
                            updateData(mProducts);
                            // Cancelling the previous plus timer before starting a new one means
                            // that fast repeated taps produce one report, 800 ms after the last
                            // tap.
                            if (holder.cooldownTimerPlusButton != null) {
                                holder.cooldownTimerPlusButton.cancel();
                            }
                            if (product.isInBasket()) {
                                countDownTimerCooldownPlus(product);
                            }
                            // Any value above 1 enables minus again.
                            if (value > 1) {
                                changeButtonState(holder.decreaseAmount, R.color.colorPrimaryText, true);
                            }
                        }
                        // Runs whether or not a step was taken and disables plus once another step
                        // would pass the maximum; for 10 with step 2 and max 10, 12 > 10 disables
                        // it.
                        if ((value + product.getSteppingQuantityValue() > maxValue)) {
                            changeButtonState(holder.increaseAmount, R.color.colorDeactivate, false);
                        }
                    } catch (NumberFormatException e) {
                        if (MyTimeApplication.isDevMode) {
                            Log.e(TAG, "NumberFormatException: " + e.getLocalizedMessage());
                        }
                    }
                }

                /**
                 * Reports the amount changed via plus-button after 0.8 seconds
                 */
                private void countDownTimerCooldownPlus(final Product product) {
                    // The report fires after 800 ms and only if the product is still in the basket
                    // at that point.
                    holder.cooldownTimerPlusButton = new CountDownTimer(800, 1) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (product.isInBasket()) {
                                mICatalogProductsAdapter.onProductChangeAmount(product);
                            }
                        }
                    }.start();
                }
            });

            holder.decreaseAmount.setContentDescription(holder.decreaseAmount.getResources().getString(R.string.content_description_button_decrease));
            // Sets the minus button's initial state: it is disabled while the amount is at or
            // below the minimum. With min 1 and amount 1, 1 < 2 disables it; amount 2 enables it.
            int minValue = mProducts.get(position).getMinOrderQuantityValue();
            if (startValue < (minValue + 1)) {
                changeButtonState(holder.decreaseAmount, R.color.colorDeactivate, false);
            } else if (startValue > minValue) {
                changeButtonState(holder.decreaseAmount, R.color.colorPrimaryText, true);
            }
            holder.decreaseAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same position and null checks as the plus button.
                        if (holder.getAdapterPosition() == -1 || mProducts.get(holder.getAdapterPosition()) == null) {
                            return;
                        }
                        Product product = mProducts.get(holder.getAdapterPosition());
                        BasketManager.getInstance().updateLoyaltyProductSelected(product);
                        int value = 1;
                        if (product.getAmount() != null) {
                            value = Integer.parseInt(product.getAmount());
                        }
                        final int maxValue = mProducts.get(holder.getAdapterPosition()).getMaxOrderQuantityValue();
                        // Subtracts one step only while the amount is above the minimum order
                        // quantity.
                        if (value > product.getMinOrderQuantityValue()) {
                            // decrease amount
                            value = value - product.getSteppingQuantityValue();
                            product.setAmount(String.valueOf(value));
                            // The content description is updated to announce the new amount to
                            // accessibility services.
                            holder.amount.setContentDescription(holder.amount.getResources().getString(R.string.content_description_amount_in_basket, product.getAmount()));
                            holder.amount.setText(product.getAmount());
                            holder.amount.setHint(product.getAmount());
                            if (holder.cooldownTimerMinusButton != null) {
                                holder.cooldownTimerMinusButton.cancel();
                            }
                            if (product.isInBasket()) {
                                countDownTimerCooldownMinus(product);
                            }
                            updateData(mProducts);
                            // Minus is disabled once the new value is at or below the stepping
                            // quantity: with step 1, reaching 1 disables it; with step 2, reaching
                            // 2 disables it.
                            if (value < product.getSteppingQuantityValue() + 1) {
                                changeButtonState(holder.decreaseAmount, R.color.colorDeactivate, false);
                            }
                            // Any value below the maximum enables plus again.
                            if (value < maxValue) {
                                changeButtonState(holder.increaseAmount, R.color.colorPrimaryText, true);
                            }
                        }
                    } catch (NumberFormatException e) {
                        if (MyTimeApplication.isDevMode) {
                            Log.e(TAG, "NumberFormatException: " + e.getLocalizedMessage());
                        }
                    }
                }

                /**
                 * Reports the amount changed via minus-button after 0.8 seconds
                 */
                private void countDownTimerCooldownMinus(final Product product) {
                    // As with plus, the report waits 800 ms and is sent only if the product is
                    // still in the basket.
                    holder.cooldownTimerMinusButton = new CountDownTimer(800, 1) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (product.isInBasket()) {
                                mICatalogProductsAdapter.onProductChangeAmount(product);
                            }
                        }
                    }.start();
                }
            });

            // Delivery availability decides the final layout of the controls. An "unknown" status
            // asks for a postal code: the postal-code button and its unit text replace the basket
            // button and unit text, the image is faded and the controls stay usable. An
            // "unavailable" status keeps the basket but fades and disables every control.
            // Available delivery restores normal visibility and alpha.
            if (!mProducts.get(position).isDeliveryAreaAvailable()) {
                if (mProducts.get(position).getDeliveryAreaAvailability().getStatus().equals("unknown")) {
                    holder.rlPostalCode.setVisibility(View.VISIBLE);
                    holder.btnPostalCode.setVisibility(View.VISIBLE);
                    holder.tvPostalCodeUnitText.setVisibility(View.VISIBLE);
                    holder.basket.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);
                    holder.tvProductNotAvailable.setVisibility(View.VISIBLE);

                    holder.product.setAlpha(VIEW_TRANSPARENT);
                    holder.controls.setAlpha(VIEW_OPAQUE);
                    // setEnabledAllViews enables the controls again, because a recycled holder may
                    // come from an "unavailable" row whose controls were disabled.
                    MyTimeUtility.setEnabledAllViews(holder.controls, true);
                    holder.tvProductNotAvailable.setText(holder.tvProductNotAvailable.getContext().getString(R.string.delivery_product_unknown_area));
                } else if (mProducts.get(position).getDeliveryAreaAvailability().getStatus().equals("unavailable")) {
                    holder.rlPostalCode.setVisibility(View.GONE);
                    holder.btnPostalCode.setVisibility(View.GONE);
                    holder.tvPostalCodeUnitText.setVisibility(View.GONE);
                    holder.basket.setVisibility(View.VISIBLE);
                    holder.unitText.setVisibility(View.VISIBLE);
                    holder.tvProductNotAvailable.setVisibility(View.VISIBLE);

                    holder.product.setAlpha(VIEW_TRANSPARENT);
                    holder.controls.setAlpha(VIEW_TRANSPARENT);
                    // Disabling all child views keeps the amount buttons and basket from reacting,
                    // not just fades them.
                    MyTimeUtility.setEnabledAllViews(holder.controls, false);
                    holder.tvProductNotAvailable.setText(holder.tvProductNotAvailable.getContext().getString(R.string.delivery_product_not_available));
                }
            } else {
                holder.rlPostalCode.setVisibility(View.GONE);
                holder.btnPostalCode.setVisibility(View.GONE);
                holder.tvPostalCodeUnitText.setVisibility(View.GONE);
                holder.basket.setVisibility(View.VISIBLE);
                holder.unitText.setVisibility(View.VISIBLE);
                holder.tvProductNotAvailable.setVisibility(View.GONE);

                holder.product.setAlpha(VIEW_OPAQUE);
                holder.controls.setAlpha(VIEW_OPAQUE);
                MyTimeUtility.setEnabledAllViews(holder.controls, true);
            }
            // The postal-code listener is always set, but the button is visible only for the
            // "unknown" status.
            holder.btnPostalCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mICatalogProductsAdapter.onPostalCodeClick();
                }
            });

            // The basket and favourites icons and their content descriptions follow isInBasket and
            // isInFavoriteList; the active basket description includes the current amount.
            holder.basket.setImageDrawable(mProducts.get(position).isInBasket() ? ContextCompat.getDrawable(holder.basket.getContext(), R.drawable.ic_addtobasket_checked) : ContextCompat.getDrawable(holder.basket.getContext(), R.drawable.ic_addtobasket_unchecked));
            holder.basket.setContentDescription(mProducts.get(position).isInBasket() ? holder.basket.getResources().getString(R.string.content_description_button_basket_active, mProducts.get(position).getAmount()) : holder.basket.getResources().getString(R.string.content_description_button_basket_inactive));
            holder.favoritelist.setContentDescription(mProducts.get(position).isInFavoriteList() ? holder.favoritelist.getResources().getString(R.string.content_description_button_favoritelist_active) : holder.favoritelist.getResources().getString(R.string.content_description_button_favoritelist_inactive));
            holder.favoritelist.setImageDrawable(mProducts.get(position).isInFavoriteList() ? ContextCompat.getDrawable(holder.favoritelist.getContext(), R.drawable.ic_addtofavoritelist_checked) : ContextCompat.getDrawable(holder.favoritelist.getContext(), R.drawable.ic_addtofavoritelist_unchecked));
            holder.basket.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     // Taps during the post-removal cooldown are ignored.
                                                     if (holder.isBasketButtonWarm) {
                                                         return;
                                                     }
                                                     if (holder.getAdapterPosition() == -1 || mProducts.get(holder.getAdapterPosition()) == null) {
                                                         return;
                                                     }
                                                     Product product = mProducts.get(holder.getAdapterPosition());
                                                     // When the product is not yet in the basket:
                                                     // preference options come before loyalty, and both
                                                     // open a dialog that adds the product on
                                                     // confirmation; a plain product is added at once.
                                                     if (!product.isInBasket()) {
                                                         if (product.getPrefOptions() != null && product.getPrefOptions().size() > 0) {
                                                             openMaterialDialogCustomPre(product);
                                                         } else if (product.isLoyaltyProduct()) {
                                                             openMaterialDialogLoyaltPoints(product);
                                                         } else {
                                                             product.setIsInBasket(true);
                                                             // The amount is taken from the field's current text,
                                                             // so a value typed without pressing done is used as
                                                             // it stands.
                                                             product.setAmount(holder.amount.getText().toString());
                                                             holder.amount.setText(product.getAmount());
                                                             holder.amount.setHint(product.getAmount());
                                                             mICatalogProductsAdapter.onProductAddBasket(product);
                                                             updateData(mProducts);
                                                         }
                                                     } else {
                                                         // Removal resets the amount to 1 and clears the
                                                         // basket flag before the callback runs.
                                                         product.setAmount("1");
                                                         product.setIsInBasket(false);
                                                         holder.amount.setText(product.getAmount());
                                                         holder.amount.setHint(product.getAmount());
                                                         BasketManager.getInstance().updateLoyaltyProductSelected(product);
                                                         // Recovers the chosen preference from the displayed
                                                         // preference text: every option whose name appears
                                                         // in that text is written to the product, and the
                                                         // last match wins. The callback receives it, and
                                                         // afterwards it is cleared so a later add starts
                                                         // without one.
                                                         if (!product.getPrefOptions().isEmpty()) {
                                                             for (PrefOption prefOptions : product.getPrefOptions()) {
                                                                 if (holder.tvCustomPreferences.getText().toString().contains(prefOptions.getOptionName())) {
                                                                     product.setCustomerPreference(prefOptions.getOptionName());
                                                                 }
                                                             }
                                                         }
                                                         mICatalogProductsAdapter.onProductRemoveFromBasket(product);
                                                         product.setCustomerPreference(null);
                                                         updateData(mProducts);
                                                         // Any earlier cooldown is cancelled and a new 800 ms
                                                         // one starts; the warm flag is set right away, so a
                                                         // tap before the first tick is already blocked.
                                                         if (holder.cooldownTimerBasketButton != null) {
                                                             holder.cooldownTimerBasketButton.cancel();
                                                         }
                                                         countDownTimerCooldown();
                                                         holder.isBasketButtonWarm = true;
                                                     }
                                                 }

                                                 /**
                                                  * A 0.8 seconds timer to cancel new button clicks
                                                  */
                                                 private void countDownTimerCooldown() {
                                                     // onTick keeps the flag set for the whole 800 ms,
                                                     // and onFinish clears it so the basket button works
                                                     // again.
                                                     holder.cooldownTimerBasketButton = new CountDownTimer(800, 1) {
                                                         public void onTick(long millisUntilFinished) {
                                                             holder.isBasketButtonWarm = true;
                                                         }

                                                         public void onFinish() {
                                                             holder.isBasketButtonWarm = false;
                                                         }
                                                     }.start();
                                                 }
                                             }

            );

            // The shipping-costs line opens the shipping-costs page through the callback.
            holder.shippingCosts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mICatalogProductsAdapter.openWebSite(UrlManager.URL_SHIPPINGCOSTS);
                }
            });
        } else if (mProducts.get(position).getItemViewType() == ITEM_SLIDESHOW) {
            // The slideshow rebuilds its adapter on every bind, from the banner at the holder's
            // current position. The banner delay is in seconds and is turned into milliseconds, so
            // a delay of 5 becomes 5000.
            holder.viewPager.setAdapter(new SlideshowAdapter(mFragment, mProducts.get(holder.getAdapterPosition()).getBanner().getImages()));
            int delay = mProducts.get(holder.getAdapterPosition()).getBanner().getDelay();
            holder.viewPager.startAnimation(delay * 1000);
            // The pager is told how many images the banner holds.
            holder.viewPager.setAmountChildView(mProducts.get(holder.getAdapterPosition()).getBanner().getImages().size());
        } else if (mProducts.get(position).getItemViewType() == ITEM_CATEGORY_DESCRIPTION) {
            // A description row shows the product's title as the category text.
            holder.categoryDescription.setText(mProducts.get(position).getTitle());
        } else if (mProducts.get(position).getItemViewType() == ITEM_PROGRESS_BAR) {
            // A progress row only needs its bar made visible.
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host fragment implements these callbacks; the adapter changes products in place and
     * leaves basket, navigation and network work to them.
     */
    public interface ICatalogProductsAdapter {
        void onProductDetailClick(int position);

        void onProductDetailLongClick(int position);

        /**
         * Adds one product, with its amount and any chosen preference or loyalty points already
         * set on it.
         */
        void onProductAddBasket(Product product);

        /**
         * Adds several products at once; the multi-choice preference dialog sends one Product per
         * chosen option.
         */
        void onProductsAddBasket(ArrayList<Product> product);

        void onProductRemoveFromBasket(Product product);

        /**
         * Called only after an 800 ms quiet period and only for products still in the basket.
         */
        void onProductChangeAmount(Product product);

        void onChangeToolbarTitle(int fragmentTitleId, boolean showTitle);

        void onFavoriteListClick(Product product);

        void onPostalCodeClick();

        /**
         * The promotion banner calls this with a count of 0 and the disturber flag set.
         */
        void onCategoryClick(String categoryId, String categoryTitle, int numberOfProducts, boolean isDisturberProduct);

        void openWebSite(String url);
    }

    /**
     * The count covers every row type, because all rows are Product entries.
     */
    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    /**
     * Puts the list back and calls notifyDataSetChanged, which rebinds every visible row; this is
     * what brings the amount buttons, icons and texts of other rows in line with the changed
     * model.
     */
    private void updateData(List<Product> data) {
        mProducts = data;
        notifyDataSetChanged();
    }

    /**
     * The colour is resolved against the activity, which therefore has to be set; disabled buttons
     * also stop taking taps.
     */
    private void changeButtonState(Button button, int resColor, boolean enabled) {
        button.setTextColor(ContextCompat.getColor(activity, resColor));
        button.setEnabled(enabled);
    }

    /**
     * Multi-choice variant of the preference dialog. An empty selection returns without changes.
     * Otherwise the product is flagged in the basket with the first chosen option as its
     * preference, and one new Product per chosen option, carrying the SKU, amount, basket flag,
     * option list and loyalty points, is sent as a list.
     */
    private void openMaterialDialogCustomPre2(final Product product) {
        ArrayList<PrefOption> prefOptions = product.getPrefOptions();
        CharSequence[] charPreOptions = new CharSequence[prefOptions.size()];
        for (int i = 0; i < prefOptions.size(); i++) {
            charPreOptions[i] = prefOptions.get(i).getOptionName();
        }
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .typeface((Typeface) null, (Typeface) null)
                .content(activity.getResources().getString(R.string.dialogTextCustomerPreferences))
                .items(charPreOptions)
                .positiveText(activity.getResources().getString(R.string.button_ok))
                .negativeText(activity.getResources().getString(R.string.button_cancel))
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        if (text.length < 1)
                            return true;
                        ArrayList<Product> customerPreferencesProducts = new ArrayList<>();
                        product.setIsInBasket(true);
                        product.setCustomerPreference(text[0].length() > 0 ? text[0].toString() : "");
                        for (int i = 0; i < text.length; i++) {
                            Product selectedProduct = new Product();
                            selectedProduct.setSku(product.getSku());
                            selectedProduct.setAmount(product.getAmount());
                            selectedProduct.setIsInBasket(product.isInBasket());
                            selectedProduct.setCustomerPreference(text[i].toString());
                            selectedProduct.setPrefOptions(product.getPrefOptions());
                            selectedProduct.setSelectedLoyaltyPoints(product.getSelectedLoyaltyPoints());
                            customerPreferencesProducts.add(selectedProduct);
                        }
                        mICatalogProductsAdapter.onProductsAddBasket(customerPreferencesProducts);
                        updateData(mProducts);
                        return true;
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }).show();
        // Select / show already selected options.
        List<String> customerPreferencesList = BasketManager.getInstance().getProduktWithCustomerPrefList(product.getSku());
        // Builds one entry per option by comparing each option name with the basket's stored
        // preferences for this SKU, then applies the entries to the dialog after show(); this
        // happens only when the basket holds preferences for the SKU.
        Integer[] index = new Integer[charPreOptions.length];
        int i = 0;
        if (!customerPreferencesList.isEmpty()) {
            while (i < charPreOptions.length) {
                for (String customerPreference : customerPreferencesList) {
                    if (charPreOptions[i].equals(customerPreference)) {
                        index[i] = i;
                    } else {
                        index[i] = -1;
                    }
                }
                i++;
            }
            materialDialog.setSelectedIndices(index);
        }
    }

    /**
     * Single-choice preference dialog with the first option preselected. The chosen option's name
     * becomes the product's customer preference, and the product is flagged in the basket and
     * added with its current amount; cancelling just dismisses the dialog.
     */
    private void openMaterialDialogCustomPre(final Product product) {
        ArrayList<PrefOption> prefOptions = product.getPrefOptions();

        CharSequence[] charPreOptions = new CharSequence[prefOptions.size()];
        for (int i = 0; i < prefOptions.size(); i++) {
            charPreOptions[i] = prefOptions.get(i).getOptionName();
        }

        new MaterialDialog.Builder(activity)
                .typeface((Typeface) null, (Typeface) null)
                .content(activity.getResources().getString(R.string.dialogTextCustomerPreferences))
                .items(charPreOptions)
                .positiveText(activity.getResources().getString(R.string.button_ok))
                .negativeText(activity.getResources().getString(R.string.button_cancel))
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // add to basket with the chosen preference
                        product.setIsInBasket(true);
                        // The index points into charPreOptions, which was filled in the same order
                        // as the product's option list.
                        product.setCustomerPreference(charPreOptions[which].toString());
                        mICatalogProductsAdapter.onProductAddBasket(product);
                        updateData(mProducts);
                        return true;
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    private void openMaterialDialogLoyaltPoints(final Product product) {
        final ArrayList<Product> productsLoyaltPoints = new ArrayList<>();
        final Product noLoyaltPointsProduct = new Product();
        noLoyaltPointsProduct.setLoyaltyProduct(false);
        noLoyaltPointsProduct.setLoyaltyPrice(product.getPrice());
        productsLoyaltPoints.add(noLoyaltPointsProduct);
        productsLoyaltPoints.add(product);
        new MaterialDialog.Builder(activity)
                .typeface((Typeface) null, (Typeface) null)
                .content(activity.getString(R.string.txt_loyalty_points))
                .positiveText(activity.getResources().getString(R.string.button_ok))
                .negativeText(activity.getResources().getString(R.string.button_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // On OK the adapter-wide selectedPoints value is written to the product
                        // before the basket callback and the rebind.
                        product.setSelectedLoyaltyPoints(selectedPoints);
                        mICatalogProductsAdapter.onProductAddBasket(product);
                        updateData(mProducts);
                        dialog.dismiss();
                    }
                })
                .adapter(new MdRadioAdpater(this, productsLoyaltPoints), null)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onRadioButtonClick(int loyalPoints) {
        selectedPoints = loyalPoints;
    }

    /**
     * Switches the product card's texts between white for selected cards and their normal colours;
     * holder fields for other row types are null, so only product rows may be passed in.
     */
    private void setMarkedText(ProductViewHolder holder, boolean isMarked) {
        if (holder == null) {
            return;
        }

        if (isMarked) {
            holder.tvPromotionTitle.setTextColor(ContextCompat.getColor(holder.tvPromotionTitle.getContext(), R.color.colorWhite));
            holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.colorWhite));
            holder.price.setTextColor(ContextCompat.getColor(holder.price.getContext(), R.color.colorWhite));
            holder.tvCustomPreferences.setTextColor(ContextCompat.getColor(holder.tvCustomPreferences.getContext(), R.color.colorWhite));
            holder.tvLoyaltyPoints.setTextColor(ContextCompat.getColor(holder.tvLoyaltyPoints.getContext(), R.color.colorWhite));
            holder.defaultPrice.setTextColor(ContextCompat.getColor(holder.defaultPrice.getContext(), R.color.colorWhite));
            holder.basicCharge.setTextColor(ContextCompat.getColor(holder.basicCharge.getContext(), R.color.colorWhite));
            holder.deposit.setTextColor(ContextCompat.getColor(holder.deposit.getContext(), R.color.colorWhite));
            holder.tax.setTextColor(ContextCompat.getColor(holder.tax.getContext(), R.color.colorWhite));
            holder.shippingCosts.setTextColor(ContextCompat.getColor(holder.shippingCosts.getContext(), R.color.colorWhite));
            holder.lastOrder.setTextColor(ContextCompat.getColor(holder.lastOrder.getContext(), R.color.colorWhite));
            holder.notAvailableTxtView.setTextColor(ContextCompat.getColor(holder.notAvailableTxtView.getContext(), R.color.colorWhite));
            holder.amount.setTextColor(ContextCompat.getColor(holder.amount.getContext(), R.color.colorWhite));
            holder.pieceWithDevice.setTextColor(ContextCompat.getColor(holder.pieceWithDevice.getContext(), R.color.colorWhite));
            holder.unitText.setTextColor(ContextCompat.getColor(holder.unitText.getContext(), R.color.colorWhite));
        } else {
            // The normal colours are not all the same: the price uses the primary variant, the
            // amount and piece text use the primary text colour, and the unit text uses the
            // small-text colour.
            holder.tvPromotionTitle.setTextColor(ContextCompat.getColor(holder.tvPromotionTitle.getContext(), R.color.colorSecondaryText));
            holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.colorSecondaryText));
            holder.price.setTextColor(ContextCompat.getColor(holder.price.getContext(), R.color.colorPrimaryVariant));
            holder.tvCustomPreferences.setTextColor(ContextCompat.getColor(holder.tvCustomPreferences.getContext(), R.color.colorSecondaryText));
            holder.tvLoyaltyPoints.setTextColor(ContextCompat.getColor(holder.tvLoyaltyPoints.getContext(), R.color.colorSecondaryText));
            holder.defaultPrice.setTextColor(ContextCompat.getColor(holder.defaultPrice.getContext(), R.color.colorSecondaryText));
            holder.basicCharge.setTextColor(ContextCompat.getColor(holder.basicCharge.getContext(), R.color.colorSecondaryText));
            holder.deposit.setTextColor(ContextCompat.getColor(holder.deposit.getContext(), R.color.colorSecondaryText));
            holder.tax.setTextColor(ContextCompat.getColor(holder.tax.getContext(), R.color.colorSecondaryText));
            holder.shippingCosts.setTextColor(ContextCompat.getColor(holder.shippingCosts.getContext(), R.color.colorSecondaryText));
            holder.lastOrder.setTextColor(ContextCompat.getColor(holder.lastOrder.getContext(), R.color.colorSecondaryText));
            holder.notAvailableTxtView.setTextColor(ContextCompat.getColor(holder.notAvailableTxtView.getContext(), R.color.colorSecondaryText));
            holder.amount.setTextColor(ContextCompat.getColor(holder.amount.getContext(), R.color.colorPrimaryText));
            holder.pieceWithDevice.setTextColor(ContextCompat.getColor(holder.pieceWithDevice.getContext(), R.color.colorPrimaryText));
            holder.unitText.setTextColor(ContextCompat.getColor(holder.unitText.getContext(), R.color.colorTextSmall));
        }
    }
}
