package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;

/**
 * 广告单元ID接口
 * 定义不同服务商广告单元的获取能力
 */
public interface AdUnitIds {

    /** 获取主要广告单元ID */
    String getPlacementId();

    /** 获取备用广告单元ID */
    String getFallbackPlacementId();

    /**
     * AdMob unit ids for the a-h, a-l and a-r entries of FullScreenAds.
     */
    String getAdmobHighId(Context context);

    String getAdmobLowId(Context context);

    String getAdmobRegularId(Context context);
}
