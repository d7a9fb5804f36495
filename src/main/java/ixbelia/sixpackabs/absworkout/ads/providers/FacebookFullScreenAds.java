/*
 * Supplies the ad unit ids that FullScreenAds walks through, by returning a new AdUnitIds object
 * from each createAdUnitIds call.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;

public class FacebookFullScreenAds extends FullScreenAds {
    public FacebookFullScreenAds() {
        super();
    }

    @Override
    public AdUnitIds createAdUnitIds() {
        // The placement ids feed the f-h and f-l entries. The AdMob ids feed the a-h, a-l and
        // a-r entries.
        return new AdUnitIds() {
            @Override
            public String getPlacementId() {
                return "FAN_PLACEMENT_ID_1";
            }

            /** 获取备用广告单元ID */
            @Override
            public String getFallbackPlacementId() {
                return "FAN_PLACEMENT_ID_2";
            }

            @Override
            public String getAdmobHighId(Context context) {
                // The branch is chosen by AdSettings test mode; FullScreenAds asks for this id for
                // the a-h entry.
                if(com.obrobex.baseadlib.util.AdSettings.isTestMode(context)){
                    return "Deleted By AllInOne";
                }
                else{
                    return "Deleted By AllInOne";
                }
            }

            @Override
            public String getAdmobLowId(Context context) {
                // FullScreenAds asks for this id for the a-l entry.
                if(com.obrobex.baseadlib.util.AdSettings.isTestMode(context)){
                    return "Deleted By AllInOne";
                }
                else{
                    return "Deleted By AllInOne";
                }
            }

            @Override
            public String getAdmobRegularId(Context context) {
                // FullScreenAds asks for this id for the a-r entry.
                if(com.obrobex.baseadlib.util.AdSettings.isTestMode(context)){
                    return "Deleted By AllInOne";
                }
                else{
                    return "Deleted By AllInOne";
                }
            }
        };
    }
}
