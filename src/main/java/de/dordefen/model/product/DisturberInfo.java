package de.dordefen.model.product;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import de.dordefen.R;

public class DisturberInfo {
    private static final String TYPE_COMPETITION = "campaign2";

    private static final String TYPE_CASH_BACK = "campaign3";

    private static final String TYPE_NEW = "new";

    private static final String TYPE_EXTRA = "campaign1";

    private static final String TYPE_BUY_AND_WIN = "campaign4";

    private static final String TYPE_MULTIBUY = "multibuy";

    private static final String TYPE_RECOMMENDATION = "recommendation";

    private static final String TYPE_ADDMORE = "addmore";

    private static final String TYPE_DISCOUNT = "discount";

    @SerializedName("type")
    private String type = "";

    @SerializedName("title")
    private String title = "";

    @SerializedName("link_caption")
    private String linkCaption = "";

    @SerializedName("link")
    private String link = "";

    @SerializedName("categoryId")
    private String categoryId = "";

    private Bitmap bitmapIcon = null;

    /**
     * @return the type / code of the disturber info
     */
    @NonNull
    public String getType() {
        return type == null ? "" : type;
    }

    /**
     * @param type the type of the disturber info
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the title of the disturber info
     */
    @NonNull
    public String getTitle(@Nullable final Context context) {
        if (context == null) return "";
        if (title == null || title.isEmpty()) {
            switch (getType()) {
                case TYPE_EXTRA:
                    title = context.getString(R.string.promotion_extra);
                    break;
                case TYPE_COMPETITION:
                    title = context.getString(R.string.promotion_competition);
                    break;
                case TYPE_CASH_BACK:
                    title = context.getString(R.string.promotion_cash_back);
                    break;
                case TYPE_BUY_AND_WIN:
                    title = context.getString(R.string.promotion_buy_and_win);
                    break;
                case TYPE_MULTIBUY:
                    title = context.getString(R.string.promotion_multibuy);
                    break;
                case TYPE_NEW:
                    title = context.getString(R.string.promotion_new,
                            context.getString(R.string.company_full));
                    break;
                case TYPE_RECOMMENDATION:
                    title = context.getString(R.string.promotion_recommendation,
                            context.getString(R.string.company_full));
                    break;
                case TYPE_ADDMORE:
                    title = context.getString(R.string.promotion_multibuy);
                    break;
                case TYPE_DISCOUNT:
                    title = context.getString(R.string.promotion_discount);
                    break;
                default:
                    title = "";
            }
        }
        return title;
    }

    /**
     * @param title the title of the disturber info
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the additional information link caption of the disturber info
     */
    @NonNull
    public String getLinkCaption() {
        return linkCaption == null ? "" : linkCaption;
    }

    /**
     * @param linkCaption the additional information link caption of the disturber info
     */
    public void setLinkCaption(String linkCaption) {
        this.linkCaption = linkCaption;
    }

    /**
     * @return the additional information link of the disturber info
     */
    @NonNull
    public String getLink() {
        return link == null ? "" : link;
    }

    /**
     * @param link the additional information link of the disturber info
     */
    public void setLink(String link) {
        this.link = link;
    }

    @NonNull
    public String getCategoryId() {
        return categoryId == null ? "" : categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Get the icon of the disturber info.
     *
     * @param context the application context
     * @return the icon as {@link Bitmap}
     */
    @Nullable
    public Bitmap getBitmapIcon(@Nullable final Context context) {
        if (context == null) return null;
        return loadBitmapIcon(context.getResources(), getType());
    }

    /**
     * Set the icon of the disturber info.
     *
     * @param bitmapIcon the icon as {@link Bitmap}
     */
    public void setBitmapIcon(Bitmap bitmapIcon) {
        this.bitmapIcon = bitmapIcon;
    }

    /**
     * Load the icon from the resources according to disturber info type.
     *
     * @param res         the resources of the application context
     * @param promoTypeId the disturber info type to find the correct icon
     * @return the icon as {@link Bitmap}
     */
    @Nullable
    private Bitmap loadBitmapIcon(@Nullable final Resources res,
            @Nullable final String promoTypeId) {
        if (res == null || promoTypeId == null) return null;
        int icon = R.drawable.ic_promotion_addmore;
        switch (promoTypeId) {
            case TYPE_EXTRA:
                icon = R.drawable.ic_promotion_extra;
                break;
            case TYPE_COMPETITION:
                icon = R.drawable.ic_promotion_competition;
                break;
            case TYPE_CASH_BACK:
                icon = R.drawable.ic_promotion_cash_back;
                break;
            case TYPE_BUY_AND_WIN:
                icon = R.drawable.ic_promotion_buy_and_win;
                break;
            case TYPE_MULTIBUY:
                icon = R.drawable.ic_promotion_addmore;
                break;
            case TYPE_NEW:
                icon = R.drawable.ic_promotion_new;
                break;
            case TYPE_RECOMMENDATION:
                icon = R.drawable.ic_promotion_recommendation;
                break;
            case TYPE_ADDMORE:
                icon = R.drawable.ic_promotion_addmore;
                break;
            case TYPE_DISCOUNT:
                icon = R.drawable.ic_promotion_discount;
                break;
        }
        return bitmapIcon = BitmapFactory.decodeResource(res, icon);
    }
}
