/*
 * Draws a fixed-size square holding a grey full-circle track and, over it, a coloured arc from
 * twelve o'clock whose sweep is the share of the total time still left. While running, each draw
 * reads elapsed time from the uptime clock, so the arc moves only as often as the owner
 * invalidates. setElapsed rebases the start so that time goes on from a given second. The number
 * in the middle comes from the listener, apart from the arc.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Countdown ring: the arc shrinks smoothly over the total seconds while running, and the seconds
 * left, read from the listener, are drawn in the middle. The owner calls invalidate() to redraw.
 */
public class CountdownView extends View {

    public interface CountChangeListener {
        int getCount();
    }

    /** While false the ring stands still; setElapsed moves it to a given second again. */
    public boolean running = true;

    private final int size;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private CountChangeListener listener;
    /**
     * Starts at 1 and setSpeed clamps it to at least 1, so the divisor in onDraw is never zero.
     */
    private int totalSeconds = 1;
    private long elapsedMillis;
    private long startMillis = SystemClock.uptimeMillis();

    public CountdownView(Context context, int size, int color) {
        super(context);
        this.size = size;
        float stroke = size / 14f;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(color);
        textPaint.setColor(color);
        textPaint.setTextSize(size / 3f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCountChangeListener(CountChangeListener listener) {
        this.listener = listener;
    }

    /** The seconds one full turn of the ring takes. */
    public void setSpeed(int totalSeconds) {
        this.totalSeconds = Math.max(1, totalSeconds);
    }

    public void setElapsed(int seconds) {
        elapsedMillis = seconds * 1000L;
        // Backdating the start by the elapsed time makes onDraw's now minus start resume at this
        // second; setElapsed(5) with 20 total seconds leaves 75% of the ring.
        startMillis = SystemClock.uptimeMillis() - elapsedMillis;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (running) {
            elapsedMillis = SystemClock.uptimeMillis() - startMillis;
        }
        // Elapsed is capped at the total, so left stays between 0 and 1; 7.5 s of 30 s gives 0.75,
        // a sweep of 270 degrees.
        float left = 1f - Math.min(elapsedMillis, totalSeconds * 1000L) / (totalSeconds * 1000f);
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, -90, 360 * left, false, ringPaint);
        if (listener != null) {
            // Moving the baseline by half of ascent plus descent centres the digits vertically.
            float y = size / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(listener.getCount()), size / 2f, y, textPaint);
        }
    }
}
