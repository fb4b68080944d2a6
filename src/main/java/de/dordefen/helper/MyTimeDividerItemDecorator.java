/*
 * Draws a divider drawable across the padded width of a RecyclerView beneath each visible item
 * except the last, painting over the items.
 */
package de.dordefen.helper;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyTimeDividerItemDecorator extends RecyclerView.ItemDecoration
{
    private final Drawable mDivider;

    public MyTimeDividerItemDecorator(Drawable divider)
    {
        mDivider = divider;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        if (mDivider == null)
        {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        // The loop stops at childCount - 2 so the last visible child gets no divider, e.g. 5
        // children give 4 dividers; 0 or 1 child draws nothing.
        for (int i = 0; i <= childCount - 2; i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
