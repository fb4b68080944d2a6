/*
 * Shows either a category grid with banners or a paged product list, depending on a request type
 * taken from the fragment arguments: catalog, offers, search, barcode, top sellers, order items,
 * favourite lists, or products handed in directly. Each factory writes the arguments, onCreate
 * reads them, and onViewCreated either redisplays cached products or calls loadData. loadData
 * picks the server call and sends every answer to catalogCallback, and onLoadDataSuccess parses it
 * into handleCategoriesAndBanner or handleProducts. handleProducts fills mProductList, rebuilds
 * the adapter, asks for filters to decide whether the filter button shows, and installs a scroll
 * listener that raises the nextPage offset and calls loadData again. Basket and favourite actions
 * go through BasketManager and FavoriteListManager callbacks, most of which end in a basket fetch
 * that can reload the list when updateProductList is set.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.CatalogAction;
import de.dordefen.action.FavoriteListAction;
import de.dordefen.action.UserAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.CatalogCategoriesAdapter;
import de.dordefen.adapter.CatalogProductsAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.ArrayHelper;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.CustomHashMap;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.RecyclerViewOnScrollListenerLoadData;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.Action;
import de.dordefen.model.Banner;
import de.dordefen.model.Category;
import de.dordefen.model.CategoryItem;
import de.dordefen.model.basket.WarehouseNote;
import de.dordefen.model.favorite.Favorite;
import de.dordefen.model.filter.Filter;
import de.dordefen.model.product.Product;
import de.dordefen.model.product.ProductGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Zeigt entweder:
 * <ul>
 * <li> Allgemeine Produkt-Kategorien an
 * <li> Produkt-Kategorien deren Unterkategorien
 * <li> Produkt-Kategorien mit dessen Produkten
 * <li> Produkt-Kategorien mit dessen Produkten als Angebote
 * <li> Produkt-Kategorien mit dessen Produkten als Topseller
 * <li> Alle bisher gekauften Produkte
 * <li> Nach Produkt-Kategorie Name suchen
 * <li> Nach Produkt-Kategorie Name suchen und dessen Produkten
 * <li> Ean-Barcode eines Produktes suchen
 * <li> Favoriten Listen
 * </ul>
 */
public class CatalogFragment extends Fragment implements CatalogProductsAdapter.ICatalogProductsAdapter, CatalogCategoriesAdapter.ICatalogCategoriesAdapter {
    /**
     * Uses the runtime class name, so log lines from a subclass carry the subclass name.
     */
    private final String TAG = getClass().getName();

    /**
     * Request types are stored under "requestType". They choose the analytics screen in onStart,
     * the server call in loadData and the parsing branch in onLoadDataSuccess; REQUEST_NO makes no
     * call and shows only the products passed to setProducts.
     */
    public static final int REQUEST_CATALOG = 0;
    public static final int REQUEST_OFFERS = 1;
    public static final int REQUEST_SEARCH = 2;
    public static final int REQUEST_TOPSELLER = 3;
    public static final int REQUEST_BARCODE = 4;
    public static final int REQUEST_ORDER = 5;
    public static final int REQUEST_FAVORITELIST = 6;
    public static final int REQUEST_NO = 7;

    /**
     * Keys of mParameters for CatalogAction requests. KEY_NEXT_PAGE carries the product offset as
     * a string. The two *_OLD keys are put into the refine filter map by onCreate and
     * resetItemList, not into the request parameters.
     */
    public static final String KEY_PARENT_ID = "parent_id";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_SEARCH_QUERY_KEYWORD = "search_query_keyword";
    public static final String KEY_PRODUCT_EAN = "product_ean";
    public static final String KEY_NEXT_PAGE = "nextPage";
    public static final String KEY_ONLY_OFFERS = "onlyOffers";
    public static final String KEY_CATEGORY_ID_OLD = "category_id_old";
    public static final String KEY_CATEGORY_NAME_OLD = "category_name_old";

    //25 products are loaded per page
    public static final int PRODUCT_LIST_STEPS = 25;
    /**
     * Alpha values for action mode icons in toggleSelection, on the 0 to 255 scale of
     * Drawable.setAlpha; the lower value dims an item that is disabled.
     */
    private static final int iconTransparent = 100;
    private static final int iconOpaque = 255;

    /**
     * The JSON and fragment manager helpers are created in onStart, not onCreate, so they are null
     * until the first start; onLoadDataSuccess and loadDescription return or skip parsing while
     * the JSON helper is null.
     */
    private MyTimeUtility myTimeUtility;
    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeFragmentManager myTimeFragmentManager;

    /**
     * Column counts of the tablet category grid built in handleCategoriesAndBanner, chosen by the
     * current orientation.
     */
    private final int MAX_COLUNM_PORTRAIT = 3;
    private final int MAX_COLUNM_LANDSCAPE = 4;

    /**
     * Normally fixed by the arguments, but the collation dialog's search button switches it to
     * REQUEST_SEARCH at runtime.
     */
    private int requestType;
    /**
     * Views of fragment_catalog, all null until onViewCreated; the show and error helpers
     * null-check them because server callbacks can arrive when no view exists.
     */
    private MyTimeProgressBar mProgressBar;
    private LinearLayout mLinearLayoutError;
    private RelativeLayout llSuccess;
    private TextView mTextViewError;
    private Button mBackToShop;
    private TextView tvEmptyFavoriteList;

    //Whether the category description still has to be loaded
    private boolean needToLoadDescription = true;

    /**
     * Always this fragment, set in onCreate; passed as the parent when dialog fragments are
     * opened.
     */
    private Fragment mFragment;
    /**
     * Starts as a vertical list and is replaced by a GridLayoutManager on tablets; the grid is a
     * subclass, so scrollToPosition and findFirstCompletelyVisibleItemPosition work on either.
     */
    private LinearLayoutManager mLayoutManager;
    private FloatingActionButton mFloatingActionButton;
    private RecyclerView mRecyclerView;
    /**
     * Non-null only while multi-select is active; then a product tap toggles its selection instead
     * of opening details. onDestroyActionMode resets it to null.
     */
    private ActionMode mActionMode;

    /**
     * Guards setRecyclerViewDivider so the divider decoration is added at most once per created
     * view; onViewCreated resets it for a new view.
     */
    private boolean mItemDecorationVisible = false;
    /**
     * Position restored with scrollToPosition after each adapter rebuild; the scroll listener
     * updates it, and the detail and basket reloads read it from the layout manager first.
     */
    private int firstVisiblePosition = 0;
    /**
     * Offset sent as nextPage. It starts at PRODUCT_LIST_STEPS, and onLoadDataSuccess treats that
     * value as the first page; onLoadMore sets pageCount * 25, e.g. page count 3 gives 75.
     */
    private int mNextProductLoad = 25;
    /**
     * Product count at the last load-more request; onLoadMore skips a request while the count is
     * unchanged, so one page is not asked for twice while its answer is pending.
     */
    private int mLastProductListSize = 0;

    /**
     * Timestamps for the one-second tap debounce of the filter button (1) and of opening product
     * details (2).
     */
    private long lastClickTime1 = 0, lastClickTime2 = 0;

    /**
     * Set in onAttach and not cleared in onDetach; the four callbacks are the activity cast to the
     * interfaces it must implement.
     */
    private Context context;
    private Activity activity;
    private MyTimeUtility.ICallbackDialog mICallbackDialog;
    private MyTimeUtility.ICallbackSnackbar mICallbackSnackbar;
    private MyTimeUtility.ICallbackActivity mICallbackActivity;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    /**
     * onCreate overwrites this with the "categoryId" argument, which is null for factories that do
     * not set that key. For REQUEST_SEARCH it holds the search text, and for collation searches
     * the chosen suggestion.
     */
    private String mCategoryID = "210000000"; //Root category at the beginning
    /**
     * Order id for REQUEST_ORDER; whichFavoriteList is 0 for a null favourite, and
     * fetchBasketSuccess refreshes the favourite list only when it is non-zero.
     */
    private String whichOrderId = "";
    private int whichFavoriteList = 0;
    private String mSelectedCategoryName = "";

    /**
     * Both adapters are recreated on every display call rather than updated in place.
     */
    private CatalogProductsAdapter mCatalogProductAdapter;
    private CatalogCategoriesAdapter mCatalogCategoriesAdapter;

