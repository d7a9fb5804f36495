/*
 * Robolectric tests that go through the ThirtyDayManager singleton for the bundled level data,
 * exercise details, image frames and coach tips. They also check that a saved AppConfig reads back
 * and that the voice text map is filled.
 */
package com.cylalor.thirtydaylib;

import android.app.Application;

import com.cylalor.thirtydaylib.common.VoiceTextManager;
import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.AppConfig;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.LevelPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirtyDayManagerTest {

    @Test
    public void levelPlanLoadsThirtyDaysWithRestDays() {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(RuntimeEnvironment.getApplication());
        // The first category holds three exercises.
        assertEquals(3, manager.categories.get(0).exercises.size());

        // The image lookups in the loop below run only after this cache has been filled.
        ExerciseResources.cacheAllImageUri(RuntimeEnvironment.getApplication()); // as the start screen does

        // The same level code is parsed twice: once into 30 day plans, and once into the ids of
        // the exercises it uses.
        List<LevelPlan> days = manager.parseLevelData(manager.levelCodes[0][1]);
        assertEquals(30, days.size());
        assertEquals("1", days.get(0).name);
        // The fourth day, at index 3, has no exercises: it is a rest day.
        assertEquals(0, days.get(3).days.size());
        HashMap<Integer, Integer> ids = manager.parseActionIds(manager.levelCodes[0][1]);
        // In each IntPair, first is the exercise id and second is its count, which must be
        // positive.
        for (IntPair action : days.get(0).days) {
            assertTrue(ids.containsKey(action.first));
            assertTrue(action.second > 0);
            // each exercise of a day has its info, its frames and its coach tips
            assertNotNull(manager.loadActionInfos().get(action.first).name);
            // Each exercise has exactly two animation frames.
            assertEquals(2, ExerciseResources.getImageGroup(RuntimeEnvironment.getApplication(), action.first).getSize());
            assertTrue(manager.exerciseTips.get(action.first).size() > 0);
        }
    }

    @Test
    public void theFirstImageLookUpOfAFreshInstallFindsTheFrames() {
        // Clearing the workouts, with no cacheAllImageUri call before it in this test, makes this
        // the first image lookup of a fresh install.
        AppSettings.getInstance().workouts.clear();
        assertEquals(2, ExerciseResources.getImageGroup(RuntimeEnvironment.getApplication(), 1).getSize());
    }

    @Test
    public void theSavedConfigAndTheTestVoiceTextsReadBackAsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = new AppConfig();
        config.showAd = true;
        config.save(app);
        // A new AppConfig built from the context reads back the value that save stored.
        assertTrue(new AppConfig(app).showAd);

        // the test voice speaks each fixed phrase in English
        ThirtyDayManager.getInstance(app).getTtsVoices(true);
        // getTtsVoices(true) fills VoiceTextManager.textMap, which maps each phrase from the
        // resources to the text that is spoken.
        assertEquals("Start", VoiceTextManager.textMap.get(app.getString(R.string.td_start)));
    }
}
