/*
 * Follows the Google Fit switch on the result screen through a connect and a disconnect. With a
 * Play services package registered, building the screen starts no sync. A click on the fit row
 * connects, and waitForSwitch polls until the switch shows it. The stored flags, the toast and the
 * started GoogleFitService are then checked. A second result screen starts the sync on its own,
 * and a second click disconnects and clears both flags.
 */
package ixbelia.sixpackabs.absworkout.googlefit;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.cylalor.thirtydaylib.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.ExerciseResultActivity;
import ixbelia.sixpackabs.absworkout.service.GoogleFitService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fitSwitchConnectsAndStartsTheSyncThenDisconnects() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registers a package under the Play services name with the shadow package manager before
        // the screen is built.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        ExerciseResultActivity activity = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());
        SwitchCompat fitSwitch = activity.findViewById(R.id.item_radio);

        activity.findViewById(R.id.fit_info_layout).performClick();
        waitForSwitch(fitSwitch, true);
        // Each flag is read with the opposite default, so a passing check proves a stored value
        // rather than a missing key.
        assertTrue(PrefsHelper.getBoolean(app, "google_fit_authed", false));
        assertTrue(PrefsHelper.getBoolean(app, "google_fit_option", false));
        assertEquals(app.getString(R.string.connect_to_google_fit_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(GoogleFitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the next finished workout syncs on its own
        Robolectric.buildActivity(ExerciseResultActivity.class).setup();
        // With the option on, building another result screen is enough to start the sync service.
        assertEquals(GoogleFitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.fit_info_layout).performClick();
        waitForSwitch(fitSwitch, false);
        assertFalse(PrefsHelper.getBoolean(app, "google_fit_authed", true));
        assertFalse(PrefsHelper.getBoolean(app, "google_fit_option", true));
        assertEquals(app.getString(R.string.disconnect_to_google_fit_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** The connection is made on a worker thread and answered on the main one. */
    private static void waitForSwitch(SwitchCompat fitSwitch, boolean checked) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a looper idle, about five seconds; the idle runs
        // the answer that the worker thread posted to the main thread.
        for (int i = 0; i < 500 && fitSwitch.isChecked() != checked; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(checked, fitSwitch.isChecked());
    }
}
