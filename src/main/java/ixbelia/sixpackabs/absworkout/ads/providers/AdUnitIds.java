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
     * Used by FullScreenAds as an AdMob unit id source, not as display text.
     */
    String getTitle(Context context);

    String getDescription(Context context);

    String getCallToAction(Context context);
}
