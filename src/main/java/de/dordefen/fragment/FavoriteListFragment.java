package de.dordefen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.adapter.FavoriteListAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.FavoriteListManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.favorite.Favorite;
import de.dordefen.model.favorite.FavoriteCatalog;
import de.dordefen.model.favorite.FavoriteListItem;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*This is displaying all Wishlists and it is perform the following actions:

 - open new fragment of favorite list with selected list
 - if it is a dialog it adds the given product or all products of the active basket to the selected list
 - select list by long click in normal view and allows to rename, delete or order it

 - create a new favorite list
 - show all favorite lists
 - add a product to a favorite list

 - update the whole view with all new data
 - request the response from basket and favorites
 - visualize the progress of actions*/

public class FavoriteListFragment extends DialogFragment implements FavoriteListAdapter.IFavoriteListAdapter {

    public static int ADD_PRODUCT = 0; //type of favorite selection for adding product to a list
    public static int ADD_BASKET = 1; //type of favorite selection for adding all basket products to a list

    private static int selectType; //set the type of selection

    private static Product mProduct; //store a product for add this to a selected list
    private static IFavoriteListFragmentDialog mDissmissDialogCallback; //store this callback for knowing if the dialog is closing

    private final String TAG = this.getClass().getName();
    private Activity activity;
    private Context context;
    private MyTimeUtility myTimeUtility;
    private MyTimeProgressBar progressBar; //progress bar view for showing loading
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FavoriteListAdapter mFavoriteListAdapter;
    private List<FavoriteListItem> mIFavoriteListItems = new ArrayList<>();
    private ActionMode mActionMode; //actionbar view if there is selected a list
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar; //callback for changing toolbar title of main activity
    private MyTimeUtility.ICallbackSnackbar mICallbackSnackbar; //callback for showing SnackBar message
    private MyTimeUtility.ICallbackActivity mICallbackActivity; //callback for updating the main activity

    private ArrayList<Product> productHistoryList = new ArrayList<>(); //store all product objects for put this in a callback
    private boolean hasFavoriteListManyProducts = false; //indicator if a list has more than one products

    private static int iconTransparent = 0x64; //value of opacity for alpha effect
    private static int iconOpaque = 0xFF; //value of opacity for alpha effect

