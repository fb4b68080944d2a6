/*
 * Provides a text view whose reported baseline sits on its final line, so baseline alignment in a
 * parent layout lines up neighbouring views with the bottom line of wrapped text.
 */
package de.dordefen.helper.infoBanner.internal;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that reports the baseline of its last line instead of its first one
 */
public final class MessageView extends AppCompatTextView {



    public MessageView(Context context) {
        super(context);


    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getBaseline() {
        final Layout layout = getLayout();
        if (layout == null) {
            return super.getBaseline();
        }
        final int lineBaseLine = layout.getLineBaseline(0);
        final int lastLineBaseLine = layout.getLineBaseline(layout.getLineCount() - 1);
        // Shifts the inherited baseline by the gap between the first and last line baselines. For
        // example, line baselines of 20 and 60 with super returning 28 give 28 - 20 + 60 = 68.
        // Before layout there is no Layout, so the inherited value is used unchanged.
        return super.getBaseline() - lineBaseLine + lastLineBaseLine;
    }
}
