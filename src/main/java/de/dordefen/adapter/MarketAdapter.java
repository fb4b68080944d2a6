/*
 * Lists MarketItem entries in a RecyclerView. Entries of type 0 show a market's image, name,
 * address, opening hours and collection date, together with a pick button that hands that Market
 * to the host fragment. Each item's type is also returned as the view type, so onCreateViewHolder
 * and the holder constructor both receive it. The holder looks up its views and wires the button
 * only for type 0, and onBindViewHolder fills only that type. The host fragment must implement
 * IMarketAdapter.
 */
package de.dordefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.dordefen.R;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.Market;
import de.dordefen.model.MarketItem;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder> {

    private static final String TAG = MarketAdapter.class.getName();

    private final MyTimeUtility mMyTimeUtility;

    private final IMarketAdapter mIMarketAdapter;
    /**
     * The caller's list, kept by reference; positions from the holder index into it directly.
     */
    private final List<MarketItem> mMarketItemList;

    public MarketAdapter(Fragment fragment, List<MarketItem> marketItemList) {
        mMarketItemList = marketItemList;
        mMyTimeUtility = new MyTimeUtility();

        try {
            // If the fragment does not implement IMarketAdapter, the cast throws, and the
            // exception is rethrown naming this adapter's class.
            mIMarketAdapter = (IMarketAdapter) fragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement " + this.getClass());
        }

    }

    @NonNull
    @Override
    public MarketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate the same layout; the type difference is handled in the holder
        // constructor, which receives viewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.market_choose, parent, false);
            return new MarketViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.market_choose, parent, false);
            return new MarketViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MarketViewHolder holder, int position) {
        // Only type 0 items are filled; rows of any other type keep the layout as it was inflated.
        if (mMarketItemList.get(position).getMarketItemType() == 0) {
            final Market market = mMarketItemList.get(position).getMarket();

            // The image URL is SHOP_URL followed by the market's image value. A failed load shows
            // photo_default, and DiskCacheStrategy.ALL lets Glide keep both the fetched and the
            // resized image on disk.
            Glide.with(holder.imageViewMarket.getContext()).load(UrlManager.SHOP_URL + market.getImage())
                    .error(R.drawable.photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageViewMarket);

            holder.tvMarketname.setText(market.getName());
            holder.tvMarketAddress.setText(market.getAddress());
            // The market turns its hour map into one display string.
            holder.tvMarketHours.setText(market.convertHourMapToString());
            holder.tvMarketCollectionDate.setText(market.getCollectionDate());
        }
    }

    @Override
    public int getItemCount() {
        return mMarketItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item type here is what routes it into onCreateViewHolder as viewType.
        return mMarketItemList.get(position).getMarketItemType();
    }

    public interface IMarketAdapter {
        void onMarketClick(Market market);
    }

    /**
     * For a viewType other than 0, all fields stay null, since the constructor looks nothing up.
     */
    class MarketViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewMarket;
        TextView tvMarketname, tvMarketAddress, tvMarketHours, tvMarketCollectionDate;
        Button btnPick;

        MarketViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                imageViewMarket = itemView.findViewById(R.id.imageView_market);
                tvMarketname = itemView.findViewById(R.id.textView_market_name);
                tvMarketAddress = itemView.findViewById(R.id.textView_market_address);
                tvMarketHours = itemView.findViewById(R.id.textView_market_hours);
                tvMarketCollectionDate = itemView.findViewById(R.id.textView_collection_date_value);
                btnPick = itemView.findViewById(R.id.button_pick);

                // The position is read when the button is tapped, not when the holder is built, so
                // a recycled holder reports the market it currently shows.
                btnPick.setOnClickListener((View v) -> mIMarketAdapter.onMarketClick(mMarketItemList.get(getAdapterPosition()).getMarket()));

            }
        }
    }

}