    //ADD_BASKET
    public static FavoriteListFragment newInstance(int type, IFavoriteListFragmentDialog callback) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        setSelectType(type);
        setDissmissDialogCallback(callback);
        return fragment;
    }

    //ADD_PRODUCT
    public static FavoriteListFragment newInstance(Product product, IFavoriteListFragmentDialog callback) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        setProduct(product);
        setSelectType(ADD_PRODUCT);
        setDissmissDialogCallback(callback);
        return fragment;
    }

    private static void setSelectType(int type) {
        selectType = type;
    }

    public static void setProduct(Product product) {
        mProduct = product;
    }

    public static void setDissmissDialogCallback(IFavoriteListFragmentDialog callback){
        mDissmissDialogCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if(context instanceof Activity){
            activity = (Activity)context;
            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
                mICallbackSnackbar = (MyTimeUtility.ICallbackSnackbar) activity;
                mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeToolbarManager.ICallbackToolbar, MyTimeUtility.ICallbackSnackbar and MyTimeUtility.ICallbackActivity");
            }
        }
    }

    /*Listener with all callback functions for future actions (tasks) - all response by actions*/

   //finish the adding list to a favorite list
    BasketManager.CallbackAddProductsToFavoriteList callbackAddProductsToFavoriteList = new BasketManager.CallbackAddProductsToFavoriteList() {
        @Override
        public void addProductsToFavoriteListSuccess() {
            //update favorites to display the changed favorite list
            FavoriteListManager.getInstance().fetchAllFavoriteLists(mCallbackFetchAllFavorites); //update context to see the change in the view

            //track the action to analytics
            Analytics.getInstance().trackAddProductListToWishlist(context, new ArrayList<>(BasketManager.getInstance().getBasketProducts()));
        }

        @Override
        public void addProductsToFavoriteListFailure(String msg) {
            if (MyTimeApplication.isDevMode)
            Log.e(TAG, msg);
        }
    };

    //finish the creation of a favorite list
    private FavoriteListManager.CallbackCreateFavorite mCallbackCreateFavorite = new FavoriteListManager.CallbackCreateFavorite() {
        @Override
        public void createFavoriteListSuccess() {
            /*finish and hide process view*/
            updateFavoriteListView();
            showProgressBar(false);
        }

        @Override
        public void createFavoriteListFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //data was loaded by all favorite lists
    private FavoriteListManager.CallbackFetchAllFavorites mCallbackFetchAllFavorites =
            new FavoriteListManager.CallbackFetchAllFavorites() {
        @Override
        public void fetchFavoriteListsSuccess() {
            updateFavoriteListView();
            showProgressBar(false);
        }

        @Override
        public void fetchFavoriteListsFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //finish the adding process by add a product to a favorite list
    private FavoriteListManager.CallbackAddProductToFavorite mCallbackAddProductToFavorite =
            new FavoriteListManager.CallbackAddProductToFavorite() {
        @Override
        public void addProductToFavoriteListSuccess() {
            //track the action to analytics
            Analytics.getInstance().trackAddProductToWishlist(context, mProduct);

            if(getDialog()!=null)
                getDialog().dismiss();
        }

        @Override
        public void addProductToFavoriteListFailure(String msg) {
            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //- finish adding a group of products to a list
    //- start adding a group of products from a list to the basket
    //- after the adding to the basket is finished the response is forwarded to the favorite list callback
    private FavoriteListManager.CallbackPutProductsInBasket mCallbackPutProductsInBasket = new FavoriteListManager.CallbackPutProductsInBasket() {
        @Override
        public void putProductsInBasketSuccess() {
            BasketManager.getInstance().fetchBasket(callbackFetchBasket); //refresh the basket data and forward the response

            //track the action to analytics
            Analytics.getInstance().trackAddProductListToWishlist(context, productHistoryList);
        }

        @Override
        public void putProductsInBasketFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //handle the result of refreshing the basket data
    BasketManager.CallbackFetchBasket callbackFetchBasket = new BasketManager.CallbackFetchBasket() {
        @Override
        public void fetchBasketSuccess() {
            mICallbackActivity.updateDrawerAndAppBar(); //update the main activity for reflecting data changing

            showProgressBar(false); //close the loading display

            if (mICallbackSnackbar != null) { //show a hint about the products added to the basket

                if(hasFavoriteListManyProducts)
                    mICallbackSnackbar.openSnackbar(getView(), R.string.hintFavoriteListToBasketManyProducts, 0);
                else
                    mICallbackSnackbar.openSnackbar(getView(), R.string.hintFavoriteListToBasketOneProduct, 0);
            }
        }

        @Override
        public void fetchBasketFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //finish moving products to basket and call the callback mCallbackPutProductsInBasket
    //this is for putting the products from a favorite list to the basket request
    private FavoriteListManager.CallbackFetchOneFavorite mCallbackPutAllProductsInBasket = new FavoriteListManager.CallbackFetchOneFavorite() {
        @Override
        public void fetchOneFavoriteSuccess(Favorite favoriteCatalog) {
            ArrayList<Product> productList = new ArrayList<>(Arrays.asList(FavoriteListManager.getInstance().getProducts(favoriteCatalog))); //creates important list object

            for (Product tempProduct : productList) { //delivery check
                if (!tempProduct.isDeliveryAreaAvailable()) {
                    openErrorDialog(context.getString(R.string.errorMsgProductNotDeliveryAvailable)); //open dialog with error text
                    mICallbackActivity.updateDrawerAndAppBar(); //update the navigation drawer
                    showProgressBar(false); //hide progress

                    return;
                }
            }

            FavoriteListManager.getInstance().putProductsToBasket(productList, mCallbackPutProductsInBasket); //add all products from a list to the basket

            productHistoryList = productList; //copy for using in other method
        }

        @Override
        public void fetchOneFavoriteFailure(String errorMsg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMsg);
            }
        }
    };

    //finish the renaming of a favorite list
    private FavoriteListManager.CallbackRenameOneFavorite mCallbackRenameOneFavorite =
            new FavoriteListManager.CallbackRenameOneFavorite() {
        @Override
        public void renameSuccess() {
            updateFavoriteListView();
            showProgressBar(false); //close the loading display
        }

        @Override
        public void renameFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //finish the deleting of a favorite list
    private FavoriteListManager.CallbackDeleteOneFavorite mCallbackDeleteOneFavorite =
            new FavoriteListManager.CallbackDeleteOneFavorite() {
        @Override
        public void deleteFavoriteListSuccess() {
            updateFavoriteListView();
            showProgressBar(false); //close the loading display
        }

        @Override
        public void deleteFavoriteListFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //finish the fetching of all elements of a favorite list
    //for displaying the single products of a list
    private FavoriteListManager.CallbackFetchOneFavorite mCallbackFetchOneFavorite = new FavoriteListManager.CallbackFetchOneFavorite() {
        @Override
        public void fetchOneFavoriteSuccess(Favorite favoriteCatalog) {
            MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
            myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(favoriteCatalog, 6), true);
        }

        @Override
        public void fetchOneFavoriteFailure(String msg) {
            showProgressBar(false);
            openErrorDialog();

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, msg);
        }
    };

    //Methods for populate and edit list view and for creating items
    //--------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return view;
    }

    // Set list with favorite lists
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myTimeUtility = new MyTimeUtility();// helper for action in utility class

        mRecyclerView = view.findViewById(R.id.recyclerview); //create list for all favorite lists
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout); //refresher for the list
        progressBar = view.findViewById(R.id.progressBar); //progress for loading

        mRecyclerView.setLayoutManager(layoutManager);//add all lists to display
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        myTimeUtility.addItemDividerDecoration(mRecyclerView);
        mFavoriteListAdapter = new FavoriteListAdapter(this, mIFavoriteListItems);
        mRecyclerView.setAdapter(mFavoriteListAdapter);

        //Set the functionality for the refresher in the view
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FavoriteListManager.getInstance().fetchAllFavoriteLists(mCallbackFetchAllFavorites);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);

        if(dialog.getWindow()!=null)dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mActionMode != null)
            mActionMode.finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mICallbackSnackbar = null;
    }

    /*Methods with functionality for save, update and select list items of the favorite list*/
    // -----------------------------------------------------------------------------------------

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_trash) { //delete all selected items and its lists
                ArrayList<FavoriteCatalog> favoriteList = new ArrayList<>();

                for (int i = mIFavoriteListItems.size() - 1; i >= 0; i--)
                    if (mIFavoriteListItems.get(i).isSelected())
                        favoriteList.add(mIFavoriteListItems.get(i).getFavoriteList());

                FavoriteListManager.getInstance().deleteFavoriteList(favoriteList, mCallbackDeleteOneFavorite); //delete list object
                showProgressBar(true); //show loading status
                mode.finish();
                return true;

            } else if (item.getItemId() == R.id.action_rename_favoritelist) {
                int positionInEditText = -1; //helper for renaming with view

                for (int i = mIFavoriteListItems.size() - 1; i >= 0; i--)
                    if (mIFavoriteListItems.get(i).isSelected())
                        positionInEditText = i; //get the index of the selected item

                if (positionInEditText >= 0) { //if there is a selected item
                    //create and open dialog window for rename selected lists
                    final int selectedPosition = positionInEditText;
                    MaterialDialog mMaterialDialog = new MaterialDialog.Builder(context)
                            .typeface((Typeface) null, (Typeface) null)
                            .title(R.string.rename_favoritelist)
                            .customView(R.layout.rename_favoritelist, false)
                            .positiveText(R.string.button_rename)
                            .negativeText(R.string.button_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (dialog.getCustomView() != null) { //rename the list definitly and when the text editor is filled and not empty
                                        EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.editText_dialog_rename_favoritelist);

                                        if (editText.getText() != null && !editText.getText().toString().isEmpty()) { //rename with the new text
                                            FavoriteListManager.getInstance().renameFavoriteListName(mIFavoriteListItems.get(selectedPosition).getFavoriteList(), editText.getText().toString(), mCallbackRenameOneFavorite);
                                            showProgressBar(true);
                                            mFavoriteListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }).show();


                    final EditText editText = (EditText) mMaterialDialog.getView().findViewById(R.id.editText_dialog_rename_favoritelist); //editor for text
                    editText.setText(mIFavoriteListItems.get(positionInEditText).getFavoriteList().getName());
                    editText.setSelection(editText.getText().length() >= 1 ? editText.getText().length() : 0); //set the cursor to last sign of text

                    new CountDownTimer(250, 250) { //trigger keyboard auto opening after 250ms time delay
                        public void onTick(long millisUntilFinished) {
                            // not use this
                        }

                        public void onFinish() {
                            if (context != null)
                                new MyTimeUtility().openKeyboard(activity, editText); //open keyboard for editing the text immediately
                        }
                    }.start();
                }

                //unselect all items of the current active screen and hide selection display
                mFavoriteListAdapter.clearSelection();
                mode.finish();
                return true;

            } else if (item.getItemId() == R.id.action_basket) { //put all products of the selected list in the basket

                FavoriteCatalog catalog = null; //catalog with all elements

                for (int i = mIFavoriteListItems.size() - 1; i >= 0; i--)
                    if (mIFavoriteListItems.get(i).isSelected()) { //set object with selected elements for adding all elements
                        catalog = mIFavoriteListItems.get(i).getFavoriteList();
                        break;
                    }

                if (catalog != null) {
                    //Update list by fetching it for request of products of the list which has been fetching by callback
                    FavoriteListManager.getInstance().fetchOneFavorite(catalog, mCallbackPutAllProductsInBasket);
                    showProgressBar(true);
                }

                mode.finish();
                return true;

            } else
                return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            //reset the selected items of the adapter by selecting of the items which are in current view
            for (int i = 0; i < mIFavoriteListItems.size(); i++) {
                FavoriteListItem adapterObject = mIFavoriteListItems.get(i);
                if (adapterObject.getItemType() == 2 && adapterObject.isSelected())
                    mIFavoriteListItems.get(i).setIsSelected(false);
            }

            mFavoriteListAdapter.clearSelection();

            if (mRecyclerView.getAdapter() != null) { //update and refresh the view, the selections are not displays more
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            //reset the alpha values of the icons of the toolbar
            if (mActionMode != null) { //when the mode and the menu bar still exist
                int i = 0;
                while (i < mActionMode.getMenu().size()) {
                    if (mActionMode.getMenu().getItem(i).getItemId() == R.id.action_basket) {
                        MenuItem basketItem = mActionMode.getMenu().getItem(i);
                        basketItem.getIcon().setAlpha(iconOpaque);
                        basketItem.setEnabled(true);
                        i = mActionMode.getMenu().size();
                    } else
                        i++;
                }
            }

            mActionMode = null; //remove mode of the view
        }
    };

    //set the toggle functionality for selecting and unselect list elements in the list view
    private void toggleSelection(int position) { //position of selected element
        if (!myTimeUtility.isContextValid(context)) return; //for avoiding bug if fragment is not longer bounded with activity

        mFavoriteListAdapter.toggleSelection(position); //handle the selection within the adapter
        int count = mFavoriteListAdapter.getSelectedItemCount(); //for specifing the selected items

        mActionMode.setTitle(context.getString(R.string.placeholderSelectedItems, count)); //set the title with the counted number of selected elements
        mActionMode.invalidate(); //recreates menu items

        MenuItem menuItemRename = null;
        MenuItem menuItemDelete = null;
        MenuItem menuItemBasket = null;

        for (int i = 0; i < mActionMode.getMenu().size(); i++)
            if (mActionMode.getMenu().getItem(i).getItemId() == R.id.action_rename_favoritelist)
                menuItemRename = mActionMode.getMenu().getItem(i);
            else if (mActionMode.getMenu().getItem(i).getItemId() == R.id.action_trash)
                menuItemDelete = mActionMode.getMenu().getItem(i);
            else if (mActionMode.getMenu().getItem(i).getItemId() == R.id.action_basket)
                menuItemBasket = mActionMode.getMenu().getItem(i);

        if (menuItemRename != null && menuItemDelete != null && menuItemBasket != null) {
            if (count == 0) { //modify menu entries based on the selected items
                menuItemRename.getIcon().setAlpha(iconTransparent);
                menuItemRename.setEnabled(false);
                menuItemDelete.getIcon().setAlpha(iconTransparent);
                menuItemDelete.setEnabled(false);
                menuItemBasket.getIcon().setAlpha(iconTransparent);
                menuItemBasket.setEnabled(false);
            } else if (count == 1) {
                menuItemRename.getIcon().setAlpha(iconOpaque);
                menuItemRename.setEnabled(true);
                menuItemDelete.getIcon().setAlpha(iconOpaque);
                menuItemDelete.setEnabled(true);
                menuItemBasket.getIcon().setAlpha(iconOpaque);
                menuItemBasket.setEnabled(true);
            } else if (count > 1) {
                menuItemRename.getIcon().setAlpha(iconTransparent);
                menuItemRename.setEnabled(false);
                menuItemDelete.getIcon().setAlpha(iconOpaque);
                menuItemDelete.setEnabled(true);
                menuItemBasket.getIcon().setAlpha(iconTransparent);
                menuItemBasket.setEnabled(false);
            }
        }

        List<Integer> selectedItems = mFavoriteListAdapter.getSelectedItems(); //get the selected items
        if (selectedItems.size() > 0) { //when at least one element is selected
            int lastSelectedItemPos = selectedItems.get(0); //get the first selected item
            hasFavoriteListManyProducts = mIFavoriteListItems.get(lastSelectedItemPos).getFavoriteList().getQuantity() > 1; //set the indicator for hinting text by adding products to the basket

            if (menuItemBasket != null)
                if (selectedItems.size() == 1)
                    if (mIFavoriteListItems.get(lastSelectedItemPos).getFavoriteList().getQuantity() > 0) {
                        menuItemBasket.getIcon().setAlpha(iconOpaque);
                        menuItemBasket.setEnabled(true);
                    } else {
                        menuItemBasket.getIcon().setAlpha(iconTransparent);
                        menuItemBasket.setEnabled(false);
                    }
        }
    }

    //open the favorite list in a new view (or clicking on a list item)
    //or by clicking all products of a list in the context of the dialog for adding the products to the list
    //or the the currently active products of the basket view
    @Override
    public void onSelectFavoriteList(int position) {

        if (mActionMode != null) { //if in action menu mode
            if ((mIFavoriteListItems.get(position)).isSelected())
                mIFavoriteListItems.get(position).setIsSelected(false);
            else
                mIFavoriteListItems.get(position).setIsSelected(true);

            toggleSelection(position); //toggle selection on all list items

        } else { //open list view

            //Add a product to the selected wishlist in the dialog
            if (getDialog() != null) {
                if(selectType == ADD_PRODUCT){ //this is for single prodcut
                    if(mProduct == null || mProduct.getSku() == null || mProduct.getSku().equals("")) return;

                    for (int i = 0; i < FavoriteListManager.getInstance().getFavoriteCatalogList().length; i++)
                        if (FavoriteListManager.getInstance().getFavoriteCatalogList()[i].getId() == (mIFavoriteListItems.get(position)).getFavoriteList().getId())
                            if (FavoriteListManager.getInstance().getFavoriteCatalogList()[i].getProducts() != null) {

                                showProgressBar(true);

                                //add the product to the local list before sending the request
                                FavoriteListManager.getInstance().getFavoriteCatalogList()[i].getProducts().add(mProduct);
                                FavoriteCatalog favoriteCatalog = FavoriteListManager.getInstance().getFavoriteCatalogList()[i];

                                FavoriteListManager.getInstance().addFavoriteList(favoriteCatalog, mProduct, mCallbackAddProductToFavorite);
                                break;
                            }
                }
                else{ //add a products of the basket to the list
                    showProgressBar(true);
                    BasketManager.getInstance().addProductsToFavoriteList( mIFavoriteListItems.get(position).getFavoriteList(), callbackAddProductsToFavoriteList);
                }

                getDialog().dismiss(); //close the dialog after the request
            }

            //Open a new view for showing all products of a favorite list
            else {

                showProgressBar(true);

                mICallbackToolbar.changeToolbarTitle(mIFavoriteListItems.get(position).getFavoriteList().getName(), true);

                //create new catalog view with the products of the wishlist for the area of the content
                FavoriteCatalog favoriteCatalog = (mIFavoriteListItems.get(position)).getFavoriteList();
                FavoriteListManager.getInstance().fetchOneFavorite(favoriteCatalog, mCallbackFetchOneFavorite);
            }
        }
    }

    //open the toolbar with edit menu for selecting actions with favorite lists -> open edit menu on the toolbar
    //open the edit toolbar menu with the specific element which is marked with the long click (only in favorite list without any dialog)
    @Override
    public void onLongClickSelectFavoriteList(int position) {
        if (!myTimeUtility.isActivityValid(activity)) return;

        if (mActionMode == null && getDialog() == null) {
            mActionMode = activity.startActionMode(mActionModeCallback);

            //take the delete item
            if (mActionMode != null && mActionMode.getMenu() != null)
                for (int i = 0; i < mActionMode.getMenu().size(); i++)
                    if (mActionMode.getMenu().getItem(i).getItemId() == R.id.action_trash)
                        mActionMode.getMenu().getItem(i).setTitle(activity.getString(R.string.functDescFavoriteListFavoriteListTrash));
        }
    }

    //-----------------------------------------------------------------------
    //Control dialog view of Wishlist list: Create a new favorite list object

    @Override
    public void onCreateFavoriteList(final String text) {
        showProgressBar(true);
        myTimeUtility.closeKeyboard(activity);

        FavoriteListManager.getInstance().createFavorite(text, mCallbackCreateFavorite);
        Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTCreateFavoriteList, "");
    }

    //-----------------------------------------------------------------------
    //Update the whole favorite list structure

    //set tree structure with actions, entries, favorite list, headers and lists -> data for a tree structure of the view
    private synchronized void setupFavoriteLists() {

        if(!myTimeUtility.isContextValid(context)) return;

        mIFavoriteListItems.clear();

        /*1. Create list for the creation of a favorite lists*/
        // - header view
        FavoriteListItem newFavoriteListHeaderElement = new FavoriteListItem();
        newFavoriteListHeaderElement.setItemType(1);
        newFavoriteListHeaderElement.setHeader(context.getString(R.string.new_favoritelists));
        mIFavoriteListItems.add(newFavoriteListHeaderElement);

        // - create list view
        FavoriteListItem newFavoriteListElement = new FavoriteListItem();
        newFavoriteListElement.setItemType(0);
        mIFavoriteListItems.add(newFavoriteListElement);

        /*2. Create all elements of the favorites*/
        // - header view
        FavoriteListItem favoriteListHeaderElement = new FavoriteListItem();
        favoriteListHeaderElement.setItemType(1);
        favoriteListHeaderElement.setHeader("Ihre Favoriten");
        mIFavoriteListItems.add(favoriteListHeaderElement);

        // - add all favorites - if no favorites exist in the system we add a info takover element
        if (FavoriteListManager.getInstance().getFavoriteCatalogList().length > 0 &&
                FavoriteListManager.getInstance().getFavoriteCatalogList()[0].getId() == 0) {

            FavoriteListItem noFavoriteListElement = new FavoriteListItem();
            noFavoriteListElement.setItemType(3);
            mIFavoriteListItems.add(noFavoriteListElement);

        } else
            for (FavoriteCatalog catalog : FavoriteListManager.getInstance().getFavoriteCatalogList()) {
                FavoriteListItem favoriteListItem = new FavoriteListItem();
                favoriteListItem.setIsSelected(false);
                favoriteListItem.setItemType(2);
                favoriteListItem.setFavoriteList(catalog);

                mIFavoriteListItems.add(favoriteListItem);
            }
    }

    //update the favorite cataloge view
    private void updateFavoriteListView() {
        setupFavoriteLists();
        mSwipeRefreshLayout.setRefreshing(false);

        if(mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged(); //add the new data element to the list view
    }

    //-----------------------------------------------------------------------
    //Lifecycle: screen tracking, list setup, info banner and dismiss callback

    //track the screen when the list is not shown as a dialog
    @Override
    public void onStart(){
        super.onStart();

        if(!getShowsDialog())
            Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENFavoriteList); //track action if the list not lie above another view
    }

    //rebuild the list items when the component is resumed
    @Override
    public void onResume() {
        super.onResume();
        setupFavoriteLists();

        //open or close the info banner if the conditions are allowing this
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    //notify the dismiss callback when the dialog is closed
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if(mDissmissDialogCallback!=null)
            mDissmissDialogCallback.onDismissDialog();
    }

    //-----------------------------------------------------------------------
    //Show and hide the loading screen within all request actions

    public void showProgressBar(boolean show){

        if(progressBar != null && mRecyclerView != null) {

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void openErrorDialog(){
        openErrorDialog(null);
    }

    private void openErrorDialog(String errorMessage){
        if(!myTimeUtility.isContextValid(context)) return;

        String temp = (errorMessage==null || errorMessage.isEmpty()) ?
                (context.getString(R.string.errorMsgUnknownError)):(errorMessage);

        new MaterialDialog.Builder(context)
                .typeface((Typeface) null, (Typeface) null)
                .content(temp)
                .positiveText(context.getString(R.string.button_ok))
                .show();
    }

    //-----------------------------------------------------------------------
    //update the whole content of the component by resetting it

    public void updateLayout(){
        showProgressBar(true);
        FavoriteListManager.getInstance().fetchAllFavoriteLists(mCallbackFetchAllFavorites); //update favorites to display the changed favorite list
    }

    //callback for the dismissal of the dialog
    public interface IFavoriteListFragmentDialog {
        void onDismissDialog();
    }
}
