// Plain stand-in for antonkozyriatskyi's CircularProgressIndicator library, written from its caller app.home.list.FeedItemAdapter.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the progress (0 to 100) as an arc clockwise from the top, without animation.
 */
public class CircularProgressIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double progress;

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        paint.setColor(0xFF2196F3);
    }

    public double getProgress() {
        return progress;
    }

    public void setCurrentProgress(double currentProgress) {
        progress = currentProgress;
        invalidate();
    }

    /**
     * Does nothing here: the stand-in draws a new progress at once.
     */
    public void setAnimationEnabled(boolean enabled) {
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, (float) (360 * progress / 100), false, paint);
    }
}
