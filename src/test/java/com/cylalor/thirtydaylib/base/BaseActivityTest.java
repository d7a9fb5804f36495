package com.cylalor.thirtydaylib.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.util.AdManager;
import com.zj.lib.tts.TtsVoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp")
public class BaseActivityTest {

    /** The main screen's banner stays hidden while no source fills it, and shows the ad once one does. */
    @Test
    public void bannerShownInAdLayoutAndHiddenOnFailure() {
        ViewGroup adLayout = bannerOfMainScreen();
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, adLayout.getChildCount());

        AdManager.nativeBannerVkAppId = "9";
        adLayout = bannerOfMainScreen();
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertNotNull(adLayout.findViewById(R.id.ad_title_textview));
    }

    /** Opens the main screen; once its TTS engine is usable, the next resume loads the banner. */
    private static ViewGroup bannerOfMainScreen() {
        ActivityController<LWIndexActivity> screen = Robolectric.buildActivity(LWIndexActivity.class).setup();
        TtsVoiceManager.getInstance().setCanUseTts(screen.get(), true);
        screen.pause().resume();
        shadowOf(getMainLooper()).idle();
        return screen.get().findViewById(R.id.ad_layout);
    }
}
