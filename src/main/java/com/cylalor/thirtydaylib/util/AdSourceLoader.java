/*
 * Filters and reorders a list of ad configurations using a JSON array of short source names. Each
 * builder maps every name to a key and type pair for one ad format and looks it up with
 * findAdSource. The matches, kept in array order, then replace the contents of the caller's list
 * in place, and the same list object is returned. The ForKey variants first get the name string
 * from ServerConfig for the given originAdSources and then delegate to the matching builder.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.admob.AdmobAdTypes;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.config.ServerConfig;
import com.obrobex.fan.FanAdTypes;
import com.obrobex.mopub.MopubAdTypes;
import com.obrobex.vk.VkAdTypes;
import com.obrobex.zjad.ZjadAdTypes;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdSourceLoader {
  public AdConfigList buildNativeBannerListForKey(Context context, AdConfigList adsSources, String originAdSources) {
    final String adsStr = ServerConfig.getBannerAdConfig(context, originAdSources);
    return buildNativeBannerList(adsStr, adsSources);
  }

  /**
   * For example, with ["f-b-h","zz","a-b-h"] and a list holding both matching configs, the list
   * becomes [the FanAdTypes.BANNER "h" config, the AdmobAdTypes.BANNER "h" config]. "zz" is
   * dropped, and so is every config the array does not name.
   */
  public AdConfigList buildNativeBannerList(String adsStr, AdConfigList adsSources) {
    // A null or empty string leaves the list untouched, so the caller keeps its original order and
    // content.
    if (adsStr == null || adsStr.equals("")) {
      return adsSources;
    }
    try {
      JSONArray jsonArray = new JSONArray(adsStr);
      ArrayList<AdConfig> adSourceTmp = new ArrayList<>();
      // If a name appears twice, the same config object is added twice.
      for (int i = 0; i < jsonArray.length(); i++) {
        AdConfig adSource = null;
        String adSourceName = jsonArray.getString(i);
        if (adSourceName.equals("a-b-h")) {
          adSource = findAdSource(AdmobAdTypes.BANNER, "h", adsSources);
        } else if (adSourceName.equals("a-b-r")) {
          adSource = findAdSource(AdmobAdTypes.BANNER, "r", adsSources);
        } else if (adSourceName.equals("a-n-h")) {
          adSource = findAdSource(AdmobAdTypes.NATIVE_BANNER, "h", adsSources);
        } else if (adSourceName.equals("a-n-r")) {
          adSource = findAdSource(AdmobAdTypes.NATIVE_BANNER, "r", adsSources);
        } else if (adSourceName.equals("f-b-h")) {
          adSource = findAdSource(FanAdTypes.BANNER, "h", adsSources);
        } else if (adSourceName.equals("f-b-r")) {
          adSource = findAdSource(FanAdTypes.BANNER, "r", adsSources);
        } else if (adSourceName.equals("f-n-h")) {
          adSource = findAdSource(FanAdTypes.NATIVE_BANNER, "h", adsSources);
        } else if (adSourceName.equals("f-n-r")) {
          adSource = findAdSource(FanAdTypes.NATIVE_BANNER, "r", adsSources);
        } else if (adSourceName.equals("vk")) {
          adSource = findAdSource(VkAdTypes.NATIVE_BANNER, "n", adsSources);
        } else if (adSourceName.equals("mop")) {
          adSource = findAdSource(MopubAdTypes.BANNER, "n", adsSources);
        } else if (adSourceName.equals("s")) {
          adSource = findAdSource(ZjadAdTypes.NATIVE_BANNER, "n", adsSources);
        }
        // A recognised name that has no matching config in the list is skipped without any error.
        if (adSource != null) {
          adSourceTmp.add(adSource);
        }
      }

      // The list is cleared only after the whole array has been read, so a parse error caught
      // below leaves it unchanged. A valid but empty array, or one where nothing matches, leaves
      // it empty.
      adsSources.clear();
      adsSources.addAll(adSourceTmp);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return adsSources;
  }

  /**
   * Takes the native name set, which differs from the banner set: "a-b-*", "f-b-*" and "mop" are
   * not accepted here.
   */
  public AdConfigList buildNativeListForKey(Context context, AdConfigList adsSources, String originAdSources) {
    final String adsStr = ServerConfig.getNativeAdConfig(context, originAdSources);
    return buildNativeList(adsStr, adsSources);
  }

  /**
   * Same rules as buildNativeBannerList, but mapped to native keys, and "mop" is not recognised here.
   */
  public AdConfigList buildNativeList(String adsStr, AdConfigList adsSources) {
    if (adsStr == null || adsStr.equals("")) {
      return adsSources;
    }
    try {
      JSONArray jsonArray = new JSONArray(adsStr);
      ArrayList<AdConfig> adSourceTmp = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        AdConfig adSource = null;
        String adSourceName = jsonArray.getString(i);
        if (adSourceName.equals("a-n-h")) {
          adSource = findAdSource(AdmobAdTypes.NATIVE, "h", adsSources);
        } else if (adSourceName.equals("a-n-r")) {
          adSource = findAdSource(AdmobAdTypes.NATIVE, "r", adsSources);
        } else if (adSourceName.equals("f-n-h")) {
          adSource = findAdSource(FanAdTypes.NATIVE, "h", adsSources);
        } else if (adSourceName.equals("f-n-r")) {
          adSource = findAdSource(FanAdTypes.NATIVE, "r", adsSources);
        } else if (adSourceName.equals("vk")) {
          adSource = findAdSource(VkAdTypes.NATIVE, "n", adsSources);
        } else if (adSourceName.equals("s")) {
          adSource = findAdSource(ZjadAdTypes.NATIVE, "n", adsSources);
        }
        if (adSource != null) {
          adSourceTmp.add(adSource);
        }
      }

      adsSources.clear();
      adsSources.addAll(adSourceTmp);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return adsSources;
  }

  /**
   * Takes the interstitial name set: "a-i-*", "f-i-*", "mop" and "vk". Here "s" is not accepted.
   */
  public AdConfigList buildInterstitialListForKey(Context context, AdConfigList adsSources, String originAdSources) {
    final String adsStr = ServerConfig.getInterstitialAdConfig(context, originAdSources);
    return buildInterstitialList(adsStr, adsSources);
  }

  /**
   * Same rules as buildNativeBannerList, mapped to interstitial keys; only the names listed below are
   * accepted.
   */
  public AdConfigList buildInterstitialList(String adsStr, AdConfigList adsSources) {
    if (adsStr == null || adsStr.equals("")) {
      return adsSources;
    }
    try {
      JSONArray jsonArray = new JSONArray(adsStr);
      ArrayList<AdConfig> adSourceTmp = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        AdConfig adSource = null;
        String adSourceName = jsonArray.getString(i);
        if (adSourceName.equals("a-i-h")) {
          adSource = findAdSource(AdmobAdTypes.INTERSTITIAL, "h", adsSources);
        } else if (adSourceName.equals("a-i-r")) {
          adSource = findAdSource(AdmobAdTypes.INTERSTITIAL, "r", adsSources);
        } else if (adSourceName.equals("f-i-h")) {
          adSource = findAdSource(FanAdTypes.INTERSTITIAL, "h", adsSources);
        } else if (adSourceName.equals("f-i-r")) {
          adSource = findAdSource(FanAdTypes.INTERSTITIAL, "r", adsSources);
        } else if (adSourceName.equals("mop")) {
          adSource = findAdSource(MopubAdTypes.INTERSTITIAL, "n", adsSources);
        } else if (adSourceName.equals("vk")) {
          adSource = findAdSource(VkAdTypes.INTERSTITIAL, "n", adsSources);
        }
        if (adSource != null) {
          adSourceTmp.add(adSource);
        }
      }

      adsSources.clear();
      adsSources.addAll(adSourceTmp);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return adsSources;
  }

  // 按 key 和 type 查找广告源，type 都为空时也算匹配
  public AdConfig findAdSource(String key, String type, AdConfigList adsSources) {
    // Returns the first match in list order. A type that is empty on one side but not on the other
    // never matches; for example, type "h" skips a config whose type is empty. Returns null if
    // nothing matches.
    for (AdConfig adSource : adsSources) {
      if (adSource.getKey().equals(key)) {
        if (TextUtils.isEmpty(type) && TextUtils.isEmpty(adSource.getType())) {
          return adSource;
        } else if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(adSource.getType())) {
          if (type.equals(adSource.getType())) {
            return adSource;
          }
        }
      }
    }
    return null;
  }
}
