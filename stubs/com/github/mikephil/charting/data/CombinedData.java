// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): the x values (one slot each) and the
// line data of a combined chart; this stand-in draws line data only.
package com.github.mikephil.charting.data;

import java.util.List;

public class CombinedData {
    private final List<String> xVals;
    private LineData lineData;

    public CombinedData(List<String> xVals) {
        this.xVals = xVals;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public LineData getLineData() {
        return lineData;
    }
}