    /**
     * Selection count from the last toggleSelection; shown in the snackbar after selected
     * favourites reach the basket.
     */
    private int selectedProductCount = 0;
    /**
     * mFavorite comes only from setFavorite, which also sets isFavoriteListUsed; updateProductList
     * makes the next successful basket fetch reload the list.
     */
    private Favorite mFavorite;
    private boolean isFavoriteListUsed = false;
    private boolean updateProductList = false;
    private String searchQuery = "";
    private boolean mAlreadyLoaded = false;
    /**
     * Set when favourites are put into the basket so fetchBasketSuccess can refresh that list
     * once; isBarcodeScanningFail makes the next handleProducts show the error layout and then
     * clears itself.
     */
    private boolean isBasketItemClicked = false;
    private boolean isBarcodeScanningFail = false;
    /**
     * Products last sent from favourites to the basket, passed to analytics on success;
     * trackProductSave is the product of the last single add or remove, for cart analytics.
     */
    private ArrayList<Product> productHistoryList = new ArrayList<>();
    private RefineFragment refineFragment;
    private Product trackProductSave = null;

    /**
     * Query parameters of the next request. They accumulate across page loads for catalog, offers
     * and search, are cleared in onViewCreated and by several loadData branches, and are replaced
     * with an empty map in onPause.
     */
    private Map<String, String> mParameters = new HashMap<>();

    //Categories
    private final List<CategoryItem> mCategoryList = new ArrayList<>();

    /**
     * Last parsed server result, banner and description rows included; reused to redisplay the
     * list when the view is recreated.
     */
    private Product[] mProductsHelper = new Product[0];
    /**
     * Backing list of the product adapter. handleProducts appends to it, skipping entries it
     * already contains, so pages accumulate until the list is cleared.
     */
    private final List<Product> mProductList = new ArrayList<>();

    /**
     * One shared sentinel row that showProgressBarInProductList appends at the end while the next
     * page loads and removes again.
     */
    private final Product itemProgressBar = new Product();
    /**
     * Index of the product whose detail dialog is open, or -1; the dialog listener writes the
     * returned product back at this index.
     */
    private int productPosition = -1;
    /**
     * Guards isProgressBarInProductListShowing, which is read and written inside a posted
     * runnable.
     */
    private final Object lock = new Object();
    private boolean isProgressBarInProductListShowing;

    private CustomWebViewFragment customWebViewFragment;
    private ProductDetailFragment productDetailFragment;

    /**
     * Filter choices from RefineFragment. getURLMap feeds mParameters, and getFilterFacet is
     * passed separately to the catalog and search calls.
     */
    private CustomHashMap mMapRefineSelectedFilterOptions = new CustomHashMap();

    /**
     * Kept so handleProducts can remove the previous paging listener before adding a new one;
     * otherwise each rebuild would add one more listener, each able to trigger loads.
     */
    private RecyclerView.OnScrollListener mProductScrollListener;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment;
     * state is passed through the factories' arguments.
     */
    public CatalogFragment() {
    }

    /**
     * Stores only the request type, so category, order and favourite fields stay at their argument
     * defaults.
     */
    public static CatalogFragment newInstance(int requestType) {
        CatalogFragment catalogFragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        catalogFragment.setArguments(bundle);
        return catalogFragment;
    }

    /**
     * The first parameter means different things by type: for REQUEST_ORDER it is stored as the
     * order id, for catalog, barcode, search and topseller as "categoryId". For example
     * newInstance("abc", REQUEST_SEARCH) makes loadData send "abc" as the search keyword; other
     * types store only the type.
     */
    public static CatalogFragment newInstance(String whichOrderId, int requestType) {
        CatalogFragment catalogFragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        if (requestType == REQUEST_ORDER) {
            bundle.putString("whichOrderId", whichOrderId);
        } else if (requestType == REQUEST_CATALOG || requestType == REQUEST_BARCODE || requestType == REQUEST_SEARCH || requestType == REQUEST_TOPSELLER) {
            bundle.putString("categoryId", whichOrderId);
        }
        bundle.putInt("requestType", requestType);
        catalogFragment.setArguments(bundle);
        return catalogFragment;
    }

    /**
     * Verwendung für die Catalog-Kategorieanzeige
     */
    public static CatalogFragment newInstance(String categoryId, String categoryName, int requestType) {
        // Stores the category id and name; onCreate copies both into the refine filter map as the
        // starting category.
        CatalogFragment catalogFragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        bundle.putInt("requestType", requestType);
        catalogFragment.setArguments(bundle);
        return catalogFragment;
    }

    /**
     * Favoriten Liste
     */
    public static CatalogFragment newInstance(Favorite favorite, int requestType) {
        // The favourite and its products are set on the instance fields, not in the arguments, so
        // only the list id survives in the bundle; for REQUEST_FAVORITELIST, onViewCreated reads
        // the products again from FavoriteListManager.
        CatalogFragment catalogFragment = new CatalogFragment();
        int id = favorite != null ? favorite.getId() : 0;
        List<Product> products = new ArrayList<>(Arrays.asList(FavoriteListManager.getInstance().getProducts(favorite)));
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        bundle.putInt("whichFavoriteList", id);
        catalogFragment.setFavorite(favorite);
        catalogFragment.setProducts(products);
        catalogFragment.setArguments(bundle);
        return catalogFragment;
    }

    /**
     * Copies the list into mProductsHelper for onViewCreated to display. A null list leaves the
     * previous array unchanged.
     */
    public void setProducts(List<Product> products) {
        if (products != null) {
            mProductsHelper = new Product[products.size()];
            for (int i = 0; i < products.size(); i++) {
                mProductsHelper[i] = products.get(i);
            }
        }
    }

    /**
     * Also marks the fragment as a favourite screen, which turns on the empty-list checks in
     * onResume and onLoadDataSuccess.
     */
    public synchronized void setFavorite(Favorite favorite) {
        this.isFavoriteListUsed = true;
        this.mFavorite = favorite;
    }

    /**
     * Never returns null: without a stored favourite it returns a new Favorite, so callers can
     * call isFavoriteEmpty directly.
     */
    public synchronized Favorite getFavorite() {
        return mFavorite != null ? mFavorite : new Favorite();
    }

