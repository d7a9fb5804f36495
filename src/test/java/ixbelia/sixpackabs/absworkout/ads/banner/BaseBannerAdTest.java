/*
 * Checks that the funny banners follow their preference flags. Each screen is built, its looper is
 * idled by slot, and its ad slot is inspected. The main screen's banner shows when
 * show_funny_ad_index is set, and its close view hides the slot. The result screen's slot stays
 * empty until show_funny_ad_result is set and a new result screen is built.
 */
package ixbelia.sixpackabs.absworkout.ads.banner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.util.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.ExerciseResultActivity;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

@RunWith(RobolectricTestRunner.class)
public class BaseBannerAdTest {

    /**
     * The main screen shows its funny banner when show_funny_ad_index is set, and closing it hides
     * the slot; the result screen shows its own only once show_funny_ad_result is set.
     */
    @Test
    public void funnyBannersFollowTheirFlags() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.funnyIndexVkAppId = "9";
        AdManager.funnyResultVkAppId = "9";
        ThirtyDayPrefs.setBoolean(app, "show_funny_ad_index", true);
        ViewGroup index = slot(Robolectric.buildActivity(LWIndexActivity.class).setup().get(), R.id.funny_ad_layout);
        assertNotNull(index.findViewById(R.id.ad_title_textview));
        // The slot's second child is the view whose click must hide the whole slot.
        index.getChildAt(1).performClick();
        assertEquals(View.GONE, index.getVisibility());

        ViewGroup result = slot(Robolectric.buildActivity(ExerciseResultActivity.class).setup().get(), R.id.ly_funny_ad);
        // Without its own flag the result screen adds nothing to the slot, even though the index
        // flag is still set.
        assertEquals(0, result.getChildCount());
        ThirtyDayPrefs.setBoolean(app, "show_funny_ad_result", true);
        // A fresh result screen is built after the flag is set, and this one must hold the banner.
        result = slot(Robolectric.buildActivity(ExerciseResultActivity.class).setup().get(), R.id.ly_funny_ad);
        assertNotNull(result.findViewById(R.id.ad_title_textview));
    }

    private static ViewGroup slot(Activity activity, int id) {
        // Idling first runs what the screen posted while being created, so a banner added
        // asynchronously is already in the slot when the slot is returned.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(id);
    }
}
