package ixbelia.sixpackabs.absworkout.resultpage.units;

import android.support.v4.util.Pair;

import java.math.BigDecimal;

public class UnitConverter {

    public static final double KILO_TO_POUNDS_RATIO = 2.2046226218488;
    public static final double INCHES_PER_FOOT = 12;

    /**
     * Rounds half up at the given scale. BigDecimal(double) uses the exact binary value, so 2.675
     * with 2 digits gives "2.67", not "2.68".
     */
    public static String formatDecimal(int fixedDigitsAfterDot, double value) {
        return new BigDecimal(value).setScale(fixedDigitsAfterDot, BigDecimal.ROUND_HALF_UP).toString();
    }

    private static int feetPart(double inches) {
        return (int) (inches / INCHES_PER_FOOT);
    }

    private static double inchesPart(double inches) {
        // Remainder rounded to one decimal, half even; 71.97 gives 11.97 and rounds to 12.0.
        return new BigDecimal(inches % INCHES_PER_FOOT).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    public static Pair<Integer, Double> toFeetInches (double inches) {
        int feet = feetPart(inches);
        double inchesPart = inchesPart(inches);
        // Rounding can push the remainder to 12.0; carrying a foot turns 71.97 into (6, 0.0)
        // instead of (5, 12.0).
        if (Double.compare(inchesPart, INCHES_PER_FOOT) >= 0) {
            feet += 1;
            inchesPart -= INCHES_PER_FOOT;
        }
        return new Pair<>(feet, inchesPart);
    }

    /**
     * @param length A quantity of length.
     * @param lengthUnit Unit index 0 to 3; other values give 0.
     * @return The length divided by the factor of the given unit.
     */
    public static double toBaseUnit(double length, int lengthUnit) {
        // Units 1 and 3 use the same factor, so they give identical results.
        switch (lengthUnit) {
            case 0:
                return length;
            case 1:
                return length / 2.541296060991105;
            case 2:
                return length / 100;
            case 3:
                return length / 2.541296060991105;
            default:
                return 0;
        }
    }

    /**
     * Inverse of toBaseUnit; the unit indexes must stay in step with it.
     */
    public static double fromBaseUnit(double valueInInches, int modelUnit) {
        switch (modelUnit) {
            case 0:
                return valueInInches;
            case 1:
                return valueInInches * 2.541296060991105;
            case 2:
                return valueInInches * 100;
            case 3:
                return valueInInches * 2.541296060991105;
            default:
                return 0;
        }
    }

    /**
     * @param weight A quantity of mass.
     * @param modelUnit Unit index 0 or 1; other values give 0.
     * @return The weight unchanged for unit 0, multiplied by the kilogram-to-pound ratio for unit 1.
     */
    public static double toPounds(double weight, int modelUnit) {
        // For unit 1, 100 times the ratio gives about 220.46.
        switch (modelUnit) {
            case 0:
                return weight;
            case 1:
                return weight * KILO_TO_POUNDS_RATIO;
            default:
                return 0;
        }
    }

    /**
     * For unit 1, 220.46 divided by the ratio gives about 100.0, so this is the inverse of toPounds.
     */
    public static double fromPounds(double weight, int modelUnit) {
        switch (modelUnit) {
            case 0:
                return weight;
            case 1:
                return weight / KILO_TO_POUNDS_RATIO;
            default:
                return 0;
        }
    }
}
