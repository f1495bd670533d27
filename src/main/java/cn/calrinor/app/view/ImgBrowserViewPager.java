package cn.calrinor.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager of zoomable pictures: it takes a sideways drag only towards a side whose picture edge
 * is on screen, so a zoomed picture pans first.
 */
public class ImgBrowserViewPager extends ViewPager {

    /** Set by the shown picture: 2 both edges on screen, 1 only the left, -1 only the right, 0 neither. */
    public static int scrollDirection = 2;
    private float downX;

    public ImgBrowserViewPager(Context context) {
        super(context);
    }

    public ImgBrowserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (scrollDirection == 0 || (dx > 0 && scrollDirection == -1) || (dx < 0 && scrollDirection == 1)) {
                return false;
            }
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ViewPager loses the pointer when PhotoView ends a pinch (PhotoView's documented case)
            return false;
        }
    }
}
