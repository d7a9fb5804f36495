/*
 * Checks interstitial loading at two levels: the waterfall built by AdManager.loadInterstitial,
 * and the VK interstitial adapter on its own. The waterfall test stores a source order in the ad
 * library's preferences, wraps the returned request in a FullScreenAd and records listener
 * callbacks. The show goes through the placeholder ad activity, and its finish must produce
 * exactly show, then close. The adapter test loads the same VK ad twice and checks isLoaded around
 * the second load, both before and after it answers.
 */
package com.cylalor.thirtydaylib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdParams;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.listener.FullScreenAdListener;
import com.obrobex.baseadlib.ads.mediation.FullScreenAd;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.util.AdSettings;
import com.obrobex.vk.VkInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adplaceholder.PlaceholderAdActivity;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * The stored order puts VK first; its slot id is no number, so the VK adapter fails and the
     * waterfall moves on to AdMob, whose interstitial loads, shows and reports its close.
     */
    @Test
    public void interstitialWaterfallMovesPastAFailingSource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The order is a JSON array of source names, "vk" then "a-i-h", stored under
        // AD_INTERSTITIAL. commit(), not apply(), makes the write finish before the load is built.
        AdSettings.getPreferences(activity).edit().putString("AD_INTERSTITIAL", "[\"vk\",\"a-i-h\"]").commit();
        // Callback names are collected in order. Since the final check expects exactly show then
        // close, the VK failure must never reach this listener as onAdLoadFailed.
        final List<String> events = new ArrayList<>();
        FullScreenAd ad = new FullScreenAd(activity, AdManager.loadInterstitial(activity, new AdRequest(new FullScreenAdListener() {
            @Override
            public void onAdClick(Context context) {
            }

            @Override
            public void onAdShow(Context context) {
                events.add("show");
            }

            @Override
            public void onAdClose(Context context) {
                events.add("close");
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                events.add("failed");
            }
        })));
        // Idling runs the posted load steps, including the fallback past VK, before isLoaded is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ad.isLoaded());
        assertTrue(ad.show());
        // The started intent must name the placeholder ad activity.
        Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PlaceholderAdActivity.class.getName(), shown.getComponent().getClassName());
        // Building the placeholder from that intent, then finishing and destroying it and idling,
        // is what delivers onAdClose to the listener.
        ActivityController<PlaceholderAdActivity> placeholder = Robolectric.buildActivity(PlaceholderAdActivity.class, shown).setup();
        placeholder.get().finish();
        placeholder.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("show", "close"), events);
    }

    /** A VK interstitial loaded a second time is not shown as ready before that load answers. */
    @Test
    public void vkInterstitialLoadedAgainWaitsForItsNewAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mediation.MediationListener listener = new Mediation.MediationListener() {
            @Override
            public void onAdLoad(Context context, View view) {
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
            }

            @Override
            public void onAdClick(Context context) {
            }

            @Override
            public void onAdClosed(Context context) {
            }
        };
        // The listener ignores every callback; only isLoaded is observed.
        VkInterstitialAd ad = new VkInterstitialAd();
        // The request names the adapter class, the id "h" and AdParams("7") as given. With these
        // params the first load succeeds, as the first isLoaded check shows.
        MediationRequest request = new MediationRequest(new AdConfig(VkInterstitialAd.class.getName(), "h", new AdParams("7")));
        ad.load(activity, request, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());

        // Reloading with the same request clears the ready state at once. isLoaded is false before
        // any idle and true again only after the looper runs the new load's answer.
        ad.load(activity, request, listener);
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
    }
}
