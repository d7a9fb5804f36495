/*
 * Checks that GoogleFitService uploads only workouts newer than the stored last sync time and then
 * moves that time forward. Three workouts are saved, and the last sync time is set to the first
 * workout's second value. sync creates the service and waits until it stops itself, and
 * readSessions reads back from Fitness every session within one day of DAY. Each session's times
 * and calories must match its workout, and a second sync must add nothing.
 */
package ixbelia.sixpackabs.absworkout.service;

import android.content.Context;
import android.os.Looper;

import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ixbelia.sixpackabs.absworkout.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitServiceTest {
    /**
     * Fixed base time in milliseconds; every workout and the read window are offsets from it.
     */
    private static final long DAY = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void syncInsertsTheWorkoutsNewerThanTheLastSyncOnce() throws Exception {
        // The second arguments of the three workouts are one hour, two hours and two and a half
        // hours after DAY.
        WorkoutDao.saveWorkout(context, new WorkoutRecord(DAY, DAY + 3600000L, 600000L, 0, 0, 0, 6, 6, "100"));
        WorkoutDao.saveWorkout(context, new WorkoutRecord(DAY, DAY + 7200000L, 900000L, 0, 0, 1, 6, 6, "100"));
        WorkoutDao.saveWorkout(context, new WorkoutRecord(DAY, DAY + 9000000L, 300000L, 0, 0, 2, 6, 6, "100"));
        // Equal to the first workout's second value; the two-session assertion shows that this
        // workout is not uploaded.
        PrefsHelper.setLong(context, "google_fit_last_update_time", DAY + 3600000L);

        sync();
        assertEquals(context.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        // The new last sync time is the latest workout's value, DAY plus 2.5 hours.
        assertEquals(DAY + 9000000L, PrefsHelper.getLong(context, "google_fit_last_update_time", 0L));
        SessionReadResult read = readSessions();
        List<Session> sessions = read.getSessions();
        assertEquals(2, sessions.size());
        List<WorkoutRecord> records = WorkoutDao.loadWorkouts(context, true);
        for (int i = 0; i < 2; i++) {
            // The records at indexes 1 and 2 are the two uploaded ones, matched in order to the
            // two sessions.
            WorkoutRecord record = records.get(i + 1);
            Session session = sessions.get(i);
            assertEquals(record.getElapsed(), session.getStartTime(TimeUnit.MILLISECONDS));
            assertEquals(record.getEndTime(), session.getEndTime(TimeUnit.MILLISECONDS));
            float kcal = read.getDataSet(session).get(0).getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat();
            // Calories are compared with a 0.001 tolerance because the data point holds them as a
            // float.
            assertEquals((float) record.calculateCalories(context), kcal, 0.001f);
        }

        sync();
        // A second sync starts from the advanced time, so no session is inserted twice.
        assertEquals(2, readSessions().getSessions().size());
    }

    private void sync() throws InterruptedException {
        ShadowService service = shadowOf(Robolectric.buildService(GoogleFitService.class).create().get());
        // The service is only created, never sent a start command; up to 500 rounds of idling and
        // a 10 ms sleep, about five seconds, give its work time to finish and stop it.
        for (int i = 0; i < 500 && !service.isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(service.isStoppedBySelf());
    }

    private SessionReadResult readSessions() {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Fitness.SESSIONS_API).build();
        client.blockingConnect(1, TimeUnit.MINUTES);
        // The window runs from DAY to one day (86400000 ms) later, which covers all three
        // workouts.
        return Fitness.SessionsApi.readSession(client, new SessionReadRequest.Builder()
                .setTimeInterval(DAY, DAY + 86400000L, TimeUnit.MILLISECONDS).build()).await(1, TimeUnit.MINUTES);
    }
}
