/*
 * A horizontal row built in code: a 40 dp square icon, a message view that takes the remaining
 * width, and a borderless button whose clicks go to the listener set from outside. The banner
 * starts GONE. show() fades it in over 250 ms, and dismiss() fades it out the same way, optionally
 * after a delay, hiding it when the fade ends.
 */
package de.dordefen.helper.infoBanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import de.dordefen.R;
import de.dordefen.helper.infoBanner.internal.MessageView;

/**
 * Banner unter der Toolbar (nach MaterialBanner von sergivonavi): Symbol, Nachricht und ein Button rechts.
 * Anfangs ausgeblendet; show() blendet ein, dismiss() aus.
 */
public class InfoBanner extends LinearLayout implements InfoBannerInterface {

    private static final long ANIMATION_DURATION = 250;

    private final ImageView mIconView;
    private final MessageView mMessageView;
    private final Button mRightButton;
    private InfoBannerInterface.OnClickListener mRightButtonListener;

    public InfoBanner(Context context) {
        this(context, null);
    }

    public InfoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32, giving 32 px padding at the start and 16 px
        // on the other sides.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding / 2, padding / 2);

        mIconView = new ImageView(context);
        int iconSize = Math.round(40 * getResources().getDisplayMetrics().density);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd(padding);
        addView(mIconView, iconParams);

        mMessageView = new MessageView(context);
        // Width 0 with weight 1 lets the message fill the space between icon and button.
        addView(mMessageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mRightButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mRightButton.setText(R.string.toolbar_title_postalcode);
        mRightButton.setOnClickListener(v -> {
            // The listener is read at click time, so it may be set after construction; without one
            // the click does nothing.
            if (mRightButtonListener != null) {
                mRightButtonListener.onClick(InfoBanner.this);
            }
        });
        addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    public void setRightButtonListener(InfoBannerInterface.OnClickListener listener) {
        mRightButtonListener = listener;
    }

    public void setIcon(@DrawableRes int icon) {
        mIconView.setImageResource(icon);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void show() {
        // An already visible banner is left alone, so a repeated call does not restart the fade
        // from transparent.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
    }

    @Override
    public void dismiss() {
        dismiss(0);
    }

    @Override
    public void dismiss(final long hideDelay) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // The view stays VISIBLE until the end action runs, so it keeps its layout space while
        // fading.
        animate().alpha(0f).setStartDelay(hideDelay).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> setVisibility(View.GONE)).start();
    }
}
