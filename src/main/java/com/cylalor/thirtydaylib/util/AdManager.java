/*
 * Builds the chain of ad sources for each screen placement, whether native, native banner or
 * interstitial, and hands it to one shared AdSourceLoader to turn into the returned list. Each
 * public load method appends AdConfig entries to the caller's AdConfigList, in a fixed order,
 * using the ids and layout ids held in the static fields. The list is then built from a locally
 * set JSON string if that string is non-empty and not "[]". Otherwise it is built from a strategy
 * key such as "R_N_Result". The provider arrays pair display names with quoted code tokens. Two
 * small helpers read and write the app's "Global" preferences and the remove_ads flag.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.R;
import com.obrobex.admob.AdmobAdTypes;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.ads.AdParams;
import com.obrobex.fan.FanAdTypes;
import com.obrobex.mopub.MopubAdTypes;
import com.obrobex.vk.VkAdTypes;
import com.obrobex.zjad.ZjadAdTypes;

public class AdManager {
    public static String interstitialFanPlacementBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String interstitialAdmobUnitExtra = "YOUR_ADMOB_AD_UNIT_ID";
    public static String interstitialMopubPlacement = "YOUR_FAN_PLACEMENT_ID";
    public static String interstitialVkPlacement = "YOUR_FAN_PLACEMENT_ID";
    public static String interstitialVkAppId = "YOUR_VK_SLOT_ID";

    public static String emptyAdSlotF = "";
    public static String emptyAdSlotG = "";
    public static String emptyAdSlotH = "";

    public static String emptyAdSlotI = "";
    public static String emptyAdSlotJ = "";
    public static String emptyAdSlotK = "";
    public static String cardAdmobNativeIdHigh = "";

    public static String cardAdmobNativeIdLow = "";
    public static String cardFanNativeIdHigh = "";
    public static String cardFanNativeIdLow = "";
    public static String cardAdmobNativeIdRight = "";

    public static String cardAdmobAdvHigh = "";
    public static String cardAdmobAdvLow = "";


    public static String calendarFanPlacementPrimary = "YOUR_FAN_PLACEMENT_ID";
    public static String calendarAdmobUnitPrimary = "YOUR_ADMOB_AD_UNIT_ID";
    public static String calendarAdmobUnitBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String calendarAdmobUnitRestart = "YOUR_ADMOB_AD_UNIT_ID";
    public static String calendarAdmobUnitExtra = "YOUR_ADMOB_AD_UNIT_ID";
    public static int    calendarFanLayoutId = 0;
    public static String calendarVkAppId = "YOUR_VK_SLOT_ID";

    public static String resultFanPlacementPrimary = "YOUR_FAN_PLACEMENT_ID";
    public static String calendarAdsJson = "[]";

    private static int cachedAdIndex = -1;
    private static int cachedAdLoadState = -1;
    private static AdSourceLoader adSourceLoader;
    public static String resultAdmobUnitPrimary = "YOUR_ADMOB_AD_UNIT_ID";
    public static String resultAdmobUnitBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String resultFanPlacementRestart = "YOUR_ADMOB_AD_UNIT_ID";
    public static String resultFanPlacementBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static int    resultLayoutId = 0;
    public static String resultVkAppId = "YOUR_VK_SLOT_ID";

    public static int    funnyIndexLayoutId = 0;
    public static String funnyIndexVkAppId = "YOUR_VK_SLOT_ID";

    public static int    funnyResultLayoutId = 0;
    public static String funnyResultVkAppId = "YOUR_VK_SLOT_ID";

    public static String nativeAdxIdA = "";
    public static String nativeAdxIdB = "";
    public static String nativeAdxIdC = "";
    public static int    nativeAdLayoutIdA = 0;
    public static String nativeAdxIdD = "";


    public static String restAndPauseFanPlacement = "YOUR_FAN_PLACEMENT_ID";
    public static String restAndPauseAdmobUnitPrimary = "YOUR_ADMOB_AD_UNIT_ID";
    public static String restAndPauseAdmobUnitBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String restAndPauseAdmobUnitRestart = "YOUR_ADMOB_AD_UNIT_ID";
    public static String restAndPauseAdmobUnitExtra = "YOUR_ADMOB_AD_UNIT_ID";
    public static int    restAndPauseLayoutId = 0;
    public static String restAndPauseVkAppId = "YOUR_VK_SLOT_ID";

    public static int    nativeBannerLayoutIdA = 0;
    public static String nativeBannerVkAppId = "YOUR_VK_SLOT_ID";


    private static String cachedAdxId = "";
    private static int cachedLayoutId = -1;
    public static String adsJsonNative = "[]";
    public static String adsJsonInterstitial = "[]";
    /**
     * 55 * 60 * 1000 = 3,300,000 ms, which is 55 minutes. The product is computed in int
     * arithmetic and then widened to long, and it fits well inside the int range.
     */
    public static long interstitialCacheDurationMs = 55 * 60 * 1000;
    public static String nativeBannerMopubPlacement = "";
    public static String beforeExerciseAdxId = "";
    public static String beforeExerciseAdmobUnitPrimary = "YOUR_ADMOB_AD_UNIT_ID";
    public static String beforeExerciseAdmobUnitBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String beforeExerciseFanPlacementPrimary = "YOUR_ADMOB_AD_UNIT_ID";
    public static String beforeExerciseFanPlacementBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String beforeExerciseFanPlacementExtra = "YOUR_FAN_PLACEMENT_ID";
    public static String beforeExerciseMopubPlacement = "YOUR_FAN_PLACEMENT_ID";
    public static String beforeExerciseVkAppId = "YOUR_VK_SLOT_ID";

    public static String interstitialAdxId = "";
    public static String interstitialAdmobUnitPrimary = "YOUR_ADMOB_AD_UNIT_ID";
    public static String interstitialAdmobUnitBackup = "YOUR_ADMOB_AD_UNIT_ID";
    public static String interstitialFanPlacementPrimary = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * providerNames and providerCodes are parallel arrays, so index i names the provider whose
     * codes sit at providerCodes[i]. Each code string holds one or more quoted, comma-separated
     * tokens; index 0, for example, holds two.
     */
    public static final String providerNames[] = new String [] {"Admob Advance", "Fan", "Altamob","VK", "Self"};
    public static final String providerCodes[] = new String [] {"\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"alt\"", "\"vk\"", "\"s\""};
    public static boolean []
                   providerEnabled = new boolean[] {false,  false, false, false,false, false};

    /**
     * Names, codes and enabled flags share one index across all three native arrays, with eight
     * entries each. All flags start false.
     */
    public static final String nativeProviderNames[] = new String [] {"Admob Advance", "Fan", "VK", "admob-banner", "fan-banner", "Mopub", "Altamob", "Self"};
    public static final String nativeProviderCodes[] = new String [] {"\"a-n-h\", \"a-n-r\"", "\"f-n-h\"", "\"vk\"", "\"a-b-h\", \"a-b-r\"", "\"f-b-h\"", "\"mop\"", "\"alt\"", "\"s\""};
    public static boolean[] nativeProviderEnabled = new boolean[]  {false, false, false, false,false, false, false, false};

    /**
     * The interstitial names, codes and enabled flags are index-aligned, four entries each.
     * Entries such as index 0 and 1 carry two tokens, one for the "h" tag and one for the "r" tag.
     */
    public static final String interstitialProviderNames[] = new String[] {"Admob", "Fan", "MOPUB", "VK"};
    public static final String interstitialProviderCodes[] = new String[] {"\"a-i-h\", \"a-i-r\"", "\"f-i-h\",\"f-i-r\"", "\"mop\"", "\"vk\""};
    public static boolean[] interstitialProviderEnabled = new boolean[]  {false, false, false, false};

    /**
     * The loader is created on first use and reused afterwards, so every load method below hands
     * its list to the same instance.
     */
    private static AdSourceLoader getAdSourceLoader() {
        if (adSourceLoader == null) {
            adSourceLoader = new AdSourceLoader();
        }
        return adSourceLoader;
    }

    /**
     * Sends the result-screen fields into the native chain under key "R_N_Result". No client
     * layout is passed, so no source gets a layout_id extra.
     */
    public static AdConfigList loadResultNative(
            Context context, AdConfigList adList) {
        return loadNativeAds(
                context,
                "R_N_Result",
                adList,
                resultAdmobUnitPrimary,
                resultAdmobUnitBackup,
                resultFanPlacementRestart,
                resultFanPlacementBackup,
                resultFanPlacementPrimary, resultLayoutId, resultVkAppId);

    }

    /**
     * Calendar placement: same path as the result placement, with the calendar fields and key
     * "R_N_Calendar".
     */
    public static AdConfigList loadCalendarNative(
            Context context, AdConfigList adList) {
        return loadNativeAds(
                context,
                "R_N_Calendar",
                adList,
                calendarAdmobUnitPrimary,
                calendarAdmobUnitBackup,
                calendarAdmobUnitRestart,
                calendarAdmobUnitExtra,
                calendarFanPlacementPrimary, calendarFanLayoutId, calendarVkAppId);

    }

    /**
     * This is the only native placement that supplies a client layout. As a result, every source
     * in its chain gets layout_id set to layout_ad_rest_and_pause.
     */
    public static AdConfigList loadRestAndPauseNative(
            Context context, AdConfigList adList) {
        return loadNativeAdsWithLayout(
                context,
                "AD_R_N",
                adList,
                restAndPauseAdmobUnitPrimary,
                restAndPauseAdmobUnitBackup,
                restAndPauseAdmobUnitRestart,
                restAndPauseAdmobUnitExtra,
                restAndPauseFanPlacement, restAndPauseLayoutId, restAndPauseVkAppId, R.layout.layout_ad_rest_and_pause);

    }


    /**
     * Fixed literal strings stand in for all four Admob arguments and the Fan id. Only the layout
     * and VK id come from fields.
     */
    public static AdConfigList loadFunnyIndexNative(
            Context context, AdConfigList adList) {
        return loadNativeAds(
                context,
                "R_N_Funny_Index",
                adList,
                "Deleted By AllInOne",
                "Deleted By AllInOne",
                "Deleted By AllInOne",
                "Deleted By AllInOne",
                "YOUR_FAN_PLACEMENT_ID", funnyIndexLayoutId, funnyIndexVkAppId);

    }


    /**
     * Same shape as the funny-index placement, with the funny-result layout and VK id and key
     * "R_N_Funny_Result".
     */
    public static AdConfigList loadFunnyResultNative(
            Context context, AdConfigList adList) {
        return loadNativeAds(
                context,
                "R_N_Funny_Result",
                adList,
                "Deleted By AllInOne",
                "Deleted By AllInOne",
                "Deleted By AllInOne",
                "Deleted By AllInOne",
                "YOUR_FAN_PLACEMENT_ID", funnyResultLayoutId, funnyResultVkAppId);

    }


    /**
     * Convenience form of loadNativeAdsWithLayout. Passing 0 as clientLayoutId means none of the
     * five sources receives a layout_id extra.
     */
    public static AdConfigList loadNativeAds(
            Context context, String adxStrategyKey,
            AdConfigList adList,
            String admobPrimaryId,
            String admobPrimaryOldId,
            String admobBackupId,
            String admobBackupOldId,
            String fanPrimaryId,
            int layoutId,
            String vkAppId) {
        return loadNativeAdsWithLayout(context, adxStrategyKey, adList, admobPrimaryId, admobPrimaryOldId, admobBackupId, admobBackupOldId,
                fanPrimaryId, layoutId, vkAppId, 0);
    }

        /**
         * Appends five native sources in this order: Admob "h", Fan "h", VK "n", Admob "r", Zjad
         * "n". Every entry is appended before the JSON check, so both return paths see the same
         * five. The two Admob entries also carry an old_id extra.
         */
        public static AdConfigList loadNativeAdsWithLayout(
                Context context, String adxStrategyKey,
                AdConfigList adList,
                String admobPrimaryId,
                String admobPrimaryOldId,
                String admobBackupId,
                String admobBackupOldId,
                String fanPrimaryId,
                int layoutId,
                String vkAppId,
                int clientLayoutId) {
            AdParams admobChPrimary = new AdParams(admobPrimaryId);
            // layout_id is set only for a nonzero clientLayoutId. A zero leaves the extras without
            // that key rather than storing 0.
            if (clientLayoutId != 0) {
                admobChPrimary.getExtras().putInt("layout_id", clientLayoutId);
            }
            admobChPrimary.getExtras().putString("old_id", admobPrimaryOldId);
            adList.add(new AdConfig(AdmobAdTypes.NATIVE, "h", admobChPrimary));

            AdParams fanPrimary = new AdParams(fanPrimaryId);
            if (clientLayoutId != 0) {
                fanPrimary.getExtras().putInt("layout_id", clientLayoutId);
            }
            adList.add(new AdConfig(FanAdTypes.NATIVE, "h", fanPrimary));

            AdParams vkPrimary = new AdParams(vkAppId);
            if (clientLayoutId != 0) {
                vkPrimary.getExtras().putInt("layout_id", clientLayoutId);
            }
            adList.add(new AdConfig(VkAdTypes.NATIVE, "n", vkPrimary));

            // The backup Admob entry takes admobBackupId as its id and admobBackupOldId as old_id,
            // and is tagged "r".
            AdParams admobChBackup = new AdParams(admobBackupId);
            admobChBackup.getExtras().putString("old_id", admobBackupOldId);
            if (clientLayoutId != 0) {
                admobChBackup.getExtras().putInt("layout_id", clientLayoutId);
            }
            adList.add(new AdConfig(AdmobAdTypes.NATIVE, "r", admobChBackup));

            // The Zjad source takes no id from the parameters; only its optional layout extra
            // varies per call.
            AdParams zjad = new AdParams("");
            if (clientLayoutId != 0) {
                zjad.getExtras().putInt("layout_id", clientLayoutId);
            }
            adList.add(new AdConfig(ZjadAdTypes.NATIVE, "n", zjad));

            // a locally set JSON order takes precedence over the one looked up by key
            if (!TextUtils.isEmpty(calendarAdsJson) && !calendarAdsJson.equals("[]")) {
                return getAdSourceLoader().buildNativeList(calendarAdsJson, adList);
            }

            return getAdSourceLoader().buildNativeListForKey(context, adList, adxStrategyKey);
        }

    /**
     * Appends nine sources in this order: VK, Fan, Admob "h" and Admob "r" native banners, a Zjad
     * native banner, then Fan, Admob "h", Admob "r" and Mopub plain banners.
     */
    public static AdConfigList loadNativeBanner(
            Context context, String adxStrategyKey,
            AdConfigList adList) {
        AdParams vkB = new AdParams(nativeBannerVkAppId);
        vkB.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adList.add(new AdConfig(VkAdTypes.NATIVE_BANNER, "n", vkB));

        // The Fan native banner uses its own Facebook-specific layout. The other native banners
        // share native_banner_ad_style_b.
        AdParams fB = new AdParams("YOUR_FAN_PLACEMENT_ID");
        fB.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b_facebook);
        adList.add(new AdConfig(FanAdTypes.NATIVE_BANNER, "h", fB));

        AdParams admob = new AdParams("Deleted By AllInOne");
        admob.getExtras().putString("old_id", "Deleted By AllInOne");
        admob.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adList.add(new AdConfig(AdmobAdTypes.NATIVE_BANNER, "h", admob));

        AdParams admobBK = new AdParams("Deleted By AllInOne");
        admobBK.getExtras().putString("old_id", "Deleted By AllInOne");
        admobBK.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adList.add(new AdConfig(AdmobAdTypes.NATIVE_BANNER, "r", admobBK));


        AdParams zjad = new AdParams("");
        zjad.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adList.add(new AdConfig(ZjadAdTypes.NATIVE_BANNER, "n", zjad));

        // The plain banner entries get no layout_id extra, unlike the native banner entries above.
        adList.add(new AdConfig(FanAdTypes.BANNER, "h", new AdParams("")));

        AdParams admobBanner = new AdParams("Deleted By AllInOne");
        admobBanner.getExtras().putString("old_id", "Deleted By AllInOne");
        adList.add(new AdConfig(AdmobAdTypes.BANNER, "h", admobBanner));
        AdParams admobBannerBK = new AdParams("Deleted By AllInOne");
        admobBannerBK.getExtras().putString("old_id", "Deleted By AllInOne");
        adList.add(new AdConfig(AdmobAdTypes.BANNER, "r", admobBannerBK));

        adList.add(new AdConfig(MopubAdTypes.BANNER, "n", new AdParams(nativeBannerMopubPlacement)));

        // Native banners check adsJsonNative, not calendarAdsJson. That field also defaults to
        // "[]", so the key path is taken unless it is set.
        if (!TextUtils.isEmpty(adsJsonNative)&& !adsJsonNative.equals("[]") ) return getAdSourceLoader().buildNativeBannerList(adsJsonNative, adList);
        return getAdSourceLoader().buildNativeBannerListForKey(context, adList, adxStrategyKey);
    }

    public static AdConfigList loadInterstitial(
            Context context, AdConfigList adList) {
        // The nine interstitial fields bind by position to loadInterstitialAdsWithAdx's
        // parameters, starting at adxId, under key "AD_INTERSTITIAL".
        return loadInterstitialAdsWithAdx(context, "AD_INTERSTITIAL",
                adList,
                interstitialAdmobUnitPrimary ,
                interstitialAdmobUnitBackup,
                interstitialFanPlacementPrimary,
                interstitialFanPlacementBackup,
                interstitialAdmobUnitExtra,
                interstitialMopubPlacement,
                interstitialVkPlacement, interstitialAdxId, interstitialVkAppId);
    }

    public static AdConfigList loadBeforeExercise(
            Context context, AdConfigList adList) {
        // The eight before-exercise fields bind by position to loadInterstitialAds's parameters,
        // starting at admobPrimaryId, under key "I_BeforeExercise".
        return loadInterstitialAds(context, "I_BeforeExercise",
                adList,
                beforeExerciseAdmobUnitPrimary,
                beforeExerciseAdmobUnitBackup,
                beforeExerciseFanPlacementPrimary,
                beforeExerciseFanPlacementBackup,
                beforeExerciseFanPlacementExtra,
                beforeExerciseMopubPlacement, beforeExerciseAdxId, beforeExerciseVkAppId);
    }


    private static AdConfigList loadInterstitialAds(
            Context context, String adxStrategyKey,
            AdConfigList adList,
            String admobPrimaryId,
            String admobPrimaryOldId,
            String admobBackupId,
            String admobBackupOldId,
            String fanPrimaryId,
            String fanBackupId,
            String mopubId,
            String vkId
    ) {
        // Passes "" as adxId, so the TextUtils.isEmpty check in loadInterstitialAdsWithAdx leaves
        // out the adx_id extra for this path.
        return loadInterstitialAdsWithAdx(context, adxStrategyKey,
                adList, "", admobPrimaryId, admobPrimaryOldId, admobBackupId, admobBackupOldId, fanPrimaryId, fanBackupId,
                mopubId, vkId);
    }


    private static AdConfigList loadInterstitialAdsWithAdx(
            Context context, String adxStrategyKey,
            AdConfigList adList,
            String adxId,
            String admobPrimaryId,
            String admobPrimaryOldId,
            String admobBackupId,
            String admobBackupOldId,
            String fanPrimaryId,
            String fanBackupId,
            String mopubId, String vkId) {
        // Appends six interstitial sources in this order: Admob "h", Admob "r", Fan "h", Fan "r",
        // Mopub "n", VK "n". Only the two Admob entries carry old_id.
        AdParams admobPrimary = new AdParams(admobPrimaryId);
        // adx_id is attached only to the primary Admob entry, and only when adxId is non-empty.
        if (!TextUtils.isEmpty(adxId))
            admobPrimary.getExtras().putString("adx_id", adxId);
        admobPrimary.getExtras().putString("old_id", admobPrimaryOldId);
        adList.add(new AdConfig(AdmobAdTypes.INTERSTITIAL, "h", admobPrimary));

        AdParams admobBackup = new AdParams(admobBackupId);
        admobBackup.getExtras().putString("old_id", admobBackupOldId);
        adList.add(new AdConfig(AdmobAdTypes.INTERSTITIAL, "r", admobBackup));

        adList.add(new AdConfig(FanAdTypes.INTERSTITIAL, "h", new AdParams(fanPrimaryId)));
        adList.add(new AdConfig(FanAdTypes.INTERSTITIAL, "r", new AdParams(fanBackupId)));

        adList.add(new AdConfig(MopubAdTypes.INTERSTITIAL, "n", new AdParams(mopubId)));
        adList.add(new AdConfig(VkAdTypes.INTERSTITIAL, "n", new AdParams(vkId)));

        // A non-empty adsJsonInterstitial other than "[]" overrides the key lookup. Its default
        // "[]" sends the call to the key path.
        if (!TextUtils.isEmpty(adsJsonInterstitial)&& !adsJsonInterstitial.equals("[]") ) return getAdSourceLoader().buildInterstitialList(adsJsonInterstitial, adList);
        return getAdSourceLoader().buildInterstitialListForKey(context, adList, adxStrategyKey);
    }

    public static SharedPreferences getGlobalPrefs(Context context){
        // Each call opens the app-private "Global" preferences file; recordAdError writes into it.
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    public static void recordAdError(Context context) {

        // The error code is always 1, and each call overwrites the previous timestamp. apply()
        // commits the change asynchronously, so a read straight afterwards may race with the
        // write.
        SharedPreferences.Editor editor = getGlobalPrefs(context).edit();
        editor.putInt("ad_error_code", 1);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        editor.apply();
    }

    public static boolean shouldShowAds(Context context) {
        // Ads show until remove_ads is stored as true. A missing key defaults to false, which
        // means ads are shown.
        return !PrefsHelper.getBoolean(context, "remove_ads", false);
    }
}
