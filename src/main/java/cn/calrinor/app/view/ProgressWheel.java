/*
 * Draws a faint full ring and, over it, a white arc whose sweep is the progress in degrees.
 * setProgress and incrementProgress only change that number and ask for a redraw.
 */
package cn.calrinor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise as a download goes on; progress is in degrees (0..360).
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void incrementProgress() {
        // At 360 the next step wraps to 0, so repeated calls loop: 359, 360, 0, 1.
        progress = progress >= 360 ? 0 : progress + 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x44FFFFFF);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        // Starting at -90 puts the arc's start at the top, so 90 degrees of progress fills the
        // quarter from twelve to three o'clock.
        canvas.drawArc(bounds, -90, progress, false, paint);
    }
}
