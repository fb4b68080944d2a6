/*
 * A ViewPager banner that sizes itself to a loaded banner image and auto-advances its pages on a
 * timer. onMeasure fixes the height once, from the first child whose image reports a successful
 * load, and never goes below a 75dp minimum. While animation is enabled and more than one child
 * exists, onMeasure also restarts a Timer. Each tick posts to the UI thread and either wraps back
 * to page 0 or runs a ValueAnimator that fake-drags one page width. Visibility changes and
 * detachment flip the lock-guarded animationContinue flag, which each tick checks before
 * cancelling the timer and animator.
 */
package de.dordefen.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomViewPager extends ViewPager{
    private static final String TAG = CustomViewPager.class.getName();
    private final int MIN_HEIGHTDP = 75;
    private final long DURATION = 600L;
    /**
     * Guards animationContinue for every read and write through startAnimation, stopAnimation and
     * isAnimationStopped.
     */
    private final Object lock = new Object();
    private boolean animationContinue = false;

    /**
     * Once getMaxHeight yields a positive height, it is cached in saveHeight and this flag stops
     * any further scans.
     */
    private boolean isMaxHeightCalc = false;
    private boolean swipeable = true;
    private int saveHeight = 0;
    private int minHeightPx = 0;
    /**
     * Page count the timer uses to detect the last page; it is set from outside, and negative
     * values read as 0.
     */
    private int amountChildView = 0;

    private Context mContext;
    private MyTimeUtility myTimeUtility;
    private ValueAnimator animator;
    private Timer timer;
    /**
     * Delay and period of the auto-advance timer in milliseconds; startAnimation replaces it only
     * with a positive value.
     */
    private int waitTime = 5000;

    public CustomViewPager(Context context) {
        super(context);

        init(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs){
        super(context, attrs);

        init(context);
    }

    private void init(Context context){
        mContext = context;
        myTimeUtility = new MyTimeUtility();

        minHeightPx = (int) myTimeUtility.convertDpToPixel(MIN_HEIGHTDP,mContext);
    }

    /**
     * Scans children in order and stops at the first whose imageView_banner carries a
     * LoadImageInfo tag reporting a successful load. Returns that image's max height, or 0 if the
     * height is not positive or no child qualifies.
     */
    private int getMaxHeight(){
        int heightMax = 0;

        for(int i = 0;i<this.getChildCount();i++){
            View view = this.getChildAt(i);
            ImageView imageView = view.findViewById(R.id.imageView_banner);

            if(imageView.getTag(R.id.add) != null){
                LoadImageInfo imageInfo = (LoadImageInfo) imageView.getTag(R.id.add);
                if(imageInfo.isLoadSuccessful()){
                    if(imageInfo.getMaxHeight()>0) {
                        heightMax = imageInfo.getMaxHeight();
                    }
                    break;
                }
            }
        }
        return heightMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;

        if(this.isMaxHeightCalc){
            height = this.saveHeight;
        } else {
            height = getMaxHeight();
            if(height>0){
                this.saveHeight = height;
                this.isMaxHeightCalc = true;
            }
        }

        // With children, the height is raised to at least minHeightPx, so an unknown or smaller
        // height becomes the 75dp value. With no children, the minimum is computed directly.
        if(getChildCount()>0) {
            if (height <= this.minHeightPx) {
                height = this.minHeightPx;
            }
        } else {
            height = (int) myTimeUtility.convertDpToPixel(MIN_HEIGHTDP,mContext);
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);

        // Runs on every measure pass while animation is on, so each layout restarts the timer and
        // its initial wait.
        if(!isAnimationStopped() && getChildCount()>1){
            startTimerTask();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void startAnimation(int waitTime){
        synchronized (lock){
            if(waitTime > 0){
                this.waitTime = waitTime;
            }
            animationContinue = true;
        }
    }

    public void stopAnimation(){
        synchronized (lock){
            animationContinue = false;
        }
    }

    public boolean isAnimationStopped(){
        synchronized (lock){
            return !animationContinue;
        }
    }

    public void setAmountChildView(int amountChildView){
        this.amountChildView = amountChildView;
    }

    public int getAmountChildView(){
        if(this.amountChildView<0){
            return 0;
        }
        return this.amountChildView;
    }

    private class TimerAnimationTask extends TimerTask{
        private Activity activity;

        @Override
        public void run() {
            // Runs on the Timer thread and needs an Activity context to reach the UI thread. The
            // timer is cancelled if the context is missing, fails isContextValid or cannot be cast
            // to Activity.
            if(mContext != null && myTimeUtility.isContextValid(mContext)) {
                try {
                    activity = (Activity) mContext;
                } catch (Exception e) {
                    timer.cancel();
                    timer.purge();
                    e.printStackTrace();
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAnimationStopped()) {
                            // At or past the last page, it jumps smoothly back to page 0;
                            // otherwise it plays the fake-drag animator. With an amount of 3,
                            // items 0 and 1 advance and item 2 wraps.
                            if (getCurrentItem() >= getAmountChildView() - 1) {
                                setCurrentItem(0, true);
                            } else {
                                moveSlowToNextView();
                            }
                        } else{
                            // Once stopped, the next tick tears down both the timer and the
                            // animator, so no ticks run until onMeasure starts a new timer.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            if(animator != null){
                                animator.cancel();
                                animator.removeAllUpdateListeners();
                            }
                        }
                    }
                });
            } else {
                timer.cancel();
                timer.purge();
            }
        }
    }

    private void startTimerTask(){
        if(timer != null){
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();
        // The first tick comes after waitTime, then one every waitTime ms. The animator is rebuilt
        // on each restart so it uses the current width.
        timer.scheduleAtFixedRate(new TimerAnimationTask(),waitTime,waitTime);

        initAnimatePagerTransition(true);
    }

    private void initAnimatePagerTransition(final boolean forward) {
        // Animates from 0 to the view width minus the left padding when moving forward, or minus
        // the right padding when moving back, roughly one page swipe.
        animator = ValueAnimator.ofInt(0,getWidth()-(forward ? getPaddingLeft() : getPaddingRight()));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // User swipes are blocked while the animation drags the pager.
                setSwipeable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endFakeDragFromAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                endFakeDragFromAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int oldDragPosition = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer dragPosition = (Integer) animation.getAnimatedValue();
                // The same animator is replayed on every tick, so when a new run restarts its
                // value near 0, the stored position is reset to avoid a large negative offset.
                if (dragPosition < oldDragPosition) {
                    oldDragPosition = 0;
                }
                // Only the change since the last frame is dragged; values 0, 120 and 300 give
                // offsets of 120 and 180.
                int dragOffset = dragPosition - oldDragPosition;
                oldDragPosition = dragPosition;

                // Starts a new fake drag if none is running; cancels when that fails or there are no pages
                if ((!isFakeDragging() && !beginFakeDrag()) || getChildCount() <= 0) {
                    animator.cancel();
                } else {
                    // Moving forward drags by negative pixels, which shifts the content left
                    // toward the next page.
                    fakeDragBy(dragOffset * (forward ? -1 : 1));
                }
            }
        });
        animator.setDuration(DURATION);
    }

    /**
     * Ends a running fake drag so the pager settles on a page, then re-enables swipes; exceptions
     * are logged only in dev mode.
     */
    private void endFakeDragFromAnimation() {
        try {
            if (isFakeDragging()) {
                endFakeDrag();
            }
            setSwipeable(true);
        } catch (Exception e) {
            if (MyTimeApplication.isDevMode) {
                Log.d(TAG, "Fehler beim Beenden der FakeDragAnimation!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the animator built by the last startTimerTask; does nothing before one exists.
     */
    private void moveSlowToNextView() {
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while not swipeable lets touches pass on to the children instead of
        // starting a drag.
        if(swipeable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change toggles animation. Starting only sets the flag, and the timer itself
        // begins on the next measure pass.
        final int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (visibility != oldVisibility) {
            if (visibility == View.VISIBLE) {
                startAnimation(waitTime);
            } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stopAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation on detach, so the next tick cancels the timer and the animator.
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called for visibility changes of this view or an ancestor; GONE or INVISIBLE disables
        // animation and any other value enables it.
        if (visibility != View.GONE && visibility != View.INVISIBLE) {
            startAnimation(waitTime);
        } else {
            stopAnimation();
        }
    }
}
