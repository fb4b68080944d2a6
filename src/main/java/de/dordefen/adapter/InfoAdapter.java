/*
 * Shows a list of InfoItem entries in a RecyclerView, each as one tile with eight text lines,
 * filling and showing only the lines that the item's type uses. The constructor keeps the host
 * fragment as the click callback, so the fragment has to implement IInfoAdapter. Each holder
 * installs a single click listener on its tile, which reports the row's current adapter position
 * back to that fragment. Row count and content come straight from the list passed in, which the
 * adapter keeps without copying.
 */
package de.dordefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.model.InfoItem;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {

    /**
     * Host fragment seen through the callback interface; it receives the position of every tapped
     * row.
     */
    private final IInfoAdapter mIInfoAdapter;
    /**
     * The caller's own list, stored by reference, so the caller and this adapter share the same
     * items.
     */
    private List<InfoItem> mItems;

    public InfoAdapter(Fragment fragment, List<InfoItem> items) {
        mItems = items;
        try {
            // A fragment that does not implement IInfoAdapter makes this cast fail, and the
            // exception is rethrown with a message that includes this adapter's class.
            mIInfoAdapter = (IInfoAdapter) fragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement " + this.getClass());
        }
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Every row uses the same eight-line layout, so viewType is ignored; attachToRoot is false
        // because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tile_eight_line_text_only, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        // Each branch sets the visibility of all eight lines because holders are recycled: a tile
        // last bound to a type 2 item would otherwise keep its five visible lines when reused for
        // a type 1 item. An item whose type is not 1, 2 or 3 gets no text or visibility change and
        // keeps whatever the recycled holder showed before.
        if (mItems.get(position).getItemType() == 3) {
            // Type 3 shows two data rows in lines one and two.
            holder.lineOne.setText(mItems.get(position).getDataRowOne());
            holder.lineTwo.setText(mItems.get(position).getDataRowTwo());

            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.lineThree.setVisibility(View.GONE);
            holder.lineFour.setVisibility(View.GONE);
            holder.lineFive.setVisibility(View.GONE);
            holder.lineSix.setVisibility(View.GONE);
            holder.lineSeven.setVisibility(View.GONE);
            holder.lineEight.setVisibility(View.GONE);
        } else if (mItems.get(position).getItemType() == 1) {
            //open source listview
            holder.lineOne.setText(mItems.get(position).getHeader());
            // Type 1 shows only the header, in line one.
            holder.lineOne.setVisibility(View.VISIBLE);

            holder.lineTwo.setVisibility(View.GONE);
            holder.lineThree.setVisibility(View.GONE);
            holder.lineFour.setVisibility(View.GONE);
            holder.lineFive.setVisibility(View.GONE);
            holder.lineSix.setVisibility(View.GONE);
            holder.lineSeven.setVisibility(View.GONE);
            holder.lineEight.setVisibility(View.GONE);

        } else if (mItems.get(position).getItemType() == 2) {
            //open source listview
            holder.lineOne.setText(mItems.get(position).getLibraryName());
            // Type 2 fills five lines in order: library name, version, developer, link and licence
            // text.
            holder.lineTwo.setText(mItems.get(position).getLibraryVersion());
            holder.lineThree.setText(mItems.get(position).getLibraryDeveloper());
            holder.lineFour.setText(mItems.get(position).getLibraryLink());
            holder.lineFive.setText(mItems.get(position).getLicenseText());

            //hide line two if there are no data to fill
            if (mItems.get(position).getLibraryVersion().isEmpty()) {
                // GONE removes the line from the layout, so with an empty version the name sits
                // directly above the developer, with no blank gap.
                holder.lineTwo.setVisibility(View.GONE);
            } else {
                holder.lineTwo.setVisibility(View.VISIBLE);
            }

            holder.lineThree.setVisibility(View.VISIBLE);
            holder.lineFour.setVisibility(View.VISIBLE);
            holder.lineFive.setVisibility(View.VISIBLE);
            // No item type uses lines six to eight, so every branch hides them.
            holder.lineSix.setVisibility(View.GONE);
            holder.lineSeven.setVisibility(View.GONE);
            holder.lineEight.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return mItems.size();
    }

    /**
     * Implemented by the host fragment; pos is the adapter position of the tapped tile.
     */
    public interface IInfoAdapter {
        void onClick(int pos);
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder, so binding never has to search the view tree.
         */
        private TextView lineOne, lineTwo, lineThree, lineFour, lineFive, lineSix, lineSeven, lineEight;


        public InfoViewHolder(View itemView) {
            super(itemView);
            lineOne = itemView.findViewById(R.id.textView_line_one);
            lineTwo = itemView.findViewById(R.id.textView_line_two);
            lineThree = itemView.findViewById(R.id.textView_line_three);
            lineFour = itemView.findViewById(R.id.textView_line_four);
            lineFive = itemView.findViewById(R.id.textView_line_five);
            lineSix = itemView.findViewById(R.id.textView_line_six);
            lineSeven = itemView.findViewById(R.id.textView_line_seven);
            lineEight = itemView.findViewById(R.id.textView_line_eight);

            // The listener is attached once, when the holder is created, and asks for the position
            // only at click time, so it stays correct after the holder is rebound to a different
            // row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RecyclerView reports NO_POSITION for a holder whose item has been removed or
                    // is waiting on a layout update; passing it on would give the fragment an
                    // index that is not in the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        //Just return if the position is not valid.
                        return;
                    }
                    mIInfoAdapter.onClick(getAdapterPosition());
                }
            });

        }
    }
}
