/*
 * Drives the day-progress helpers the way the exercise screen does after a finished day. It sets
 * the level and day positions, then records the last day, the day's duration and a progress value,
 * and repeats this for an earlier day. Results are read back through PrefsHelper and the progress
 * map.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

import com.cylalor.thirtydaylib.model.LevelProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThirtyDayUtilsTest {

    @Test
    public void dayProgressIsStoredAndReadBack() {
        Context c = RuntimeEnvironment.getApplication();
        ThirtyDayUtils.setLevelPos(c, 1);
        PrefsHelper.setInt(c, "tag_day_pos", 4);

        // a finished day, as the exercise screen records it
        ThirtyDayUtils.updateLastDayPos(c);
        ThirtyDayUtils.saveDayTimestamp(c, ThirtyDayUtils.getCurrentLevel(c), ThirtyDayUtils.getLevelPos(c),
                ThirtyDayUtils.getDayPos(c), 600000);
        ThirtyDayUtils.saveExerciseProgress(c, 1, 4, 100);
        assertEquals(4, ThirtyDayUtils.getLastDay(c));
        // Day durations for the key built from (0, 1) form a comma-separated string. The entry at
        // index 4, the day position, holds the 600000 passed in.
        assertEquals("600000", PrefsHelper.getString(c, ThirtyDayUtils.getDaysDuringKey(0, 1), "").split(",")[4]);

        // an earlier day neither moves the last day back nor touches the others' progress
        PrefsHelper.setInt(c, "tag_day_pos", 2);
        ThirtyDayUtils.updateLastDayPos(c);
        ThirtyDayUtils.saveExerciseProgress(c, 1, 2, 37);
        // The last day stays 4 after day 2 is recorded, so it only moves forward. Progress keys
        // read as "level-day", and days 2 and 4 keep 37 and 100 apart.
        assertEquals(4, ThirtyDayUtils.getLastDay(c));
        Map<String, LevelProgress> progress = ThirtyDayUtils.loadExerciseProgress(c);
        assertEquals(37, progress.get("1-2").progress);
        assertEquals(100, progress.get("1-4").progress);
    }
}
