/*
 * Backs a RecyclerView with two kinds of rows: type 0 rows show a search word with its chosen
 * product, and type 1 rows let the user enter a new search word. Each product row holds a
 * ViewSwitcher whose child 0 displays the entry and whose child 1 edits it. User actions go to the
 * hosting fragment through IMultiProductSearchAdapter. The adapter changes the shared item list in
 * one place only: it clears a row's candidate products after an edit. It otherwise relies on the
 * fragment to update the list and then trigger a rebind. Whether the add row opens the keyboard is
 * decided at bind time from two flags.
 */
package de.dordefen.adapter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.model.MultiProductSearchItem;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiProductSearchAdapter extends RecyclerView.Adapter<MultiProductSearchAdapter.ViewHolder> {

    // minimum interval between two accepted clicks
    private static final long waitTime = 1000L;

    private Activity activity;
    /**
     * Holds the caller's list reference, so changes the fragment makes are read directly by
     * getItemCount, getItemViewType and onBindViewHolder.
     */
    private List<MultiProductSearchItem> mMultiProductSearchItems;
    private IMultiProductSearchAdapter listener;
    private final MyTimeUtility myTimeUtility;
    private String mTextProductNotFound;

    /**
     * One-shot request set by openKeyboard(); the next bind of an add row clears it.
     */
    private boolean mDoOpenKeyborad = false;
    /**
     * Unlike the one-shot flag, this is never cleared here, so every bind of the add row opens the
     * keyboard while it is true.
     */
    private boolean mOpenKeyboardPermanent = false;
    /**
     * Child indexes inside viewSwitcherProduct: 0 is the display layout, 1 the edit layout.
     */
    private int CHILD_VIEW_PRODUCT_MODE = 0;
    private int CHILD_EDIT_MODE = 1;

    /**
     * Positions passed to these callbacks come from getAdapterPosition() at the moment of the user
     * action.
     */
    public interface IMultiProductSearchAdapter {
        void onAddNewProduct(String addNewProduct);

        void onRemoveProduct(int position);

        void onOpenSelectList(int position);

        void onChangeProduct(String searchWord, int position);
    }

    /**
     * The fragment must already be attached, because getActivity() is used right away to load a
     * string. It must also implement the listener, or a ClassCastException with a clearer message
     * is thrown.
     */
    public MultiProductSearchAdapter(Fragment fragment, List<MultiProductSearchItem> multiProductSearchList) {

        this.activity = fragment.getActivity();
        this.mMultiProductSearchItems = multiProductSearchList;
        this.myTimeUtility = new MyTimeUtility();
        mTextProductNotFound = activity.getString(R.string.errorMsgProductNotFound);
        try {
            this.listener = (IMultiProductSearchAdapter) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement IMultiProductSearchListener.");
        }

    }

    // view type 0 = product row, 1 = add row
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any viewType other than 0 inflates the add layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_multi_product_search_product, parent, false);
            return new ViewHolder(view, viewType);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_multi_product_search_add, parent, false);
            return new ViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The type is read from the item again, not from the holder, so the branch follows the
        // current data.
        int viewType = mMultiProductSearchItems.get(position).getMultiProductSearchItemType();

        if (viewType == 0) {

            // Assumes a non-null selected product with non-null title and SKU, since both are
            // compared with equals("").
            Product selectedProduct = mMultiProductSearchItems.get(position).getMultiProductSearch().getSelectedProduct();
            List<Product> products = mMultiProductSearchItems.get(position).getMultiProductSearch().getProducts();
            String searchWord = mMultiProductSearchItems.get(position).getMultiProductSearch().getSearchWord();
            holder.tvSearchWord.setText(searchWord);
            // An empty title shows the localized not-found message instead of a blank.
            holder.tvProductName.setText(selectedProduct.getTitle().equals("") ? mTextProductNotFound : selectedProduct.getTitle());
            holder.etProductName.setText(searchWord);
            // Kept so onChangeProduct can tell an unchanged edit from a real one.
            holder.previousSearchWord = searchWord;

            // An empty SKU hides the pencil and arrow; this branch leaves the trash button's
            // visibility as it was.
            if (selectedProduct.getSku().equals("")) {
                holder.iBtnPencil.setVisibility(View.INVISIBLE);
                holder.imgViewArrow.setVisibility(View.GONE);

            } else {
                holder.iBtnPencil.setVisibility(View.VISIBLE);
                holder.iBtnTrash.setVisibility(View.VISIBLE);
                holder.imgViewArrow.setVisibility(View.VISIBLE);
            }

            // An empty candidate list, such as the one onChangeProduct sets, shows the progress
            // bar.
            if (products.size() > 0) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            // Listeners are rebuilt on every bind and capture this holder, so they always act on
            // the row that holder currently shows.
            holder.rowProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row is being removed or the layout is pending, so the
                    // click is dropped.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // PreventDoubleClick
                    if ((SystemClock.elapsedRealtime() - holder.lastClickTimeChangeProduct) < waitTime) {
                        return;
                    }
                    holder.lastClickTimeChangeProduct = SystemClock.elapsedRealtime();

                    // With no candidate products there is nothing to choose from, so the select
                    // list is not opened.
                    if (mMultiProductSearchItems.get(holder.getAdapterPosition()).getMultiProductSearch().getProducts().size() < 1) {
                        return;
                    }
                    listener.onOpenSelectList(holder.getAdapterPosition());
                }
            });

            holder.etProductName.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Only the key-down of Enter triggers the change, so one press is not handled
                    // twice. This path is not debounced.
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        onChangeProduct(holder, view);
                        return true;
                    }
                    return false;
                }
            });

            holder.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // PreventDoubleClick
                    if ((SystemClock.elapsedRealtime() - holder.lastClickTimeChangeProduct) < waitTime) {
                        return;
                    }
                    holder.lastClickTimeChangeProduct = SystemClock.elapsedRealtime();

                    onChangeProduct(holder, view);
                }
            });

            holder.iBtnPencil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Places the cursor after the last character; for empty text both branches
                    // give 0.
                    int pos = holder.etProductName.getText().length() < 1 ? 0 : holder.etProductName.getText().length();
                    // Switches from child 0 to child 1, the edit layout.
                    holder.viewSwitcherProduct.showNext();
                    holder.iBtnPencil.setVisibility(View.GONE);
                    holder.iBtnTrash.setVisibility(View.GONE);
                    holder.imgViewArrow.setVisibility(View.GONE);
                    holder.etProductName.setSelection(pos);

                    myTimeUtility.openKeyboard(activity, holder.etProductName);

                }
            });

            holder.iBtnTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onRemoveProduct(holder.getAdapterPosition());
                }
            });

            // A recycled holder may still show the edit layout. Resetting it here means any full
            // rebind leaves edit mode, which disappearEditText relies on.
            if (holder.viewSwitcherProduct != null && holder.viewSwitcherProduct.getDisplayedChild() == CHILD_EDIT_MODE) {
                holder.viewSwitcherProduct.showPrevious();
            }


        } else if (viewType == 1) {

            holder.btnAddOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PreventDoubleClick
                    if ((SystemClock.elapsedRealtime() - holder.lastClickTimeAddProduct) < waitTime) {
                        return;
                    }
                    holder.lastClickTimeAddProduct = SystemClock.elapsedRealtime();

                    addNewProduct(holder);
                }
            });

            holder.etAddProductName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        addNewProduct(holder);
                        return true;
                    }
                    return false;
                }
            });

            // if permanent-mode, do also open keyboard
            if (mDoOpenKeyborad || mOpenKeyboardPermanent) {
                // Cleared before the timer starts, so a one-shot request opens the keyboard for a
                // single bind only.
                mDoOpenKeyborad = false;
                // A single 250 ms countdown; the keyboard opens in onFinish, and onTick does
                // nothing.
                new CountDownTimer(250, 250) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        myTimeUtility.openKeyboard(activity, holder.etAddProductName);
                    }
                }.start();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMultiProductSearchItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiProductSearchItems.get(position).getMultiProductSearchItemType();
    }

    // #############################
    // public methodes
    // #############################

    public void openKeyboard() {
        mDoOpenKeyborad = true;
        // rebind so the add row opens the keyboard
        notifyDataSetChanged();
    }

    public void closeKeyboard(View view) {
        // Also cancels a pending one-shot request that no bind has consumed yet.
        mDoOpenKeyborad = false;
        myTimeUtility.closeKeyboard(view);

    }

    public void openKeyboardPermanent(boolean isPermanent) {
        mOpenKeyboardPermanent = isPermanent;
    }

    /**
     * Also rebinds the add row, which reopens the keyboard if a keyboard flag is set.
     */
    public void disappearEditText() {
        // rebinding switches rows in edit mode back to the product view
        notifyDataSetChanged();
    }

    // #############################
    // private methodes
    // #############################

    private void onChangeProduct(final ViewHolder holder, View view) {
        // Returns silently when no holder or no text is available.
        if (holder == null || holder.etProductName.getText() == null) {
            return;
        }
        String localSearchWord = holder.etProductName.getText().toString();

        // empty or unchanged search word: just leave edit mode
        if (localSearchWord.equals("") || localSearchWord.equals(holder.previousSearchWord)) {
            holder.viewSwitcherProduct.showPrevious();
            notifyDataSetChanged();
            return;
        }

        // Leaves edit mode before the listener runs; the pencil, trash and arrow are then shown
        // again.
        holder.viewSwitcherProduct.showPrevious();

        // The search word goes out lowercased with German locale rules, together with the row's
        // current adapter position.
        listener.onChangeProduct(holder.etProductName.getText().toString().toLowerCase(Locale.GERMAN), holder.getAdapterPosition());

        holder.iBtnPencil.setVisibility(View.VISIBLE);
        holder.iBtnTrash.setVisibility(View.VISIBLE);
        holder.imgViewArrow.setVisibility(View.VISIBLE);

        // Called after the listener: empties the row's candidates so the rebind shows the progress
        // bar and row clicks are ignored until new products arrive.
        mMultiProductSearchItems.get(holder.getAdapterPosition()).getMultiProductSearch().setProduct(new ArrayList<Product>());

        // Closes the keyboard using the view that triggered the change, either the EditText or the
        // OK button.
        closeKeyboard(view);

        // update
        notifyDataSetChanged();
    }

    private void addNewProduct(final ViewHolder holder) {
        // The text is passed on even when empty; only a missing holder or null text stops it.
        if (holder == null || holder.etAddProductName.getText() == null) return;
        // Lowercased with German locale rules, just like changed search words.
        listener.onAddNewProduct(holder.etAddProductName.getText().toString().toLowerCase(Locale.GERMAN));
        // The field is cleared after the callback, so the add row is ready for the next entry.
        holder.etAddProductName.setText("");
    }


    // #############################
    // inner class ViewHolder
    // #############################

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rowProduct;
        TextView tvSearchWord;
        TextView tvProductName;
        MyTimeProgressBar progressBar;
        EditText etProductName;
        ImageButton iBtnPencil;
        ImageButton iBtnTrash;
        Button btnOk;
        ImageView imgViewArrow;
        ViewSwitcher viewSwitcherProduct;

        /**
         * Starts empty and is set on each bind of a product row.
         */
        String previousSearchWord = "";

        // click helper variablen
        long lastClickTimeChangeProduct = 0L;
        long lastClickTimeAddProduct = 0L;

        View rowAdd;
        EditText etAddProductName;
        Button btnAddOk;

        /**
         * Only the fields for the given viewType are looked up; those of the other row type stay
         * null.
         */
        public ViewHolder(View view, int viewType) {
            super(view);

            if (viewType == 0) {
                this.tvSearchWord = view.findViewById(R.id.tv_search_word);
                this.tvProductName = view.findViewById(R.id.tv_product_name);
                this.progressBar = view.findViewById(R.id.progress_bar);
                this.etProductName = view.findViewById(R.id.et_product_name);
                this.iBtnPencil = view.findViewById(R.id.ibtn_pencil);
                this.iBtnTrash = view.findViewById(R.id.ibtn_trash);
                this.imgViewArrow = view.findViewById(R.id.image_view_arrow);
                this.btnOk = view.findViewById(R.id.btn_ok);
                this.viewSwitcherProduct = view.findViewById(R.id.viewswitcher);

                this.rowProduct = view;

            } else if (viewType == 1) {
                this.btnAddOk = view.findViewById(R.id.btn_add_ok);
                this.etAddProductName = view.findViewById(R.id.et_add_product_name);

                this.rowAdd = view;
            }

        }

    }
}
