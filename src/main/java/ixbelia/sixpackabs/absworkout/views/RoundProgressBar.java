/*
 * Draws a track ring, then lays the progress arc over it, then draws the percentage, all sized
 * from the view's current width and height on every draw. Only setProgress triggers a redraw. The
 * colour setters take effect at the next draw.
 */
package ixbelia.sixpackabs.absworkout.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), its percentage in the
 * middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int circleColor = Color.LTGRAY;
    private int circleProgressColor = Color.GREEN;
    private int textColor = Color.BLACK;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleProgressColor(int color) {
        circleProgressColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. For a 200 by 200 view it is 20, so the oval
        // runs from 20 to 180 and its centred stroke covers 10 to 30 px, staying inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleColor);
        canvas.drawOval(oval, paint);
        paint.setColor(circleProgressColor);
        // -90 degrees is twelve o'clock. The sweep is 360 × progress / 100, so progress 25 sweeps
        // 90 degrees, to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        // The text is a third of the oval's height; for the 200 px view above that is 160 / 3 ≈ 53
        // px.
        paint.setTextSize(oval.height() / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
