/*
 * Loads MoPub rewarded video for the mediation layer. load checks the arguments and the API level,
 * keeps the ad unit id, and starts the SDK. In the init callback it registers one rewarded-video
 * listener through the SDK's static API and then requests a video for that id. Load, failure,
 * click, close and completion events go to the mediation listener; start and playback errors are
 * only logged. destroy forwards the activity's destroy to the SDK.
 */
package com.obrobex.mopub;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.Mediation.MediationListener;
import com.obrobex.baseadlib.ads.mediation.VideoMediation;
import com.obrobex.baseadlib.log.AdLogger;

import java.util.Set;

public class MopubVideoAdapter extends VideoMediation {

    AdConfig adConfig;
    /**
     * Kept as a field so the init callback can request a video for it.
     */
    String adUnitId;

    @Override
    public void load(Activity activity, MediationRequest mediationRequest, MediationListener listener) {

        AdLogger.getInstance().log(activity, "MopubVideo:load");
        // A null listener throws IllegalArgumentException; any other missing argument is reported
        // to the listener, and the load stops.
        if (activity == null || mediationRequest == null || mediationRequest.getConfig() == null || listener == null) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("MopubVideo:Please check params is right."));
            }
            if (listener == null) {
                throw new IllegalArgumentException("MopubVideo:Please check MediationListener is right.");
            }

            return;
        }

        // Below API 16 the load fails before the SDK is started.
        if (!MoPubHelper.isSdkSupported(activity)) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("MopubVideo:Min SDK is not 16+"));
            }
            return;
        }

        adConfig = mediationRequest.getConfig();
        adUnitId = adConfig.getId();
        // An empty ad unit id is reported as a load failure.
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onAdLoadFailed(activity, new AdError("MopubVideo:Please check adUnitID is right."));
            return;
        }


        final MediationListener finalListener = listener;
        final Activity finalActivity = activity;

        // With the SDK already initialized, this callback runs at once, inside load.
        MoPubHelper.initSdk(activity, adUnitId, new MoPubHelper.InitCallback() {
            @Override
            public void onInitFinished() {
                // The listener is set through a static method, so it belongs to the SDK's
                // rewarded-video API, not to this adapter instance. The ad unit id string that
                // each callback receives is not checked.
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(String s) {
                        if (finalListener != null) {
                            // There is no view for rewarded video, so null is passed.
                            finalListener.onAdLoad(finalActivity, null);
                        }
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onAdLoaded");
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(String s, MoPubErrorCode errorCode) {
                        // The message carries both the numeric code and the code's name, in the
                        // form "MopubVideo:onError errorCode:<int>:<name>", and the same text goes
                        // to the listener.
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onError errorCode:" + errorCode.getIntCode() + ":" + errorCode.toString());
                        if (finalListener != null) {
                            finalListener.onAdLoadFailed(finalActivity, new AdError("MopubVideo:onError errorCode:" + errorCode.getIntCode() + ":" + errorCode.toString()));
                        }
                    }

                    // Start and playback errors are only logged; the mediation listener is not
                    // told about them.
                    @Override
                    public void onRewardedVideoStarted(String s) {
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(String s, MoPubErrorCode errorCode) {
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onRewardedVideoPlaybackError");
                    }

                    @Override
                    public void onRewardedVideoClicked(String s) {
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onRewarded");
                        if (finalListener != null) {
                            finalListener.onAdClick(finalActivity);
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed(String s) {
                        // Closing the video maps to onAdClosed on the mediation listener.
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onRewardedVideoAdClosed");
                        if (finalListener != null) {
                            finalListener.onAdClosed(finalActivity);
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {
                        AdLogger.getInstance().log(finalActivity, "MopubVideo:onRewardedVideoCompleted");
                        if (finalListener != null) {
                            finalListener.onAdClick(finalActivity);
                        }
                    }
                });

                // The request is sent only after the listener is registered, so its load result
                // reaches the listener set above.
                MoPubRewardedVideos.loadRewardedVideo(adUnitId);

            }
        });
    }


    @Override
    public void destroy(Activity activity) {
        // Passes the activity's destroy to MoPub; this adapter holds no per-instance ad object to
        // release.
        MoPub.onDestroy(activity);

    }
}
