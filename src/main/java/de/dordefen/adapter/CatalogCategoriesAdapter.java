/*
 * Feeds a RecyclerView with a mixed catalog list in which each CategoryItem's type picks the row:
 * type 1 shows a slideshow banner in a CustomViewPager, and type 0 shows a category tile with
 * name, product count and image. getItemViewType returns that type, so onCreateViewHolder, the
 * CatalogViewHolder constructor and onBindViewHolder all branch on the same number. The host
 * Fragment must implement ICatalogCategoriesAdapter; the constructor casts it once, and tile
 * clicks report the chosen category through it.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.dordefen.R;
import de.dordefen.helper.CustomViewPager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.model.Action;
import de.dordefen.model.CategoryItem;

import java.util.List;

public class CatalogCategoriesAdapter extends RecyclerView.Adapter<CatalogCategoriesAdapter.CatalogViewHolder> {


    private static final String TAG = "de.dordefen.adapter.CatalogCategoriesAdapter";

    /**
     * Held by reference, not copied, so index positions here always follow the caller's list.
     */
    private final List<CategoryItem> mCategoryItemList;

    private final ICatalogCategoriesAdapter mICatalogCategoriesAdapter;

    /**
     * Read once from the fragment at construction, so the fragment must already have a context by
     * then.
     */
    private final Context mContext;

    private final Fragment mFragment;

    private final MyTimeUtility myTimeUtility;

    /**
     * Callback the host Fragment implements; tile clicks in this adapter call onCategoryClick with
     * type 0 and searchButton true.
     */
    public interface ICatalogCategoriesAdapter {
        void onCategoryClick(final String categoryId, final String title, final int type, final boolean searchButton);
        void onExecuteActions(final Action[] actions);
    }

    public CatalogCategoriesAdapter(final Fragment fragment, List<CategoryItem> categoryItemList) {
        this.mCategoryItemList = categoryItemList;
        this.myTimeUtility = new MyTimeUtility();
        this.mContext = fragment.getContext();
        this.mFragment = fragment;
        // A fragment that does not implement the callback fails here at once, with the adapter
        // class named in the message, instead of failing later on a click.
        try {
            mICatalogCategoriesAdapter = (ICatalogCategoriesAdapter) fragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement " + this.getClass());
        }
    }

    @NonNull
    @Override
    public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // view type 1 is the slideshow banner
        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tile_one_line_slideshow, viewGroup, false);
            return new CatalogViewHolder(view, viewType);
        } else {
            // Tablets get the square tile and other devices the two-line tile, so both layouts
            // must provide textView_title, textView_subtitle and imageView.
            if (myTimeUtility.isDeviceATablet(mContext)) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.square_text_icon, viewGroup, false);
                return new CatalogViewHolder(view, viewType);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tile_two_line_icon, viewGroup, false);
                return new CatalogViewHolder(view, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
        // A new SlideshowAdapter is made on every bind; item types other than 0 and 1 bind
        // nothing.
        if (this.mCategoryItemList.get(position).getCategoryItemType() == 1) {
            holder.viewPager.setAdapter(new SlideshowAdapter(this.mFragment, this.mCategoryItemList.get(holder.getBindingAdapterPosition()).getBanner().getImages()));
            final int delay = this.mCategoryItemList.get(holder.getBindingAdapterPosition()).getBanner().getDelay();
            // The banner delay is in seconds and startAnimation takes milliseconds, so a delay of
            // 5 becomes 5000.
            holder.viewPager.startAnimation(delay * 1000);
            holder.viewPager.setAmountChildView(this.mCategoryItemList.get(holder.getBindingAdapterPosition()).getBanner().getImages().size());
        } else if (this.mCategoryItemList.get(position).getCategoryItemType() == 0) {
            final int numOfProducts = this.mCategoryItemList.get(position).getCategory().getNumOfProducts();
            // The count chooses the plural form, such as the singular form for 1, and is passed
            // again as the format argument.
            final String stringPlaceholder = holder.tvTitle.getResources().getQuantityString(R.plurals.placeholderAmount, numOfProducts, numOfProducts);

            holder.tvTitle.setText(this.mCategoryItemList.get(position).getCategory().getName());
            holder.tvNumOfProducts.setText(String.format(stringPlaceholder, numOfProducts));
            holder.tvNumOfProducts.setContentDescription(String.format(holder.tvNumOfProducts.getResources().getString(R.string.content_description_amount_product), numOfProducts));
            // Failed loads show photo_default; DiskCacheStrategy.ALL keeps both the original and
            // the resized image on disk.
            Glide.with(holder.imageViewCat.getContext())
                    .load(this.mCategoryItemList.get(position).getCategory().getImage())
                    .error(R.drawable.photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageViewCat);
        }
    }

    @Override
    public int getItemCount() {
        return this.mCategoryItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.mCategoryItemList.get(position).getCategoryItemType();
    }

    /**
     * Only the fields for the holder's view type are set; the others stay null.
     */
    class CatalogViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        CustomViewPager viewPager;

        TextView tvNumOfProducts;

        ImageView imageViewCat;

        CatalogViewHolder(@NonNull final View itemView, final int viewType) {
            super(itemView);
            if (viewType == 1) {
                viewPager = itemView.findViewById(R.id.viewpager_slideshow);
            } else if (viewType == 0) {
                tvTitle = itemView.findViewById(R.id.textView_title);
                tvNumOfProducts = itemView.findViewById(R.id.textView_subtitle);
                imageViewCat = itemView.findViewById(R.id.imageView);

                // The position is read at click time, not at bind time, so the callback gets the
                // item now at that row; -1 means the holder is no longer bound to a position and
                // the click is ignored.
                itemView.setOnClickListener(v -> {
                    if (getBindingAdapterPosition() == -1) {
                        return;
                    }

                    final String categoryId = CatalogCategoriesAdapter.this.mCategoryItemList.get(getBindingAdapterPosition()).getCategory().getId();
                    final String title = CatalogCategoriesAdapter.this.mCategoryItemList.get(getBindingAdapterPosition()).getCategory().getName();
                    CatalogCategoriesAdapter.this.mICatalogCategoriesAdapter.onCategoryClick(categoryId, title, 0, true);
                });
            }
        }
    }
}
