/*
 * Checks WorkoutRecord.calculateCalories against profile values stored in ThirtyDayPrefs: the
 * weight history as JSON, the birth date that gives the age, and a gender code. Each step changes
 * one input and expects a fixed result, so any change to the formula or to which weight entries it
 * reads shows up here.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

import com.cylalor.thirtydaylib.model.WorkoutRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalorieCalculatorTest {
    private final Context c = RuntimeEnvironment.getApplication();
    // 20 minutes of a workout whose tag holds 300
    private final WorkoutRecord record = new WorkoutRecord(0, 1200000, 1200000, 0, 0, 0, 6, 6, "300");

    @Test
    public void caloriesFollowWeightAgeAndGender() {
        // the profile as the app's weight and Google Fit screens store it
        ThirtyDayPrefs.setString(c, "data_weight", "[{\"date\":1,\"weight\":70}]");
        setAge(30);
        ThirtyDayPrefs.setInt(c, "user_gender", 1);
        // Gender 1, a single 70 kg entry and age 30 give 460.0. Switching only the gender to 2
        // gives 426.5.
        assertEquals(460.0, record.calculateCalories(c), 0.001);

        ThirtyDayPrefs.setInt(c, "user_gender", 2);
        assertEquals(426.5, record.calculateCalories(c), 0.001);

        ThirtyDayPrefs.setInt(c, "user_gender", 1);
        // Adding a second, later entry of 80 kg changes the result to 458.4, so more than the
        // first entry of the list is read.
        ThirtyDayPrefs.setString(c, "data_weight", "[{\"date\":1,\"weight\":70},{\"date\":2,\"weight\":80}]");
        assertEquals(458.4, record.calculateCalories(c), 0.001);

        // Only the age moves, from 30 to 40, lowering the result from 458.4 to 456.0.
        setAge(40);
        assertEquals(456.0, record.calculateCalories(c), 0.001);
    }

    @Test
    public void aShortRunOfASmallWorkoutCountsItsShare() {
        // The 70 kg, age 30 profile is set again so this test does not depend on the order in
        // which tests run.
        ThirtyDayPrefs.setString(c, "data_weight", "[{\"date\":1,\"weight\":70}]");
        setAge(30);
        // 30 s of a workout whose tag holds 15, which takes 15/16 of a minute
        assertEquals(2.9, new WorkoutRecord(0, 30000, 30000, 0, 0, 0, 1, 1, "15").calculateCalories(c), 0.001);
    }

    /**
     * The birth date is that many years before now, truncated by TimeUtils.startOfDay, stored
     * under user_birth_date.
     */
    private void setAge(int years) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        ThirtyDayPrefs.setLong(c, "user_birth_date", TimeUtils.startOfDay(birth.getTimeInMillis()));
    }
}
