/*
 * Shows one product's details in a full-screen dialog and keeps the shop basket in step with what
 * the user picks there. The fragment first renders the Product it was given, then requests the
 * full product by SKU from the catalog service, and mProductCallback runs the setup and update
 * methods again on the answer. The quantity buttons, the typed quantity, the basket toggle and the
 * preference and loyalty-point spinners all write into the shared mProduct and mAmount. For a
 * product already in the basket, quantity changes go to BasketManager after an 800 ms timer, and
 * the basket callbacks then reload the basket and sometimes the product. A WebView loads the
 * shop's page for the SKU, and the page's JavaScript calls resize to set its height; on dismiss
 * the host callback receives a product chosen by selection mode.
 */
package de.dordefen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.CatalogAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.activity.ProductImageSliderActivity;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.ZoomImageView;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.PrefOption;
import de.dordefen.model.basket.WarehouseNote;
import de.dordefen.model.product.DisturberInfo;
import de.dordefen.model.product.Product;
import de.dordefen.model.product.ProductImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The suppressed lint checks cover what setupWebView does: it turns on JavaScript and registers
 * this fragment and a WebAppInterface as JavaScript bridges. The lifecycle order is onAttach,
 * which stores the context and the activity callbacks, then onCreateDialog, which uses that
 * context, then onViewCreated, which binds the views and starts the first product fetch.
 */
@SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
public class ProductDetailFragment extends DialogFragment
{
    // Holds the runtime class name. Every log call that uses it sits behind
    // MyTimeApplication.isDevMode.
    private final String TAG = this.getClass().getName();
    // Erstelle ein globales Objekt der Klasse Product und initialisiere es.
    private Product mProduct = new Product();
    // Stays null until an alternative-product card is clicked. The click then stores a clone of
    // the product shown before, onDismiss returns that clone in normal mode, and onResponse takes
    // the amount from the server response while it is non-null.
    private Product mSaveOldProduct = null;
    // Holds this fragment, passed as the parent when the favorite-list dialog is opened.
    private Fragment mFragment;
    private Context mContext;
    private Activity mActivity;
    // Erstelle ein globales Objekt von View, für Zugriffe auf dessen Elemente.
    private View mView;
    // Filled in setupDisturberInfo and read later by the promotion icon's click listener, so the
    // listener sees the info of the last product that was set up.
    private DisturberInfo disturberInfo;
    // Holds exactly two entries after setupLoyaltyPoints: index 0 is the normal purchase at the
    // regular price and index 1 is the redemption offer. The spinner position maps to 0 points or
    // to the product's needed points.
    private final ArrayList<String> loyaltyPointList = new ArrayList<>();
    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeUtility myTimeUtility;
    // Set only by the newInstance overloads that take a callback. When it is null, onDismiss
    // reports nothing.
    private IProductDetailDialogFragment mIProductDetailDialogFragment;
    // Each input source has its own timer, so a new tap on one source cancels only that source's
    // pending basket update.
    private CountDownTimer cooldownTimerMinusButton, cooldownTimerPlusButton, cooldownTimerBasketButton, cooldownTimerVirtuellKeyboard;
    private MyTimeUtility.ICallbackDialog mICallbackDialog;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private ArrayAdapter<String> adapterCustomerPreference;
    // Sperre des Warenkorb-Buttons während des Cooldowns.
    private boolean isBasketButtonWarm = false;
    // Attaching an adapter makes the spinner report an initial selection. This flag swallows that
    // first report. It is cleared after the first call and never set back, so only the first call
    // in the life of the fragment is skipped.
    private boolean avoidFirstCallCustomerPreference = true;
    // Works the same way as avoidFirstCallCustomerPreference, but for the loyalty-points spinner.
    private boolean avoidFirstCallLoyaltyPoints = true;
    // Mirrors the quantity shown in the amount field. Every change path writes it together with
    // the product's amount string, and the plus and minus handlers compare against it.
    private int mAmount = 1;
    // Assigned only in setupView, from the product that exists at that moment. The plus-button
    // checks use this cached value.
    private int amountMax = 1;
    // Written by selectedProduct when redemption is chosen, together with selectedLoyaltyPrice.
    private int selectedLoyaltyPoint = 0;
    // Speichert die Position der ScrollView.
    private float scrollPositionY = 0;
    private String selectedLoyaltyPrice = "";
    // Statusflag der Bonuspunkte.
    private boolean isLoyaltyPointsActiv = false; // Default aus!
    // Set when a postal code is submitted. The next fetchBasketSuccess clears it and reloads the
    // product, so availability for the new area is shown.
    private boolean isPostalCodeInput = false;

    // Selection mode hides the favorite, basket and alternative-product controls and shows a
    // select button instead.
    private boolean mEnabledMultiProductSearchMode = false;
    // Has three states: null means normal mode, and true or false is the selection state in
    // multi-product search. The select button sets it to true before dismissing.
    private Boolean mIsProductSelected = null;
    // Set when the server answers an amount change with a message. The following
    // fetchBasketSuccess clears it and runs initLoyaltyPoints again.
    private boolean isErrorMessage = false;
    private ArrayAdapter<String> adapterLoyaltyPoints;
    private boolean wasScrollPositionSaved = false;

    private ScrollView scrollView;

    // Synchronized on the fragment together with setProduct and updateFavoriteList. mProduct
    // starts non-null and setProduct ignores null, so the fallback only guards against a null
    // field.
    private synchronized Product getProduct()
    {
        if(mProduct == null) return new Product();
        return mProduct;
    }

    // Replaces the shown product and reapplies the SKU through setProductSku, which also
    // recomputes the in-basket flag. With keepSelection true, the incoming product inherits the
    // current loyalty selection and preference. For example, if the old product had 500 points
    // selected, the product fetched from the server keeps 500. A null argument leaves everything
    // unchanged.
    private synchronized void setProduct(Product mProduct, boolean keepSelection)
    {
        if(mProduct == null) return;
        if(keepSelection)
        {
            // Ist ein Bonuspunkte-Angebot aktiv?
            int activeLoyaltyPoints = getProduct().isLoyaltyProduct() ? getProduct().getSelectedLoyaltyPoints() : 0;
            // A value of 0 means normal purchase, so only a real redemption is carried over. The
            // incoming product keeps its own points value otherwise.
            if(activeLoyaltyPoints != 0)
                mProduct.setSelectedLoyaltyPoints(activeLoyaltyPoints);
            // prefOptions müssen gesetzt bleiben.
            mProduct.setCustomerPreference(this.mProduct.getCustomerPreference());
        }
        // The parameter shadows the field, so everything before this line reads the old product
        // through this.mProduct or getProduct, and everything after reads the new one.
        this.mProduct = mProduct;
        setProductSku(mProduct.getSku());
    }

    // A null SKU becomes the empty string. The in-basket flag is looked up right away so the
    // basket icon can show checked before the server answer arrives.
    private void setProductSku(String productSku)
    {
        if(productSku == null) productSku = "";
        getProduct().setSku(productSku); // Die Artikelnr. wird nur gespeichert, da wir das Produkt vom Server abrufen werden.
        getProduct().setIsInBasket(BasketManager.getInstance().isProductInBasket(productSku)); // Optimierung um Button sofort auf checked zu setzen.
    }

    private void setEnabledMultiProductSearchMode(boolean enabled)
    {
        this.mEnabledMultiProductSearchMode = enabled;
    }

    private void setIsProductSelected(Boolean isProductSelected)
    {
        this.mIsProductSelected = isProductSelected;
    }

    // The product is stored without keeping any selection. It serves as a placeholder until
    // mProductCallback replaces it with the server data.
    public static ProductDetailFragment newInstance(Product product, IProductDetailDialogFragment iProductDetailDialogFragment)
    {
        ProductDetailFragment frag = new ProductDetailFragment();
        frag.setProduct(product, false);
        frag.setIProductDetailDialogFragment(iProductDetailDialogFragment);
        return frag;
    }

    // Only the SKU is known, and no dismiss callback is registered, so onDismiss notifies nobody
    // for this variant.
    public static ProductDetailFragment newInstance(String product_sku)
    {
        ProductDetailFragment frag = new ProductDetailFragment();
        frag.setProductSku(product_sku);
        return frag;
    }

    // Same as the first factory, plus selection mode. The passed isProductSelected decides the
    // initial look of the select button in setupView.
    public static ProductDetailFragment newInstanceWithMultiProductSearch(Product product, Boolean isProductSelected, IProductDetailDialogFragment iProductDetailDialogFragment)
    {
        // Create a new instance of ProductDetailFragment, provide args and return it
        ProductDetailFragment frag = new ProductDetailFragment();
        frag.setProduct(product, false);
        frag.setIProductDetailDialogFragment(iProductDetailDialogFragment);
        frag.setEnabledMultiProductSearchMode(true);
        frag.setIsProductSelected(isProductSelected);
        return frag;
    }

    private void setIProductDetailDialogFragment(IProductDetailDialogFragment iProductDetailDialogFragment)
    {
        this.mIProductDetailDialogFragment = iProductDetailDialogFragment;
    }

    // Receives the result of the dialog in onDismiss. In selection mode the product is null when
    // the user did not press select.
    public interface IProductDetailDialogFragment
    {
        void dismiss(Product product); // Rückgabe des Produktes, wenn nötig, als " Parameter ".
    }

