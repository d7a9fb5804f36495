package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;

/**
 * The text of the weight field: the number rounded to one decimal; text that is not a number
 * stays as it is.
 */
public class WeightFormatter {

    public static String format(String weight) {
        try {
            return UnitConverter.formatDecimal(1, Double.parseDouble(weight));
        } catch (NumberFormatException e) {
            return weight;
        }
    }
}
