/*
 * Describes one row of a settings list. itemType picks the row kind (HEADER, SWITCH, TEXT, BUTTON
 * or BUTTONS, 0 to 4), while switchType and the two button types use separate codes, 10 to 14,
 * that tell which switch or button the row is. Text, title, checked and enabled states are plain
 * fields. Only the text color is resolved lazily from a Context.
 */
package de.dordefen.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import de.dordefen.R;
import de.dordefen.helper.MyTimeUtility;

public class SettingsItem {

    public static final int HEADER = 0;
    public static final int SWITCH = 1;
    public static final int TEXT = 2;
    public static final int BUTTON = 3;
    public static final int BUTTONS = 4;

    public static final int SWITCH_TYPE_GOOGLEANALYTICS = 11;
    public static final int SWITCH_TYPE_PUSH_NOTIFICATION = 10;

    public static final int BUTTON_TYPE_PRIVACY = 12;
    public static final int BUTTON_TYPE_SETTINGS = 13;
    public static final int BUTTON_TYPE_BACK_TO_SHOP = 14;

    private int itemType;
    private String headerTitle;
    private String switchOn;
    private String swichOff;
    private int switchType;
    private int buttonType1;
    private int buttonType2;
    private boolean isChecked;
    /**
     * text1 backs both setText/getText and the first button's text, so setting one replaces the
     * other. text2 serves only the second button.
     */
    private String text1;
    private String text2;
    /**
     * Zero means that no color has been chosen yet, and getTextColor then fills it in.
     */
    private int color = 0;
    /**
     * Items start enabled unless setEnabled(false) is called.
     */
    private boolean enabled = true;
    private MyTimeUtility myTimeUtility;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(String switchOn) {
        this.switchOn = switchOn;
    }

    public String getSwichOff() {
        return swichOff;
    }

    public void setSwichOff(String swichOff) {
        this.swichOff = swichOff;
    }

    public int getSwitchType() {
        return switchType;
    }

    public void setSwitchType(int switchType) {
        this.switchType = switchType;
    }

    public int getButton1Type() {
        return buttonType1;
    }

    public void setButton1Type(int buttonType1) {
        this.buttonType1 = buttonType1;
    }

    public int getButton2Type() {
        return buttonType2;
    }

    public void setButton2Type(int buttonType2) {
        this.buttonType2 = buttonType2;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getText() {
        return text1;
    }

    public void setText(String text) {
        this.text1 = text;
    }

    public String getButton1Text() {
        return text1;
    }

    public void setButton1Text(String buttonText1) {
        this.text1 = buttonText1;
    }

    public String getButton2Text() {
        return text2;
    }

    public void setButton2Text(String buttonText2) {
        this.text2 = buttonText2;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    /**
     * When the context passes isContextValid and no color is set, the colorSecondaryText resource
     * is looked up and stored in the field, so later calls return it even without a valid context.
     * An invalid context returns the stored value, which is 0 if nothing was set or resolved.
     * Because 0 is the unset marker, a color set with setTextColor(0) is later replaced by the
     * default color.
     */
    public int getTextColor(Context context) {
        if (!getMyTimeUtility().isContextValid(context)) {
            return color;
        }

        if (color == 0) {
            color = ContextCompat.getColor(context, R.color.colorSecondaryText);
        }

        return color;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The helper is created on first use and reused after that.
     */
    private MyTimeUtility getMyTimeUtility() {

        if (myTimeUtility == null) {
            myTimeUtility = new MyTimeUtility();
        }

        return myTimeUtility;
    }
}
