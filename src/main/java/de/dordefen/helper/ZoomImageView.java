/*
 * Pinch gestures scale the whole view between 1x and 4x, a double tap returns it to 1x, and a
 * confirmed single tap becomes a click. Every touch event goes to both gesture detectors first.
 * While the view is zoomed, a one-finger drag then adds the finger's movement to the view's
 * translation. mScale is changed only through setZoom.
 */
package de.dordefen.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView, deren Bild sich mit zwei Fingern vergrößern lässt;
 * ein Doppeltipp setzt die Vergrößerung zurück, ein einfacher Tipp ist ein Klick.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private float mScale = MIN_SCALE;
    private float mLastX, mLastY;
    private boolean mHasLast;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the change since its previous event, so it is multiplied
                // onto the current scale: 2.0 × 1.1 gives 2.2, while 3.8 × 1.1 = 4.18 is clamped
                // to 4.
                setZoom(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(MIN_SCALE);
                return true;
            }
        });
    }

    private void setZoom(float scale) {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
        // Back at 1x any drag offset is dropped, so the image returns to its layout position.
        if (mScale == MIN_SCALE) {
            setTranslationX(0f);
            setTranslationY(0f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        // Vergrößertes Bild mit einem Finger verschieben
        if (event.getPointerCount() == 1 && mScale > MIN_SCALE) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mHasLast) {
                setTranslationX(getTranslationX() + event.getRawX() - mLastX);
                setTranslationY(getTranslationY() + event.getRawY() - mLastY);
            }
            // Raw screen coordinates do not change when the view itself moves or scales. The point
            // is stored on every one-finger event, including the first touch, so the first move
            // measures from there.
            mLastX = event.getRawX();
            mLastY = event.getRawY();
            mHasLast = true;
        } else {
            // Cleared during a pinch or when not zoomed, so lifting one of two fingers does not
            // make the image jump.
            mHasLast = false;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
