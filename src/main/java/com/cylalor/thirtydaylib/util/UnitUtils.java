/*
 * Small numeric helpers: decimal formatting that rounds half up, and a weight conversion chosen by
 * an integer type.
 */
package com.cylalor.thirtydaylib.util;

import java.math.BigDecimal;

public class UnitUtils {
  public static String formatDecimal(int scale, double value) {
    // new BigDecimal(double) keeps the exact binary value. For example, 2.675 is stored just below
    // 2.675, so formatting it at scale 2 gives "2.67".
    BigDecimal bigDecimal = new BigDecimal(value);
    return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
  }

  /**
   * Type 0 returns the input unchanged. Type 1 divides by 2.2046226218488, so 220.46226218488
   * becomes 100. Any other type returns 0.
   */
  public static double convertWeight(double kg, int weightType) {
    switch (weightType) {
      case 0:
        return kg;
      case 1:
        return kg / 2.2046226218488;
      default:
        return 0;
    }
  }
}
