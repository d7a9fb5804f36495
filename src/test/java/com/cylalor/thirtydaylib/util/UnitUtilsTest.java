/*
 * Checks weight conversion. Unit 0 leaves 80 unchanged, and unit 1 turns 220.46226218488 into
 * "100.0" once formatted to one decimal.
 */
package com.cylalor.thirtydaylib.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnitUtilsTest {

    @Test
    public void weightConvertsToKilograms() {
        assertEquals(80.0, UnitUtils.convertWeight(80, 0), 0.0);
        assertEquals("100.0", UnitUtils.formatDecimal(1, UnitUtils.convertWeight(220.46226218488, 1)));
    }
}
