// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): a view that draws its line data's
// lines, points and point values, the axes' labels and the left axis's limit lines on its canvas, over
// the visible range of x slots, and nothing more. Touch, zoom, highlights, grid, description and legend
// are not part of this stand-in: their settings are accepted and ignored, and the scroll listener is
// kept for the chart's users.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxisLabel;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws only the line data. setData passes the x values to the x axis, and onDraw reads the
 * current data once. Each frame, onDraw works out the y range from the entries (or from the left
 * axis's fixed minimum and maximum) and picks round label values. It then sets the content bounds
 * from the label widths and one x-axis text row, and clamps the visible x window. xPixel and
 * yPixel depend on those bounds, so the label, x-axis, limit-line and clipped data-set drawing
 * must come after them in onDraw.
 */
public class CombinedChart extends View {

    public enum DrawOrder {
        BAR, BUBBLE, CANDLE, LINE, SCATTER
    }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile CombinedData data;
    private String noDataText = "No chart data available.";
    private float textSize;
    private Typeface typeface;
    private float visibleXRange = Float.NaN;
    private float lowestVisibleX;
    private int scrollToValue;
    private OnChartScrollListener onChartScrollListener;

    // The content area and the value ranges of the frame being drawn.
    private float contentLeft;
    private float contentTop;
    private float contentRight;
    private float contentBottom;
    private float lowX;
    private float xRange;
    private float yMin;
    private float yMax;

    public CombinedChart(Context context) {
        super(context);
        textSize = 12f * getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** This stand-in draws every data set against the left axis; the right axis is not drawn. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The data may be set from any thread; the x axis takes its x values. */
    public void setData(CombinedData data) {
        xAxis.setValues(data.getXVals());
        this.data = data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** In pixels, for the no-data text. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** How many x slots the view shows at once. */
    public void setVisibleXRange(float range) {
        visibleXRange = range;
    }

    /** Moves the left edge of the view to the given x index. */
    public void moveViewToX(float xIndex) {
        lowestVisibleX = xIndex;
        invalidate();
    }

    public void setScrollToValue(int value) {
        scrollToValue = value;
    }

    public int getScrollToValue() {
        return scrollToValue;
    }

    public void setOnChartScrollListener(OnChartScrollListener listener) {
        onChartScrollListener = listener;
    }

    public OnChartScrollListener getOnChartScrollListener() {
        return onChartScrollListener;
    }

    /**
     * The order is ignored because only line data is drawn here, whereas MPAndroidChart stacks
     * bar, bubble, candle, line and scatter data in the order given.
     */
    public void setDrawOrder(DrawOrder[] order) {
    }

    public void setDescription(String description) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    public void setDrawScrollXHighlightLine(boolean enabled) {
    }

    public void setClearHighlightWhenDrag(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CombinedData data = this.data;
        if (data == null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        List<LineDataSet> dataSets = data.getLineData().getDataSets();
        computeYRange(dataSets);
        List<Float> yLabels = yLabelValues();

        // The y labels take the left edge; the x values and the added labels a text row below and above.
        contentLeft = 0;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            applyText(axisLeft, density);
            for (Float value : yLabels) {
                contentLeft = Math.max(contentLeft, paint.measureText(axisLeft.getFormattedLabel(value)));
            }
            contentLeft += 2 * axisLeft.getXOffset() * density;
        }
        applyText(xAxis, density);
        float rowHeight = paint.getFontSpacing();
        contentTop = rowHeight + 4 * density;
        contentBottom = getHeight() - rowHeight - 4 * density;
        contentRight = getWidth() - 8 * density;

        int count = xAxis.getValues().size();
        xRange = Math.max(1, Float.isNaN(visibleXRange) ? count - 1 : Math.min(visibleXRange, count - 1));
        lowX = Math.max(0, Math.min(lowestVisibleX, count - 1 - xRange));

        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            applyText(axisLeft, density);
            paint.setTextAlign(Paint.Align.RIGHT);
            for (Float value : yLabels) {
                canvas.drawText(axisLeft.getFormattedLabel(value), contentLeft - axisLeft.getXOffset() * density,
                        yPixel(value) + paint.getTextSize() / 3, paint);
            }
        }
        if (xAxis.isEnabled()) {
            drawXAxis(canvas, density);
        }
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, density);
        }
        canvas.save();
        canvas.clipRect(contentLeft, contentTop, contentRight, contentBottom);
        for (LineDataSet dataSet : dataSets) {
            drawDataSet(canvas, dataSet, density);
        }
        canvas.restore();
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, density);
        }
    }

    private void computeYRange(List<LineDataSet> dataSets) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet dataSet : dataSets) {
            for (Entry entry : dataSet.getEntries()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        yMin = !Float.isNaN(axisLeft.getAxisMinValue()) ? axisLeft.getAxisMinValue() : min == Float.MAX_VALUE ? 0 : min;
        yMax = !Float.isNaN(axisLeft.getAxisMaxValue()) ? axisLeft.getAxisMaxValue() : max == -Float.MAX_VALUE ? 1 : max;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    /** Values at a round step (1, 2 or 5 times a power of ten) that gives at most the label count. */
    private List<Float> yLabelValues() {
        List<Float> values = new ArrayList<>();
        double step = (yMax - yMin) / Math.max(1, axisLeft.getLabelCount());
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double normalized = step / magnitude;
        step = (normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10) * magnitude;
        double first = Math.ceil(yMin / step);
        for (int i = 0; (first + i) * step <= yMax; i++) {
            values.add((float) ((first + i) * step));
        }
        return values;
    }

    private void drawXAxis(Canvas canvas, float density) {
        applyText(xAxis, density);
        paint.setTextAlign(Paint.Align.CENTER);
        List<String> values = xAxis.getValues();
        int every = xAxis.getSpaceBetweenLabels() + 1;
        float baseline = contentBottom + paint.getFontSpacing();
        for (int i = (int) Math.ceil(lowX); i <= lowX + xRange && i < values.size(); i++) {
            if (i % every == 0) {
                canvas.drawText(values.get(i), xPixel(i), baseline, paint);
            }
        }
        for (XAxisLabel label : xAxis.getLabels()) {
            float x = xPixel(label.getXIndex());
            if (x < contentLeft || x > contentRight) {
                continue;
            }
            paint.setColor(label.getTextColor());
            canvas.drawText(label.getText(), x, contentTop - 4 * density, paint);
            paint.setColor(label.getLineColor());
            paint.setStrokeWidth(density);
            canvas.drawLine(x, contentTop - 2 * density, x, contentTop + 4 * density, paint);
        }
        paint.setColor(xAxis.getAxisTitleColor());
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(xAxis.getAxisTitle(), 0, baseline, paint);
    }

    private void drawLimitLines(Canvas canvas, float density) {
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = yPixel(limitLine.getLimit());
            paint.setColor(limitLine.getLineColor());
            paint.setStrokeWidth(limitLine.getLineWidth() * density);
            canvas.drawLine(contentLeft, y, contentRight, y, paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet dataSet, float density) {
        List<Entry> entries = dataSet.getEntries();
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = xPixel(entries.get(i).getXIndex());
            float y = yPixel(entries.get(i).getVal());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(dataSet.getColor());
        paint.setStrokeWidth(dataSet.getLineWidth() * density);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);

        float radius = dataSet.getCircleSize() * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dataSet.getValueTextSize() * density);
        paint.setTypeface(null);
        for (Entry entry : entries) {
            float x = xPixel(entry.getXIndex());
            float y = yPixel(entry.getVal());
            paint.setColor(dataSet.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(dataSet.getCircleColorHole());
            canvas.drawCircle(x, y, radius / 2, paint);
            if (dataSet.isDrawValuesEnabled()) {
                paint.setColor(dataSet.getValueTextColor());
                canvas.drawText(dataSet.getFormattedValue(entry.getVal()), x, y - radius - 4 * density, paint);
            }
        }
    }

    private void applyText(ComponentBase component, float density) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(component.getTextSize() * density);
        paint.setColor(component.getTextColor());
        paint.setTypeface(component.getTypeface());
    }

    private float xPixel(float xIndex) {
        return contentLeft + (xIndex - lowX) / xRange * (contentRight - contentLeft);
    }

    private float yPixel(float value) {
        return contentBottom - (value - yMin) / (yMax - yMin) * (contentBottom - contentTop);
    }
}