    // Inflates the detail layout. The dialog created in onCreateDialog only provides a full-screen
    // white window around it.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_product_detail, container, false);
    }

    // Uses mContext, so onAttach must have run first. The window has no title, a white background
    // and match-parent size, which turns the dialog into a full-screen page.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        // Display das Fragment in Vollbild.
        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    // In selection mode the callback gets the current product when select was pressed and null
    // otherwise. In normal mode it gets the product shown before the first alternative-product
    // click, or the current product if no such click happened.
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(mIProductDetailDialogFragment != null)
        {
            if(mIsProductSelected != null)
                mIProductDetailDialogFragment.dismiss(mIsProductSelected ? getProduct() : null);
            else
                mIProductDetailDialogFragment.dismiss(mSaveOldProduct == null ? getProduct() : mSaveOldProduct);
        }
    }

    // The order of steps matters: setupView binds most views and fills them from the initial
    // product, setupWebView starts the page load, and then the close button, scroll view,
    // promotion row and progress bars are bound. Those views are bound only after setupView, so
    // progress-bar calls made inside setupView do nothing. Only after that is the full product
    // requested.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Setze globales View-Objekt.
        mView = view;
        // Verberge die View zunächst.
        mView.setVisibility(View.GONE);
        mFragment = this;
        myTimeJsonUtility = new MyTimeJsonUtility();
        myTimeUtility = new MyTimeUtility();
        // View Elemente versehen.
        setupView();
        // WebView aktiviern und anpassen.
        setupWebView(mView);

        // ibProductAddToFavoriteList was bound in setupView, so the favorite icon can be refreshed
        // here.
        updateFavoriteList();
        tvClose = view.findViewById(R.id.button_close_dialog);
        scrollView = view.findViewById(R.id.sv_productdetail);
        llProductDetailsControls = view.findViewById(R.id.ll_product_details_controls);
        llPromotion = view.findViewById(R.id.ll_promotion);
        progressBarProductDetail = view.findViewById(R.id.progressBar_productdetail);
        progressBarWebView = view.findViewById(R.id.progressBar_webview);
        // The close button appears only when the fragment is shown as a dialog, because it
        // dismisses through getDialog.
        tvClose.setVisibility(getDialog() != null ? View.VISIBLE : View.GONE);
        llPromotion.setVisibility(View.GONE);
        tvClose.setOnClickListener(v ->
        {
            if(getDialog() != null)
                getDialog().dismiss();
        });
        // Hides the detail controls behind the progress bar until mProductCallback or a basket
        // callback hides it again.
        showProgressBarProductDetail(true);
        showProgressBarWebView(true);
        fetchProductFromServer();
    }

    private RelativeLayout rlError;
    private TableLayout tlEnergyLabelPdfWrapper;
    private LinearLayout llCustomerPrefLoyaltyPoints;
    private LinearLayout llReducedPrice;
    private LinearLayout llProductControls;
    private Button btnPostalCode;
    private TextView tvPostalCodeUnitText;
    private CardView cvProductBundle1;
    private CardView cvProductBundle2;
    private CardView cvProductBundle3;
    private LinearLayout llProductBundles;
    private ImageView ivBundle1Product;
    private ImageView ivBundle2Product;
    private ImageView ivBundle3Product;
    private TextView tvBundle1Title;
    private TextView tvBundle2Title;
    private TextView tvBundle3Title;
    private TextView tvBundle1Unit;
    private TextView tvBundle2Unit;
    private TextView tvBundle3Unit;
    private TextView tvBundle1Price;
    private TextView tvBundle2Price;
    private TextView tvBundle3Price;
    private TextView tvBundle1PriceReduced;
    private TextView tvBundle2PriceReduced;
    private TextView tvBundle3PriceReduced;
    private TextView tvBundle1BasicCharge;
    private TextView tvBundle2BasicCharge;
    private TextView tvBundle3BasicCharge;
    private TextView tvBundle1Deposit;
    private TextView tvBundle2Deposit;
    private TextView tvBundle3Deposit;
    private TextView tvStarNoteReducedPrice;
    private TextView tvBundle1Tax;
    private TextView tvBundle2Tax;
    private TextView tvBundle3Tax;
    private ConstraintLayout clBundle1;
    private ConstraintLayout clBundle2;
    private ConstraintLayout clBundle3;
    private TextView tvBundle1ProductNotAvaiable;
    private TextView tvBundle2ProductNotAvaiable;
    private TextView tvBundle3ProductNotAvaiable;
    private TextView tvTax;
    private ImageButton ibProductAddToBasket;
    private TextView tvProductTitle;
    private TextView tvPrice;
    private TextView tvPriceReduced;
    private TextView tvBasicCharge;
    private TextView tvLowestPrice;
    private TextView tvPieceWithDevice;
    private TextView tvUnitText;
    private Button btnProductDecreaseAmount;
    private Button btnProductIncreaseAmount;
    private AppCompatButton btnSelect;
    private Spinner spinnerCustomerPreference;
    private ZoomImageView ivProductImage;
    private LinearLayout llAgehint;
    private TextView tvYouthProtectionAct;
    private ImageButton ibProductAddToFavoriteList;
    private TextView tvProductNotAvailable;
    private RelativeLayout rlProductEnergyLabel;

    private RelativeLayout rlPostalCode;
    private EditText tvProductAmount;
    /**
     * Hauptmethode dient dem setzen der Objekte und Eigenschaften.
     */
    private void setupView()
    {
        View view = mView;
        // Mache die View sofort sichtbar.
        view.setVisibility(View.VISIBLE);
        rlError = view.findViewById(R.id.rl_error);
        tlEnergyLabelPdfWrapper = view.findViewById(R.id.tl_energy_label_pdf_wrapper);
        llCustomerPrefLoyaltyPoints = view.findViewById(R.id.ll_customer_pref_loyalty_points);
        llReducedPrice = view.findViewById(R.id.ll_reduced_price);
        llProductControls = view.findViewById(R.id.ll_controls);
        rlPostalCode = view.findViewById(R.id.rl_postal_code);
        btnPostalCode = view.findViewById(R.id.btn_postal_code);
        tvPostalCodeUnitText = view.findViewById(R.id.unitText_postal_code);
        llProductBundles = view.findViewById(R.id.include_product_bundles);
        tvStarNoteReducedPrice = view.findViewById(R.id.tv_star_note_reduced_price);
        tvTax = view.findViewById(R.id.tv_tax);
        ibProductAddToBasket = view.findViewById(R.id.basket);
        tvProductTitle = view.findViewById(R.id.tv_product_title);
        llAgehint = view.findViewById(R.id.ll_age_hint);
        tvYouthProtectionAct = view.findViewById(R.id.textView_youth_protection_act);
        tvPrice = view.findViewById(R.id.textView_price);
        tvPriceReduced = view.findViewById(R.id.textView_price_reduced);
        tvBasicCharge = view.findViewById(R.id.textView_basic_charge);
        tvLowestPrice = view.findViewById(R.id.tv_lowestPrice);
        tvPieceWithDevice = view.findViewById(R.id.pieceWithDevice);
        tvUnitText = view.findViewById(R.id.unitText);
        btnProductDecreaseAmount = view.findViewById(R.id.decreaseAmount);
        btnProductIncreaseAmount = view.findViewById(R.id.increaseAmount);
        ivProductImage = view.findViewById(R.id.imageView_product_image);
        tvProductNotAvailable = view.findViewById(R.id.textView_product_not_available);
        ibProductAddToFavoriteList = view.findViewById(R.id.favoritelist);
        btnSelect = view.findViewById(R.id.btn_select);
        tvUnitTextSelect = view.findViewById(R.id.unitText_select);
        rlSelect = view.findViewById(R.id.rl_select);
        ivLupe = view.findViewById(R.id.imageView_zoom);
        tvProductAmount = view.findViewById(R.id.amount);
        clBundle1 = view.findViewById(R.id.contraint_layout_bundle_1);
        clBundle2 = view.findViewById(R.id.contraint_layout_bundle_2);
        clBundle3 = view.findViewById(R.id.contraint_layout_bundle_3);
        cvProductBundle1 = view.findViewById(R.id.card_product_1);
        cvProductBundle2 = view.findViewById(R.id.card_product_2);
        cvProductBundle3 = view.findViewById(R.id.card_product_3);
        ivBundle1Product = view.findViewById(R.id.imageView_bundle_product_1);
        ivBundle2Product = view.findViewById(R.id.imageView_bundle_product_2);
        ivBundle3Product = view.findViewById(R.id.imageView_bundle_product_3);
        tvBundle1Title = view.findViewById(R.id.textView_bundle_title_1);
        tvBundle2Title = view.findViewById(R.id.textView_bundle_title_2);
        tvBundle3Title = view.findViewById(R.id.textView_bundle_title_3);
        tvBundle1Unit = view.findViewById(R.id.textView_bundle_unit_1);
        tvBundle2Unit = view.findViewById(R.id.textView_bundle_unit_2);
        tvBundle3Unit = view.findViewById(R.id.textView_bundle_unit_3);
        tvBundle1Price = view.findViewById(R.id.textView_bundle_price_1);
        tvBundle2Price = view.findViewById(R.id.textView_bundle_price_2);
        tvBundle3Price = view.findViewById(R.id.textView_bundle_price_3);
        tvBundle1PriceReduced = view.findViewById(R.id.textView_bundle_price_reduced_1);
        tvBundle2PriceReduced = view.findViewById(R.id.textView_bundle_price_reduced_2);
        tvBundle3PriceReduced = view.findViewById(R.id.textView_bundle_price_reduced_3);
        tvBundle1BasicCharge = view.findViewById(R.id.textView_bundle_basic_charge_1);
        tvBundle2BasicCharge = view.findViewById(R.id.textView_bundle_basic_charge_2);
        tvBundle3BasicCharge = view.findViewById(R.id.textView_bundle_basic_charge_3);
        tvBundle1Tax = view.findViewById(R.id.textView_bundle_tax_1);
        tvBundle2Tax = view.findViewById(R.id.textView_bundle_tax_2);
        tvBundle3Tax = view.findViewById(R.id.textView_bundle_tax_3);
        tvBundle1Deposit = view.findViewById(R.id.textView_bundle_deposit_1);
        tvBundle2Deposit = view.findViewById(R.id.textView_bundle_deposit_2);
        tvBundle3Deposit = view.findViewById(R.id.textView_bundle_deposit_3);
        tvBundle1ProductNotAvaiable = view.findViewById(R.id.product_not_available_1);
        tvBundle2ProductNotAvaiable = view.findViewById(R.id.product_not_available_2);
        tvBundle3ProductNotAvaiable = view.findViewById(R.id.product_not_available_3);
        // Ansicht für die Mehrfach-Produktsuche anpassen.
        if(mEnabledMultiProductSearchMode)
        {
            ibProductAddToFavoriteList.setVisibility(View.GONE);
            ibProductAddToBasket.setVisibility(View.GONE);
            clBundle1.setVisibility(View.GONE);
            clBundle2.setVisibility(View.GONE);
            clBundle3.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
            rlSelect.setVisibility(View.VISIBLE);
            // Markier Row als selected
            enabledButtonSelect(btnSelect, mIsProductSelected);
        }
        // Titel fokussierbar machen, damit der Fokus vom Mengenfeld genommen werden kann.
        tvProductTitle.setFocusable(true);
        // A focusable title lets the basket click take focus away from the amount field, and that
        // focus change closes the keyboard through the focus listener below.
        tvProductTitle.setFocusableInTouchMode(true);
        // Setzt die maximale Menge des Produktes.
        amountMax = getProduct().getMaxOrderQuantityValue();
        // Setzt den Startwert/aktuellen Wert des Produktes.
        mAmount = Integer.parseInt(getProduct().getAmount());
        // Entferne und verstecke den alten Preis.
        tvPriceReduced.setText("");
        tvPriceReduced.setVisibility(View.GONE);
        // Bei Klick den Bild-Slider öffnen, sofern ein Bild vorhanden ist.
        ivProductImage.setOnClickListener(view1 ->
        {
            // The slider opens only when the main image URL is non-empty, although
            // openProductImageSlider reads the separate image list.
            if(!getProduct().getImage().isEmpty())
            {
                openProductImageSlider();
            }
        });
        // The magnifier icon simply forwards its tap to the product image.
        ivLupe.setOnClickListener(view12 ->ivProductImage.performClick());
        // Initialisiere die Preferenzen.
        setupPrefOptions(view);
        setupLoyaltyPoints(view);
        setupEnergyLabel(view);
        updateBasketButton();
        // Button-Status setzen.
        updateButtonState();
        updateProductInformations();
        // Controller-Status anpassen und setzen.
        updateProductController();
        updateProductBundle();
        updateProductImage();
        // Label für brutto und netto nach Benutzerabfrage.
        if(UserLoginManager.getInstance().getShopFeatures().isNettoPriceEnabeld())
        {
            tvTax.setText(getString(R.string.basket_summary_plus_legal_vat));
            tvTax.setContentDescription(getString(R.string.imgDescPlusLegalVat));
        }
        else
        {
            tvTax.setText(getString(R.string.basket_summary_inclusive_of_vat));
            tvTax.setContentDescription(getString(R.string.imgDescInclusiveOfVat));
        }
        // Label für brutto und netto nach Benutzerabfrage.
        if(UserLoginManager.getInstance().getShopFeatures().isNettoPriceEnabeld())
        {
            tvTax.setText(getString(R.string.basket_summary_plus_legal_vat));
            tvTax.setContentDescription(getString(R.string.imgDescPlusLegalVat));
        }
        else
        {
            tvTax.setText(getString(R.string.basket_summary_inclusive_of_vat));
            tvTax.setContentDescription(getString(R.string.imgDescInclusiveOfVat));
        }
        // Aktualisiere den Status in der FavoriteList und im Button.
        updateFavoriteList();
        // Favoritenlisten-Auswahl öffnen.
        ibProductAddToFavoriteList.setOnClickListener(view13 -> setupDialogFavoriteListSelect());
        // Losing focus closes the keyboard, which is how the basket click's requestFocus on the
        // title hides it.
        tvProductAmount.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                myTimeUtility.closeKeyboard(v);
            }
        });
        // Applies a typed quantity when the keyboard's done action fires. The value is clamped to
        // the order limits, the buttons are updated, and the basket update is scheduled if the
        // product is already in the basket. Example with min 1 and max 10: typing 15 stores 10 and
        // disables plus, typing 0 stores 1 and disables minus, and typing 5 enables both. The
        // stepping value is not applied to typed input.
        tvProductAmount.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    myTimeUtility.closeKeyboard(v);
                    v.clearFocus();
                    // BasketManager is told about the loyalty selection before the old amount is
                    // read.
                    BasketManager.getInstance().updateLoyaltyProductSelected(getProduct());
                    int oldAmount = Integer.parseInt(getProduct().getAmount());
                    int MaxOrderQuantityValue = getProduct().getMaxOrderQuantityValue();
                    int MinOrderQuantityValue = getProduct().getMinOrderQuantityValue();
                    // Wenn kein Wert eingetragen wurde, setzen wir den alten Wert in das EditText.
                    if(v.getText() == null || v.getText().toString().isEmpty()) v.setText(String.valueOf(oldAmount));
                    // Lese Änderung
                    int newAmount = Integer.parseInt(v.getText().toString());
                    // Ist der eingetragene Wert größer oder gleich der Höchstmenge,
                    // dann setze die Höchstmenge und deaktiviere den Plus-Button.
                    if(newAmount >= MaxOrderQuantityValue)
                    {
                        // Versehen den Button mit dem Status.
                        changeButtonState(btnProductIncreaseAmount, R.color.colorDeactivate, false);
                        // The branches are checked in order, so a value that is at or above the
                        // maximum only disables plus and leaves minus in whatever state it had.
                        newAmount = MaxOrderQuantityValue;
                    }
                    // Ist der eingetragene Wert kleiner oder gleich der Mindestmenge,
                    // dann setze die Mindestmenge und deaktiviere den Minus-Button.
                    else if(newAmount <= MinOrderQuantityValue)
                    {
                        // Versehen den Button mit dem Status.
                        changeButtonState(btnProductDecreaseAmount, R.color.colorDeactivate, false);
                        newAmount = MinOrderQuantityValue;
                    }
                    else
                    {
                        // Versehen den Button mit dem Status.
                        changeButtonState(btnProductIncreaseAmount, R.color.colorPrimaryText, true);
                        changeButtonState(btnProductDecreaseAmount, R.color.colorPrimaryText, true);
                    }
                    // Setze den neuen Wert in die globale Variable für die Prüfe ob Button verwendet werden.
                    mAmount = newAmount;
                    tvProductAmount.setText(String.valueOf(newAmount));
                    tvProductAmount.setHint(String.valueOf(newAmount));
                    getProduct().setAmount(String.valueOf(newAmount));
                    updateBasketButton();
                    // If the clamped value equals the old amount, nothing is sent and no analytics
                    // event is tracked.
                    if(oldAmount == Integer.parseInt(getProduct().getAmount())) return true;
                    // Without the cancel, two quick edits would both reach the server. Products
                    // not in the basket only keep the new amount locally, and the basket button
                    // picks it up when adding.
                    if(cooldownTimerVirtuellKeyboard != null) cooldownTimerVirtuellKeyboard.cancel();
                    // Verwenden wir einen Timer zur Prüfung.
                    if(getProduct().isInBasket())
                        countDownTimerVirtuellKeyboard(getProduct());
                    Analytics.getInstance().trackEvent(tvProductAmount.getContext(), MyTimeApplication.EVENTUseManualProductCounter, "");
                    return true;
                }
                return false;
            }

            // Debounces by 800 ms; onTick does nothing and only onFinish matters. The Product
            // captured when the timer was scheduled is the one committed, and it is checked again
            // in case the user removed it from the basket meanwhile.
            private void countDownTimerVirtuellKeyboard(Product product)
            {
                int msTillFinished = 800;
                int countDownInterval = 1;
                cooldownTimerVirtuellKeyboard = new CountDownTimer(msTillFinished, countDownInterval)
                {
                    @Override
                    public void onTick(long l) {}

                    @Override
                    public void onFinish()
                    {
                        if(product.isInBasket())
                        {
                            BasketManager.getInstance().changeOneProductAmount(product, callbackChangeOneProductAmount);
                            MainActivity.canBasketUpdate = true;
                        }
                    }
                }.start();
            }
        });
        // Produktmenge um die Schrittweite verringern.
        btnProductDecreaseAmount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Verringert die Anzahl in der Oberfläche.
                if(mAmount > getProduct().getMinOrderQuantityValue())
                {
                    mAmount = Math.max(mAmount - getProduct().getSteppingQuantityValue(), getProduct().getMinOrderQuantityValue());
                    tvProductAmount.setText(String.valueOf(mAmount));
                    tvProductAmount.setHint(String.valueOf(mAmount));
                    getProduct().setAmount(String.valueOf(mAmount));
                    updateBasketButton();
                    // Vorherigen Timer abbrechen.
                    if(cooldownTimerMinusButton != null) cooldownTimerMinusButton.cancel();
                    // Verwenden wir ein Timer zur Prüfung.
                    if(getProduct().isInBasket())
                        countDownTimerCooldownMinus(getProduct());
                    // This compares with the stepping value, not the minimum. With step 3 the
                    // button disables once the amount drops to 3 or below, for example at 2.
                    if(mAmount < getProduct().getSteppingQuantityValue() + 1)
                        changeButtonState(btnProductDecreaseAmount, R.color.colorDeactivate, false);
                    if(mAmount < amountMax)
                        changeButtonState(btnProductIncreaseAmount, R.color.colorPrimaryText, true);
                }
            }

            // Same debounce as for the keyboard input, using the minus button's own timer.
            private void countDownTimerCooldownMinus(Product product)
            {
                int msTillFinished = 800;
                int countDownInterval = 1;
                cooldownTimerMinusButton = new CountDownTimer(msTillFinished, countDownInterval)
                {
                    @Override
                    public void onTick(long l) {}

                    @Override
                    public void onFinish()
                    {
                        if(product.isInBasket())
                        {
                            BasketManager.getInstance().changeOneProductAmount(product, callbackChangeOneProductAmount);
                            MainActivity.canBasketUpdate = true;
                        }
                    }
                }.start();
            }
        });
        // Produktmenge um die Schrittweite erhöhen.
        btnProductIncreaseAmount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Erhöht die Anzahl in der Oberfläche.
                if(mAmount + getProduct().getSteppingQuantityValue() <= amountMax)
                {
                    mAmount = mAmount + getProduct().getSteppingQuantityValue();
                    tvProductAmount.setText(String.valueOf(mAmount));
                    tvProductAmount.setHint(String.valueOf(mAmount));
                    getProduct().setAmount(String.valueOf(mAmount));
                    updateBasketButton();
                    // Vorherigen Timer abbrechen.
                    if(cooldownTimerPlusButton != null) cooldownTimerPlusButton.cancel();
                    // Verwenden wir einen Timer zur Prüfung.
                    if(getProduct().isInBasket())
                        countDownTimerCooldownPlus(getProduct());
                    // Only raises the amount, so minus is turned on again once the amount is above
                    // 1.
                    if(mAmount > 1)
                    {
                        changeButtonState(btnProductDecreaseAmount, R.color.colorPrimaryText, true);
                    }
                }
                // Runs even when no step happened, so a tap at the limit also greys out plus. With
                // amount 10, step 3 and max 10 the test 13 > 10 disables it.
                if(mAmount+getProduct().getSteppingQuantityValue() > amountMax)
                {
                    changeButtonState(btnProductIncreaseAmount, R.color.colorDeactivate, false);
                }
            }

            // Same debounce as the other quantity sources, using the plus button's own timer.
            private void countDownTimerCooldownPlus(Product product)
            {
                int msTillFinished = 800;
                int countDownInterval = 1;
                cooldownTimerPlusButton = new CountDownTimer(msTillFinished, countDownInterval)
                {
                    @Override
                    public void onTick(long l) {}

                    @Override
                    public void onFinish()
                    {
                        if(product.isInBasket())
                        {
                            BasketManager.getInstance().changeOneProductAmount(product, callbackChangeOneProductAmount);
                            MainActivity.canBasketUpdate = true;
                        }
                    }
                }.start();
            }
        });
        // Opens the activity's postal-code dialog. Non-empty input is saved through BasketManager,
        // callbackSavePostalCode then reloads the basket, and isPostalCodeInput makes that reload
        // also refetch this product.
        btnPostalCode.setOnClickListener(view14 ->
        {
            MainActivity.canBasketUpdate = true;
            mICallbackDialog.openPostalCodeDialog(new MaterialDialog.InputCallback()
            {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input)
                {
                    if(input != null && input.length() > 0)
                    {
                        isPostalCodeInput = true;
                        BasketManager.getInstance().savePostalCode(input.toString(), callbackSavePostalCode);
                    }
                }
            });
        });
        // Toggles basket membership. Removing resets the amount to the minimum, clears the
        // preference and starts an 800 ms lockout. Adding commits the current amount at once, with
        // no timer.
        ibProductAddToBasket.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Prüfe ob der Button bereits gedrückt wurde.
                if(isBasketButtonWarm) return;
                myTimeUtility.closeKeyboard(view);
                // Fokussiere das Title-Textview Element, um den Fokus vom Mengenfeld zu nehmen.
                tvProductTitle.requestFocus();
                if(getProduct().isInBasket()) // Nur wenn Produkt im Warenkorb liegt.
                {
                    // Setze die Produktmenge auf den Minimalwert, bevor das Produkt entfernt wird.
                    mAmount = getProduct().getMinOrderQuantityValue();
                    // Deaktiviere Button-state
                    updateButtonState();
                    changeButtonState(btnProductDecreaseAmount, R.color.colorDeactivate, false);
                    tvProductAmount.setText(String.valueOf(mAmount));
                    tvProductAmount.setHint(String.valueOf(mAmount));
                    getProduct().setAmount(String.valueOf(mAmount));
                    getProduct().setIsInBasket(false);
                    updateBasketButton();
                    // The in-basket flag is cleared before the server call, so the icon changes at
                    // once. A failed removal is only logged, in development mode.
                    BasketManager.getInstance().removeProduct(getProduct(), callbackRemoveProduct);
                    // Clearing the preference makes initCustomerPreferenceOptions fall back to the
                    // first option the next time it runs.
                    getProduct().setCustomerPreference(null);
                    // Warenkorb-Status in die Favoritenliste übernehmen.
                    boolean isMultipleProductInBasket = BasketManager.getInstance().isProductMultipleInBasket(getProduct().getSku());
                    FavoriteListManager.getInstance().enabledAllProductsIsInBasket(getProduct().getSku(), isMultipleProductInBasket);
                    // Flags a loyalty refresh only when the removed entry was a redemption with
                    // points selected.
                    if(isLoyaltyPointsActiv && BasketManager.getInstance().isLoyaltyPointProductInBasket(getProduct()) && getProduct().getSelectedLoyaltyPoints() > 0)
                    {
                        MainActivity.isProductDetailFragmentRefreshWithLp = true;
                    }

                    MainActivity.canBasketUpdate = true;
                    if(cooldownTimerBasketButton != null) cooldownTimerBasketButton.cancel();
                    countDownTimerCooldown();
                    isBasketButtonWarm = true;
                }
                else // Produkt hinzufügen
                {
                    String amountText = tvProductAmount.getText().toString();
                    // An empty field uses the product's stored amount. Otherwise the typed value
                    // is capped at the maximum, so typing 25 with a maximum of 20 adds 20. A typed
                    // value is not raised to the minimum here.
                    mAmount = amountText.isEmpty() ? Integer.parseInt(getProduct().getAmount()) : Math.min(Integer.parseInt(amountText), getProduct().getMaxOrderQuantityValue());
                    tvProductAmount.setText(String.valueOf(mAmount));
                    tvProductAmount.setHint(String.valueOf(mAmount));
                    getProduct().setAmount(String.valueOf(mAmount));

                    // Aktualisierte Produktinformation in das Product-Objekt übernehmen.
                    getProduct().setIsInBasket(true);
                    updateBasketButton();
                    FavoriteListManager.getInstance().enabledAllProductsIsInBasket(getProduct().getSku(), true);
                    BasketManager.getInstance().changeOneProductAmount(getProduct(), callbackChangeOneProductAmount);
                    Analytics.getInstance().trackAddToCart(mContext, getProduct());
                }
            }

            // Each onTick keeps the lock set, and onFinish releases it 800 ms after the removal.
            private void countDownTimerCooldown()
            {
                int msTillFinished = 800;
                int countDownInterval = 1;
                cooldownTimerBasketButton = new CountDownTimer(msTillFinished, countDownInterval)
                {
                    @Override
                    public void onTick(long l) {isBasketButtonWarm = true;}

                    @Override
                    public void onFinish() {isBasketButtonWarm = false;}
                }.start();
            }
        });
        btnSelect.setOnClickListener(view15 ->
        {
            // Marks the product as chosen before dismissing, so onDismiss hands the current
            // product to the callback.
            mIsProductSelected = true;
            this.dismiss();
        });
        // Each card's tag holds the SKU of an alternative product, set in updateProductBundle. A
        // click keeps a clone of the shown product for onDismiss, swaps in an empty product with
        // that SKU without keeping selections, reloads the web page and fetches the full product.
        // The other two cards behave the same way.
        clBundle1.setOnClickListener(viewSender ->
        {
            Product bundleProduct = new Product();
            String sku = viewSender.getTag().toString();
            bundleProduct.setSku(sku);
            mSaveOldProduct = myTimeUtility.cloneProduct(getProduct());
            MainActivity.canBasketUpdate = true;
            setProduct(bundleProduct, false);
            loadWebsiteProductInformation(sku);
            fetchProductFromServer();
            // Leaving focus in the amount field would keep the keyboard open over the new product.
            if(tvProductAmount.isFocused())
                tvProductAmount.clearFocus();
        });
        // Same as the first card, reading the SKU from the second card's tag.
        clBundle2.setOnClickListener(viewSender ->
        {
            Product bundleProduct = new Product();
            String sku = viewSender.getTag().toString();
            bundleProduct.setSku(sku);
            mSaveOldProduct = myTimeUtility.cloneProduct(getProduct());
            MainActivity.canBasketUpdate = true;
            setProduct(bundleProduct, false);
            loadWebsiteProductInformation(sku);
            fetchProductFromServer();
            if(tvProductAmount.isFocused())
                tvProductAmount.clearFocus();
        });
        // Same as the first card, reading the SKU from the third card's tag.
        clBundle3.setOnClickListener(viewSender ->
        {
            Product bundleProduct = new Product();
            String sku = viewSender.getTag().toString();
            mSaveOldProduct = myTimeUtility.cloneProduct(getProduct());
            MainActivity.canBasketUpdate = true;
            bundleProduct.setSku(sku);
            setProduct(bundleProduct, false);
            loadWebsiteProductInformation(sku);
            fetchProductFromServer();
            if(tvProductAmount.isFocused())
                tvProductAmount.clearFocus();
        });
    }

    // Runs from setupView and again after each server answer, so the list, adapter and listener
    // are rebuilt every time. The loyalty row is shown only for loyalty products.
    private void setupLoyaltyPoints(View view)
    {
        if(view == null) return;
        LinearLayout linearLayout = view.findViewById(R.id.linearlayout_loyalty_points);

        if(getProduct().isLoyaltyProduct())
        {
            // Setze das Flag für Bonuspunkte auf aktiv
            isLoyaltyPointsActiv = true;
            // Lade die Anzahl der erforderlichen Bonuspunkte des Produktes.
            int neededLoyaltyPoints = getProduct().getNeededLoyaltyPoints();
            // Lade den Preis des Produktes beim Einlösen der Bonuspunkte.
            String price = getProduct().getLoyaltyPrice();
            // Liste für den Adapter: erstes Element ist der Standardpreis, zweites der Bonuspreis.
            loyaltyPointList.clear();
            // The first entry offers the normal purchase at the product's regular price.
            loyaltyPointList.add(getString(R.string.placeholderLoyaltyPointsDialogBuy, getProduct().getPrice()));
            // Picks the singular text only for exactly one point, for example "1 point" versus
            // "500 points"; both texts also get the redemption price.
            loyaltyPointList.add(neededLoyaltyPoints == 1 ? getString(R.string.placeholderLoyaltyPointsDialogEncashSingular, neededLoyaltyPoints, price) : getString(R.string.placeholderLoyaltyPointsDialogEncashPlural, neededLoyaltyPoints, price));
            // Erstelle einen Adapter zum Abfüllen der Bonuspunktelisten.
            adapterLoyaltyPoints = new ArrayAdapter<String>(mContext, R.layout.spinner_item, loyaltyPointList)
            {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent)
                {
                    View v = super.getDropDownView(position, convertView, parent);
                    // Spinner element text
                    final TextView tv = (TextView) v;
                    tv.setTextColor(android.graphics.Color.BLACK);
                    return v;
                }

                @Override
                public boolean isEnabled(int position)
                {
                    // Alle Einträge bleiben auswählbar, damit auch wieder auf 0 Bonuspunkte gewechselt werden kann.
                    return true;
                }
            };
            // Textview für den Datenschutzhinweis der Bonuspunkte.
            tvLoyaltyPoints = view.findViewById(R.id.textView_loyalty_points);
            spinnerLoyaltyPoints = view.findViewById(R.id.spinner_loyalty_points);
            // Nachdem der Adapter die Liste gefüllt hat weisen wir diesen dem Spinner zu.
            spinnerLoyaltyPoints.setAdapter(adapterLoyaltyPoints);
            // View für die Bonuspunkte-Auswahlliste sichtbar machen.
            linearLayout.setVisibility(View.VISIBLE);
            // Initialisiere die Treuepunkte.
            initLoyaltyPoints();
            // Rufe die Datenschutzbedingungen auf.
            tvLoyaltyPoints.setOnClickListener(view1 ->
            {
                // Opens the loyalty privacy page in the main content container and then closes
                // this dialog.
                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_loyalty_points, true);
                MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
                myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_LOYALTY_POINTS_DATA_PRIVACY), true);
                this.dismiss();
            });
            // Treuepunkteauswahlliste.
            spinnerLoyaltyPoints.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Position 0 means buying without points, and position 1 means redeeming the
                    // product's needed points.
                    if(!avoidFirstCallLoyaltyPoints)
                    {
                        selectedProduct(position == 0 ? 0 : getProduct().getNeededLoyaltyPoints());
                    }
                    // Sorge dafür das der Initial-Aufruf nach dem Start automatisch geblockt wird.
                    avoidFirstCallLoyaltyPoints = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }
        else linearLayout.setVisibility(View.GONE);
    }

    // Shows the preference spinner only when the product has options. The label uses the key of
    // the first option, and the entries are the options' values in list order.
    private void setupPrefOptions(View view)
    {
        if(view == null) return;
        LinearLayout linearLayout = view.findViewById(R.id.linearlayout_customer_preference_wrapper);
        // Zeige die Optionen für Kundenpezifische Präferenzen an.
        if(!getProduct().getPrefOptions().isEmpty())
        {
            ArrayList<String> customerPrefList = new ArrayList<>();
            for(PrefOption prefOption : getProduct().getPrefOptions())
            {
                customerPrefList.add(prefOption.getValue());
            }

            // Adapter um die Optionen der Kundenpräferenzen anzubieten.
            adapterCustomerPreference = new ArrayAdapter<>(mContext, R.layout.spinner_item, customerPrefList);
            // Textview für die Bezeichnung der Kundenpräferenz.
            TextView tvCustomerPref = view.findViewById(R.id.textView_customer_preference);
            spinnerCustomerPreference = view.findViewById(R.id.spinner_customer_preference);
            String key = getProduct().getPrefOptions().get(0).getKey();
            tvCustomerPref.setText(getResources().getString(R.string.placeholderCustomerPreference, key));
            // Nachdem der Adapter die Liste gefüllt hat weisen wir diesen dem Spinner zu.
            spinnerCustomerPreference.setAdapter(adapterCustomerPreference);
            // View für die Präferenz-Auswahlliste sichtbar machen.
            linearLayout.setVisibility(View.VISIBLE);
            // Initialisiere die Kundenpräferenzen.
            initCustomerPreferenceOptions();
            // Präferenz-Auswahlliste.
            spinnerCustomerPreference.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Skips the spinner's first report in the life of the fragment, as described
                    // at the flag.
                    if(!avoidFirstCallCustomerPreference)
                        selectedPrefOptions(position);
                    // Sorge dafür das der Initial-Aufruf nach dem Start automatisch geblockt wird.
                    avoidFirstCallCustomerPreference = false;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }
        else linearLayout.setVisibility(View.GONE);
    }

    private WebView webView;
    private MyTimeProgressBar progressBarProductDetail;
    private MyTimeProgressBar progressBarWebView;
    private ImageView ivLupe;
    private TextView tvPromotionTitle;
    private LinearLayout llPromotion;
    private TextView tvClose;
    private TextView tvUnitTextSelect;
    private RelativeLayout rlSelect;
    private ImageButton ibPromotionIcon;
    private LinearLayout llProductDetailsControls;

    // Registered as the JavaScript object "Android". resizeWebView waits 500 ms, then evaluates
    // script that passes the page body's height to the "mytime" bridge, which is this fragment's
    // resize method.
    public class WebAppInterface
    {
        Context mContext;

        WebAppInterface(Context c)
        {
            mContext = c;
        }

        @JavascriptInterface
        public void resizeWebView(String str)
        {
            // webView stays null for products that are not online, because setupWebView then skips
            // creating it.
            if(webView != null)
            {
                webView.postDelayed(() ->
                {
                    webView.loadUrl("javascript:mytime.resize(document.body.getBoundingClientRect().height)");
                }, 500);
            }
        }
    }

    /**
     * Richtet die WebView für die Produktbeschreibung der Shop-Webseite ein.
     */
    private void setupWebView(View view)
    {
        if(view == null) return;
        if(!getProduct().isProductOnline())
        {
            LinearLayout llWrapper = view.findViewById(R.id.ll_controls);
            llWrapper.setVisibility(View.GONE);
        }
        else
        {
            webView = view.findViewById(R.id.webView_product_detail);
            webView.getSettings().setJavaScriptEnabled(true);
            // Exposes this fragment's @JavascriptInterface method resize to the page under the
            // name "mytime".
            webView.addJavascriptInterface(this, "mytime");
            webView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
            // Copy cookies into WebKits CookieJar.
            MyTimeCookieManager.getInstance().transferCookiesToWebKitsCookieJar();

            // Remote-Debugging der WebView nur im Entwicklermodus.
            if(MyTimeApplication.isDevMode)
                WebView.setWebContentsDebuggingEnabled(true);

            // Zeige den WebView-Benutzeragent an.
            if(MyTimeApplication.isDevMode)
                Log.i(TAG, "UserAgent: " + webView.getSettings().getUserAgentString());

            // Console messages from the page are logged only in development mode.
            if(MyTimeApplication.isDevMode)
            {
                webView.setWebChromeClient(new WebChromeClient()
                {
                    @SuppressLint("LongLogTag")
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
                    {
                        Log.d(TAG, "ConsoleMessage: " + consoleMessage.message());
                        return true;
                    }
                });
            }
            // Web-Callbacks können behandelt werden.
            webView.setWebViewClient(new WebViewClient()
            {
                // Navigation blockieren und stattdessen die Höhe neu berechnen lassen.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String request)
                {
                    webView.loadUrl("javascript:mytime.resize(document.body.getBoundingClientRect().height)");
                    return true;
                }

                // Hides the web progress bar shown by onPageStarted and sets the scroll view's
                // background. resize later replaces that background with the theme colour once the
                // height is known.
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    webView.scrollBy(0, 1);
                    showProgressBarWebView(false);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                    showProgressBarWebView(true);
                }

                // Load errors are only logged, in development mode; the page area keeps whatever
                // it shows.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                    super.onReceivedError(view, request, error);
                    if(MyTimeApplication.isDevMode)
                        Log.e(TAG, "Keine Antwort vom Server erhalten! " + error.getDescription());
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                {
                    if(MyTimeApplication.isDevMode)
                    {
                        if(MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL ||
                                MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL ||
                                MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_01 ||
                                MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_02 ||
                                MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_03)
                        {
                            handler.proceed();
                        }
                        else
                        {
                            super.onReceivedSslError(view, handler, error);
                        }
                    }
                    else
                    {
                        super.onReceivedSslError(view, handler, error);
                    }
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
                {
                    if(MyTimeApplication.isDevMode && MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL)
                    {
                        handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                    }
                }

                // Only the local test system routes requests through
                // myTimeUtility.handleIntercept. All others use the default handling.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request)
                {
                    if(MyTimeApplication.isDevMode)
                    {
                        if(MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL)
                        {
                            return myTimeUtility.handleIntercept(request);
                        }
                    }
                    return super.shouldInterceptRequest(webView, request);
                }
            });
            // The first page load uses the SKU that is known before the server answer.
            // Alternative-product clicks load new pages through loadWebsiteProductInformation.
            loadWebsiteProductInformation(getProduct().getSku());
        }
    }

    // Builds the page URL as SHOP_URL followed by "/_", the SKU and ".html", so SKU 12345 loads
    // SHOP_URL/_12345.html. The stored cookie is also sent as an explicit header. An empty SKU or
    // a missing WebView skips the load.
    private void loadWebsiteProductInformation(String sku)
    {
        if(sku == null || sku.isEmpty() || webView == null)
        {
            return;
        }
        // Zusätzliche Kopfzeile für den Webrequest.
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.put("Cookie", MyTimeCookieManager.getInstance().loadCookieFromPref());
        final String url = String.format(UrlManager.SHOP_URL + "/_%s.html", sku);

        webView.loadUrl(url, newHeaders);
    }

    // Called by the page's JavaScript on a WebView background thread, so the layout change is
    // posted to the UI thread. The height comes in CSS pixels and is multiplied by the screen
    // density; for example, 800 at density 2.75 becomes a height of 2200 pixels. Nothing happens
    // once the activity is invalid or the fragment is no longer visible.
    @JavascriptInterface
    public void resize(final float height)
    {
        if(!myTimeUtility.isActivityValid(mActivity)) return;

        mActivity.runOnUiThread(() ->
        {
            if(isVisible())
            {
                webView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        (int) (height * getResources().getDisplayMetrics().density)
                ));
                scrollView.setBackgroundResource(R.color.colorBackground);
                webView.scrollBy(0, 1);
            }
        });
    }

    /**
     * Aktualisiere die Anzeige für Energielabel und Beschreibungen.
     */
    private void setupEnergyLabel(View view)
    {
        if(view == null) return;
        final TableRow tableRowDetails = view.findViewById(R.id.tableRow1);
        final TableRow tableRowLinkPdf = view.findViewById(R.id.tableRow2);
        rlProductEnergyLabel = view.findViewById(R.id.linearlayout_energy_label);

        // Aktualisiere Energielabel mit Inhalt.
        if(getProduct().getEnergyLabel() != null)
        {
            TextView tvEnergyLabel = view.findViewById(R.id.textView_product_energy_label);
            ImageView ivEnergyLabelFilter =view.findViewById(R.id.imageView_energy_label);
            // Leite die Farbe ab und vergebe das Prefix.
            String energyClassColor = "#" + getProduct().getEnergyLabel().getEnergyClassColor();
            ivEnergyLabelFilter.setColorFilter(Color.parseColor(energyClassColor));
            // Vergabe der Energieklasse an den TextView.
            tvEnergyLabel.setText(getProduct().getEnergyLabel().getEnergyClass());
            rlProductEnergyLabel.setVisibility(View.VISIBLE);
            rlProductEnergyLabel.setOnClickListener(v -> {});
            if(getProduct().getEnergyLabel().getEnergyDetailLink() != null)
            {
                tableRowDetails.setOnClickListener(v -> {});
            }
            else tableRowDetails.setVisibility(View.GONE);
            if(getProduct().getEnergyLabel().getEnergyDataLink() != null)
            {
                tableRowLinkPdf.setOnClickListener(v -> {});
            }
            else tableRowLinkPdf.setVisibility(View.GONE);
        }
        else
        {
            rlProductEnergyLabel.setVisibility(View.GONE);
            tableRowDetails.setVisibility(View.GONE);
            tableRowLinkPdf.setVisibility(View.GONE);
        }
    }

    /**
     * Öffnet die Auswahl der Favoritenliste oder bei fehlender Anmeldung den passenden Hinweis.
     */
    private void setupDialogFavoriteListSelect()
    {
        // Verfügt der Benutzer über keine Authentifizierung.
        if(!UserLoginManager.getInstance().getCustomer().isLoggedIn())
        {
            // Zeige Benutzerabfrage um sich anzumelden.
            mICallbackDialog.openSiginFavoriteDialog();
            if(getDialog() != null)
                getDialog().dismiss();
            return;
        }
        // Benutzer als Gast angemeldet?
        else if(UserLoginManager.getInstance().getCustomer().isGuestLoggedIn())
        {
            // Zeige Hinweis für Gäste.
            mICallbackDialog.openGuestFavoriteDialog();
            // Ist das Element ein Dialog? Wenn ja schließen.
            if(getDialog() != null)
                getDialog().dismiss();
            return;
        }
        // Zeige Favoritenlistenauswahl an.
        FavoriteListFragment favoriteListFragment = FavoriteListFragment.newInstance(getProduct(), this::updateFavoriteList);
        MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        myTimeFragmentManager.openDialogFragment(getActivity(), favoriteListFragment, mFragment);
    }

    // Shows the promotion row when the product has valid promotion info. Tapping the icon or title
    // opens the promotion's category if a category ID is set, otherwise its link if that is set,
    // and nothing if both are empty. Both navigation paths close this dialog first through the
    // close button. The guard lets it return early until onViewCreated has bound the promotion
    // views.
    private void setupDisturberInfo(View view)
    {
        // Prüfe ebenfalls ob die View bereits initalisiert wurde.
        if(llPromotion == null || view == null || view.getContext() == null || tvClose == null) return;
        // Leite Verweis auf das Objekt ab. (Für Übersichtlichkeit)
        disturberInfo = getProduct().getDisturberInfo();
        // Prüfe ob die Promotion dieses Produktes gültig ist?
        if(getProduct().isDisturberInfoAvaiable())
        {
            llPromotion.setVisibility(View.VISIBLE);

            ibPromotionIcon = view.findViewById(R.id.imageButton_promotion);
            tvPromotionTitle = view.findViewById(R.id.textView_promotion_title);
            tvPromotionTitle.setText(disturberInfo.getTitle(tvProductTitle.getContext()));
            ibPromotionIcon.setContentDescription(disturberInfo.getLinkCaption());
            // A null bitmap keeps whatever icon the layout already shows.
            Bitmap bitmap = disturberInfo.getBitmapIcon(view.getContext());
            if(bitmap != null)
                ibPromotionIcon.setImageBitmap(bitmap);

            ibPromotionIcon.setOnClickListener(v ->
            {
                MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
                String disturberinfoLink = disturberInfo.getLink();
                String disturberinfoCategoryId = disturberInfo.getCategoryId();
                String disturberinfoTitle = disturberInfo.getTitle(ibPromotionIcon.getContext());
                if(!disturberinfoCategoryId.isEmpty())
                {
                    // Schließt die Detailansicht für Produkte.
                    tvClose.performClick();
                    mICallbackToolbar.changeToolbarTitle(disturberinfoTitle, true);
                    myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(disturberinfoCategoryId, disturberinfoTitle, 0), true);
                }
                else if(!disturberinfoLink.isEmpty())
                {
                    // Schließt die Detailansicht für Produkte.
                    tvClose.performClick();
                    myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(disturberinfoLink), true);
                    // Ändere die Titelleistenbeschreibung anhand der Informationen,
                    // andernfalls hat diese weiterhin den Titel des geöffneten Katalogs.
                    mICallbackToolbar.changeToolbarTitle(R.string.shop, true);
                }
            });
            // Klick auf den Titel löst den Klick auf das Icon aus.
            tvPromotionTitle.setOnClickListener(v -> ibPromotionIcon.performClick());
        }
        else llPromotion.setVisibility(View.GONE);
    }

    /**
     * Ändert den Preis sobald sich eine Änderung ergeben hat.
     *
     * @param isReduced
     * @param title
     * @param description
     */
    private void enabledReducedPrice(boolean isReduced, String title, String description)
    {
        if(tvPrice == null || tvPriceReduced == null) return;

        if(isReduced)
        {
            // Aktueller Preis.
            tvPrice.setText(description);
            // Alter Preis.
            tvPriceReduced.setText(title);
            // Alten Preis durchstreichen.
            tvPriceReduced.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvPriceReduced.setVisibility(View.VISIBLE);
        }
        else
        {
            // Aktueller Preis.
            tvPrice.setText(title);
            tvPriceReduced.setText("");
            tvPriceReduced.setVisibility(View.GONE);
        }
    }

    /**
     * The initLoyaltyPoints()
     * <p>
     * Setzt den Status der Bonusprodukte damit diese beim aktualisieren immer
     * auf der gleichen ausgewählten Position bleiben.
     */
    private void initLoyaltyPoints()
    {
        if(!getProduct().isLoyaltyProduct()) return;
        // Abfrage der angewählten Position.
        int selectedLoyaltyPoints = getProduct().getSelectedLoyaltyPoints();
        selectedProduct(selectedLoyaltyPoints);
        if(spinnerLoyaltyPoints != null)
        {
            if(selectedLoyaltyPoints == 0) spinnerLoyaltyPoints.setSelection(0);
            else spinnerLoyaltyPoints.setSelection(1);
        }
    }

    // Member Variablen zu Steuerung des Bonuspunkte-Systems.
    private Spinner spinnerLoyaltyPoints;
    private TextView tvLoyaltyPoints;

    // Switches between normal purchase (0) and redemption (any other value) and syncs the amount
    // and basket icon with the matching basket entry. For redemption, the stored points come from
    // getNeededLoyaltyPoints, not from the argument. If the selected variant is not in the basket,
    // the amount returns to "1".
    private void selectedProduct(int selectedLoyaltyPoints)
    {
        if(!getProduct().isLoyaltyProduct()) return;
        MainActivity.isProductDetailFragmentRefreshWithLp = true;
        boolean inLoyaltyBasket =  false;
        Product loyaltyProduct = null;

        // Normaler Kauf ohne Bonuspunkte.
        if(selectedLoyaltyPoints == 0)
        {
            inLoyaltyBasket = BasketManager.getInstance().isLoyaltyPointProductInBasket(getProduct(), 0);
            getProduct().setSelectedLoyaltyPoints(0);
            loyaltyProduct = BasketManager.getInstance().getLoyaltyProduct(getProduct().getSku(), 0);
            // The regular price is shown without a struck-through old price.
            enabledReducedPrice(false, getProduct().getPrice(), "");
        }
        else // Einlösen der Bonuspunkte.
        {
            inLoyaltyBasket = BasketManager.getInstance().isLoyaltyPointProductInBasket(getProduct(), selectedLoyaltyPoints);
            selectedLoyaltyPoint = getProduct().getNeededLoyaltyPoints();
            selectedLoyaltyPrice = getProduct().getLoyaltyPrice();
            // The regular price becomes the struck-through value and the redemption price the main
            // value, as long as the product needs any points.
            enabledReducedPrice(selectedLoyaltyPoint > 0, getProduct().getPrice(), selectedLoyaltyPrice);
            getProduct().setSelectedLoyaltyPoints(selectedLoyaltyPoint);
            loyaltyProduct = BasketManager.getInstance().getLoyaltyProduct(getProduct().getSku(), selectedLoyaltyPoint);
        }
        // Ist das Element im Warenkorb vorhanden?
        if(inLoyaltyBasket)
        {
            // Setze das Produkt in den Warenkorb-Status
            getProduct().setIsInBasket(true);
            // The amount is taken from the basket entry for this variant, so switching between the
            // two variants shows each one's own quantity.
            getProduct().setAmount(loyaltyProduct.getAmount());
            tvProductAmount.setText(getProduct().getAmount());
            tvProductAmount.setHint(getProduct().getAmount());
            mAmount = Integer.parseInt(getProduct().getAmount());
            ibProductAddToBasket.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_checked));
        }
        else
        {
            getProduct().setIsInBasket(false);
            // The reset uses a fixed "1", not the product's minimum order quantity.
            getProduct().setAmount("1");
            tvProductAmount.setText("1");
            tvProductAmount.setHint("1");
            mAmount = Integer.parseInt(getProduct().getAmount());
            ibProductAddToBasket.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_unchecked));
        }
        updateButtonState();
    }

    /**
     * The initCustomerPreferenceOptions();
     *
     * Setzt den Status der Preferenzen des Produktes damit diese beim aktualisieren immer
     * auf der gleichen Position bleiben.
     */
    private void initCustomerPreferenceOptions()
    {
        if(!getProduct().getCustomerPreference().isEmpty())
        {
            for(PrefOption option : getProduct().getPrefOptions())
            {
                if(option.getOptionName().equals(getProduct().getCustomerPreference()))
                {
                    // The adapter holds the values, so the option's value and not its name is used
                    // to find the position.
                    int position  = adapterCustomerPreference.getPosition(option.getValue());
                    spinnerCustomerPreference.setSelection(position);
                    break;
                }
            }
            // Menge des Produktes mit dieser Präferenz aus dem Warenkorb.
            String amount = BasketManager.getInstance().getAmountProdutWithPref(getProduct().getSku(), getProduct().getCustomerPreference());
            getProduct().setAmount(amount);
            tvProductAmount.setText(getProduct().getAmount());
            tvProductAmount.setHint(getProduct().getAmount());
            mAmount = Integer.parseInt(getProduct().getAmount());
            ibProductAddToBasket.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_checked));

        }
        else
        {
            // Erste Option als Präferenz setzen.
            getProduct().setCustomerPreference(getProduct().getPrefOptions().get(0).getOptionName());
        }
    }

    // Maps the chosen entry text back to an option and syncs the in-basket state for that SKU and
    // preference. The match uses contains and does not stop at the first hit, so when one value
    // contains another, the later option in the list wins. With options "large" and "extra large",
    // picking "extra large" matches both, and the later one is kept.
    private void selectedPrefOptions(int position)
    {
        String value = adapterCustomerPreference.getItem(position);
        // Setzt die ausgewählte Präferenz am Produkt.
        if((value != null) && !getProduct().getPrefOptions().isEmpty())
        {
            for(PrefOption option : getProduct().getPrefOptions())
            {
                if(value.contains(option.getValue()))
                {
                    getProduct().setCustomerPreference(option.getOptionName());
                }
            }
        }

        // If this preference is already in the basket, its basket amount is shown and the icon is
        // checked. Otherwise the amount returns to "1" and the icon is unchecked.
        if (BasketManager.getInstance().isProduktWithPrefInBasket(getProduct().getSku(), getProduct().getCustomerPreference()))
        {
            MainActivity.canBasketUpdate = false;
            // Setze das Produkt in den Warenkorb-Status
            getProduct().setIsInBasket(true);
            String amount =  BasketManager.getInstance().getAmountProdutWithPref(getProduct().getSku(), getProduct().getCustomerPreference());
            getProduct().setAmount(amount);
            tvProductAmount.setText(getProduct().getAmount());
            tvProductAmount.setHint(getProduct().getAmount());
            mAmount = Integer.parseInt(getProduct().getAmount());
            ibProductAddToBasket.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_checked));
        }
        else
        {
            MainActivity.canBasketUpdate = true;
            getProduct().setIsInBasket(false);
            getProduct().setAmount("1");
            tvProductAmount.setText("1");
            tvProductAmount.setHint("1");
            mAmount = Integer.parseInt(getProduct().getAmount());
            ibProductAddToBasket.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_unchecked));
        }
        updateButtonState();
    }
    
    /**
     * Aktualisiert das Warenkorbelement, visualisiert wird der Warenkorb-Status.
     */
    private void updateBasketButton()
    {
        if(ibProductAddToBasket == null)return;
        ibProductAddToBasket.setImageDrawable(getProduct().isInBasket() ?
                ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_checked) :
                ContextCompat.getDrawable(mContext, R.drawable.ic_addtobasket_unchecked));
    }

    /***
     * updateButtonState wird zur Steuerung des Decremented und des Incremented Buttonlogik verwendet
     */
    private void updateButtonState()
    {
        int minOrderQuantityValue = getProduct().getMinOrderQuantityValue();

        if(Integer.parseInt(getProduct().getAmount()) < minOrderQuantityValue + 1)
        {
            changeButtonState(btnProductDecreaseAmount, R.color.colorDeactivate, false);
        }
        else if(Integer.parseInt(getProduct().getAmount()) > minOrderQuantityValue)
        {
            changeButtonState(btnProductDecreaseAmount, R.color.colorPrimaryText, true);
        }

        if(mAmount + getProduct().getSteppingQuantityValue() > amountMax)
        {
            changeButtonState(btnProductIncreaseAmount, R.color.colorDeactivate, false);
        }
        else
        {
            changeButtonState(btnProductIncreaseAmount, R.color.colorPrimaryText, true);
        }
    }

    /**
     * Aktualisiert die Ansichts-Controller anhand des Produktstatus.
     */
    private void updateProductController()
    {
        if(tvProductNotAvailable != null && ivProductImage != null && llProductControls != null)
        {
            // Produkt nicht im Liefergebiet verfügbar.
            if(!getProduct().isDeliveryAreaAvailable())
            {
                // The status is compared with fixed strings, so it must be exactly "unknown" or
                // "unavailable" to match.
                if(getProduct().getDeliveryAreaAvailability().getStatus().equals("unknown"))
                {
                    // Liefergebiet unbekannt, Eingabe der Postleitzahl anbieten.
                    rlPostalCode.setVisibility(View.VISIBLE);
                    btnPostalCode.setVisibility(View.VISIBLE);
                    tvPostalCodeUnitText.setVisibility(View.VISIBLE);
                    // Verstecke Warenkorb-Elemente.
                    ibProductAddToBasket.setVisibility(View.GONE);
                    tvUnitText.setVisibility(View.GONE);
                    tvProductNotAvailable.setVisibility(View.VISIBLE);
                    ivProductImage.setAlpha((float)0.25);
                    llProductControls.setAlpha(1);
                    // Setze die Controller alle auf aktiviert.
                    MyTimeUtility.setEnabledAllViews(llProductControls, true);
                    tvProductNotAvailable.setText(tvProductNotAvailable.getContext().getString(R.string.delivery_product_unknown_area));
                    if(mEnabledMultiProductSearchMode)
                    {
                        ibProductAddToBasket.setVisibility(View.GONE);
                        tvUnitTextSelect.setVisibility(View.GONE);
                        btnSelect.setVisibility(View.GONE);
                        rlSelect.setVisibility(View.GONE);
                    }
                }
                else if(getProduct().getDeliveryAreaAvailability().getStatus().equals("unavailable"))
                {
                    rlPostalCode.setVisibility(View.GONE);
                    btnPostalCode.setVisibility(View.GONE);
                    tvPostalCodeUnitText.setVisibility(View.GONE);
                    ibProductAddToBasket.setVisibility(View.VISIBLE);
                    tvUnitText.setVisibility(View.VISIBLE);
                    // Zeige Message das Produkt nicht vorhanden in der Region.
                    tvProductNotAvailable.setVisibility(View.VISIBLE);
                    // Transparent.
                    ivProductImage.setAlpha((float) 0.25);
                    llProductControls.setAlpha((float) 0.25);
                    // Setze die Controller alle auf Disabled.
                    MyTimeUtility.setEnabledAllViews(llProductControls, false);
                    tvProductNotAvailable.setText(tvProductNotAvailable.getContext().getString(R.string.delivery_product_not_available));
                    if(mEnabledMultiProductSearchMode)
                    {
                        ibProductAddToBasket.setVisibility(View.GONE);
                        btnSelect.setVisibility(View.VISIBLE);
                        rlSelect.setVisibility(View.VISIBLE);
                        btnSelect.setEnabled(false);
                        enabledButtonSelect(btnSelect, false);
                    }
                }
            }
            else // Produkt im Liefergebiet verfügbar.
            {
                rlPostalCode.setVisibility(View.GONE);
                btnPostalCode.setVisibility(View.GONE);
                tvPostalCodeUnitText.setVisibility(View.GONE);
                ibProductAddToBasket.setVisibility(View.VISIBLE);
                tvUnitText.setVisibility(View.VISIBLE);
                // Entferne den Hinweistext
                tvProductNotAvailable.setVisibility(View.GONE);
                ivProductImage.setAlpha((float)1);
                llProductControls.setAlpha((float)1);
                MyTimeUtility.setEnabledAllViews(llProductControls, true);
                if(mEnabledMultiProductSearchMode)
                {
                    ibProductAddToBasket.setVisibility(View.GONE);
                    btnSelect.setVisibility(View.VISIBLE);
                    rlSelect.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Aktualisiere die Informationen wie Bezeichnung, Preis und Menge
     * im Falle eines Zustandswechsels.
     */
    private void updateProductInformations()
    {
        if(tvPrice == null || tvProductAmount == null || tvBasicCharge == null || tvLowestPrice == null ||
                tvProductTitle == null || tvUnitText == null || tvUnitTextSelect == null || tvPieceWithDevice == null)return;
        // Lade Mengenwert anhand des globalen Objektes.
        tvProductAmount.setText(getProduct().getAmount());
        tvProductAmount.setHint(getProduct().getAmount());
        // Bezeichnung anhand des globalen Objektes.
        tvProductTitle.setText(getProduct().getTitle());
        // Lade Preisinformationen.
        tvPrice.setText(getProduct().getPrice());
        // Lade Grundpreis.
        tvBasicCharge.setText(getProduct().getBasicCharge());

        if(getProduct().isPriceReduced())
            enabledReducedPrice(true, getProduct().getDefaultPrice(), getProduct().getPrice());
        else
            enabledReducedPrice(false, getProduct().getPrice(), "");
        // Beschreibung der Einheit.
        tvPieceWithDevice.setText(getProduct().getUnit(tvPieceWithDevice.getContext()));
        // Aktualisiere SetText
        if(!getProduct().getUnitText(mContext).isEmpty())
        {
            tvUnitText.setText(getProduct().getUnitText(mContext));
            // In selection mode the unit text appears next to the select button instead of the
            // basket controls.
            tvUnitText.setVisibility(!mEnabledMultiProductSearchMode ? View.VISIBLE : View.GONE);
            tvUnitTextSelect.setText(getProduct().getUnitText(mContext));
            tvUnitTextSelect.setVisibility(View.VISIBLE);
            tvPostalCodeUnitText.setText(getProduct().getUnitText(tvPostalCodeUnitText.getContext()));
            tvPostalCodeUnitText.setVisibility(View.VISIBLE);
        }
        else // Es gibt kein Maßeinheitstext.
        {
            tvUnitText.setVisibility(View.GONE);
            tvUnitTextSelect.setVisibility(View.GONE);
            tvPostalCodeUnitText.setVisibility(View.GONE);
        }

        if(getProduct().isNeedsAgeVerification())
        {
            // Links in the age notice open in the browser through the callback, not inside the
            // dialog.
            String htmlText = mContext.getString(R.string.placeholderYouthProtectionAct, getProduct().getAgeVerificationNoticeUrl());
            // Links im Hinweistext werden im Browser geöffnet.
            myTimeUtility.setTextViewHtml(tvYouthProtectionAct, htmlText, new MyTimeUtility.CallbackWithParameter<String>()
            {
                @Override
                public void call(String parameter)
                {
                    myTimeUtility.openBrowser(mContext, parameter);
                }
            });
            llAgehint.setVisibility(View.VISIBLE);
        }
        else
        {
            llAgehint.setVisibility(View.GONE);
        }
        // Vergib den günstigsten Produktpreis an die View
        if(getProduct().isLowestPriceAvailable())
        {
            tvLowestPrice.setText(mContext.getResources().getString(R.string.placeholderLowestPrice, getProduct().getLowestPrice()));
            tvLowestPrice.setVisibility(View.VISIBLE);
        }
        else
            tvLowestPrice.setVisibility(View.GONE);
    }

    // Fills up to three alternative-product cards from the product's relation list. Card 1 is
    // shown for any non-empty list and card 2 from two entries on. Card 3 is shown only when the
    // list has exactly three entries. Each card's tag receives the alternative's SKU for the click
    // handlers in setupView.
    private void updateProductBundle()
    {
        if(llProductBundles == null) return;
        String productSku = getProduct().getSku();
        // Ermittle die Liste der alternativen Produkte.
        ArrayList<Product> listAlternativeProducts = getProduct().getProductRelationList().getProductListAlternative(productSku);
        // Liste leer?
        if(listAlternativeProducts.isEmpty())
        {
            // Verstecke alle Bundles.
            cvProductBundle1.setVisibility(View.GONE);
            cvProductBundle2.setVisibility(View.GONE);
            cvProductBundle3.setVisibility(View.GONE);
            tvStarNoteReducedPrice.setVisibility(View.GONE);
        }
        else
        {
            cvProductBundle1.setVisibility(View.VISIBLE);
            cvProductBundle2.setVisibility(View.GONE);
            cvProductBundle3.setVisibility(View.GONE);
            // Erstes Alternativprodukt
            Product productObject = listAlternativeProducts.get(0);
            // Produktbezeichnung
            tvBundle1Title.setText(productObject.getProductPackageGroup().getBundleTextAlternative(productSku));
            // Produktgrößenbezeichnung
            tvBundle1Unit.setText(productObject.getUnitText(mContext));
            // Produktpreis
            tvBundle1Price.setText(productObject.getPrice());
            // Grundpreis
            tvBundle1BasicCharge.setText(productObject.getBasicCharge());
            // Tag dem Produkt vergeben
            clBundle1.setTag(productObject.getSku());
            // Setzt das Produktbild für das angezeigte Produkt ein.
            setBundleImage(productObject.getImage(), ivBundle1Product);
            // Aktualisiere Text für reduzierte Preis
            setBundleReducedText(tvBundle1Price, tvBundle1PriceReduced, productObject);
            // Benutzerabfrage wegen Netto oder Bruttopreise.
            setBundleNettoPrice(tvBundle1Tax);
            // Aktualisiere Pfandangaben.
            setBundleDeposit(tvBundle1Deposit, productObject);
            // Zeigt den * Hinweis für reduzierte Preise an.
            if(getProduct().isPriceReduced() || productObject.isPriceReduced())
            {
                tvStarNoteReducedPrice.setVisibility(View.VISIBLE);
            }
            else tvStarNoteReducedPrice.setVisibility(View.GONE);
            // Prüft ob Produkte im Online Shop frei vorhanden sind?
            if(productObject.isProductOnline())
            {
                // Ausblendung des Produkt-Nicht-Vorhanden-Text.
                tvBundle1ProductNotAvaiable.setVisibility(View.GONE);
                // Setzt Farbe
                tvBundle1Title.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                // Setzt Farbe
                tvBundle1Unit.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                // Setzt Farbe
                tvBundle1PriceReduced.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                // Setzt Farbe
                tvBundle1Price.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextPrice));
                // Setzt Farbe
                tvBundle1BasicCharge.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                // Setzt Farbe
                tvBundle1Tax.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                // Setzt Farbe
                tvBundle1Deposit.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                // Stellt Transparenz ein.
                ivBundle1Product.setAlpha(1f);
                // Bundle ist klickbar.
                clBundle1.setEnabled(true);
            }
            else // Nicht online verfügbar.
            {
                // Einblendung des Produkt-Nicht-Vorhanden-Text.
                tvBundle1ProductNotAvaiable.setVisibility(View.VISIBLE);
                // Setzt Farbe
                tvBundle1Title.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Setzt Farbe
                tvBundle1Unit.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Setzt Farbe
                tvBundle1PriceReduced.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Setzt Farbe
                tvBundle1Price.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Setzt Farbe
                tvBundle1BasicCharge.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Setzt Farbe
                tvBundle1Tax.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Setzt Farbe
                tvBundle1Deposit.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                // Stellt Transparenz ein.
                ivBundle1Product.setAlpha(0.2f);
                // Bundle ist nicht klickbar.
                clBundle1.setEnabled(false);
            }
            // Sind weitere Produkte vorhanden?
            if(listAlternativeProducts.size() >= 2)
            {
                // Card 2 is filled the same way as card 1, from the second entry.
                cvProductBundle2.setVisibility(View.VISIBLE);
                // Zweites Alternativprodukt
                productObject = listAlternativeProducts.get(1);
                // Produktbezeichnung
                tvBundle2Title.setText(productObject.getProductPackageGroup().getBundleTextAlternative(productSku));
                // Produktgrößenbezeichnung
                tvBundle2Unit.setText(productObject.getUnitText(mContext));
                // Produktpreis
                tvBundle2Price.setText(productObject.getPrice());
                // Grundpreis
                tvBundle2BasicCharge.setText(productObject.getBasicCharge());
                // Tag dem Produkt vergeben
                clBundle2.setTag(productObject.getSku());
                // Setzt das Produktbild für das angezeigte Produkt ein.
                setBundleImage(productObject.getImage(), ivBundle2Product);
                // Aktualisiere reduzierte Preise.
                setBundleReducedText(tvBundle2Price, tvBundle2PriceReduced, productObject);
                // Benutzerabfrage wegen Netto oder Bruttopreise.
                setBundleNettoPrice(tvBundle2Tax);
                // Aktualisiere Pfandangaben.
                setBundleDeposit(tvBundle2Deposit, productObject);
                // Prüft ob Produkte im Online Shop frei vorhanden sind?
                if(productObject.isProductOnline())
                {
                    // Ausblendung des Produkt-Nicht-Vorhanden-Text.
                    tvBundle2ProductNotAvaiable.setVisibility(View.GONE);
                    // Setzt Farbe
                    tvBundle2Title.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                    // Setzt Farbe
                    tvBundle2Unit.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                    // Setzt Farbe
                    tvBundle2PriceReduced.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                    // Setzt Farbe
                    tvBundle2Price.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextPrice));
                    // Setzt Farbe
                    tvBundle2BasicCharge.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                    // Setzt Farbe
                    tvBundle2Tax.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                    // Setzt Farbe
                    tvBundle2Deposit.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                    // Stellt Transparenz ein.
                    ivBundle2Product.setAlpha(1f);
                    // Bundle ist klickbar.
                    clBundle2.setEnabled(true);
                }
                else // Nicht online verfügbar.
                {
                    // Einblendung des Produkt-Nicht-Vorhanden-Text.
                    tvBundle2ProductNotAvaiable.setVisibility(View.VISIBLE);
                    // Setzt Farbe
                    tvBundle2Title.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Setzt Farbe
                    tvBundle2Unit.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Setzt Farbe
                    tvBundle2PriceReduced.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Setzt Farbe
                    tvBundle2Price.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Setzt Farbe
                    tvBundle2BasicCharge.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Setzt Farbe
                    tvBundle2Tax.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Setzt Farbe
                    tvBundle2Deposit.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                    // Stellt Transparenz ein.
                    ivBundle2Product.setAlpha(0.2f);
                    // Bundle ist nicht klickbar.
                    clBundle2.setEnabled(false);
                }
                if(listAlternativeProducts.size() == 3)
                {
                    // Card 3 is filled the same way, from the third entry.
                    cvProductBundle3.setVisibility(View.VISIBLE);
                    // Drittes Alternativprodukt
                    productObject = listAlternativeProducts.get(2);
                    // Produktbezeichnung
                    tvBundle3Title.setText(productObject.getProductPackageGroup().getBundleTextAlternative(productSku));
                    // Produktgrößenbezeichnung
                    tvBundle3Unit.setText(productObject.getUnitText(mContext));
                    // Produktpreis
                    tvBundle3Price.setText(productObject.getPrice());
                    // Grundpreis
                    tvBundle3BasicCharge.setText(productObject.getBasicCharge());
                    // Tag dem Produkt vergeben
                    clBundle3.setTag(productObject.getSku());
                    // Setzt das Produktbild für das angezeigte Produkt ein.
                    setBundleImage(productObject.getImage(), ivBundle3Product);
                    // Aktualisiere reduzierte Preise.
                    setBundleReducedText(tvBundle3Price, tvBundle3PriceReduced, productObject);
                    // Das Label für Netto oder Bruttopreise.
                    setBundleNettoPrice(tvBundle3Tax);
                    // Aktualisiere Pfandangaben.
                    setBundleDeposit(tvBundle3Deposit, productObject);
                    // Prüft ob Produkte im Online Shop frei vorhanden sind?
                    if(productObject.isProductOnline())
                    {
                        // Ausblendung des Produkt-Nicht-Vorhanden-Text.
                        tvBundle3ProductNotAvaiable.setVisibility(View.GONE);
                        // Setzt Farbe
                        tvBundle3Title.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                        // Setzt Farbe
                        tvBundle3Unit.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                        // Setzt Farbe
                        tvBundle3PriceReduced.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                        // Setzt Farbe
                        tvBundle3Price.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextPrice));
                        // Setzt Farbe
                        tvBundle3BasicCharge.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                        // Setzt Farbe
                        tvBundle3Tax.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                        // Setzt Farbe
                        tvBundle3Deposit.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                        // Stellt Transparenz ein.
                        ivBundle3Product.setAlpha(1f);
                        // Bundle ist klickbar.
                        clBundle3.setEnabled(true);
                    }
                    else // Nicht online verfügbar.
                    {
                        // Einblendung des Produkt-Nicht-Vorhanden-Text.
                        tvBundle3ProductNotAvaiable.setVisibility(View.VISIBLE);
                        // Setzt Farbe
                        tvBundle3Title.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Setzt Farbe
                        tvBundle3Unit.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Setzt Farbe
                        tvBundle3PriceReduced.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Setzt Farbe
                        tvBundle3Price.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Setzt Farbe
                        tvBundle3BasicCharge.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Setzt Farbe
                        tvBundle3Tax.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Setzt Farbe
                        tvBundle3Deposit.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisabled));
                        // Stellt Transparenz ein.
                        ivBundle3Product.setAlpha(0.2f);
                        // Bundle ist nicht klickbar.
                        clBundle3.setEnabled(false);
                    }
                }
            }
        }
    }

    // Loads the image through Glide with the application context and disk caching, showing the
    // default photo on error. An empty URL leaves whatever image the view already shows.
    private void setBundleImage(String productImageUrl, ImageView imageView)
    {
        if(productImageUrl == null || productImageUrl.isEmpty() || imageView == null) return;
        // Wenn ein Bild vorhanden ist(eine Url gesetzt ist), dann lade es.
        Glide.with(mContext.getApplicationContext()).load(productImageUrl)
            .error(R.drawable.photo_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Aktualisiere reduzierte Preise.
     *
     * @param baseReducedPrice
     * @param reducedPrice
     * @param listAlternativeProduct
     */
    private void setBundleReducedText(TextView baseReducedPrice, TextView reducedPrice, Product listAlternativeProduct)
    {
        // Ist das Produkt im Preis reduziert?
        if(baseReducedPrice != null && reducedPrice != null && listAlternativeProduct != null)
        {
            if(listAlternativeProduct.isPriceReduced())
            {
                baseReducedPrice.setText(listAlternativeProduct.getPrice());
                // Alten Preis durchstreichen.
                reducedPrice.setPaintFlags(baseReducedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                reducedPrice.setText(listAlternativeProduct.getDefaultPrice());
                reducedPrice.setVisibility(View.VISIBLE);
                reducedPrice.setText(getString(R.string.placheholderStar, listAlternativeProduct.getDefaultPrice()));
            }
            else
            {
                reducedPrice.setVisibility(View.INVISIBLE);
                tvPriceReduced.setText(getString(R.string.placheholderStar, tvPriceReduced.getText().toString()));
            }
        }
    }

    // Picks the "plus VAT" or "incl. VAT" label according to the shop's net-price feature.
    private void setBundleNettoPrice(TextView nettoPrice)
    {
        if(nettoPrice == null) return;
        // Aktualisiere das Label für brutto oder netto nach Benutzerabfrage.
        if(UserLoginManager.getInstance().getShopFeatures().isNettoPriceEnabeld())
            nettoPrice.setText(mContext.getString(R.string.basket_summary_plus_legal_vat));
        else
            nettoPrice.setText(mContext.getString(R.string.basket_summary_inclusive_of_vat));
    }

    // An empty deposit string hides the deposit line. A null TextView is not checked.
    private void setBundleDeposit(TextView depositPrice, Product listAlternativeProduct)
    {
        if(listAlternativeProduct == null) return;
        // Ist überhaupt ein Pfand vorhanden?
        if(!listAlternativeProduct.getDeposit().isEmpty())
        {
            depositPrice.setVisibility(View.VISIBLE);
            depositPrice.setText(mContext.getString(R.string.placeholderProductDeposit, listAlternativeProduct.getDeposit()));
        }
        else depositPrice.setVisibility(View.GONE);
    }

    /**
     * Aktualisiert das Produktbild wenn eine Verknüpfung gegeben ist.
     */
    private void updateProductImage()
    {
        if(mContext == null || ivProductImage == null) return;
        // Wenn ein Bild vorhanden ist(eine Url gesetzt ist), dann lade es.
        if(!getProduct().getImage().isEmpty())
        {
            Glide.with(mContext.getApplicationContext()).load(getProduct().getImage())
                .error(R.drawable.photo_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivProductImage);
        }
        else // Kein Bild vorhanden.
        {
            // Lade Standardbild aus den Ressourcen.
            Bitmap productImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_default);
            ivProductImage.setImageBitmap(productImage);
        }
    }

    // Passes the src of every entry in the product's image list to the slider activity as the
    // string list extra "productImages".
    private void openProductImageSlider()
    {
        Intent intent = new Intent(mContext, ProductImageSliderActivity.class);
        ArrayList<ProductImage> productImageFullList = getProduct().getImages();
        ArrayList<String> productImageList = new ArrayList<>();
        for(ProductImage productImage : productImageFullList)
            productImageList.add(productImage.getSrc());

        intent.putStringArrayListExtra("productImages", productImageList);
        startActivity(intent);
    }

    /**
     * Aktualisiert den Status des Produktes in der Favoritenliste und das Icon des Buttons.
     */
    private synchronized void updateFavoriteList()
    {
        FavoriteListManager.getInstance().updateProductStateInFavoriteList(getProduct());
        ibProductAddToFavoriteList.setImageDrawable(getProduct().isInFavoriteList() ? ContextCompat.getDrawable(mContext, R.drawable.ic_addtofavoritelist_checked) :  ContextCompat.getDrawable(mContext, R.drawable.ic_addtofavoritelist_unchecked));
    }

    // Stores the context and, for an activity, casts it to the three callback interfaces; a
    // missing interface raises ClassCastException with a readable message. With a non-activity
    // context the callbacks stay null.
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        if(mContext instanceof Activity)
        {
            mActivity = (Activity) context;
            try
            {
                mICallbackDialog = (MyTimeUtility.ICallbackDialog) mActivity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) mActivity;
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) mActivity;
            }
            catch(ClassCastException e)
            {
                throw new ClassCastException(mActivity + " must implement MyTimeUtility.ICallbackDialog, MyTimeUtility.ICallbackActivity and MyTimeToolbarManager.ICallbackToolbar!");
            }
        }
    }

    private static final float VIEW_TRANSPARENT = (float)0.25;
    private static final float VIEW_OPAQUE = (float)1.0;

    // Restores the scroll position saved in onPause, once, then clears the flag.
    @Override
    public void onStart()
    {
        super.onStart();
        if(scrollView != null && wasScrollPositionSaved)
        {
            // Stelle den Bildlaufpositionswert wieder her.
            scrollView.scrollTo(0, (int)scrollPositionY);
            wasScrollPositionSaved = false;
        }
    }

    // Marks the shown product as in the basket, and updates the favorite list, when a basket entry
    // with its SKU and a stored preference exists. Then it saves the scroll position for onStart.
    @Override
    public void onPause()
    {
        super.onPause();
        if(BasketManager.getInstance().getBasketProductSize() > 0)
        {
            for(Product iteratedProduct : BasketManager.getInstance().getLocalBasket().getProducts())
            {
                if(BasketManager.getInstance().isProduktWithPrefInBasket(iteratedProduct.getSku(), iteratedProduct.getCustomerPreference()))
                {
                    if(getProduct().getSku().equals(iteratedProduct.getSku()))
                    {
                        getProduct().setIsInBasket(true);
                        FavoriteListManager.getInstance().enabledAllProductsIsInBasket(getProduct().getSku(), true);
                    }
                }
            }
        }
        if(scrollView != null)
        {
            // Speichere den Bildlaufpositionswert.
            scrollPositionY = scrollView.getScrollY();
            wasScrollPositionSaved = true;
        }
    }

    // After a successful removal the basket is fetched again; the progress shown here is hidden by
    // fetchBasketSuccess or by the product reload it starts. A failure is only logged, while the
    // UI already shows the product as removed.
    BasketManager.CallbackRemoveProduct callbackRemoveProduct = new BasketManager.CallbackRemoveProduct()
    {
        @Override
        public void removeProductSuccess()
        {
            // Server nach den aktuellsten Basketänderungen abfragen.
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);

            // Analytics.
            Analytics.getInstance().trackRemoveFromCart(mContext, getProduct());
            showProgressBarProductDetail(true);
        }

        @Override
        public void removeProductFailure(String errorMsg)
        {
            if(MyTimeApplication.isDevMode)
                Log.e(TAG, errorMsg);
        }
    };

    // Runs after every basket reload. If a loyalty selection is no longer in the basket, the
    // product is reloaded and the progress stays until onResponse; after a postal-code change the
    // product is also reloaded; otherwise the progress is hidden. It then repeats the loyalty
    // setup after an amount message, refreshes the drawer and app bar, and may hand over to the
    // info banner's postal-code page.
    BasketManager.CallbackFetchBasket callbackFetchBasket = new BasketManager.CallbackFetchBasket()
    {
        @Override
        public void fetchBasketSuccess()
        {
            int selectedLoyaltyProductPoints = getProduct().getSelectedLoyaltyPoints();
            // Kurzprüfung ob die letzte Bonuspunkte-Aktion auch in der Liste vorhanden ist und Bonuspunkte aktiv sind?
            if(isLoyaltyPointsActiv && !BasketManager.getInstance().isLoyaltyPointProductInBasket(getProduct(), selectedLoyaltyProductPoints))
            {
                // Progress anzeigen.
                showProgressBarProductDetail(true);
                // Neuladen des Produktes und in unserer View anpassen.
                fetchProductFromServer();
                // Markiere, dass das Fragment mit Bonuspunkten neu geladen wird.
                MainActivity.isProductDetailFragmentRefreshWithLp = true;
            }
            // Wurde eine neue Postleitzahl eingetragen?
            else if(isPostalCodeInput)
            {
                isPostalCodeInput = false;
                fetchProductFromServer();
            }
            // Sonst nur den Progress ausblenden.
            else showProgressBarProductDetail(false);

            if(isErrorMessage)
            {
                isErrorMessage = false;
                initLoyaltyPoints();
            }
            mICallbackActivity.updateDrawerAndAppBar();
            // Handelt es sich hierbei um eine InfoBanner Aktion??
            if(InfoBannerManager.getInstance().isFeatureAvailable() && InfoBannerManager.getInstance().canPostalCodeFragmentShow())
            {
                // The dialog is closed first so the postal-code page opens in the main container
                // without this dialog on top.
                tvClose.performClick();
                InfoBannerManager.getInstance().openPostalCodeFragment(getActivity());
            }
        }

        @Override
        public void fetchBasketFailure(String errorMsg)
        {
            if(MyTimeApplication.isDevMode)
                Log.e(TAG, errorMsg);
        }
    };

    // A non-empty server message is shown before the basket is fetched again. Failures are only
    // logged.
    private final BasketManager.CallbackSavePostalCode callbackSavePostalCode = new BasketManager.CallbackSavePostalCode()
    {
        @Override
        public void savePostalCodeSuccess(String responseMessage)
        {
            if(!responseMessage.isEmpty())
            {
                // Zeige die Meldung zurück vom Server.
                mICallbackDialog.openDialog(responseMessage);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void savePostalCodeFailure(String errorMsg)
        {
            if(MyTimeApplication.isDevMode)
                Log.e(TAG, errorMsg);
        }
    };
    // A non-empty message from the server is shown and sets isErrorMessage, so the loyalty setup
    // runs again after the basket reload. A warehouse warning instead opens the shifted-delivery
    // dialog, whose choices return through callbackWarehouse.
    BasketManager.CallbackChangeOneProductAmount callbackChangeOneProductAmount = new BasketManager.CallbackChangeOneProductAmount()
    {
        @Override
        public void changeOneProductAmountSuccess(String responseMessage)
        {
            if(!responseMessage.isEmpty())
            {
                mICallbackDialog.openDialog(responseMessage);
                isErrorMessage = true;
                updateButtonState();
                showProgressBarProductDetail(true);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void changeOneProductAmountFailure(String errorMsg)
        {
            if(MyTimeApplication.isDevMode)
                Log.e(TAG, errorMsg);
        }

        @Override
        public void changeOneProductAmountWarning(WarehouseNote warehouseNote)
        {
            mICallbackDialog.openShiftedDeliveryDateDialog(warehouseNote, callbackWarehouse);
        }
    };

    // Handles the user's answer to the shifted-delivery dialog: either move the delivery date for
    // the SKU, or accept reduced quantities. With reduced quantities, the first updated product's
    // amount is shown here before all of them are sent.
    private final MainActivity.CallbackWarehouse callbackWarehouse = new MainActivity.CallbackWarehouse()
    {
        @Override
        public void shiftDeliveryDate(String product_sku)
        {
            BasketManager.getInstance().changeShiftedDeliveryDate(product_sku, callbackChangeShiftedDeliveryDate);
        }

        @Override
        public void reduceProduct(ArrayList<Product> updatedProducts)
        {
            if(tvProductAmount != null && !updatedProducts.isEmpty())
            {
                getProduct().setAmount(updatedProducts.get(0).getAmount());
                tvProductAmount.setText(getProduct().getAmount());
                tvProductAmount.setHint(getProduct().getAmount());
            }
            BasketManager.getInstance().changeManyProductAmount(updatedProducts, callbackChangeManyProductsAmount);
        }
    };

    // Shows any server message about changed quantities, then fetches the basket again.
    private final BasketManager.CallbackChangeManyProductsAmount callbackChangeManyProductsAmount = new BasketManager.CallbackChangeManyProductsAmount()
    {
        @Override
        public void changeManyProductAmountSuccess(String responseMessage)
        {
            // Wurde eine Änderung in der Liefermenge geändert?
            if(!responseMessage.isEmpty())
            {
                // Zeige die Änderungen sofort an (Warning)
                mICallbackDialog.openDialog(responseMessage);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void changeManyProductAmountFailure(String errorMsg)
        {
            if(MyTimeApplication.isDevMode)
                Log.e(TAG, errorMsg);
        }
    };

    // After the date change the basket is fetched again, with progress shown until
    // fetchBasketSuccess.
    private final BasketManager.CallbackChangeShiftedDeliveryDate callbackChangeShiftedDeliveryDate = new BasketManager.CallbackChangeShiftedDeliveryDate()
    {
        @Override
        public void changeShiftedDeliveryDateSuccess()
        {
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
            showProgressBarProductDetail(true);
        }

        @Override
        public void changeShiftedDeliveryDateFailure(String errorMsg)
        {
            if(MyTimeApplication.isDevMode)
                Log.e(TAG, errorMsg);
        }
    };

    // Dieses Methode prüft, ob die Antwort ein gültiges Produkt enthält.
    private boolean isProductIdCorrect(JsonElement jsonProduct)
    {
        boolean isProductAvaiable = false;
        Product product = null;
        if(jsonProduct.getAsJsonObject().isJsonObject() &&  myTimeJsonUtility != null
            && jsonProduct.getAsJsonObject().toString().contains("result"))
            if(jsonProduct.getAsJsonObject().get("result").isJsonObject())
                product = myTimeJsonUtility.deserialize(jsonProduct.getAsJsonObject().get("result"), Product.class);
        if(product != null && !product.getTitle().equals("")) // String Comparsion
            isProductAvaiable = true;
        return isProductAvaiable;
    }

    /**
     * Verarbeitet die Produktdaten vom Server und aktualisiert die Ansicht.
     */
    private final Callback<JsonElement> mProductCallback = new Callback<JsonElement>()
    {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
        {
            try
            {
                JsonElement jsonResponseBasket = response.body();
                // A null body shows the error dialog and returns right away, before the
                // progress-hiding step after the try block.
                if(jsonResponseBasket == null)
                {
                    mICallbackDialog.openDialog(R.string.errorMsgUnknownError);
                    return;
                }
                // Lade die gespeicherten Informationen in das globale Object.
                Product product = myTimeJsonUtility.deserialize(jsonResponseBasket.getAsJsonObject().get("data"), Product.class);
                setProduct(product, true);
                // Prüft ob das Produkt vorhanden ist.(InBasket).
                boolean isProductInBasket = BasketManager.getInstance().isProductInBasket(getProduct().getSku());
                // The points needed are read before the basket check, because they tell the
                // redemption entry apart from the normal one.
                int neededPoints = getProduct().getNeededLoyaltyPoints(); // Benötigte Bonuspunkte, um den Basket abgleichen zu können.
                getProduct().setIsInBasket(isProductInBasket);

                // Evtl. ist das Produkt bereits vorhanden?
                if(isProductInBasket)
                {
                    // Wenn der Basket das Loyalty Produkt enthält,
                    // dann MUSS die Menge aus dem Loyalty Objekt entnommen werden.
                    if(BasketManager.getInstance().isLoyaltyPointProductInBasket(getProduct(), neededPoints))
                    {
                        // Produkt Objekt mit den Bonuspunkten
                        Product loyaltyProduct = BasketManager.getInstance().getLoyaltyProduct(getProduct().getSku());
                        getProduct().setAmount(loyaltyProduct.getAmount());
                    }
                    else // Produkt ist vorhanden und nicht aus dem Bonuspunktbereich.
                    {
                        Product cachedProduct = BasketManager.getInstance().getProductInBasket(getProduct().getSku());
                        getProduct().setAmount(cachedProduct.getAmount());
                    }
                }
                else // Produkt ist nicht im Basket.
                {
                    // After an alternative-product click, the amount from the server is used and
                    // copied into mAmount. Otherwise the previous mAmount is kept, so a quantity
                    // chosen before the reload survives it.
                    if(mSaveOldProduct != null)
                    {
                        String amount = getProduct().getAmount();
                        mAmount = Integer.parseInt(amount);
                        getProduct().setAmount(amount);
                    }
                    else getProduct().setAmount(String.valueOf(mAmount));
                }
                // Runs again because the server data may add preference options or loyalty
                // information the initial product did not have.
                setupPrefOptions(mView);
                setupLoyaltyPoints(mView);

                setupEnergyLabel(mView);
                // Aktualisiere DisturberInfo mit Inhalt.
                setupDisturberInfo(mView);

                // Runs after setupLoyaltyPoints has built the spinner, so the spinner position can
                // be set.
                initLoyaltyPoints();
                // Aktualisiere die Ansicht anhand des aktualisierten Produkts.
                updateBasketButton();
                updateButtonState();
                updateProductController();
                updateProductInformations();
                updateProductBundle();
                updateFavoriteList();
                updateProductImage();
                Analytics.getInstance().trackProductViewed(mContext, getProduct());
            }
            catch (Exception e)
            {
                if(MyTimeApplication.isDevMode) e.printStackTrace();
                mICallbackDialog.openDialog(R.string.errorMsgUnknownError);
            }
            showProgressBarProductDetail(false);
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t)
        {
            if(MyTimeApplication.isDevMode)
            {
                String message = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mProductCallback)";
                Log.e(TAG, message);
            }
            showProgressBarProductDetail(false);
            mICallbackDialog.openDialog(R.string.errorMsgUnknownError);
        }
    };

    // Asynchronous: only the SKU is sent, and all view updates happen in mProductCallback.
    private void fetchProductFromServer()
    {
        Map<String, String> urlParameter = new HashMap<>();
        urlParameter.put("product_sku", getProduct().getSku());
        CatalogAction.getInstance().fetchProduct(urlParameter, mProductCallback);
    }

    // Controls the detail progress bar and the web progress bar together.
    public void showProgressBar(boolean visible)
    {
        showProgressBarProductDetail(visible);
        showProgressBarWebView(visible);
    }

    // The progress bar and the detail controls take turns, so the controls are hidden while
    // loading. This does nothing until onViewCreated has bound both views.
    public void showProgressBarProductDetail(boolean visible)
    {
        if(progressBarProductDetail == null || llProductDetailsControls == null)return;
        progressBarProductDetail.setVisibility(visible ? View.VISIBLE : View.GONE);
        llProductDetailsControls.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void showProgressBarWebView(boolean visible)
    {
        if(progressBarWebView == null)return;
        progressBarWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showErrorMessage(boolean isError)
    {

        if(rlProductEnergyLabel == null || rlError == null || tlEnergyLabelPdfWrapper ==null || llCustomerPrefLoyaltyPoints == null
            || llReducedPrice == null || tvProductTitle == null || llProductControls == null|| tvTax == null)
            return;
        // Produktdetails nicht sichtbar machen.
        rlError.setVisibility(isError ? View.VISIBLE : View.GONE);
        tvProductTitle.setVisibility(isError ? View.GONE : View.VISIBLE);
        rlProductEnergyLabel.setVisibility(isError ? View.GONE : View.VISIBLE);
        tlEnergyLabelPdfWrapper.setVisibility(isError ? View.GONE : View.VISIBLE);
        llCustomerPrefLoyaltyPoints.setVisibility(isError ? View.GONE : View.VISIBLE);
        llReducedPrice.setVisibility(isError ? View.GONE : View.VISIBLE);
        llProductControls.setVisibility(isError ? View.GONE : View.VISIBLE);
        tvTax.setVisibility(isError ? View.GONE : View.VISIBLE);
    }

    /**
     * Lädt das Produkt erneut vom Server und zeigt währenddessen den Progress an.
     */
    public void updateLayout()
    {
        // Zeige Progress.
        showProgressBar(true);
        // Laden der angegebenen Produktinformationen.
        fetchProductFromServer();
    }

    // Switches the select button between selected (white text on the basket shape, "selected"
    // text) and unselected (disabled-colour text on the disabled shape, "select" text).
    private void enabledButtonSelect(Button buttonSelect, boolean isSelected)
    {
        if(buttonSelect == null) return;
        int colorButton, stringResId;
        int selectState;
        if(isSelected)
        {
            colorButton = ContextCompat.getColor(mContext, R.color.colorWhite);
            stringResId = R.string.button_selected;
            selectState = R.drawable.buttonshape_basket;
        }
        else
        {
            colorButton = ContextCompat.getColor(mContext, R.color.colorTextDisabled);
            stringResId = R.string.button_select;
            selectState = R.drawable.buttonshape_basket_disabled;
        }
        // setBackground setzt das Padding zurück, daher wird es vorher gesichert.
        int paddingLeft = buttonSelect.getPaddingLeft();
        int paddingRight = buttonSelect.getPaddingRight();
        int paddingTop = buttonSelect.getPaddingTop();
        int paddingBottom = buttonSelect.getPaddingBottom();
        // Setze den Button auf den aktuellen Status.
        buttonSelect.setBackground(ContextCompat.getDrawable(mContext, selectState));
        // Restore padding
        buttonSelect.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Setze die Farbe an den Text.
        buttonSelect.setTextColor(colorButton);
        // Setze den korrekten Text.
        buttonSelect.setText(mContext.getString(stringResId));
    }

    // Sets the button's text colour and enabled state together. The button is expected to be bound
    // already; it is not null-checked.
    private void changeButtonState(Button button, int colorId, boolean state)
    {
        button.setTextColor(ContextCompat.getColor(mContext, colorId));
        button.setEnabled(state);
    }
}
