/*
 * Holds a set of optional note texts read from JSON keys and turns the non-empty ones into display
 * items, each pairing the text with an icon bitmap decoded from app drawables. getAllNotes walks
 * the fields in a fixed order and asks loadBitmapIcon for the icon of each note's type constant;
 * loadBitmapIcon also stores the last decoded bitmap in the bitmapIcon field. Getters return an
 * empty string for null, so a null or empty note is simply left out of the list.
 */
package de.dordefen.model.basket;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.SerializedName;

import de.dordefen.R;

import java.util.ArrayList;

public class Notes {

    /**
     * Type codes used only to pick a drawable in loadBitmapIcon; they are private and never
     * serialized or returned.
     */
    private static final int TYPE_PROFIT = 1;
    private static final int TYPE_WARNING = 2;
    private static final int TYPE_SAVED = 3;
    private static final int TYPE_PROFIT_TODO = 4;
    private static final int TYPE_DISCOUNT = 5;
    private static final int TYPE_AGE = 6;

    @SerializedName("profit")
    private String profit = "";

    @SerializedName("warning")
    private String warning = "";

    @SerializedName("saved")
    private String saved = "";

    @SerializedName("profit-todo")
    private String profitTodo = "";

    /**
     * Up to six discount texts share one type code and therefore one icon; each non-empty one
     * becomes its own list item.
     */
    @SerializedName("discount_0")
    private String discount0 = "";

    @SerializedName("discount_1")
    private String discount1 = "";

    @SerializedName("discount_2")
    private String discount2 = "";

    @SerializedName("discount_3")
    private String discount3 = "";

    @SerializedName("discount_4")
    private String discount4 = "";

    @SerializedName("discount_5")
    private String discount5 = "";

    @SerializedName("age")
    private String age = "";

    /**
     * Not mapped to a JSON key by an annotation; after getAllNotes it holds whichever bitmap was
     * decoded last, and setBitmapIcon replaces it.
     */
    private Bitmap bitmapIcon = null;

    public String getProfit() {
        return profit == null ? "" : profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getWarning() {
        return warning == null ? "" : warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getSaved() {
        return saved == null ? "" : saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    public String getProfitTodo() {
        return profitTodo == null ? "" : profitTodo;
    }

    public void setProfitTodo(String profitTodo) {
        this.profitTodo = profitTodo;
    }

    public String getDiscount0() {
        return discount0 == null ? "" : discount0;
    }

    public void setDiscount0(String discount0) {
        this.discount0 = discount0;
    }

    public String getDiscount1() {
        return discount1 == null ? "" : discount1;
    }

    public void setDiscount1(String discount1) {
        this.discount1 = discount1;
    }

    public String getDiscount2() {
        return discount2 == null ? "" : discount2;
    }

    public void setDiscount2(String discount2) {
        this.discount2 = discount2;
    }

    public String getDiscount3() {
        return discount3 == null ? "" : discount3;
    }

    public void setDiscount3(String discount3) {
        this.discount3 = discount3;
    }

    public String getDiscount4() {
        return discount4 == null ? "" : discount4;
    }

    public void setDiscount4(String discount4) {
        this.discount4 = discount4;
    }

    public String getDiscount5() {
        return discount5 == null ? "" : discount5;
    }

    public void setDiscount5(String discount5) {
        this.discount5 = discount5;
    }

    public String getAge() {
        return age == null ? "" : age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public ArrayList<NotesIcon> getAllNotes(Context context) {

        ArrayList<NotesIcon> list = new ArrayList<>();

        if (context == null)
            return list;

        if (!getProfit().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getProfit());
            // Profit maps to TYPE_PROFIT, which keeps the default discount drawable in
            // loadBitmapIcon.
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_PROFIT));
            list.add(item);
        }

        if (!getWarning().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getWarning());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_WARNING));
            list.add(item);
        }

        if (!getSaved().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getSaved());
            // TYPE_SAVED has no case in the switch, so saved notes also get the discount drawable.
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_SAVED));
            list.add(item);
        }

        if (!getProfitTodo().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getProfitTodo());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_PROFIT_TODO));
            list.add(item);
        }

        if (!getDiscount0().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getDiscount0());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_DISCOUNT));
            list.add(item);
        }

        if (!getDiscount1().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getDiscount1());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_DISCOUNT));
            list.add(item);
        }

        if (!getDiscount2().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getDiscount2());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_DISCOUNT));
            list.add(item);
        }

        if (!getDiscount3().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getDiscount3());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_DISCOUNT));
            list.add(item);
        }

        if (!getDiscount4().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getDiscount4());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_DISCOUNT));
            list.add(item);
        }

        if (!getDiscount5().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getDiscount5());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_DISCOUNT));
            list.add(item);
        }

        if (!getAge().isEmpty()) {

            NotesIcon item = new NotesIcon();

            item.setText(getAge());
            item.setIcon(loadBitmapIcon(context.getResources(), TYPE_AGE));
            list.add(item);
        }

        return list;
    }

    public void setBitmapIcon(Bitmap bitmapIcon) {
        this.bitmapIcon = bitmapIcon;
    }

    private Bitmap loadBitmapIcon(Resources resources, int type) {

        if (resources == null)
            return null;

        int resId = R.drawable.ic_promotion_discount;

        switch (type) {

            case TYPE_PROFIT:
                break;

            case TYPE_PROFIT_TODO:
                resId = R.drawable.ic_promotion_addmore;
                break;

            case TYPE_WARNING:
            case TYPE_AGE:
                resId = R.drawable.ic_promotion_warning;
                break;
        }

        // The assignment writes the decoded bitmap into bitmapIcon and returns the same object;
        // BitmapFactory.decodeResource yields null when the resource cannot be decoded, so an
        // item's icon can be null.
        return bitmapIcon = BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Static nested, so it can be created without a Notes instance; it carries one note text and
     * its icon, and getText returns an empty string for null while getIcon may return null.
     */
    public static class NotesIcon {

        private String text;
        private Bitmap icon;

        public String getText() {
            return text == null ? "" : text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }
    }
}
