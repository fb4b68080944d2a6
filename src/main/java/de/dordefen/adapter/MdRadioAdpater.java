/*
 * Shows products as a single-choice radio list, tracking the chosen row in selectedItem, which
 * starts at row 0. A tap stores the tapped row, passes that product's needed loyalty points to the
 * owning CatalogProductsAdapter, and rebinds all rows. Rebinding leaves only the selected button
 * checked and tinted in the primary colour, while every other row is tinted with the deactivated
 * colour. Label text depends on whether the product is a loyalty product and, if it is, on whether
 * it needs exactly one point.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.model.product.Product;

import java.util.List;

public class MdRadioAdpater extends RecyclerView.Adapter<MdRadioAdpater.RadioButtonViewHolder> {

    /**
     * The products shown, one radio button per entry, kept by reference from the caller.
     */
    private List<Product> loyaltyProductList;
    /**
     * This index, not each RadioButton's own state, decides which row is checked; every bind
     * overwrites the button's checked state from it. Starting at 0 means the first row appears
     * checked before any tap, without the callback having fired.
     */
    private int selectedItem = 0;
    private IMdRadioAdapter iMdRadioAdapter;

    public MdRadioAdpater(CatalogProductsAdapter catalogProductsAdapter, List<Product> loyaltyProductList) {
        this.loyaltyProductList = loyaltyProductList;

        try {
            // The owning catalog adapter itself is the callback for radio taps.
            iMdRadioAdapter = catalogProductsAdapter;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement IMdRadioAdapter.");
        }
    }

    @NonNull
    @Override
    public RadioButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spinner_loyalty_points_item, parent, false);
        return new RadioButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RadioButtonViewHolder holder, int position) {

        // The listener is replaced on each bind and reads the holder's position at tap time, so it
        // always refers to the row the holder currently shows.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = holder.getAdapterPosition();
                int clickedLoyaltyPoints = loyaltyProductList.get(selectedItem).getNeededLoyaltyPoints();
                iMdRadioAdapter.onRadioButtonClick(clickedLoyaltyPoints);
                // Separate RadioButtons in a RecyclerView have no RadioGroup to uncheck one
                // another, so every row is rebound; the previously checked row then sees
                // selectedItem != position and unchecks itself.
                notifyDataSetChanged();
            }
        });

        Context context = holder.radioButton.getContext();
        Product loyaltyProduct = loyaltyProductList.get(position);

        String loyaltyProductPrice = loyaltyProduct.getLoyaltyPrice();
        int loyaltyPoints = loyaltyProduct.getNeededLoyaltyPoints();

        // Loyalty products show the points and the price, using the singular string when exactly 1
        // point is needed (for example, 1) and the plural string otherwise (for example, 5); other
        // products show only the buy price.
        if (loyaltyProduct.isLoyaltyProduct()) {
            holder.radioButton.setEnabled(true);
            // This colour is overwritten by the selection block below, which sets the text colour
            // on every bind.
            holder.radioButton.setTextColor(ContextCompat.getColor(context,
                    R.color.colorSecondaryText));

            if (loyaltyPoints == 1) {
                holder.radioButton.setText(context.getString(R.string.placeholderLoyaltyPointsDialogEncashSingular, loyaltyPoints, loyaltyProductPrice));
            } else {
                holder.radioButton.setText(context.getString(R.string.placeholderLoyaltyPointsDialogEncashPlural, loyaltyPoints, loyaltyProductPrice));
            }

        } else {
            holder.radioButton.setText(context.getString(R.string.placeholderLoyaltyPointsDialogBuy, loyaltyProductPrice));
        }

        // Selection decides the checked state, the button tint and the final text colour: primary
        // tint for the chosen row, deactivated tint and text colour for every other row.
        if (selectedItem == position) {
            holder.radioButton.setChecked(true);
            holder.radioButton.setSupportButtonTintList(ColorStateList
                    .valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            holder.radioButton.setTextColor(ContextCompat
                    .getColor(context, R.color.colorSecondaryText));
        } else {
            holder.radioButton.setChecked(false);
            holder.radioButton.setSupportButtonTintList(ColorStateList
                    .valueOf(ContextCompat.getColor(context, R.color.colorDeactivate)));
            holder.radioButton.setTextColor(ContextCompat
                    .getColor(context, R.color.colorDeactivate));
        }
    }

    @Override
    public int getItemCount() {
        // One row per product in the shared list.
        return loyaltyProductList.size();
    }

    public static class RadioButtonViewHolder extends RecyclerView.ViewHolder {
        AppCompatRadioButton radioButton;

        public RadioButtonViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio_button);
        }
    }

    /**
     * Implemented by CatalogProductsAdapter; it receives the needed loyalty points of the product
     * just tapped.
     */
    public interface IMdRadioAdapter {
        void onRadioButtonClick(int neededLoyaltyPoints);
    }

}
