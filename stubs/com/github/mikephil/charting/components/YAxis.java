// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): a value axis whose labels are drawn
// beside the chart, between its minimum and maximum, at round steps.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float axisMinValue = Float.NaN;
    private float axisMaxValue = Float.NaN;
    private int labelCount = 6;
    private ValueFormatter valueFormatter;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value);
    }

    /** This stand-in draws labels outside the chart only. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** The range comes from the axis minimum and maximum, or else from the data. */
    public void setStartAtZero(boolean enabled) {
    }
}
