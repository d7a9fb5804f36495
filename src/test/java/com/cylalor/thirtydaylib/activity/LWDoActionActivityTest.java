/*
 * Robolectric end-to-end tests of the workout player. start() opens the day's intro with a chosen
 * exercise list, taps start, and builds the player from the intent that results. click() and the
 * dialog helpers then move through the ready, exercise and rest screens, and the tests check
 * records, navigation, alarms, timers, spoken cues and tones. The main looper is idled around each
 * action so that posted work finishes before any assertion. setUp fixes the day position, and
 * tearDown stops the speech engine and clears the ad singleton so that tests do not share them.
 */
package com.cylalor.thirtydaylib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.ToneGenerator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ads.FullScreenAdManager;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.fragment.ExerciseActionFragment;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.ItemList;
import com.cylalor.thirtydaylib.model.ActionFrame;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.cylalor.thirtydaylib.views.ExitDialog;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsVoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.SpeechEngines;
import ixbelia.sixpackabs.absworkout.activity.ExerciseResultActivity;
import ixbelia.sixpackabs.absworkout.activity.LWActionIntroActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWDoActionActivityTest {
    /**
     * The Robolectric application, used as the context for preferences, services and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The player that start() opened last. */
    private ActivityController<LWDoActionActivity> run;

    @Before
    public void setUp() {
        // Day position 4 is why the first test expects a record for day 4 and a progress key of
        // "0-4".
        PrefsHelper.setInt(app, "tag_day_pos", 4);
    }

    /** The app's process ends with each test: its engine and its preloaded interstitial go. */
    @After
    public void tearDown() {
        TtsManager.getInstance().stop(app);
        // Setting the static field to null makes the next test create a new ad manager.
        ReflectionHelpers.setStaticField(FullScreenAdManager.class, "instance", null);
    }

    @Test
    public void shortWorkoutRunsFromTheIntroToTheResultScreenAndSavesItsRecord() {
        long before = TimeUtils.now();
        // Two exercises: id 2 with a count of 10, then id 5 with a count of 10.
        LWDoActionActivity activity = start(2, 10, 5, 10);

        // One pass per exercise. elapsedSeconds is set directly instead of waiting, and the first
        // exercise is ended with fab_finish while the last is ended with btn_next.
        for (int i = 0; i < 2; i++) {
            // the ready countdown, then the rest, is skipped; the exercise is done after 12 s
            click(activity, R.id.btn_skip);
            ((ExerciseActionFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionFragment")).elapsedSeconds = 12;
            click(activity, i == 0 ? R.id.fab_finish : R.id.btn_next);
        }

        assertTrue(activity.isFinishing());
        assertEquals(ExerciseResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<WorkoutRecord> records = WorkoutDao.loadWorkouts(app, true);
        assertEquals(1, records.size());
        WorkoutRecord record = records.get(0);
        assertEquals(TimeUtils.startOfDay(System.currentTimeMillis()), record.getDate());
        assertTrue(record.getEndTime() >= before && record.getEndTime() <= TimeUtils.now());
        // Two exercises at 12 s each make 24,000 ms.
        assertEquals(24000L, record.getDuration());
        // The level is 0, the day is 4 from setUp, and there are 2 exercises.
        assertEquals(Arrays.asList(0, 4, 2), Arrays.asList(record.getLevel(), record.getDay(), record.getTotalExercise()));
        // Finishing every exercise of level 0, day 4 puts that day's progress at 100.
        assertEquals(100, ThirtyDayUtils.loadExerciseProgress(app).get("0-4").progress);
    }

    @Test
    public void exitMidwayReturnsToTheMainScreenAndTheNextRunResumesAtThatExercise() {
        // Skipping the ready countdown, finishing the first exercise and skipping the rest leaves
        // the player on the second exercise, id 5, when the exit dialog opens.
        LWDoActionActivity activity = start(2, 10, 5, 10, 3, 10);
        click(activity, R.id.btn_skip);
        click(activity, R.id.fab_finish);
        click(activity, R.id.btn_skip);

        // The positive button of the exit dialog leaves the run.
        answerExitDialog(activity, DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertTrue(startedClasses(activity).contains(LWIndexActivity.class.getName()));
        LWDoActionActivity again = start(2, 10, 5, 10, 3, 10);
        // The new run's first screen names the exercise where the first run stopped, not the first
        // one in the list.
        assertEquals("Heel Touch", ((TextView) again.findViewById(R.id.tv_rest_step_name)).getText().toString());
    }

    /** Leaving the run from the ready countdown, the exercise or the rest stops that screen's timer. */
    @Test
    public void leavingTheRunStopsTheScreensTimer() {
        int[] buttons = {R.id.btn_skip, R.id.fab_finish};
        // With 0 steps the player is left from the ready countdown, with 1 from the exercise, and
        // with 2 from the rest.
        for (int steps = 0; steps <= buttons.length; steps++) {
            LWDoActionActivity activity = start(2, 10, 5, 10);
            for (int i = 0; i < steps; i++) {
                click(activity, buttons[i]);
            }
            // The screen is captured before leaving, because destroying the activity removes it.
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.ly_fragment);
            answerExitDialog(activity, DialogInterface.BUTTON_POSITIVE);
            // Destroying the controller runs the fragments' teardown, where their timers are meant
            // to stop.
            run.destroy();

            // The rest screen, reached after two steps, keeps its timer in "timer"; the other two
            // screens use "countdownTimer".
            Timer timer = ReflectionHelpers.getField(screen, steps == 2 ? "timer" : "countdownTimer");
            try {
                // java.util.Timer throws IllegalStateException from schedule once it has been
                // cancelled. The 60 s delay means the task never runs if the timer is still alive.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60000);
                // Reached only when the timer accepts the task.
                fail(screen + " still has its timer running");
            } catch (IllegalStateException cancelled) {
                // the timer's thread has ended
            }
        }
    }

    @Test
    public void snoozeSetsTheExerciseReminderThirtyMinutesLaterAndExits() {
        // One exercise is enough, because the player is left straight from the ready countdown.
        LWDoActionActivity activity = start(2, 10);
        long now = System.currentTimeMillis();

        // The neutral button is snooze.
        answerExitDialog(activity, DialogInterface.BUTTON_NEUTRAL);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The snooze alarm is found by its intent action; get() throws if it is missing, which
        // fails the test.
        ShadowAlarmManager.ScheduledAlarm snooze = alarms.getScheduledAlarms().stream().filter(alarm ->
                "ixbelia.sixpackabs.absworkout.reminder.exercisesnooze".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                .findFirst().get();
        // at the minute 30 minutes on, its seconds zeroed
        assertTrue(Math.abs(snooze.getTriggerAtMs() - now - 30 * 60000) < 60000);
        // A toast confirms the snooze.
        assertEquals(app.getString(R.string.snooze_reminder), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(startedClasses(activity).contains(LWIndexActivity.class.getName()));
    }

    @Test
    public void speaksTheCuesOfAShortWorkoutInOrder() throws Exception {
        // The engine is bound before the run starts, so the first cues are spoken and not lost.
        TextToSpeech engine = bindEngine();
        // Side Bridges, 10 reps each side, then a 16 s Plank
        LWDoActionActivity activity = start(13, 10, 7, 16);
        // "each side" ends the first exercise's announcement, so the ready countdown is only
        // skipped after it.
        waitFor(() -> shadowOf(engine).getSpokenTextList().contains("each side"));
        click(activity, R.id.btn_skip);
        click(activity, R.id.fab_finish);
        // The plank tip is spoken during the rest, which the next skip ends.
        waitFor(() -> shadowOf(engine).getSpokenTextList().contains("do not let your hips sag"));
        click(activity, R.id.btn_skip);
        // The 16 s plank then runs in real time, with its half-time and 3-2-1 cues, until the
        // player finishes.
        waitFor(activity::isFinishing);

        // Side bridges are announced as 10, then 5 each side. The rest announces the plank with
        // its tip, and the plank adds a second tip, "half the time", and the final count.
        assertEquals(Arrays.asList("ready to go", "the next", "10", "side bridges", "5", "each side", "start",
                "do the exercise", "10", "side bridges", "5", "each side", "take a rest", "the next", "16", "seconds", "plank",
                "do not let your hips sag", "start", "do the exercise", "16", "seconds", "plank", "squeeze your glutes",
                "half the time", "3", "2", "1", ""),
                shadowOf(engine).getSpokenTextList());
    }

    @Test
    public void mutingTheVoiceStopsTheCuesWhileTheSoundEffectsPlayUntilTurnedOffToo() throws Exception {
        // The main screen sets up the engine, so speech can be heard before the voice is turned
        // off.
        TextToSpeech engine = bindEngine();
        LWDoActionActivity activity = start(2, 10);
        // The voice is turned off right after the run starts, before the countdown cues.
        toggleSound(activity, 0);
        // The spoken list after muting, which must stay the same.
        List<String> spoken = shadowOf(engine).getSpokenTextList();

        // the ready countdown's 3-2-1 beeps instead of speaking, and the exercise starts unannounced
        waitFor(() -> ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_PROP_BEEP2));
        // With the beeps heard, the sound effects are turned off too, and the tone count at that
        // moment becomes the baseline.
        toggleSound(activity, 1);
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // Waiting until the exercise screen appears covers the rest of the countdown and the start
        // of the exercise.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ActionFragment") != null);

        assertEquals(spoken, shadowOf(engine).getSpokenTextList());
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());
    }

    /** A pause while the player decodes a frame drops that frame, so no frame chain goes on. */
    @Test
    public void aPauseDuringAFrameDecodeStopsTheAnimation() throws Exception {
        // decoding opens when a frame decode reaches getAssets; paused holds that decode until the
        // test has paused the player.
        CountDownLatch decoding = new CountDownLatch(1), paused = new CountDownLatch(1);
        AtomicInteger decodes = new AtomicInteger();
        // Each getAssets call counts as one decode and blocks until paused opens, or for at most 5
        // s.
        Context frames = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                decodes.incrementAndGet();
                decoding.countDown();
                try {
                    paused.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // the pause cancels the decode's task
                }
                return super.getAssets();
            }
        };
        // Two 600 ms frames, drawn at 100 by 100 into an ImageView that is not attached.
        ActionPlayer player = new ActionPlayer(frames, new ImageView(app),
                new ItemList(Arrays.asList(new ActionFrame("1/1.png", 600), new ActionFrame("1/2.png", 600))), 100, 100);
        // Unpausing starts playback and the first frame decode.
        player.setPaused(false);
        decoding.await(5, TimeUnit.SECONDS);
        // The pause happens while the first decode is still blocked inside getAssets.
        player.setPaused(true);
        paused.countDown();
        // The sleeps let the decode thread finish. The 2 s of looper time cover more than three
        // frame durations, so a running frame chain would have decoded again.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        // Exactly one decode means the paused player started no further frame.
        assertEquals(1, decodes.get());
        // Stops the player so that no threads outlive the test.
        player.stop(false);
    }

    /** Turns off the voice (0) or the sound effects (1) in the player's sound dialog. */
    private static void toggleSound(Activity activity, int option) {
        click(activity, R.id.btn_sound);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item click at position option flips that setting; the positive button then applies
        // it.
        dialog.getListView().performItemClick(null, option, option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void answerExitDialog(LWDoActionActivity activity, int button) {
        // Back opens the exit dialog as a fragment tagged "DialogExit", once the looper has run.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ExitDialog dialog = (ExitDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogExit");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> startedClasses(Activity activity) {
        List<String> started = new ArrayList<>();
        // Drains every intent started so far. Intents without a component are recorded by their
        // action, and String.valueOf turns a null action into "null".
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName()));
        }
        return started;
    }

    /** The device has a TTS engine, which the main screen sets up. */
    private TextToSpeech bindEngine() throws Exception {
        // Registers a speech engine for the test before the main screen starts.
        SpeechEngines.install(app, "com.example.tts");
        // Setting up the main screen makes it bind the speech engine.
        Robolectric.buildActivity(LWIndexActivity.class).setup();
        // The engine bound last is the one the main screen created.
        TextToSpeech engine = SpeechEngines.bindLast();
        // Waits until the voice manager reports that speech can be used.
        waitFor(() -> TtsVoiceManager.getInstance().canUseTts(app));
        return engine;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds, each advancing the looper by 50 ms and sleeping 50 ms, so the wait is
        // about 30 s of each kind of time at most.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // the countdowns run on timer threads in real time; the main looper's clock follows them
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Fails the test if the condition never became true.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the day's intro with these exercises (id, then reps or seconds), and starts it. */
    private LWDoActionActivity start(int... idsAndCounts) {
        ArrayList<IntPair> list = new ArrayList<>();
        // Values are read in pairs, so an odd count throws on the missing last count.
        for (int i = 0; i < idsAndCounts.length; i += 2) {
            IntPair action = new IntPair();
            action.first = idsAndCounts[i];
            action.second = idsAndCounts[i + 1];
            list.add(action);
        }
        // The day name "5" goes to the intro together with the list.
        LWActionIntroActivity intro = Robolectric.buildActivity(LWActionIntroActivity.class, new Intent(app, LWActionIntroActivity.class)
                .putExtra(LWActionIntroActivity.listKey, list).putExtra(LWActionIntroActivity.nameKey, "5")).setup().get();
        click(intro, R.id.btn_start);
        // The permission is answered only when the intro asked for it. The grant is sent back with
        // request code 7001.
        if (shadowOf(intro).getLastRequestedPermission() != null) {
            // the user allows the storage permission the first time it is asked
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            intro.onRequestPermissionsResult(7001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The player is built from the intent that the intro started, and its controller is kept
        // in run so that a test can destroy it.
        return (run = Robolectric.buildActivity(LWDoActionActivity.class, shadowOf(intro).getNextStartedActivity()).setup()).get();
    }

    private static void click(Activity activity, int id) {
        // Idling first lets pending transactions finish so the view exists; idling after lets the
        // click's posted work run before the caller's checks.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
