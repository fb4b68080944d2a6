/*
 * Custom view that draws a single spinning arc as an indeterminate progress indicator. init reads
 * thickness, color and duration from XML attributes, onMeasure forces a square size, and the
 * bounds rectangle is rebuilt whenever the size changes. resetAnimation starts a ValueAnimator
 * that rotates the start angle and grows the sweep on each frame, and it restarts itself at the
 * end of each cycle unless wasCancelled is set. Attaching or showing the view starts the loop;
 * detaching or hiding it stops the loop.
 */
package de.dordefen.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import de.dordefen.R;

public class MyTimeProgressBar extends View {

    private final String TAG = this.getClass().getName();

    /**
     * Guards wasCancelled, which is written by stopAnimation, the cancel listener and
     * resetAnimation.
     */
    private final Object lock = new Object();

    /**
     * Degrees added to the sweep on every animation frame, so the fill speed depends on frame rate
     * rather than mDuration.
     */
    private final int mFillSteps = 4;

    private ValueAnimator mRingFrontExtender;

    private boolean wasCancelled = false;

    private int mSize;

    private long mDuration;

    private RectF mCircleRect;

    private Paint mPaint;

    private float mRingThickness;

    private int mRingColor;

    /**
     * -90 degrees is the top of the circle; the arc starts there with a half-circle sweep of 180.
     */
    private float mStartAngle = -90;

    private float mCurrentRingFill = 180;

    public MyTimeProgressBar(Context context) {
        super(context);

        this.init(null, 0);
    }

    public MyTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(attrs, 0);
    }

    public MyTimeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        Resources res = getResources();

        //Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTimeProgressBar, defStyle, 0);

        int defaultRingThickness = res.getDimensionPixelSize(R.dimen.mytime_progress_bar_thickness);
        int defaultColor = ContextCompat.getColor(this.getContext(), R.color.colorPrimary);
        int mDefaultDuration = res.getInteger(R.integer.mytime_progress_bar_anim_duration);

        // Indices 0, 1 and 2 read duration, color and thickness, so they must follow the attribute
        // order in the MyTimeProgressBar styleable.
        mRingThickness = a.getDimensionPixelSize(2, defaultRingThickness);
        mRingColor = a.getColor(1, defaultColor);
        mDuration = a.getInteger(0, mDefaultDuration);
        a.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mRingColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingThickness);
        mPaint.setStrokeCap(Paint.Cap.BUTT);

        mCircleRect = new RectF();
    }

    private void updateRectAngleBounds() {
        int xPadding = getPaddingLeft();
        int yPadding = getPaddingTop();

        // The arc is inset by padding plus ring thickness. For size 100, padding 10 and thickness
        // 4 the rect is (14, 14, 86, 86). Left and top padding are used on both sides.
        mCircleRect.set(
                (float) xPadding + mRingThickness,
                (float) yPadding + mRingThickness,
                (float) (mSize - xPadding) - mRingThickness,
                (float) (mSize - yPadding) - mRingThickness);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        mSize = Math.min(w, h);
        updateRectAngleBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(mCircleRect, mStartAngle, mCurrentRingFill, false, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int xPadding = getPaddingLeft() + getPaddingRight();
        int yPadding = getPaddingTop() + getPaddingBottom();
        // Shrinks the view to a square. Width 200, height 120 and padding 10 on each side give
        // min(180, 100) = 100, so the view measures 120 by 120.
        int smallerDiff = Math.min((getMeasuredWidth() - xPadding), (getMeasuredHeight() - yPadding));
        mSize = smallerDiff;

        setMeasuredDimension(smallerDiff + xPadding, smallerDiff + yPadding);
        updateRectAngleBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    //Stop the progress bar animation
    public void stopAnimation() {
        // Clearing the cancel flag's opposite here stops onAnimationEnd from restarting the loop;
        // dropping the animator makes the next reset build a new one.
        if (mRingFrontExtender != null) {
            this.mRingFrontExtender.cancel();
            this.mRingFrontExtender = null;
            setWasCancelled(true);
        }
    }

    //Start the progress bar animation again
    private void resetAnimation() {
        // Nothing starts while the view or any ancestor is hidden.
        if (!isShown()) {
            return;
        }

        //Cancel a running animation cycle
        if (this.mRingFrontExtender != null && this.mRingFrontExtender.isRunning()) {
            // Cancelling the old animator sets wasCancelled through its listener, so its end
            // callback does not start a second loop; the flag is cleared again just before the new
            // start.
            this.mRingFrontExtender.cancel();
        }

        //The angle value to animate between
        this.mRingFrontExtender = ValueAnimator.ofFloat(0, 360);

        //Setting the speed, how fast the progress bar should do the rotation
        this.mRingFrontExtender.setDuration(mDuration);
        // One cycle turns the start angle linearly from 0 to 360 over mDuration.
        this.mRingFrontExtender.setInterpolator(new LinearInterpolator());
        this.mRingFrontExtender.addUpdateListener(valueAnimator -> {
            mStartAngle = (Float) valueAnimator.getAnimatedValue();
            // Sweep trace: 180, 184 … 360, then 364 is replaced by -360, and the sweep climbs
            // again by 4 per frame through 0 back toward 360. A negative sweep draws the arc
            // counter-clockwise.
            mCurrentRingFill += mFillSteps;

            if (mCurrentRingFill > 360) {
                mCurrentRingFill = -360;
            } else if (mCurrentRingFill == 0) {
                mCurrentRingFill = 0;
            }

            //Invalidate and update the view to see the changes
            invalidate();
        });

        //Set listener to recall/ restart this method once the cycle is completed
        this.mRingFrontExtender.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after onAnimationCancel, so the flag set on cancel
                // is what stops a cancelled cycle from restarting.
                if (!isWasCancelled()) {
                    resetAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setWasCancelled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        setWasCancelled(false);

        //Finally start the animation
        this.mRingFrontExtender.start();
    }

    //Start the animation once attached to the window
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        resetAnimation();
    }

    //Stop the animation once detached from the window
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        final int oldVisibility = getVisibility();
        super.setVisibility(visibility);

        if (visibility != oldVisibility) {
            // Acts only on a real change: VISIBLE restarts the loop, and GONE or INVISIBLE stops
            // it.
            if (visibility == VISIBLE) {
                resetAnimation();
            } else if (visibility == GONE || visibility == INVISIBLE) {
                stopAnimation();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Also fires when an ancestor's visibility changes. resetAnimation checks isShown again,
        // so a still-hidden ancestor keeps the loop stopped.
        if (visibility == GONE || visibility == INVISIBLE) {
            stopAnimation();
        } else {
            resetAnimation();
        }
    }

    private synchronized boolean isWasCancelled() {
        synchronized (lock) {
            return wasCancelled;
        }
    }

    private synchronized void setWasCancelled(boolean currentWasCancelled) {
        synchronized (lock) {
            wasCancelled = currentWasCancelled;
        }
    }
}
