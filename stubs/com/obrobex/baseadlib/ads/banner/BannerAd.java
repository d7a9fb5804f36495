package com.obrobex.baseadlib.ads.banner;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.NativeAd;

/**
 * Stand-in for the ad library's banner (com.obrobex.baseadlib.ads.banner): a native-ad waterfall whose
 * loaded banner adapter follows the screen's pause and resume.
 */
public class BannerAd extends NativeAd {

    public BannerAd(Activity activity, AdConfigList sources) {
        super(activity, sources);
    }

    public void pause() {
        if (mediation instanceof BannerMediation) {
            ((BannerMediation) mediation).pause();
        }
    }

    public void resume() {
        if (mediation instanceof BannerMediation) {
            ((BannerMediation) mediation).resume();
        }
    }
}
