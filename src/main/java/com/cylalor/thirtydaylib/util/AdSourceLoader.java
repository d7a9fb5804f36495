package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.admob.AdmobKeys;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.config.ServerConfig;
import com.obrobex.fan.FanKeys;
import com.obrobex.mopub.MopubKeys;
import com.obrobex.vk.VkKeys;
import com.obrobex.zjad.ZjadKeys;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdSourceLoader {
  public AdConfigList loadPrimaryAds(Context context, AdConfigList adsSources, String originAdSources) {
    final String adsStr = ServerConfig.getBannerAdConfig(context, originAdSources);
    return parsePrimaryAds(adsStr, adsSources);
  }

  /**
   * An empty or null config leaves the list untouched; malformed JSON also leaves it untouched
   * because the exception is caught before clear().
   */
  public AdConfigList parsePrimaryAds(String adsStr, AdConfigList adsSources) {
    if (adsStr == null || adsStr.equals("")) {
      return adsSources;
    }
    try {
      JSONArray jsonArray = new JSONArray(adsStr);
      ArrayList<AdConfig> adSourceTmp = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        AdConfig adSource = null;
        // Names are mapped to a provider key and a type ("h", "r" or "n"); unknown names or
        // sources absent from the list are silently dropped, and the array order becomes the new
        // priority order.
        String adSourceName = jsonArray.getString(i);
        if (adSourceName.equals("a-b-h")) {
          adSource = findAdSource(AdmobKeys.BANNER, "h", adsSources);
        } else if (adSourceName.equals("a-b-r")) {
          adSource = findAdSource(AdmobKeys.BANNER, "r", adsSources);
        } else if (adSourceName.equals("a-n-h")) {
          adSource = findAdSource(AdmobKeys.NATIVE_BANNER, "h", adsSources);
        } else if (adSourceName.equals("a-n-r")) {
          adSource = findAdSource(AdmobKeys.NATIVE_BANNER, "r", adsSources);
        } else if (adSourceName.equals("f-b-h")) {
          adSource = findAdSource(FanKeys.BANNER, "h", adsSources);
        } else if (adSourceName.equals("f-b-r")) {
          adSource = findAdSource(FanKeys.BANNER, "r", adsSources);
        } else if (adSourceName.equals("f-n-h")) {
          adSource = findAdSource(FanKeys.NATIVE_BANNER, "h", adsSources);
        } else if (adSourceName.equals("f-n-r")) {
          adSource = findAdSource(FanKeys.NATIVE_BANNER, "r", adsSources);
        } else if (adSourceName.equals("vk")) {
          adSource = findAdSource(VkKeys.BANNER, "n", adsSources);
        } else if (adSourceName.equals("mop")) {
          adSource = findAdSource(MopubKeys.BANNER, "n", adsSources);
        } else if (adSourceName.equals("s")) {
          adSource = findAdSource(ZjadKeys.BANNER, "n", adsSources);
        }
        if (adSource != null) {
          adSourceTmp.add(adSource);
        }
      }

      // The list is replaced in place, so the caller's instance is mutated as well as returned.
      adsSources.clear();
      adsSources.addAll(adSourceTmp);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return adsSources;
  }

  public AdConfigList loadSecondaryAds(Context context, AdConfigList adsSources, String originAdSources) {
    final String adsStr = ServerConfig.getNativeAdConfig(context, originAdSources);
    return parseSecondaryAds(adsStr, adsSources);
  }

  /**
   * Same rules as parsePrimaryAds, but mapped to native keys, and "mop" is not recognised here.
   */
  public AdConfigList parseSecondaryAds(String adsStr, AdConfigList adsSources) {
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
          adSource = findAdSource(AdmobKeys.NATIVE, "h", adsSources);
        } else if (adSourceName.equals("a-n-r")) {
          adSource = findAdSource(AdmobKeys.NATIVE, "r", adsSources);
        } else if (adSourceName.equals("f-n-h")) {
          adSource = findAdSource(FanKeys.NATIVE, "h", adsSources);
        } else if (adSourceName.equals("f-n-r")) {
          adSource = findAdSource(FanKeys.NATIVE, "r", adsSources);
        } else if (adSourceName.equals("vk")) {
          adSource = findAdSource(VkKeys.NATIVE, "n", adsSources);
        } else if (adSourceName.equals("s")) {
          adSource = findAdSource(ZjadKeys.NATIVE, "n", adsSources);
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

  public AdConfigList loadTertiaryAds(Context context, AdConfigList adsSources, String originAdSources) {
    final String adsStr = ServerConfig.getInterstitialAdConfig(context, originAdSources);
    return parseTertiaryAds(adsStr, adsSources);
  }

  /**
   * Same rules as parsePrimaryAds, mapped to interstitial keys; only the names listed below are
   * accepted.
   */
  public AdConfigList parseTertiaryAds(String adsStr, AdConfigList adsSources) {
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
          adSource = findAdSource(AdmobKeys.INTERSTITIAL, "h", adsSources);
        } else if (adSourceName.equals("a-i-r")) {
          adSource = findAdSource(AdmobKeys.INTERSTITIAL, "r", adsSources);
        } else if (adSourceName.equals("f-i-h")) {
          adSource = findAdSource(FanKeys.INTERSTITIAL, "h", adsSources);
        } else if (adSourceName.equals("f-i-r")) {
          adSource = findAdSource(FanKeys.INTERSTITIAL, "r", adsSources);
        } else if (adSourceName.equals("mop")) {
          adSource = findAdSource(MopubKeys.INTERSTITIAL, "n", adsSources);
        } else if (adSourceName.equals("vk")) {
          adSource = findAdSource(VkKeys.INTERSTITIAL, "n", adsSources);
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
