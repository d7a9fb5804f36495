/*
 * Exercises the settings screen's speech options against two installed text-to-speech engines.
 * setUp builds the main screen and waits until speech is usable, and each test then drives
 * settings rows and list dialogs through clickRow and choose. Speech and dialogs arrive
 * asynchronously, so every step that depends on them goes through waitFor, which advances the main
 * looper and real time together. The first test follows the test phrase into the not-heard dialog
 * and its store link. The second picks the second engine and its second voice, then checks both
 * choices in a freshly built settings screen.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsUtils;
import com.zj.lib.tts.TtsVoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.SpeechEngines;
import ixbelia.sixpackabs.absworkout.model.SettingItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityVoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The engine whose shadow records the spoken text in the first test; it is whatever
     * SpeechEngines.bindLast returns once the main screen is up.
     */
    private TextToSpeech engine;

    /** The device has two engines; the main screen sets up the first. */
    @Before
    public void setUp() throws Exception {
        SpeechEngines.install(app, "com.example.tts", "com.example.tts2");
        Robolectric.buildActivity(LWIndexActivity.class).setup();
        engine = SpeechEngines.bindLast();
        // Polls until the speech library reports it can speak, so no test begins before the engine
        // is usable.
        waitFor(() -> TtsVoiceManager.getInstance().canUseTts(app));
    }

    @After
    public void tearDown() {
        // Stops speech through the shared TtsManager instance once each test ends.
        TtsManager.getInstance().stop(app);
    }

    @Test
    public void testVoiceSpeaksAndNoOffersTheNoHearDialog() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, R.string.tts_test);
        AlertDialog heard = awaitDialog();

        // The question follows the test phrase, so once it shows, the engine's last spoken text is
        // that phrase.
        assertEquals(settings.getString(R.string.test_result_tip), shadowOf(engine).getLastSpokenText());
        // Answering no and then idling the looper lets the not-heard dialog fragment be committed
        // before it is looked up by its tag.
        heard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment noHear = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("TTSLibNotHearDialog");
        noHear.getDialog().findViewById(R.id.btn_download_tts).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The download button must start a store search for text-to-speech engines; only the
        // started intent's data string is compared.
        assertEquals("https://play.google.com/store/search?q=text to speech", store.getDataString());
    }

    @Test
    public void theChosenEngineAndVoiceAreStoredAndTheVoiceIsTried() throws Exception {
        // the "Select TTS engine" row restarts the screen in a new process, which opens the engine list
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)
                .putExtra("tag_from", "tag_select_tts")).setup().get();
        // Position 1 picks the second entry of the engine list.
        choose(1);
        // the new engine's voice data check answers with its voices, and the engine binds
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.example.tts2", check.getPackage());
        // Result code 1 is TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, and the two voice codes
        // become the choices of the voice list.
        shadowOf(settings).receiveResult(check, 1, new Intent().putStringArrayListExtra(
                TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, new ArrayList<>(Arrays.asList("eng-USA", "eng-GBR"))));
        SpeechEngines.bindLast();
        // Confirms the question that follows the new engine's test phrase.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        clickRow(settings, R.string.tts_name);
        // Position 1 is the second voice offered, "eng-GBR", which the last assertion expects to
        // be kept.
        choose(1);
        TextToSpeech voice = SpeechEngines.bindLast();
        awaitDialog();
        assertEquals(settings.getString(R.string.test_result_tip), shadowOf(voice).getLastSpokenText());

        // A newly built screen shows only what outlasts the earlier one, so its engine row detail
        // and the voice language confirm both choices were kept.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("com.example.tts2", row(again, R.string.select_tts).getDetail());
        assertEquals("eng-GBR", TtsUtils.getVoiceLanguage(again));
    }

    /** Waits for the "did you hear?" question that follows the test phrase. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        // Waits up to waitFor's limit for the latest dialog to be a showing AlertDialog, then
        // returns that dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the list dialog on screen. */
    private static void choose(int position) throws InterruptedException {
        // Waits until the latest dialog has a list, then clicks the entry, passing the position as
        // its id as well; idling afterwards runs what the click posted.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Looks the row up by its title rather than by a fixed index, so the click still reaches the
     * right row if rows are added or moved.
     */
    private static void clickRow(SettingActivity settings, int title) {
        int position = position(settings, title);
        ((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the adapter item of the row with the given title, using the same lookup as clickRow.
     */
    private static SettingItem row(SettingActivity settings, int title) {
        return (SettingItem) ((ListView) settings.findViewById(R.id.setting_list)).getAdapter().getItem(position(settings, title));
    }

    private static int position(SettingActivity settings, int title) {
        ListView list = settings.findViewById(R.id.setting_list);
        // Linear scan over the adapter items that skips any item that is not a SettingItem; if no
        // title matches, an AssertionError names the title's text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingItem && ((SettingItem) item).getTitleRes() == title) {
                return i;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each giving 50 ms of looper time and 50 ms of real sleep, so about ten
        // seconds of both. The looper advance runs posted and delayed main-thread work, and the
        // sleep lets background threads progress. The final assert fails if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
