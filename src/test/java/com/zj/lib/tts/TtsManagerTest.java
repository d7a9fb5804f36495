/*
 * Exercises the TTS stack under Robolectric with a fake engine service. It covers speaking through
 * the engine, caching a phrase to a sound file via the synthesis service and playing it from the
 * SoundPool, a caching run whose engine reports an error, and muting while a clip loads. Setup
 * registers one engine and English, starts TtsManager, answers the engine's init and waits until
 * the voice manager allows TTS. Several results appear later, so tests poll with waitFor and read
 * private fields (tts, soundPool, soundIds, executor) by reflection; renaming those fields breaks
 * the tests.
 */
package com.zj.lib.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {
    private Activity activity;
    private TextToSpeech engine;

    /** The device has one TTS engine that speaks English; the app starts and the engine binds. */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.packageName = "com.example.tts";
        info.serviceInfo.name = "com.example.tts.EngineService";
        // Makes the TTS service intent resolve to one engine, so the engine lookup finds it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);

        // The TextToSpeech created by init is taken as the shadow's last instance, and its init
        // listener is answered with SUCCESS by hand.
        TtsManager.getInstance().init(activity, null, Locale.ENGLISH, "tts", null, null, true);
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Setup fails in waitFor's assertion if canUseTts is not true within about ten seconds.
        waitFor(() -> TtsVoiceManager.getInstance().canUseTts(activity));
    }

    @After
    public void tearDown() {
        // Stops the manager after every test so the next setup's init starts from a stopped
        // singleton.
        TtsManager.getInstance().stop(activity);
    }

    @Test
    public void speaksAPhraseThroughTheEngine() {
        TtsManager.getInstance().speak(activity, "Ready to go", false);

        // The engine receives the phrase in lower case.
        assertEquals(Collections.singletonList("ready to go"), shadowOf(engine).getSpokenTextList());
    }

    @Test
    public void synthesizesACoachTipToACachedClipAndPlaysIt() throws Exception {
        String tip = "Keep your back straight";
        // enqueueText only records a started service. The test builds the service from that intent
        // and runs its start command itself.
        SynthesizeAllTtsSoundsService.enqueueText(activity, tip);
        SynthesizeAllTtsSoundsService service = Robolectric.buildService(SynthesizeAllTtsSoundsService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        // the engine answers once the service holds it
        waitFor(() -> ReflectionHelpers.getField(service, "tts") != null);
        TextToSpeech synthesizer = ReflectionHelpers.getField(service, "tts");
        shadowOf(synthesizer).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(synthesizer).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // isCached turning true shows the clip for this TtsItem was written where TtsFileUtils
        // looks for it.
        TtsItem item = new TtsItem(tip, 1);
        waitFor(() -> TtsManager.getInstance().isCached(activity, item));

        // The engine's voice data check answers, then the app starts again.
        Intent voices = new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                new ArrayList<>(Arrays.asList("eng-USA")));
        // Request code 1002 with result 1 hands the voice data check a list holding "eng-USA".
        // init then runs again, as on a fresh app start.
        TtsUtils.getInstance(activity).handleActivityResult(activity, 1002, 1, voices);
        TtsManager.getInstance().init(activity, null, Locale.ENGLISH, "tts", null, null, true);

        AtomicReference<String> heard = new AtomicReference<>();
        TtsManager.getInstance().speak(activity, item, false, heard::set);
        // Each polling round reports the clip path as loaded. heard is set only by the play
        // callback, and it must carry the lowered tip.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(activity), "soundPool");
        String clip = TtsFileUtils.getCacheFilePath(activity, item);
        waitFor(() -> {
            try {
                shadowOf(pool).notifyPathLoaded(clip, true);
            } catch (IllegalArgumentException notLoadedYet) {
                // the player has not asked for the clip yet
            }
            return heard.get() != null;
        });
        assertEquals(tip.toLowerCase(), heard.get());
        assertTrue(shadowOf(pool).wasPathPlayed(clip));
    }

    /** The engine takes a text but reports an error for it: the caching run still ends. */
    @Test
    public void aCachingRunEndsWhenTheEngineFailsAText() throws Exception {
        SynthesizeAllTtsSoundsService.enqueueText(activity, "Hold the plank");
        SynthesizeAllTtsSoundsService service = Robolectric.buildService(SynthesizeAllTtsSoundsService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        // the engine answers once the service holds it
        waitFor(() -> ReflectionHelpers.getField(service, "tts") != null);
        TextToSpeech synthesizer = ReflectionHelpers.getField(service, "tts");
        // With ERROR as the synthesis result the run must still finish, and the service shutting
        // its engine down within the wait limit shows it ended.
        shadowOf(synthesizer).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        shadowOf(synthesizer).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        waitFor(() -> shadowOf(synthesizer).isShutdown());
    }

    /** The user mutes while a cached clip is still loading: the clip is not played afterwards. */
    @Test
    public void aClipStillLoadingWhenTheUserMutesIsNotPlayed() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance(activity);
        TtsItem item = new TtsItem("Breathe out", 1);
        AtomicReference<String> heard = new AtomicReference<>();
        // Starts loading a clip, and waits only until its key appears in soundIds, so the load is
        // under way but never reported complete.
        player.playAsync(activity, item, heard::set);
        Map<String, Integer> soundIds = ReflectionHelpers.getField(player, "soundIds");
        waitFor(() -> soundIds.containsKey(TtsFileUtils.getCacheKey(item)));

        // Mute is set with generated sounds enabled. Waiting on an empty task on the player's
        // executor is a barrier before the checks.
        TtsVoiceManager.getInstance().setCanGenSoundsUse(activity, true);
        TtsManager.getInstance().toggleMute(activity, true);
        ((ExecutorService) ReflectionHelpers.getField(player, "executor")).submit(() -> { }).get();

        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        // Neither a play nor the callback may happen: the clip path is not played and heard stays
        // null.
        assertFalse(shadowOf(pool).wasPathPlayed(TtsFileUtils.getCacheFilePath(activity, item)));
        assertNull(heard.get());
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), then asserts once more, so a condition that
     * is still false fails the test instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
