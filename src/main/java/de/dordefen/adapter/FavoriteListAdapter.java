/*
 * Shows a mixed list in a RecyclerView: an input row for creating a favorite list, section
 * headers, selectable favorite-list cards and an empty hint, each chosen by the item's type
 * number. getItemViewType hands that number to onCreateViewHolder, which picks the layout, and to
 * the ViewHolder constructor, which looks up only that layout's views, so onBindViewHolder must
 * fill just the fields for the item's type. Taps, long presses and create requests go back to the
 * hosting fragment through the IFavoriteListAdapter callbacks, which the constructor takes from
 * the fragment itself.
 */
package de.dordefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.model.favorite.FavoriteListItem;

import java.util.List;

public class FavoriteListAdapter extends SelectableAdapter<FavoriteListAdapter.ViewHolder> {

    private final String TAG = this.getClass().getName();

    private Fragment mFragment;

    /**
     * Static so the static ViewHolder can reach it; every constructor call overwrites it, so all
     * holders report to the fragment of the most recently built adapter.
     */
    private static IFavoriteListAdapter mIFavoriteListAdapter;

    public interface IFavoriteListAdapter {
        void onSelectFavoriteList(final int index);
        void onLongClickSelectFavoriteList(final int index);
        void onCreateFavoriteList(final String favoritelistTitle);
    }

    private List<FavoriteListItem> mFavoriteListItemList;

    public FavoriteListAdapter(final Fragment fragment, final List<FavoriteListItem> favoriteListItemList) {
        this.mFragment = fragment;
        this.mFavoriteListItemList = favoriteListItemList;
        try {
            // A fragment that does not implement the interface fails here, and the exception is
            // rethrown with a message saying what is required.
            mIFavoriteListAdapter = (IFavoriteListAdapter) mFragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment must implement IFavoriteListAdapter.");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // view types: 0 add field, 1 header, 2 favorite list card, otherwise empty hint
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_edittext_button, parent, false);
            return new ViewHolder(itemView, viewType);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_subheader, parent, false);
            return new ViewHolder(itemView, viewType);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_two_line_text_only, parent, false);
            return new ViewHolder(itemView, viewType);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_empty, parent, false);
            return new ViewHolder(itemView, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the whole list, header and input rows included, and the same index
        // is what the click callbacks later report.
        final FavoriteListItem favoriteListItem = mFavoriteListItemList.get(position);

        if (favoriteListItem.getItemType() == 0) {
            holder.editTextFavoriteListName.setHint(mFragment.getString(R.string.button_add));
            // A new listener is set on every bind, replacing the one left by an earlier binding of
            // this recycled holder.
            holder.buttonCreateFavoriteList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A name needs at least two characters: "A" is ignored, "AB" is passed on; the
                    // field is then cleared so the same text is not sent twice.
                    if (holder.editTextFavoriteListName.getText() != null && holder.editTextFavoriteListName.getText().toString().length() > 1) {
                        mIFavoriteListAdapter.onCreateFavoriteList(holder.editTextFavoriteListName.getText().toString());
                        holder.editTextFavoriteListName.setText("");
                    }
                }
            });
        }

        if (favoriteListItem.getItemType() == 1) {
            holder.textViewHeader.setText(favoriteListItem.getHeader());
        }

        // Only type 3 has textViewEmpty looked up; other unknown types get the empty layout from
        // onCreateViewHolder but no text.
        if (favoriteListItem.getItemType() == 3) {
            holder.textViewEmpty.setText(R.string.empty_create_favoritelist);
        }

        if (favoriteListItem.getItemType() == 2) {
            // Both branches set background and text colors because recycled holders keep the
            // colors of the item they showed before; 0 makes the background transparent.
            if (favoriteListItem.isSelected()) {
                holder.linearLayoutTileTwoLineTextOnly.getTag();
                holder.linearLayoutTileTwoLineTextOnly.setBackgroundColor(ContextCompat.getColor(holder.linearLayoutTileTwoLineTextOnly.getContext(), R.color.colorSelected));
                holder.textViewLineOne.setTextColor(ContextCompat.getColor(holder.textViewLineOne.getContext(), R.color.colorWhite));
                holder.textViewLineTwo.setTextColor(ContextCompat.getColor(holder.textViewLineTwo.getContext(), R.color.colorWhite));
            } else {
                holder.linearLayoutTileTwoLineTextOnly.setBackgroundColor(0);
                holder.textViewLineOne.setTextColor(ContextCompat.getColor(holder.textViewLineOne.getContext(), R.color.colorSecondaryText));
                holder.textViewLineTwo.setTextColor(ContextCompat.getColor(holder.textViewLineTwo.getContext(), R.color.colorSecondaryText));
            }
            holder.textViewLineOne.setText(favoriteListItem.getFavoriteList().getName());
            // The list's quantity is formatted into the amount string resource shown on the second
            // line.
            holder.textViewLineTwo.setText(holder.textViewLineTwo.getContext().getString(R.string.placeholderFavoriteProductAmount, favoriteListItem.getFavoriteList().getQuantity()));
        }

        // Stores the bound item on the row view so code holding only the view can get back to its
        // data.
        holder.itemView.setTag(favoriteListItem);
    }

    @Override
    public int getItemCount() {
        return this.mFavoriteListItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returned numbers must match the branches in onCreateViewHolder and the ViewHolder
        // constructor, or the bind step would use views that were never looked up.
        return this.mFavoriteListItemList.get(position).getItemType();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        EditText editTextFavoriteListName;
        Button buttonCreateFavoriteList;

        TextView textViewHeader;

        LinearLayout linearLayoutTileTwoLineTextOnly;

        TextView textViewLineOne;
        TextView textViewLineTwo;

        TextView textViewEmpty;

        /**
         * Views for other types stay null, which is why binding is guarded by the item's type.
         */
        public ViewHolder(View v, final int viewType) {
            super(v);
            if (viewType == 0) {
                editTextFavoriteListName = v.findViewById(R.id.editText_left_to_button);
                buttonCreateFavoriteList = v.findViewById(R.id.button_right_to_editText);
            }

            if (viewType == 1) {
                textViewHeader = v.findViewById(R.id.textView_subheader);
            }

            if (viewType == 2) {
                linearLayoutTileTwoLineTextOnly = v.findViewById(R.id.tile_two_line_text_only);
                // Tags the card layout with its holder, so a listener holding the layout can reach
                // the holder.
                linearLayoutTileTwoLineTextOnly.setTag(this);

                textViewLineOne = v.findViewById(R.id.textView_line_one);
                textViewLineTwo = v.findViewById(R.id.textView_line_two);

                linearLayoutTileTwoLineTextOnly.setOnClickListener(this);
                linearLayoutTileTwoLineTextOnly.setOnLongClickListener(this);
            }

            if (viewType == 3) {
                textViewEmpty = v.findViewById(R.id.textView_empty);
            }
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer tied to a list
            // position, so no index is sent.
            if (this.getAdapterPosition() == -1) {
                return;
            }
            mIFavoriteListAdapter.onSelectFavoriteList(this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (this.getAdapterPosition() == -1) {
                return false;
            }
            mIFavoriteListAdapter.onLongClickSelectFavoriteList(this.getAdapterPosition());
            // Returning true consumes the long press so it is not also handled as a plain click.
            return true;
        }
    }

}
