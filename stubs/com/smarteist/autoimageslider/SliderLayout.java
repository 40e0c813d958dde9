// Replacement for the auto-image-slider library's SliderLayout (not served here): holds its
// slides as child views, shows one at a time and moves on to the next every scroll time.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderLayout extends FrameLayout {
    public enum Animations { FILL }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            getChildAt(current).setVisibility(GONE);
            current = (current + 1) % getChildCount();
            getChildAt(current).setVisibility(VISIBLE);
            handler.postDelayed(this, scrollMillis);
        }
    };
    private long scrollMillis = 5000;
    private int current;

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This slider draws no indicator, so the animation is not used. */
    public void setIndicatorAnimation(Animations animation) {
    }

    public void setScrollTimeInSec(int seconds) {
        scrollMillis = seconds * 1000L;
    }

    /** Adds a slide; the cycle starts once there are two. */
    public void addSliderView(SliderView slide) {
        slide.setVisibility(getChildCount() == 0 ? VISIBLE : GONE);
        addView(slide);
        if (getChildCount() == 2) {
            handler.postDelayed(next, scrollMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
