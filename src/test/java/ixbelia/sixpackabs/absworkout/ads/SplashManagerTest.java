package ixbelia.sixpackabs.absworkout.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.cylalor.thirtydaylib.util.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.LWCalendarActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    /** The report page loads its card as it opens; the card arrives after the page is built (ActionEvent 1) and goes into its slot. */
    @Test
    public void reportCardReachesItsSlot() {
        SplashManager.getInstance().release(null); // no card left from an earlier report page
        AdManager.calendarVkAppId = "9";
        LWCalendarActivity activity = Robolectric.buildActivity(LWCalendarActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewGroup slot = activity.findViewById(R.id.view_native_ad1);
        assertEquals(1, slot.getChildCount());
        assertNotNull(slot.findViewById(R.id.ad_title_textview));
    }
}
