/*
 * Shows a list of categories to choose from, with parent rows (REQUEST_CATEGORY_PARENT) that show
 * only a title and child rows (REQUEST_CATEGORY_CHILD) that show a title, a product count and an
 * arrow when the item's FilterItem has sub-items. Each ChooseCategoryItem's type sets the view
 * type, the layout and how the holder is wired. Tapping a row passes its category id, its title
 * and its row kind as the request code to IChooseCategoryAdapter.onCategoryChoose. Tapping the
 * arrow hands the item's FilterItem to onCategoryOpen. The host Fragment must implement that
 * interface.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.model.ChooseCategoryItem;
import de.dordefen.model.filter.FilterItem;

import java.util.ArrayList;

public class ChooseCategoryAdapter extends RecyclerView.Adapter<ChooseCategoryAdapter.ChooseCatalogViewHolder> {


    private static final String TAG = "de.dordefen.adapter.ChooseCategoryAdapter";

    /**
     * Serves both as a view type and as the request code given to onCategoryChoose, so it must
     * match the type values stored in ChooseCategoryItem.
     */
    public static final int REQUEST_CATEGORY_PARENT = 0;

    /**
     * Child rows use this as their view type and as their request code.
     */
    public static final int REQUEST_CATEGORY_CHILD = 1;

    private final ArrayList<ChooseCategoryItem> mChooseCategoryItemList;

    private final IChooseCategoryAdapter mIChooseCategoryAdapter;

    private final Context mContext;

    private final Fragment mFragment;

    private final MyTimeUtility myTimeUtility;

    public interface IChooseCategoryAdapter {
        void onCategoryChoose(final String categoryParentId, final String categoryParentTitle, final int requestCode);
        void onCategoryOpen(final FilterItem filterItem);
    }

    /**
     * Casting the fragment here makes a host without IChooseCategoryAdapter fail at construction
     * and not on the first click.
     */
    public ChooseCategoryAdapter(final Fragment fragment, final String depth, final ArrayList<ChooseCategoryItem> chooseCategoryItemList) {
        this.mChooseCategoryItemList = chooseCategoryItemList;
        this.myTimeUtility = new MyTimeUtility();
        this.mContext = fragment.getContext();
        this.mFragment = fragment;
        try {
            mIChooseCategoryAdapter = (IChooseCategoryAdapter) fragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement " + this.getClass());
        }
    }

    @NonNull
    @Override
    public ChooseCatalogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // Every type other than the parent type inflates the child card, but the holder only finds
        // views for the child type.
        if (viewType == REQUEST_CATEGORY_PARENT) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_choose_category, viewGroup, false);
            return new ChooseCatalogViewHolder(view, viewType);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_choose_item, viewGroup, false);
            return new ChooseCatalogViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCatalogViewHolder holder, int position) {
        // Item types other than parent and child bind nothing.
        if (this.mChooseCategoryItemList.get(position).getChooseCategoryItemType() == REQUEST_CATEGORY_PARENT) {
            holder.tvTitle.setText(this.mChooseCategoryItemList.get(position).getTitle());
        } else if (this.mChooseCategoryItemList.get(position).getChooseCategoryItemType() == REQUEST_CATEGORY_CHILD) {
            final int numOfProducts = this.mChooseCategoryItemList.get(position).getQuantitiy();
            // The count picks the plural form of placeholderAmount and is used again as the format
            // argument.
            final String stringPlaceholder = holder.tvTitle.getResources().getQuantityString(R.plurals.placeholderAmount, numOfProducts, numOfProducts);
            holder.tvTitle.setText(this.mChooseCategoryItemList.get(position).getTitle());
            holder.tvNumOfProducts.setText(String.format(stringPlaceholder, numOfProducts));
            holder.tvNumOfProducts.setContentDescription(String.format(holder.tvNumOfProducts.getResources().getString(R.string.content_description_amount_product), numOfProducts));

            // The arrow shows only when the FilterItem has sub-items; GONE also frees its space,
            // and a hidden arrow cannot be tapped, so onCategoryOpen is never sent for an item
            // with no sub-items.
            final boolean isExpendable = !this.mChooseCategoryItemList.get(position).getFilterItem().getItems().isEmpty();
            holder.imageViewArrow.setVisibility(isExpendable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.mChooseCategoryItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.mChooseCategoryItemList.get(position).getChooseCategoryItemType();
    }

    public class ChooseCatalogViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        TextView tvNumOfProducts;

        ImageView imageViewArrow;

        /**
         * Only the views for the given type are looked up, so the fields for the other type stay
         * null.
         */
        ChooseCatalogViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            if (viewType == REQUEST_CATEGORY_PARENT) {
                tvTitle = itemView.findViewById(R.id.textView_category_title);

                // A position of -1 means the holder is no longer bound, so the click is dropped;
                // otherwise id and title are read from the current list.
                itemView.setOnClickListener(v -> {
                    if (getBindingAdapterPosition() == -1) {
                        return;
                    }
                    final String categoryParentId = ChooseCategoryAdapter.this.mChooseCategoryItemList.get(getBindingAdapterPosition()).getCategoryId();
                    final String categoryParentTitle = ChooseCategoryAdapter.this.mChooseCategoryItemList.get(getBindingAdapterPosition()).getTitle();
                    ChooseCategoryAdapter.this.mIChooseCategoryAdapter.onCategoryChoose(categoryParentId, categoryParentTitle, REQUEST_CATEGORY_PARENT);
                });
            } else if (viewType == REQUEST_CATEGORY_CHILD) {
                tvTitle = itemView.findViewById(R.id.textView_item_title);
                tvNumOfProducts = itemView.findViewById(R.id.textView_item_amount);
                imageViewArrow = itemView.findViewById(R.id.image_view_arrow);

                // Child rows report REQUEST_CATEGORY_CHILD so the host can tell a child choice
                // from a parent choice.
                itemView.setOnClickListener(v -> {
                    if (getBindingAdapterPosition() == -1) {
                        return;
                    }
                    final String categoryChildId = ChooseCategoryAdapter.this.mChooseCategoryItemList.get(getBindingAdapterPosition()).getCategoryId();
                    final String categoryChildTitle = ChooseCategoryAdapter.this.mChooseCategoryItemList.get(getBindingAdapterPosition()).getTitle();
                    ChooseCategoryAdapter.this.mIChooseCategoryAdapter.onCategoryChoose(categoryChildId, categoryChildTitle, REQUEST_CATEGORY_CHILD);
                });

                // The arrow has its own listener, so a tap on it consumes the touch and opens the
                // sub-items instead of choosing the row.
                imageViewArrow.setOnClickListener(v -> {
                    if (getBindingAdapterPosition() == -1) {
                        return;
                    }
                    final FilterItem filterItem = ChooseCategoryAdapter.this.mChooseCategoryItemList.get(getBindingAdapterPosition()).getFilterItem();
                    ChooseCategoryAdapter.this.mIChooseCategoryAdapter.onCategoryOpen(filterItem);
                });
            }
        }
    }
}
