/*
 * Draws one calendar cell from the CalendarDay passed to setData, at the exact pixel size given to
 * the constructor. Nothing is drawn until setData has been called, and each call schedules a
 * redraw. The layers go down in a set order: the filled disc for a workout day, then today's ring
 * over it, then the day number on top.
 */
package ixbelia.sixpackabs.absworkout.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;

import ixbelia.sixpackabs.absworkout.model.CalendarDay;

/**
 * One day of the history calendar, drawn at a fixed size: the day number, dimmed outside the shown
 * month, on a filled circle when workouts were done that day, and ringed when it is today.
 */
public class CalendarDayView extends View {
    /**
     * One Paint serves every shape and the text, so each drawing step sets its own style and
     * colour before it draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    /**
     * Compared with Calendar.MONTH, so it uses Calendar's zero-based months, where January is 0.
     */
    private final int shownMonth;
    private CalendarDay day;

    public CalendarDayView(Context context, int width, int height, int shownMonth) {
        super(context);
        this.width = width;
        this.height = height;
        this.shownMonth = shownMonth;
    }

    public void setData(CalendarDay day) {
        this.day = day;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the cell always measures exactly width by
        // height pixels.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (day == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The day number and month come from timeMillis, read in the device's default time zone.
        calendar.setTimeInMillis(day.timeMillis);
        float cx = width / 2f;
        float cy = height / 2f;
        // For example, a 100 by 80 cell gives a radius of 0.4 × 80 = 32 px.
        float radius = Math.min(width, height) * 0.4f;
        // A null workout list counts the same as an empty one.
        boolean worked = day.workouts != null && day.workouts.size() > 0;
        if (worked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (day.isToday) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the circle, so with a radius of 32 the ring reaches about
            // 34.7 px from the centre, which is still inside a 40 px half-height.
            paint.setStrokeWidth(radius / 6);
            paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // The white text on the disc takes priority over the grey used for days outside the month;
        // being today does not change the text colour.
        if (worked) {
            paint.setColor(Color.WHITE);
        } else if (calendar.get(Calendar.MONTH) != shownMonth) {
            paint.setColor(Color.LTGRAY);
        } else {
            paint.setColor(Color.BLACK);
        }
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        // The ascent is negative, so subtracting half of descent plus ascent lowers the baseline
        // until the glyphs are vertically centred on cy.
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), cx,
                cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
