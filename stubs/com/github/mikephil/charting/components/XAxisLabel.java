// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): a label that the fork's x axis draws
// above the chart at one x index, with a tick down to the chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxisLabel {
    private final int xIndex;
    private String text = "";
    private int textColor = Color.BLACK;
    private int lineColor = Color.BLACK;

    public XAxisLabel(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }
}
