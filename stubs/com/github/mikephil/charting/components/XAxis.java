// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): the x axis draws every
// (space + 1)th x value below the chart, its added labels above it, and its title at the bottom left.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTH_SIDED
    }

    private List<String> values = new ArrayList<>();
    private final List<XAxisLabel> labels = new ArrayList<>();
    private int spaceBetweenLabels = 4;
    private String axisTitle = "";
    private int axisTitleColor = Color.BLACK;

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    public void addLabel(XAxisLabel label) {
        labels.add(label);
    }

    public void removeAllLabels() {
        labels.clear();
    }

    public List<XAxisLabel> getLabels() {
        return labels;
    }

    public void setSpaceBetweenLabels(int space) {
        spaceBetweenLabels = space;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    public void setAxisTitle(String title) {
        axisTitle = title;
    }

    public String getAxisTitle() {
        return axisTitle;
    }

    public void setAxisTitleColor(int color) {
        axisTitleColor = color;
    }

    public int getAxisTitleColor() {
        return axisTitleColor;
    }

    /** This stand-in draws the x values below the chart and the added labels above it. */
    public void setPosition(XAxisPosition position) {
    }
}
