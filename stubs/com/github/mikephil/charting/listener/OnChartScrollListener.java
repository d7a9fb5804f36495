// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): told when a scroll passes the chart's
// left or right edge, and which way a programmatic move went. This stand-in handles no touch, so only
// the chart's users call it.
package com.github.mikephil.charting.listener;

public interface OnChartScrollListener {
    void onLeftEdgeReached();

    void onRightEdgeReached();

    void onMovedLeft();

    void onMovedRight();
}
