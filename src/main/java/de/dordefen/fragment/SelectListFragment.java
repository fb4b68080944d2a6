/*
 * Shows a full-screen dialog listing the products of a MultiProductSearch, so the user can pick
 * one or open its details. newInstance wires in the search, the listener and the current
 * selection. The adapter calls back into onSelectProduct, onOpenProductDetailFragment and
 * onPostalCodeClick. Whichever product is selected when the dialog closes is handed to
 * ISelectListFragment in onDismiss, whether the close came from a pick or from the close text.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.adapter.SelectListAdapter;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.model.MultiProductSearch;
import de.dordefen.model.product.Product;

public class SelectListFragment extends DialogFragment implements SelectListAdapter.ISelectListAdapter {

    /**
     * Optional receiver of the final selection; if it is null, onDismiss reports nothing.
     */
    private ISelectListFragment mISelectListFragment;
    private Context mContext;
    private MultiProductSearch multiProductSearch;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MyTimeUtility myTimeUtility;
    private TextView tvCloseDialog;
    private SelectListAdapter selectListAdapter;

    /**
     * Starts as an empty Product and is replaced by newInstance with the search's current
     * selection, so the close button reports that product unchanged.
     */
    private Product selectedProduct = new Product();
    /**
     * Taken from the host activity in onAttach and used only to open the postal code dialog.
     */
    private MyTimeUtility.ICallbackDialog mICallbackDialog;


    public interface ISelectListFragment {
        void dismiss(final Product product);
    }

    // instance creator
    public SelectListFragment newInstance(MultiProductSearch multiProductSearch, ISelectListFragment iSelectListFragment) {
        // The search must be set before the view is built, because onViewCreated hands it straight
        // to the adapter.
        SelectListFragment fragment = new SelectListFragment();
        fragment.setMultiProductSearch(multiProductSearch);
        fragment.setISelectListFragment(iSelectListFragment);
        // Seeds the selection, so dismissing without a pick reports the product that was already
        // selected.
        fragment.setSelectedProduct(multiProductSearch.getSelectedProduct());
        return fragment;
    }

    // setter
    private void setISelectListFragment(final ISelectListFragment iSelectListFragment) {
        mISelectListFragment = iSelectListFragment;
    }

    private void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContext = context;

        // A context that is not an Activity leaves mICallbackDialog null, and onPostalCodeClick
        // would then fail.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            try {
                mICallbackDialog = (MyTimeUtility.ICallbackDialog) activity;
            } catch (ClassCastException ex) {
                throw new ClassCastException(activity + " must implement MyTimeUtility.ICallbackActivity!");
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        myTimeUtility = new MyTimeUtility();
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        myTimeUtility.addItemDividerDecoration(recyclerView);

        tvCloseDialog = view.findViewById(R.id.tv_close_dialog);

        // The fragment acts as the adapter's callback, which routes row clicks back into the
        // methods below.
        selectListAdapter = new SelectListAdapter(this, multiProductSearch);
        recyclerView.setAdapter(selectListAdapter);

        createListener();
    }

    @Override
    public void onSelectProduct(Product product) {
        // Stored before dismissing because onDismiss reads this field to report the pick.
        selectedProduct = product;
        this.dismiss();
    }

    @Override
    public void onOpenProductDetailFragment(Product product) {
        // Compares by SKU, so a different Product object with the same SKU still counts as
        // selected.
        boolean isSelectedProduct = selectedProduct.getSku().equals(product.getSku());
        MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstanceWithMultiProductSearch(product, isSelectedProduct, updateProduct -> {
            // A null result from the detail dialog leaves the search, the selection and the list
            // untouched.
            if (updateProduct != null) {
                multiProductSearch.setSelectedProductSku(updateProduct.getSku());
                // Copies the amount onto the search's selected product after switching its SKU, so
                // the list shows the new product with the amount from the detail screen.
                multiProductSearch.getSelectedProduct().setAmountBasic(updateProduct.getAmountBasic());
                setSelectedProduct(updateProduct);
                // Redraws every row so the highlight moves to the newly selected product.
                selectListAdapter.notifyDataSetChanged();
            }
        });

        myTimeFragmentManager.openDialogFragment(getActivity(), productDetailFragment, this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // full screen dialog without title
        final RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // The layout and the window both use MATCH_PARENT, with a white background and no title,
        // so the dialog fills the screen.
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    public void setMultiProductSearch(final MultiProductSearch multiProductSearch) {
        // A null argument is ignored, so an earlier search stays in place.
        if (multiProductSearch != null) {
            this.multiProductSearch = multiProductSearch;
        }
    }

    private void createListener() {
        tvCloseDialog.setOnClickListener(view -> {
            // Goes through the dialog's dismiss, which still reaches onDismiss and reports the
            // current selection.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mISelectListFragment != null) {
            mISelectListFragment.dismiss(selectedProduct);
        }
    }

    @Override
    public void onPostalCodeClick() {
        mICallbackDialog.openPostalCodeDialog();
    }
}
