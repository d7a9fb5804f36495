package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;

/**
 * Weights between the stored pounds and the kilograms the dialog reports.
 */
public class WeightUnitConverter {

    /** Pounds to kilograms. */
    public static double poundsToKilograms(double pounds) {
        return UnitConverter.fromPounds(pounds, 1);
    }

    /** Kilograms to pounds. */
    public static double kilogramsToPounds(double kilograms) {
        return UnitConverter.toPounds(kilograms, 1);
    }
}
