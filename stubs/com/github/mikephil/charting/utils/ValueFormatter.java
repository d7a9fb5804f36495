// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): turns a value into the text drawn for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
