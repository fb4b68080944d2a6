/*
 * Shows a grid of CustomGridItem tiles. Type 0 tiles show a drawable looked up by its name, a
 * title and a spoken description. Other types inflate tile_one_line_text but get no views found or
 * bound. Tile clicks send only the adapter position to ICustomGridAdapter, which the host Fragment
 * must implement, so the host maps the position back to its own list.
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
import de.dordefen.model.CustomGridItem;

import java.util.ArrayList;

public class CustomGridAdapter extends RecyclerView.Adapter<CustomGridAdapter.CustomGridHolder> {

    private ICustomGridAdapter iCustomGridAdapter;

    /**
     * Held by reference, so the host's list and adapter positions stay in step as long as the host
     * tells the adapter about changes.
     */
    private ArrayList<CustomGridItem> customGridItemList;

    class CustomGridHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ImageView imgTile;

        View vTile;

        /**
         * The second parameter is the view type; only type 0 finds views and gets a click
         * listener.
         */
        CustomGridHolder(@NonNull final View vTile, final int viewHolder) {
            super(vTile);
            if (viewHolder == 0) {
                tvTitle = vTile.findViewById(R.id.textView_title);
                imgTile = vTile.findViewById(R.id.imageView);
                this.vTile = vTile;
                // The square tile's subtitle row is hidden because grid items carry no subtitle.
                vTile.findViewById(R.id.linear_layout_subtitle).setVisibility(View.GONE);

                vTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A position of -1 means the holder is not bound to any row, so the click
                        // is ignored rather than reporting an invalid index.
                        if (getAdapterPosition() == -1) {
                            return;
                        }
                        iCustomGridAdapter.onTileClick(getAdapterPosition());
                    }
                });
            }
        }
    }

    public CustomGridAdapter(final Fragment fragment, final ArrayList<CustomGridItem> mCustomGridItemList) {
        this.customGridItemList = mCustomGridItemList;

        try {
            // Fails at construction when the fragment does not implement ICustomGridAdapter.
            iCustomGridAdapter = (ICustomGridAdapter) fragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement CustomGridAdapter.ICustomGridAdapter!");
        }

    }

    @NonNull
    @Override
    public CustomGridHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.square_text_icon, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tile_one_line_text, viewGroup, false);
        }
        return new CustomGridHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomGridHolder customGridHolder, int i) {
        // Only type 0 has its views set; binding any other type would meet null fields, so nothing
        // is done for it.
        if (this.customGridItemList.get(i).getItemType() == 0) {

            final Context context = customGridHolder.tvTitle.getContext();
            // The item's image is a drawable resource name resolved at runtime; getIdentifier
            // returns 0 when this package has no drawable of that name.
            final int imgId = context.getResources().getIdentifier(
                    this.customGridItemList.get(i).getImage(), "drawable", context.getPackageName());

            customGridHolder.tvTitle.setText(this.customGridItemList.get(i).getTitle());
            customGridHolder.imgTile.setImageResource(imgId);
            // The spoken text is set on the whole tile, so accessibility services read it and not
            // the title alone.
            customGridHolder.vTile.setContentDescription(this.customGridItemList.get(i).getSpeechText());
        }
    }

    @Override
    public int getItemCount() {
        return this.customGridItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.customGridItemList.get(position).getItemType();
    }

    public interface ICustomGridAdapter {
        void onTileClick(final int adapterPosition);
    }

}
