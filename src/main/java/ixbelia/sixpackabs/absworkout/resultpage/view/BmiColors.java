/*
 * Supplies the BMI chart's colors as packed ints from Color.rgb, so each one is fully opaque. The
 * two colors for readings outside the 15 to 40 range are fetched on their own and are not part of
 * the category array.
 */
package ixbelia.sixpackabs.absworkout.resultpage.view;

import android.graphics.Color;

public class BmiColors {

    public static int veryUnderweightColor() {
        return Color.rgb(75, 51, 51);
    }

    public static int severelyUnderweightColor() {
        return Color.rgb(176, 211, 205);
    }

    public static int underweightColor() {
        return Color.rgb(76, 108, 148);
    }

    public static int healthyColor() {
        return Color.rgb(117, 221, 119);
    }

    public static int overweightColor() {
        return Color.rgb(220, 230, 130);
    }

    public static int moderateObeseColor() {
        return Color.rgb(254, 181, 70);
    }

    public static int severeObeseColor() {
        return Color.rgb(234, 68, 78);
    }

    public static int veryObeseColor() {
        return Color.rgb(148, 148, 76);
    }

    /**
     * Builds a new array on each call, so callers may change it. Index i matches category index i
     * in BMIView, which uses it for the bar segments and the label color.
     */
    public static int[] getCategoryColors() {
        return new int[] { severelyUnderweightColor(), underweightColor(), healthyColor(),
                overweightColor(), moderateObeseColor(), severeObeseColor() };
    }
}
