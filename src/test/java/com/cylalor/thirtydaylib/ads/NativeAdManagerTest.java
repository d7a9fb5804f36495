package com.cylalor.thirtydaylib.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.util.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.ExerciseResultActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    /** A result card that loads while the result page is open (ActionEvent 2) goes into the page's ad slot. */
    @Test
    public void resultCardReachesTheResultPage() {
        NativeAdManager.getInstance().destroy(null); // no card left from an earlier result page
        AdManager.resultVkAppId = "9";
        Activity activity = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewGroup slot = activity.findViewById(R.id.native_ad_layout);
        assertEquals(0, slot.getChildCount());

        NativeAdManager.getInstance().loadAd(activity);
        shadowOf(getMainLooper()).idle();
        assertNotNull(slot.findViewById(R.id.ad_title_textview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_div).getVisibility());
    }

    /** A result card that failed to load is asked for again by the next load. */
    @Test
    public void aFailedResultCardIsLoadedAgain() {
        NativeAdManager.getInstance().destroy(null);
        Activity activity = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        AdManager.resultVkAppId = "";
        NativeAdManager.getInstance().loadAd(activity);
        shadowOf(getMainLooper()).idle();

        AdManager.resultVkAppId = "9";
        NativeAdManager.getInstance().loadAd(activity);
        shadowOf(getMainLooper()).idle();
        assertNotNull(((ViewGroup) activity.findViewById(R.id.native_ad_layout)).findViewById(R.id.ad_title_textview));
    }
}
