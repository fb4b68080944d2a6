/*
 * Remembers which adapter positions are selected and asks RecyclerView to rebind each row whose
 * selection changes, so the row shows the new state when it is bound again. Only selected
 * positions are stored, and the code here never shifts them when items are inserted or removed.
 */
package de.dordefen.adapter;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter, der sich die ausgewählten Positionen merkt.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Wählt die Position aus bzw. hebt die Auswahl auf.
     *
     * @param position int
     */
    public void toggleSelection(int position) {
        // Deleting instead of storing false keeps size equal to the number of selected rows, which
        // getSelectedItemCount relies on.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Hebt die Auswahl aller Positionen auf.
     */
    public void clearSelection() {
        // Positions are copied before clear, since afterwards the array no longer knows which rows
        // need rebinding.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer position : selection) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // keyAt walks the keys in ascending order, so the list is sorted by position, e.g.
        // selecting 5 then 2 gives [2, 5].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
