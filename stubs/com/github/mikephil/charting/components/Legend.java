// Stand-in for MPAndroidChart 2.x, the fork with scroll listeners (not served here): this stand-in draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
