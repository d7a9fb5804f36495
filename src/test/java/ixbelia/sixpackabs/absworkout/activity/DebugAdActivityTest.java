/*
 * Robolectric test of the ad debug screen's full-screen ad chooser. It opens the chooser from the
 * settings list, toggles one source twice and reads AdManager's interstitial state after each
 * toggle, so the chooser's choice is seen by the ad loader without restarting anything.
 */
package ixbelia.sixpackabs.absworkout.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cylalor.thirtydaylib.util.AdManager;
import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.vk.VkAdTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ixbelia.sixpackabs.absworkout.R;

@RunWith(RobolectricTestRunner.class)
public class DebugAdActivityTest {

    /** Checking only VK for the full-screen ads leaves AdManager's interstitial list with the VK source alone. */
    @Test
    public void debugOrderIsUsedByAdManager() {
        DebugAdActivity activity = Robolectric.buildActivity(DebugAdActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.setting_list);
        // Row 2 of the settings list opens the full-screen ad chooser dialog.
        shadowOf(rows).performItemClick(2);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Idling lets the dialog finish showing so its list has its rows.
        shadowOf(getMainLooper()).idle();

        // Item 3 of the chooser is the VK source; tapping it checks it.
        choices.performItemClick(null, 3, 3);
        AdConfigList list = AdManager.loadInterstitial(activity, new AdConfigList());
        assertEquals(1, list.size());
        assertEquals(VkAdTypes.INTERSTITIAL, list.get(0).getKey());

        // A second tap on item 3 unchecks it, and the interstitial setting becomes the empty JSON
        // array.
        choices.performItemClick(null, 3, 3);
        assertEquals("[]", AdManager.adsJsonInterstitial);
    }
}