    @Override
    public void onStart() {
        super.onStart();
        switch (requestType) {
            case REQUEST_CATALOG:
                Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENShop);
                break;
            case REQUEST_BARCODE:
                Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENBarcode);
                break;
            case REQUEST_TOPSELLER:
                Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENTopseller);
                break;
            case REQUEST_OFFERS:
                Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENOffers);
                break;
            case REQUEST_ORDER:
                Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENOrders);
                break;
            case CatalogFragment.REQUEST_FAVORITELIST:
                Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENFavoriteList);
                break;
        }

        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        myTimeJsonUtility = new MyTimeJsonUtility();

        if (MainActivity.canCatalogFragmentUpdate) {
            MainActivity.canCatalogFragmentUpdate = false;
            updateLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mParameters = new HashMap<>();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mICallbackSnackbar = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;

        myTimeUtility = new MyTimeUtility();

        if (getArguments() != null) {
            mCategoryID = getArguments().getString("categoryId");
            requestType = getArguments().getInt("requestType");
            whichOrderId = getArguments().getString("whichOrderId");
            whichFavoriteList = getArguments().getInt("whichFavoriteList");

            String categoryName = getArguments().getString("categoryName");
            mMapRefineSelectedFilterOptions.put(KEY_CATEGORY_ID_OLD, mCategoryID);
            mMapRefineSelectedFilterOptions.put(KEY_CATEGORY_NAME_OLD, categoryName);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mParameters.clear();

        //Initialize UI
        mFloatingActionButton = view.findViewById(R.id.fab);
        mLinearLayoutError = view.findViewById(R.id.linearlayout_error);
        llSuccess = view.findViewById(R.id.linearLayout_success);
        mTextViewError = view.findViewById(R.id.textViewError);
        mBackToShop = view.findViewById(R.id.button_back_to_shop);
        tvEmptyFavoriteList = view.findViewById(R.id.tv_empty_favoritelist_error);

        //UI initializes
        mFloatingActionButton.setOnClickListener(eventView -> {
            // Ignores taps within 1000 ms of the last accepted one; taps at 5000 ms and 5600 ms
            // leave the second ignored, one at 6100 ms is accepted.
            long currentClickTime = SystemClock.elapsedRealtime();
            if (currentClickTime - lastClickTime1 < 1000) {
                return;
            }
            lastClickTime1 = SystemClock.elapsedRealtime();
            // The refine result replaces the filter map and rebuilds the parameters from its URL
            // map, then resets the offset to the first page and the scroll position to the top
            // before reloading.
            refineFragment = RefineFragment.newInstance(mCategoryID, mSelectedCategoryName, mMapRefineSelectedFilterOptions, (selectedFilterMap, selectedCategoryName) -> {
                mMapRefineSelectedFilterOptions = selectedFilterMap;
                mSelectedCategoryName = selectedCategoryName;
                mParameters.clear();
                mParameters.putAll(mMapRefineSelectedFilterOptions.getURLMap());
                mNextProductLoad = 25;
                firstVisiblePosition = 0;
                showProgressBar(true);
                loadData();
                needToLoadDescription = true;
            });
            myTimeFragmentManager.openDialogFragment(getActivity(), refineFragment, mFragment);
        });

        // Clears the search view and the whole fragment stack, then opens the root catalog with
        // the shop title.
        mBackToShop.setOnClickListener(v -> {
            mICallbackToolbar.clearSearchView();
            MyTimeFragmentManager fragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
            fragmentManager.clearFragmentStack(activity);
            onCategoryClick("210000000", v.getContext().getString(R.string.toolbar_title_shop), REQUEST_CATALOG, false);
        });

        //Layout Manager
        mRecyclerView = view.findViewById(R.id.recyclerview);
        // A vertical list by default; handleCategoriesAndBanner swaps in a grid on tablets.
        mLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //Divider for items
        mItemDecorationVisible = false;
        // On a first creation the category list is still empty; it holds items only when the view
        // is rebuilt after categories were shown.
        if (mCategoryList.size() > 0) {
            setRecyclerViewDivider(view);
        }
        //Progress bar
        mProgressBar = view.findViewById(R.id.progressBar);

        // Stays hidden until getFilterCallback reports at least one filter.
        mFloatingActionButton.hide();

        // Favourite screens always read the current products from FavoriteListManager, since the
        // list may have changed since the factory ran.
        if (requestType == REQUEST_NO) {
            handleProducts(mProductsHelper);
        } else if (requestType == REQUEST_FAVORITELIST) {
            mProductList.clear();
            mProductsHelper = FavoriteListManager.getInstance().getProducts(getFavorite());
            handleProducts(mProductsHelper);
        } else if (mAlreadyLoaded && mProductList.size() > 0 && !hasProductListLoyaltyPoints()) {
            handleProducts(mProductsHelper);
        } else {
            showProgressBar(true);
            loadData();
        }

        // Marks the fragment as loaded after its first view creation so a later recreation from
        // the back stack can reuse the cached products.
        if (savedInstanceState == null) {
            if (!mAlreadyLoaded) {
                mAlreadyLoaded = true;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
            try {
                //Make sure, the implementing activity subordinate a specific interface
                mICallbackDialog = (MyTimeUtility.ICallbackDialog) activity;
                mICallbackSnackbar = (MyTimeUtility.ICallbackSnackbar) activity;
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeUtility.ICallbackDialog, MyTimeUtility.ICallbackSnackbar, MyTimeUtility.ICallbackActivity, MyTimeToolbarManager.ICallbackToolbar and MyTimeUtility.ICallbackActivity!");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    /**
     * Daten vom Server laden
     */
    public void loadData() {
        tvEmptyFavoriteList.setVisibility(View.GONE);
        if (mMapRefineSelectedFilterOptions == null) {
            mMapRefineSelectedFilterOptions = new CustomHashMap();
        }
        Map<String, ArrayList<String>> filterFacet = mMapRefineSelectedFilterOptions.getFilterFacet();
        switch (requestType) {
            case REQUEST_CATALOG:
                mParameters.put(KEY_PARENT_ID, mCategoryID);
                mParameters.put(KEY_NEXT_PAGE, String.valueOf(mNextProductLoad));
                CatalogAction.getInstance().fetchCatalogOrProduct(mParameters, filterFacet, catalogCallback);
                break;
            case REQUEST_OFFERS:
                mParameters.put(KEY_PARENT_ID, mCategoryID);
                mParameters.put(KEY_NEXT_PAGE, String.valueOf(mNextProductLoad));
                mParameters.put(KEY_ONLY_OFFERS, "1");
                CatalogAction.getInstance().fetchCatalogOrProduct(mParameters, filterFacet, catalogCallback);
                break;
            case REQUEST_SEARCH:
                searchQuery = mCategoryID;
                mParameters.put(KEY_SEARCH_QUERY_KEYWORD, searchQuery);
                mParameters.put(KEY_NEXT_PAGE, String.valueOf(mNextProductLoad));
                if (!mParameters.containsKey("sortMethod")) {
                    mParameters.put("sortMethod", "besthit");
                }
                CatalogAction.getInstance().searchProductName(mParameters, filterFacet, catalogCallback);
                needToLoadDescription = false;
                break;
            case REQUEST_BARCODE:
                mParameters.clear();
                mParameters.put(KEY_PRODUCT_EAN, MyTimeApplication.SCAN_RESULT);
                CatalogAction.getInstance().searchProductEan(mParameters, catalogCallback);
                needToLoadDescription = false;
                break;
            case REQUEST_TOPSELLER:
                mParameters.clear();
                UserAction.getInstance().fetchTopseller(catalogCallback);
                needToLoadDescription = false;
                break;
            case REQUEST_ORDER:
                mParameters.clear();
                UserLoginManager.getInstance().fetchOrdersProducts(whichOrderId, catalogCallback);
                needToLoadDescription = false;
                break;
            case REQUEST_FAVORITELIST:
                mParameters.clear();
                FavoriteListAction.getInstance().fetchAll(catalogCallback);
                needToLoadDescription = false;
                break;
            case REQUEST_NO:
                showProgressBar(false);
                mParameters.clear();
                break;
        }
    }

    /**
     * Asks for the filters available for the category, or for the search keyword in search mode;
     * the answer only shows or hides the filter button.
     */
    private void loadFilter() {
        Map<String, String> parameters = new HashMap<>();
        if (requestType == REQUEST_SEARCH) {
            parameters.put(KEY_SEARCH_QUERY_KEYWORD, mCategoryID);
        } else {
            parameters.put(KEY_CATEGORY_ID, mCategoryID);
        }
        CatalogAction.getInstance().fetchFilter(parameters, getFilterCallback);
    }

    /**
     * Wird ausgeführt, wenn eine Antwort vom Server angekommen ist.
     */
    private void onLoadDataSuccess(Response<JsonElement> response) {
        MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
        JsonElement jsonElement = response.body();
        if (jsonElement == null ||
            myTimeJsonUtility == null) {

            return;
        } else if (!isVisible()) {
            return;
        }

        // Classifies the answer by a substring of the serialised JSON: if any element anywhere has
        // "type":"category", the whole answer is treated as categories.
        boolean isJsonElementCategory = jsonElement.toString().contains("\"type\":\"category\"");

        if (isJsonElementCategory) {
            Category[] categories = getCategoriesFromJsonElement(jsonElement);
            Banner[] banner = getBannerFromJsonElement(jsonElement);
            handleCategoriesAndBanner(categories, banner);
            //Hide filter button
            mFloatingActionButton.hide();
        } else {
            // A requested offset equal to PRODUCT_LIST_STEPS means a first-page load, so old rows
            // are replaced; offsets such as 50 or 75 append. Branches that cleared mParameters get
            // null here and clear the list themselves.
            String asd = this.mParameters.get(CatalogFragment.KEY_NEXT_PAGE);
            if (mParameters != null &&
                asd != null &&
                mParameters.containsKey(CatalogFragment.KEY_NEXT_PAGE) &&
                asd.equals(String.valueOf(CatalogFragment.PRODUCT_LIST_STEPS))) {

                mProductList.clear();
            }
            if (requestType == REQUEST_SEARCH) {
                // Search results are read from data.elements as an array; the search text, not the
                // category, is what mCategoryID holds in this mode.
                Product[] productsFromSearch = myTimeJsonUtility.deserialize(jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").getAsJsonArray(), Product[].class);
                mProductsHelper = productsFromSearch;
                int countFoundProducts = mProductsHelper != null ? mProductsHelper.length : 0;

                // No hits opens the no-collation message and the error layout; the search is
                // tracked with its hit count either way.
                if (countFoundProducts == 0) {
                    collationDialog("");
                    showNotResult();
                } else {
                    handleProducts(mProductsHelper);
                }

                //GA search request
                Analytics.getInstance().trackSearch(context, searchQuery, countFoundProducts);
            } else if (requestType == REQUEST_BARCODE) {
                mProductList.clear();
                Product[] products = getProductsFromJsonElement(jsonElement);

                mProductsHelper = products;

                // Exactly one product counts as found. More than one means only alternatives
                // matched and a dialog says so; none sets isBarcodeScanningFail so handleProducts
                // shows the error layout.
                if (products != null && products.length > 0) {
                    if (products.length == 1) {
                        Analytics.getInstance().trackBarcodeScanning(context, MyTimeApplication.EVENTBarcodeScannerProductFound, MyTimeApplication.SCAN_RESULT);
                    } else {
                        mICallbackDialog.openDialog(R.string.errorMsgNotFoundProductAlternative);
                        Analytics.getInstance().trackBarcodeScanning(context, MyTimeApplication.EVENTBarcodeScannerAlternatives, MyTimeApplication.SCAN_RESULT);
                    }
                } else {
                    mICallbackDialog.openDialog(R.string.errorMsgNotFoundProductEan);
                    Analytics.getInstance().trackBarcodeScanning(context, MyTimeApplication.EVENTBarcodeScannerProductNotFound, MyTimeApplication.SCAN_RESULT);
                    isBarcodeScanningFail = true;
                }
                handleProducts(mProductsHelper);
            } else if (requestType == REQUEST_ORDER) {
                mProductList.clear();
                Product[] products = getProductsFromOrder(jsonElement);

                // An empty order becomes null, which handleProducts turns into an empty array.
                if (products.length > 0) {
                    mProductsHelper = products;
                } else {
                    mProductsHelper = null;
                }
                handleProducts(mProductsHelper);
            } else if (requestType == REQUEST_FAVORITELIST) {
                mProductList.clear();
                // Rebuilds the manager's favourite lists from the answer first, then reads this
                // fragment's favourite from it.
                FavoriteListManager.getInstance().createFavoriteCatalogList(jsonElement);
                mProductsHelper = FavoriteListManager.getInstance().getProducts(getFavorite());

                handleProducts(mProductsHelper);
            } else {
                Product[] products = getProductsFromJsonElement(jsonElement);

                mProductsHelper = products;

                Banner[] banners = getBannerFromJsonElement(jsonElement);

                // Banner rows are added only when the first banner has a non-empty type. Inserting
                // banner i at position i keeps their order ahead of the products: banners A, B and
                // products P1, P2 give A, B, P1, P2.
                if (banners != null && banners.length > 0 && !banners[0].getType().equals("")) {

                    for (int loop = 0; loop < banners.length; loop++) {
                        Product bannerProduct = new Product();
                        bannerProduct.setItemViewType(CatalogProductsAdapter.ITEM_SLIDESHOW);
                        bannerProduct.setBanner(banners[loop]);
                        mProductsHelper = ArrayHelper.getInstance().addPos(mProductsHelper, loop, bannerProduct);
                    }
                }

                needToLoadDescription = false;

                // Top sellers arrive in one answer, so the list is replaced rather than appended.
                if (requestType == REQUEST_TOPSELLER) {
                    mProductList.clear();
                }
                handleProducts(mProductsHelper);
            }
        }

        // Both the full-screen and the in-list progress indicators are hidden after every branch.
        showProgressBar(false);
        showProgressBarInProductList(false);

        if (isFavoriteListUsed && getFavorite().isFavoriteEmpty()) {
            displayFavoriteListIsEmptyError(true);
        }
    }

    /**
     * Holt die Banner aus dem JsonElement
     */
    private Banner[] getBannerFromJsonElement(JsonElement jsonElement) {
        //Init banner
        Banner[] banners = new Banner[0];

        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("banners") != null && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("banners").isJsonArray()) {
            JsonArray jsonArrayBanner = jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("banners").getAsJsonArray();
            banners = myTimeJsonUtility.deserialize(jsonArrayBanner, Banner[].class);

            if (banners != null && banners.length > 0) {
                List<Banner> tmp = new ArrayList<>();

                for (Banner banner : banners) {
                    if (banner.getImages().size() > 0) {
                        tmp.add(banner);
                    }
                }
                banners = tmp.toArray(new Banner[tmp.size()]);
            }
        }
        return banners;
    }

    /**
     * Holt die Kategorie aus dem JsonElement
     */
    private Category[] getCategoriesFromJsonElement(JsonElement jsonElement) {
        if (!jsonElement.toString().contains("\"type\":\"category\"")) {
            return new Category[0];
        }

        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements") != null && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").isJsonArray()) {
            JsonArray jsonArrayCategories = jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").getAsJsonArray();
            return myTimeJsonUtility.deserialize(jsonArrayCategories, Category[].class);
        } else if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonArray()) {
            JsonElement jsonArrayCategories = jsonElement.getAsJsonObject().get("data");
            return myTimeJsonUtility.deserialize(jsonArrayCategories, Category[].class);
        } else {
            return new Category[0];
        }
    }

    /**
     * Holt die Produkte aus dem JsonElement
     */
    private Product[] getProductsFromJsonElement(JsonElement jsonElement) {
        Product[] products;

        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements") != null && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").isJsonArray()) {
            JsonArray jsonArrayProducts = jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").getAsJsonArray();
            products = myTimeJsonUtility.deserialize(jsonArrayProducts, Product[].class);
        } else if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements") != null && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("elements").getAsJsonObject();
            Product productHelper = myTimeJsonUtility.deserialize(jsonObject, Product.class);
            if (productHelper == null) {
                return new Product[0];
            }
            return new Product[]{productHelper};
        } else if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonArray()) {
            JsonElement jsonArrayProducts = jsonElement.getAsJsonObject().get("data");
            products = myTimeJsonUtility.deserialize(jsonArrayProducts, Product[].class);
        } else {
            return new Product[0];
        }
        return products;
    }

    /**
     * Reads data.items as product groups and flattens their products in order: groups [p1, p2] and
     * [p3] give p1, p2, p3. Null groups become one empty ProductGroup, and any other shape gives
     * an empty array.
     */
    private Product[] getProductsFromOrder(JsonElement jsonElement) {
        Product[] products;

        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().isJsonObject() && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("items") != null && jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("items").isJsonArray()) {
            JsonElement jsonArrayProductGroup = jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("items");
            ProductGroup[] productGroups = myTimeJsonUtility.deserialize(jsonArrayProductGroup, ProductGroup[].class);
            List<Product> unitedProducts = new ArrayList<>();

            if (productGroups == null) {
                productGroups = new ProductGroup[]{new ProductGroup()};
            }
            for (ProductGroup productGroup : productGroups) {
                unitedProducts.addAll(productGroup.getProducts());
            }
            products = unitedProducts.toArray(new Product[unitedProducts.size()]);
        } else {
            return new Product[0];
        }

        return products;
    }

    /**
     * Wird ausgeführt, wenn die Anfrage an den Server fehlgeschlagen ist.
     */
    private void onLoadDataFailure(String localizedMessage) {
        if (!isVisible()) {
            return;
        }

        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.VISIBLE);

        if (MyTimeApplication.isDevMode) {
            Log.e(TAG, localizedMessage);
        }
    }

    /**
     * Vom Server Beschreibung beziehen
     */
    private void loadDescription(Map<String, String> parameters) {
        CatalogAction.getInstance().fetchCategoryDescription(parameters, new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (needToLoadDescription) {
                    needToLoadDescription = false;

                    JsonElement jsonResult = response.body();

                    if (jsonResult != null && jsonResult.isJsonObject() && jsonResult.getAsJsonObject().get("result") != null && jsonResult.getAsJsonObject().get("result").isJsonArray()) {
                        JsonArray jsonArray = jsonResult.getAsJsonObject().get("result").getAsJsonArray();
                        String description = "";
                        if (jsonArray.size() > 0) {
                            if (myTimeJsonUtility != null) {
                                Category category = myTimeJsonUtility.deserialize(jsonArray.get(0), Category.class);

                                if (category != null) {
                                    if (!category.getName().equals("")) {
                                        description = category.getDescription();
                                    }
                                }
                            }
                        }

                        if (description.length() > 5) {
                            Product emptyProduct = new Product();
                            emptyProduct.setItemViewType(CatalogProductsAdapter.ITEM_CATEGORY_DESCRIPTION);
                            emptyProduct.setTitle(description);
                            int pos = 0;
                            if (mProductsHelper != null && mProductsHelper.length > 1 && mProductsHelper[0].getItemViewType() == CatalogProductsAdapter.ITEM_SLIDESHOW) {
                                pos = 1;
                            }
                            mProductsHelper = ArrayHelper.getInstance().addPos(mProductsHelper, pos, emptyProduct);
                        }
                    }
                }
                handleProducts(mProductsHelper);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A failed description request only logs, and the list is left as it is.
                if (MyTimeApplication.isDevMode) {
                    String errorMsg;
                    if (t.getMessage() != null) {
                        errorMsg = t.getMessage();
                    } else {
                        errorMsg = getClass().getName() + ": Unbekannter Fehler! (fetchCategoryDescription)";
                    }
                    Log.e(TAG, errorMsg);
                }
            }
        });
    }

    /**
     * An empty or null suggestion shows the no-result message for the search text; a suggestion
     * shows a message offering it. An IllegalStateException while building or showing the dialog
     * is logged, and a NullPointerException switches to the generic error.
     */
    private void collationDialog(String collation) {
        if (collation == null) {
            collation = "";
        }

        try {
            MaterialDialog materialDialog = createMaterialDialog(collation.isEmpty() ? context.getResources().getString(R.string.search_empty_no_collation, mCategoryID) : context.getResources().getString(R.string.search_empty_collation, mCategoryID, collation), collation);

            if (materialDialog != null) {
                materialDialog.show();
            }
        } catch (IllegalStateException e) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "ExceptionError: " + e);
            }
        } catch (NullPointerException e) {
            onNullPointerException();
        }
    }

    /**
     * Returns null when the activity is no longer valid, and callers skip showing it. Without a
     * suggestion the dialog only closes; with one, its search button runs a new search for the
     * suggestion with quotes removed, e.g. "abc" in quotes becomes abc.
     */
    private MaterialDialog createMaterialDialog(String displayText, String collationText) {
        if (!myTimeUtility.isActivityValid(activity)) {
            return null;
        }

        if (collationText == null) {
            collationText = "";
        }

        if (collationText.isEmpty()) {
            return new MaterialDialog.Builder(context).typeface((Typeface) null, (Typeface) null).content(displayText).positiveText(context.getString(R.string.button_close)).onPositive((dialog, which) -> {
                mFloatingActionButton.hide();
                dialog.dismiss();
            }).cancelListener(dialogInterface -> {
                mFloatingActionButton.hide();
                dialogInterface.dismiss();
            }).build();
        } else {
            final String asd = collationText;
            return new MaterialDialog.Builder(context).typeface((Typeface) null, (Typeface) null).content(displayText).positiveText(context.getString(R.string.button_search)).negativeText(context.getString(R.string.button_cancel)).onPositive((dialog, which) -> {
                mCategoryID = asd.replace("\"", "");
                requestType = REQUEST_SEARCH;
                mLinearLayoutError.setVisibility(View.GONE);
                showProgressBar(true);
                loadData();
            }).onNegative((dialog, which) -> {
                mFloatingActionButton.hide();
                dialog.dismiss();
            }).cancelListener(dialogInterface -> {
                mFloatingActionButton.hide();
                dialogInterface.dismiss();
            }).build();
        }
    }

    /**
     * Zeigt eine allgemeine Fehlermeldung an
     */
    private void onNullPointerException() {
        if (!myTimeUtility.isActivityValid(activity)) {
            return;
        }

        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.VISIBLE);
        mTextViewError.setText(activity.getString(R.string.errorMsgUnknownError));
    }

    /**
     * Anzeige der Produkt-Kategorie und dessen Banner
     */
    private void handleCategoriesAndBanner(Category[] categories, Banner[] banners) {
        if (myTimeUtility.isActivityValid(activity)) {
            if (categories == null) {
                return;
            } else if (banners == null) {
                banners = new Banner[0];
            }

            mCategoryList.clear();
            for (Banner banner : banners) {
                CategoryItem categoryItemBanner = new CategoryItem();
                categoryItemBanner.setCategoryItemType(1);
                categoryItemBanner.setBanner(banner);
                mCategoryList.add(categoryItemBanner);
            }
            for (Category category : categories) {
                CategoryItem categoryItem = new CategoryItem();
                categoryItem.setCategoryItemType(0);
                categoryItem.setCategory(category);
                mCategoryList.add(categoryItem);
            }

            mCatalogCategoriesAdapter = new CatalogCategoriesAdapter(this, mCategoryList);

            if (mCategoryList.size() > 0 && myTimeUtility.isDeviceATablet(context)) {
                if (!myTimeUtility.isContextValid(context) || context.getResources() == null) {
                    return;
                }
                GridLayoutManager gridLayoutManager;
                int gridColunm = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? MAX_COLUNM_LANDSCAPE : MAX_COLUNM_PORTRAIT;
                gridLayoutManager = new GridLayoutManager(mRecyclerView.getContext(), gridColunm);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Only a banner at position 0 spans the full row; e.g. in landscape it
                        // takes all 4 columns while every later row takes one cell.
                        if (position == 0 && mCategoryList.size() > 0 && mCategoryList.get(position).getCategoryItemType() == 1) {
                            return gridColunm;
                        }
                        return 1;
                    }
                });
                mLayoutManager = gridLayoutManager;
                mRecyclerView.setLayoutManager(mLayoutManager);
                mLayoutManager.scrollToPosition(firstVisiblePosition);
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSquareBorder));
            }

            setRecyclerViewDivider(mRecyclerView);
            mRecyclerView.setAdapter(mCatalogCategoriesAdapter);
            showProgressBar(false);
        }
    }

    /**
     * Fügt der RecyclerView-Liste Trennlinien hinzu (nicht auf Tablets)
     */
    private void setRecyclerViewDivider(View view) {
        if (view == null || !myTimeUtility.isActivityValid(activity)) {
            return;
        }
        if (!mItemDecorationVisible && !myTimeUtility.isDeviceATablet(activity)) {
            myTimeUtility.addItemDividerDecoration(mRecyclerView);
            mItemDecorationVisible = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mCatalogProductAdapter != null) {
            mCatalogProductAdapter.notifyDataSetChanged();
        } else if (requestType == REQUEST_CATALOG || REQUEST_OFFERS == requestType) {
            updateLayout();
        }
    }

    /**
     * Zeigt Fehlermeldung
     */
    private void showNotResult() {
        if (mRecyclerView == null || mProgressBar == null || mLinearLayoutError == null || mFloatingActionButton == null) {
            return;
        }

        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.VISIBLE);
        mFloatingActionButton.hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFavoriteListUsed && getFavorite().isFavoriteEmpty()) {
            displayFavoriteListIsEmptyError(true);
        }
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * Anzeige der Produkte bzw. In diese Methode wird alles handhabt was mit der Produkt-Liste zutun hat.
     */
    private void handleProducts(Product[] products) {
        if (products == null) {
            products = new Product[0];
        }

        for (Product product : products) {
            if (mProductList.contains(product)) {
                continue;
            }
            if (product.getItemViewType() != 1 && product.getItemViewType() != 2 && product.getItemViewType() != 3) {
                product.setItemViewType(CatalogProductsAdapter.ITEM_PRODUCT);
            }
            mProductList.add(product);
        }

        // An empty top-seller list shows the error layout and stops, so no filter request or
        // scroll listener is set up.
        if (requestType == REQUEST_TOPSELLER && mProductList.size() == 0) {
            isBarcodeScanningFail = false;
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mLinearLayoutError.setVisibility(View.VISIBLE);
            mFloatingActionButton.hide();
            return;
        }

        // The list is shown when no barcode failure is pending and there are rows or the favourite
        // reports empty; otherwise the error layout shows and the barcode flag is cleared.
        if (!isBarcodeScanningFail && (mProductList.size() > 0 || getFavorite().isFavoriteEmpty())) {
            mLinearLayoutError.setVisibility(View.GONE);
            BasketManager.getInstance().updateProductStateInBasket(mProductList);
            FavoriteListManager.getInstance().updateProductStateInFavoriteLists(mProductList);

            mCatalogProductAdapter = new CatalogProductsAdapter(this, mProductList);
            mRecyclerView.setAdapter(mCatalogProductAdapter);
            mLayoutManager.scrollToPosition(firstVisiblePosition);

            // Filters are requested only for types that support refining, and only when this call
            // received at least one row, banners included.
            if (requestType != REQUEST_TOPSELLER && requestType != REQUEST_NO && requestType != REQUEST_FAVORITELIST && products.length >= 1) {
                //Filter laden
                loadFilter();
            }

            if (mProductScrollListener != null) {
                mRecyclerView.removeOnScrollListener(mProductScrollListener);
            }
            mRecyclerView.addOnScrollListener(mProductScrollListener = new RecyclerViewOnScrollListenerLoadData(mLayoutManager, PRODUCT_LIST_STEPS) {
                @Override
                public void onHide() {

                }

                @Override
                public void onShow() {

                }

                @Override
                public void onDisableRefreshLayout() {

                }

                @Override
                public void onEnableRefreshLayout() {

                }

                // Records the position reported by the scroll listener so the next rebuild scrolls
                // back to it.
                @Override
                public void onRolled(int position) {
                    firstVisiblePosition = position;
                }

                // Counts only real products by subtracting description and slideshow rows, and
                // requests the next page only when that count is a positive multiple of 25. For
                // example, 50 products plus one banner gives 50, so the offset becomes pageCount *
                // 25; 60 products means the last page was partial and nothing loads. While the
                // progress row is in the list it counts as a product, so the count is off by one
                // and no further load fires.
                @Override
                public void onLoadMore(int pageCount) {
                    int countBanners = 0;
                    for (Product product : mProductList) {
                        if (product.getItemViewType() == CatalogProductsAdapter.ITEM_CATEGORY_DESCRIPTION || product.getItemViewType() == CatalogProductsAdapter.ITEM_SLIDESHOW) {
                            countBanners++;
                        }
                    }

                    countBanners = mProductList.size() - countBanners;

                    if (countBanners >= PRODUCT_LIST_STEPS && (countBanners % PRODUCT_LIST_STEPS) == 0) {
                        mNextProductLoad = pageCount * CatalogFragment.PRODUCT_LIST_STEPS;
                        mParameters.put(CatalogFragment.KEY_NEXT_PAGE, String.valueOf(mNextProductLoad));

                        if (mLastProductListSize != countBanners) {
                            showProgressBarInProductList(true);
                            needToLoadDescription = false;
                            loadData();
                            mLastProductListSize = countBanners;
                        }
                    }
                }
            });
        } else {
            isBarcodeScanningFail = false;
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mLinearLayoutError.setVisibility(View.VISIBLE);
            mFloatingActionButton.hide();
        }

    }

    @Override
    public void onCategoryClick(String categoryId, String categoryName, int requestType, boolean replace) {
        mICallbackToolbar.changeToolbarTitle(categoryName, true);
        myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(categoryId, categoryName, requestType), replace);
    }

    @Override
    public void onExecuteActions(Action[] actions) {
        mICallbackActivity.executeActions(actions);
    }

    @Override
    public void openWebSite(String url) {
        if (this.mFragment == null || url == null || url.equals("")) {
            return;
        }

        customWebViewFragment = CustomWebViewFragment.newInstance(url);
        myTimeFragmentManager.openDialogFragment(getActivity(), customWebViewFragment, this.mFragment);
    }

    @Override
    public void onPostalCodeClick() {
        mICallbackDialog.openPostalCodeDialog((dialog, input) -> {
            if (input != null && input.length() > 0) {
                updateProductList = true;
                BasketManager.getInstance().savePostalCode(input.toString(), callbackSavePostalCode);
            }
        });
    }

    @Override
    public void onProductDetailClick(int position) {
        if (mProductList.size() < 1 || position == -1 || position >= mProductList.size() || mProductList.get(position) == null) {
            return;
        }

        Product product = mProductList.get(position);

        if (mActionMode == null) {
            if (product.isProductOnline()) {
                long currentClickTime = SystemClock.elapsedRealtime();
                if (currentClickTime - lastClickTime2 < 1000) {
                    return;
                }
                lastClickTime2 = SystemClock.elapsedRealtime();
                if (product.isLoyaltyProduct()) {
                    Product basketProduct = BasketManager.getInstance().getLoyaltyProduct(mProductList.get(position).getSku());
                    product.setSelectedLoyaltyPoints(basketProduct.getNeededLoyaltyPoints());
                }
                // On close, reloads the list if the static loyalty flag was set, except for
                // barcode results. A returned product replaces the row at the remembered position,
                // which is then reset to -1.
                ProductDetailFragment.IProductDetailDialogFragment listener = (product1) -> {
                    if (MainActivity.isProductDetailFragmentRefreshWithLp && requestType != REQUEST_BARCODE) {
                        MainActivity.isProductDetailFragmentRefreshWithLp = false;
                        firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        showProgressBar(true);
                        loadData();
                    }
                    if (product1 != null && productPosition != -1) {
                        product1.setItemViewType(CatalogProductsAdapter.ITEM_PRODUCT);
                        if (productPosition >= 0 && productPosition < mProductList.size()) {
                            mProductList.set(productPosition, product1);
                        }
                        updateRecyclerView();
                        productPosition = -1;
                    }
                };
                // Stored before the dialog opens so the listener knows which row to replace.
                this.productPosition = position;
                this.productDetailFragment = ProductDetailFragment.newInstance(product, listener);
                myTimeFragmentManager.openDialogFragment(getActivity(), this.productDetailFragment, this.mFragment);
            }
        } else {
            // The product's own flag and the adapter's selection set are toggled together, and the
            // adapter set drives the count.
            product.setIsSelected(!product.isSelected());
            toggleSelection(position);
        }
    }

    @Override
    public void onProductDetailLongClick(int position) {
        if (mActionMode == null && (requestType == REQUEST_NO || requestType == REQUEST_FAVORITELIST)) {
            if (!getFavorite().isFavoriteEmpty()) {
                mActionMode = activity.startActionMode(mActionModeCallback);

                if (mActionMode != null && mActionMode.getMenu() != null) {
                    for (int loop = 0; loop < mActionMode.getMenu().size(); loop++) {
                        if (mActionMode.getMenu().getItem(loop).getItemId() == R.id.action_trash) {
                            mActionMode.getMenu().getItem(loop).setTitle(getString(R.string.functDescFavoriteListProductTrash));
                        }
                    }
                }
            }
        }
    }

    /**
     * Action mode for selected favourite products: delete them from the favourite, or put them
     * into the basket.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater mi = mode.getMenuInflater();
            mi.inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_trash:
                    showProgressBar(true);
                    ArrayList<Product> selectedProducts = new ArrayList<>();
                    // Collects selected rows from the end, so the selection is in reverse list
                    // order; the mode ends right away while the removal completes in
                    // mCallbackDeleteProducts.
                    for (int pos = mProductList.size() - 1; pos >= 0; pos--) {
                        if (mProductList.get(pos).isSelected()) {
                            selectedProducts.add(mProductList.get(pos));
                        }
                    }
                    FavoriteListManager.getInstance().removeProduct(getFavorite(), selectedProducts, mCallbackDeleteProducts);
                    mode.finish();
                    return true;
                case R.id.action_basket:
                    ArrayList<Product> selectedProducts2 = new ArrayList<>();
                    for (int pos = mProductList.size() - 1; pos >= 0; pos--) {
                        if (mProductList.get(pos).isSelected()) {
                            selectedProducts2.add(mProductList.get(pos));
                        }
                    }

                    // One selected product that cannot be delivered cancels the whole basket
                    // action and leaves the mode open.
                    for (Product product : selectedProducts2) {
                        if (!product.isDeliveryAreaAvailable()) {
                            //Abort if any selected product cannot be delivered to the current area
                            mICallbackDialog.openDialog(R.string.errorMsgProductNotDeliveryAvailable);
                            return true;
                        }
                    }

                    showProgressBar(true);
                    isBasketItemClicked = true;
                    // The selection is kept for the wishlist analytics call in the success
                    // callback; isBasketItemClicked lets fetchBasketSuccess refresh the favourite
                    // list once.
                    FavoriteListManager.getInstance().putProductsToBasket(selectedProducts2, mCallbackPutProductsInBasket);
                    productHistoryList = selectedProducts2;
                    mode.finish();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            for (int loop = 0; loop < mProductList.size(); loop++) {
                if (mProductList.get(loop).isSelected()) {
                    mProductList.get(loop).setIsSelected(false);
                }
            }
            mCatalogProductAdapter.clearSelection();
            updateRecyclerView();
            mActionMode = null;
        }
    };

    /**
     * Shared by every server call in loadData, so each type's answer goes through
     * onLoadDataSuccess or onLoadDataFailure.
     */
    private final Callback<JsonElement> catalogCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            onLoadDataSuccess(response);
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            onLoadDataFailure(t.getLocalizedMessage());
        }
    };

    /**
     * Final step of most basket actions: refreshes drawer and app bar, reloads the list once if
     * updateProductList is set, and after favourites were put into the basket, refreshes that list
     * and shows the selection count. Afterwards it redraws the product adapter and opens the
     * postal-code screen when the banner manager allows it.
     */
    private final BasketManager.CallbackFetchBasket callbackFetchBasket = new BasketManager.CallbackFetchBasket() {
        @Override
        public void fetchBasketSuccess() {
            mICallbackActivity.updateDrawerAndAppBar();
            if (updateProductList) {
                firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                showProgressBar(true);
                loadData();
                updateProductList = false;
            }
            if (isBasketItemClicked && requestType == REQUEST_FAVORITELIST && whichFavoriteList != 0) {
                showProgressBar(false);
                isBasketItemClicked = false;
                mProductsHelper = FavoriteListManager.getInstance().getProducts(getFavorite());
                handleProducts(mProductsHelper);

                if (mICallbackSnackbar != null) {
                    mICallbackSnackbar.openSnackbar(getView(), R.string.placeholderAmountProductSelected, selectedProductCount, 0);
                }
            }
            mCatalogProductAdapter.notifyDataSetChanged();
            if (InfoBannerManager.getInstance().canPostalCodeFragmentShow()) {
                InfoBannerManager.getInstance().openPostalCodeFragment(getActivity());
            }
        }

        @Override
        public void fetchBasketFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * A non-empty server message is shown before the basket is fetched again.
     */
    private final BasketManager.CallbackSavePostalCode callbackSavePostalCode = new BasketManager.CallbackSavePostalCode() {
        @Override
        public void savePostalCodeSuccess(String message) {
            if (!message.isEmpty()) {
                mICallbackDialog.openDialog(message);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void savePostalCodeFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Shows the filter button only when data is a non-empty array of filters, and hides it for any
     * other answer or on failure.
     */
    private final Callback<JsonElement> getFilterCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement element = response.body();
            if (myTimeJsonUtility != null && mFloatingActionButton != null) {
                if (element != null &&
                    element.getAsJsonObject() != null &&
                    element.getAsJsonObject().get("data") != null &&
                    element.getAsJsonObject().get("data").isJsonArray()) {

                    Filter[] filter = myTimeJsonUtility.deserialize(element.getAsJsonObject().get("data").getAsJsonArray(), Filter[].class);
                    if (filter != null && filter.length > 0) {
                        //Filter
                        mFloatingActionButton.show();
                    } else {
                        //No filter
                        mFloatingActionButton.hide();
                    }
                } else {
                    mFloatingActionButton.hide();
                }
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            if (mFloatingActionButton != null) {
                mFloatingActionButton.hide();
            }
            if (MyTimeApplication.isDevMode) {
                String errorMsg;
                if (t.getMessage() != null) {
                    errorMsg = t.getMessage();
                } else {
                    errorMsg = getClass().getName() + ": Unbekannter Fehler! (getFilterCallback)";
                }
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Reports the add to analytics with trackProductSave, which onProductAddBasket sets along with
     * the request.
     */
    BasketManager.CallbackAddOneProduct callbackAddOneProduct = new BasketManager.CallbackAddOneProduct() {
        @Override
        public void addOneProductSuccess(String message) {
            if (!message.isEmpty()) {
                mICallbackDialog.openDialog(message);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
            Analytics.getInstance().trackAddToCart(context, trackProductSave);
        }

        @Override
        public void addOneProductFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Adding several products reports no analytics, only refreshes the basket.
     */
    BasketManager.CallbackAddManyProducts callbackAddManyProducts = new BasketManager.CallbackAddManyProducts() {
        @Override
        public void addManyProductsSuccess(String message) {
            if (!message.isEmpty()) {
                mICallbackDialog.openDialog(message);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void addManyProductsFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Reports the removal with trackProductSave, set in onProductRemoveFromBasket.
     */
    BasketManager.CallbackRemoveProduct callbackRemoveProduct = new BasketManager.CallbackRemoveProduct() {
        @Override
        public void removeProductSuccess() {
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
            Analytics.getInstance().trackRemoveFromCart(context, trackProductSave);
        }

        @Override
        public void removeProductFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * A warehouse warning opens the delivery-date dialog instead of refreshing; the user's choice
     * comes back through callbackWarehouse.
     */
    BasketManager.CallbackChangeOneProductAmount callbackChangeOneProductAmount = new BasketManager.CallbackChangeOneProductAmount() {
        @Override
        public void changeOneProductAmountSuccess(String message) {
            if (!message.isEmpty()) {
                mICallbackDialog.openDialog(message);
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void changeOneProductAmountFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }

        @Override
        public void changeOneProductAmountWarning(WarehouseNote warehouseNote) {
            mICallbackDialog.openShiftedDeliveryDateDialog(warehouseNote, callbackWarehouse);
        }

    };

    /**
     * The two choices of the delivery-date dialog: move the delivery date, or reduce the amounts
     * of the listed products.
     */
    private final MainActivity.CallbackWarehouse callbackWarehouse = new MainActivity.CallbackWarehouse() {
        @Override
        public void shiftDeliveryDate(String dates) {
            BasketManager.getInstance().changeShiftedDeliveryDate(dates, callbackChangeShiftedDeliveryDate);
        }

        @Override
        public void reduceProduct(ArrayList<Product> products) {
            BasketManager.getInstance().changeManyProductAmount(products, callbackChangeManyProductsAmount);
        }
    };

    /**
     * Forces a list reload after the basket fetch, since several amounts changed.
     */
    private final BasketManager.CallbackChangeManyProductsAmount callbackChangeManyProductsAmount = new BasketManager.CallbackChangeManyProductsAmount() {
        @Override
        public void changeManyProductAmountSuccess(String message) {
            if (!message.isEmpty()) {
                mICallbackDialog.openDialog(message);
            }
            updateProductList = true;
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void changeManyProductAmountFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Refreshes the basket after the delivery date was moved.
     */
    private final BasketManager.CallbackChangeShiftedDeliveryDate callbackChangeShiftedDeliveryDate = new BasketManager.CallbackChangeShiftedDeliveryDate() {
        @Override
        public void changeShiftedDeliveryDateSuccess() {
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void changeShiftedDeliveryDateFailure(String errorMsg) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Takes over the favourite returned by the manager, shows the empty message if it is now
     * empty, and rebuilds the list from scratch from that favourite.
     */
    private final FavoriteListManager.CallbackDeleteProducts mCallbackDeleteProducts = new FavoriteListManager.CallbackDeleteProducts() {
        @Override
        public void deleteOneOrAllProductsSuccess(Favorite favoriteReturn) {
            setFavorite(favoriteReturn);

            if (getFavorite().isFavoriteEmpty()) {
                displayFavoriteListIsEmptyError(true);
            }

            mProductList.clear();
            mProductsHelper = FavoriteListManager.getInstance().getProducts(getFavorite());
            handleProducts(mProductsHelper);
            showProgressBar(false);
        }

        @Override
        public void deleteOneOrAllProductsFailure(String errorMsg) {
            showProgressBar(false);
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * The list refresh happens in fetchBasketSuccess; here only the basket fetch and the wishlist
     * analytics run, and a failure just hides the progress bar.
     */
    private final FavoriteListManager.CallbackPutProductsInBasket mCallbackPutProductsInBasket = new FavoriteListManager.CallbackPutProductsInBasket() {
        @Override
        public void putProductsInBasketSuccess() {
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
            Analytics.getInstance().trackAddProductListToWishlist(context, productHistoryList);
        }

        @Override
        public void putProductsInBasketFailure(String errorMsg) {
            showProgressBar(false);
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    /**
     * Toggles the selection of a product and enables or disables the action mode items accordingly
     */
    private void toggleSelection(int position) {
        int countItemsSelected;

        mCatalogProductAdapter.toggleSelection(position);
        countItemsSelected = mCatalogProductAdapter.getSelectedItemCount();

        mActionMode.setTitle(getString(R.string.placeholderSelectedItems, countItemsSelected));
        mActionMode.invalidate();

        MenuItem menuEdit = null;
        MenuItem menuTrash = null;
        MenuItem menuAddBuy = null;

        for (int loop = 0; loop < mActionMode.getMenu().size(); loop++) {
            if (mActionMode.getMenu().getItem(loop).getItemId() == R.id.action_rename_favoritelist) {
                menuEdit = mActionMode.getMenu().getItem(loop);
            } else if (mActionMode.getMenu().getItem(loop).getItemId() == R.id.action_trash) {
                menuTrash = mActionMode.getMenu().getItem(loop);
            } else if (mActionMode.getMenu().getItem(loop).getItemId() == R.id.action_basket) {
                menuAddBuy = mActionMode.getMenu().getItem(loop);
            }
        }

        if (menuEdit == null || menuTrash == null || menuAddBuy == null) {
            return;
        }
        menuEdit.getIcon().setAlpha(iconTransparent);
        menuEdit.setEnabled(false);

        if (countItemsSelected == 0) {
            menuTrash.getIcon().setAlpha(iconTransparent);
            menuTrash.setEnabled(false);
            menuAddBuy.getIcon().setAlpha(iconTransparent);
            menuAddBuy.setEnabled(false);
        } else if (countItemsSelected == 1) {
            menuTrash.getIcon().setAlpha(iconOpaque);
            menuTrash.setEnabled(true);
            menuAddBuy.getIcon().setAlpha(iconOpaque);
            menuAddBuy.setEnabled(true);
        } else if (countItemsSelected > 1) {
            menuTrash.getIcon().setAlpha(iconOpaque);
            menuTrash.setEnabled(true);
            menuAddBuy.getIcon().setAlpha(iconOpaque);
            menuAddBuy.setEnabled(true);
        }

        selectedProductCount = mCatalogProductAdapter.getSelectedItemCount();
    }

    /**
     * True as soon as one product in the shown list is a loyalty product; onViewCreated then
     * reloads instead of reusing the cached list.
     */
    private boolean hasProductListLoyaltyPoints() {
        boolean result = false;

        for (Product product : mProductList) {
            if (product.isLoyaltyProduct()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public synchronized void onProductAddBasket(Product product) {
        BasketManager.getInstance().addOneProduct(product, callbackAddOneProduct);

        updateProductList = product.isLoyaltyProduct();
        trackProductSave = product;
    }

    @Override
    public synchronized void onProductsAddBasket(ArrayList<Product> products) {
        BasketManager.getInstance().addManyProducts(products, callbackAddManyProducts);
    }

    @Override
    public void onProductChangeAmount(Product product) {
        BasketManager.getInstance().changeOneProductAmount(product, callbackChangeOneProductAmount);

        updateProductList = product.isLoyaltyProduct();
    }

    @Override
    public synchronized void onProductRemoveFromBasket(Product product) {
        BasketManager.getInstance().removeProduct(product, callbackRemoveProduct);

        updateProductList = product.isLoyaltyProduct();
        trackProductSave = product;
        FavoriteListManager.getInstance().enabledAllProductsIsInBasket(product.getSku(), BasketManager.getInstance().isProductMultipleInBasket(product.getSku()));
    }

    /**
     * true hides the list and error layouts and shows the empty-favourite text; INVISIBLE keeps
     * their space in the layout. false restores both layouts and removes the text.
     */
    private void displayFavoriteListIsEmptyError(boolean enabledError) {
        if (llSuccess == null || mLinearLayoutError == null || tvEmptyFavoriteList == null) {
            return;
        }
        llSuccess.setVisibility(enabledError ? View.INVISIBLE : View.VISIBLE);
        mLinearLayoutError.setVisibility(enabledError ? View.INVISIBLE : View.VISIBLE);
        tvEmptyFavoriteList.setVisibility(enabledError ? View.VISIBLE : View.GONE);
    }

    /**
     * The list and the full-screen progress bar are shown alternately; does nothing before the
     * views exist.
     */
    public void showProgressBar(boolean show) {
        if (mProgressBar == null || mRecyclerView == null) {
            return;
        }
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs posted on the list's message queue; the flag check prevents adding or removing the
     * sentinel twice. positionEnde is the last index before the change, e.g. 24 for a list of 25
     * rows, and the sentinel is added at the end.
     */
    public void showProgressBarInProductList(final boolean status) {
        if (mRecyclerView == null || mProductList.isEmpty() || mCatalogProductAdapter == null) {
            return;
        }

        mRecyclerView.post(() -> {
            if (isProgressBarInProductListShowing() == status) {
                return;
            } else {
                setProgressBarInProductList(status);
            }
            int positionEnde = mProductList.size() - 1;
            if (status) {
                itemProgressBar.setItemViewType(CatalogProductsAdapter.ITEM_PROGRESS_BAR);
                mProductList.add(itemProgressBar);
                mCatalogProductAdapter.notifyItemInserted(positionEnde);
                mCatalogProductAdapter.notifyItemRangeChanged(positionEnde, mProductList.size());
            } else {
                if (mProductList.remove(itemProgressBar)) {
                    mCatalogProductAdapter.notifyItemRemoved(positionEnde);
                    mCatalogProductAdapter.notifyItemRangeChanged(positionEnde, mProductList.size());
                }
            }
        });
    }

    /**
     * Read and written under lock together with setProgressBarInProductList.
     */
    public boolean isProgressBarInProductListShowing() {
        synchronized (lock) {
            return isProgressBarInProductListShowing;
        }
    }

    public void setProgressBarInProductList(boolean progressBarInProductListShowing) {
        synchronized (lock) {
            isProgressBarInProductListShowing = progressBarInProductListShowing;
        }
    }

    /**
     * Returns paging, scroll and description state to the first page, empties the list and
     * filters, and keeps only the starting category from the arguments in the filter map.
     */
    private void resetItemList() {
        mParameters.clear();
        mNextProductLoad = 25;
        firstVisiblePosition = 0;
        mLastProductListSize = 0;
        needToLoadDescription = true;
        mProductList.clear();
        mMapRefineSelectedFilterOptions.clear();
        if (getArguments() != null) {
            String categoryId = getArguments().getString("categoryId");
            String categoryName = getArguments().getString("categoryName");
            mMapRefineSelectedFilterOptions.put(KEY_CATEGORY_ID_OLD, categoryId);
            mMapRefineSelectedFilterOptions.put(KEY_CATEGORY_NAME_OLD, categoryName);
        }
    }

    /**
     * Skipped while the refine dialog is visible; otherwise reloads from the first page.
     */
    public void updateLayout() {
        if (refineFragment != null && refineFragment.isVisible()) {
            return;
        }
        showProgressBar(true);
        resetItemList();
        loadData();
    }

    /**
     * Redraws whichever adapter is attached, products or categories.
     */
    public void updateRecyclerView() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onChangeToolbarTitle(int titleID, boolean search) {
        mICallbackToolbar.changeToolbarTitle(titleID, search);
    }

    @Override
    public void onFavoriteListClick(Product product) {
        if (!UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
            mICallbackDialog.openSiginFavoriteDialog();
            return;
        }

        if (UserLoginManager.getInstance().getCustomer().isGuestLoggedIn()) {
            mICallbackDialog.openGuestFavoriteDialog();
            return;
        }

        FavoriteListFragment.IFavoriteListFragmentDialog listener = () -> {
            BasketManager.getInstance().updateProductStateInBasket(mProductList);
            FavoriteListManager.getInstance().updateProductStateInFavoriteLists(mProductList);
            updateRecyclerView();
        };
        FavoriteListFragment favoriteListFragment = FavoriteListFragment.newInstance(product, listener);
        myTimeFragmentManager.openDialogFragment(getActivity(), favoriteListFragment, this.mFragment);
    }
}
