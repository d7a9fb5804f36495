/*
 * Keeps the process-wide list of text items to cache, plus the preference flags and shared fields
 * for text-to-speech. configureLocale asks the VoiceLoader for items; it can first switch the app
 * resources to a locale parsed from the "voice_language" preference and then switch them back to
 * the device locale. replaceItems deduplicates the result into a copy-on-write list. getItems
 * hands SynthesizeAllTtsSoundsService a separate list to synthesize, and getItemNames gives the
 * names the service compares with cache file names.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zj.lib.tts.callbacks.VoiceLoader;

import org.json.JSONArray;

public class TtsVoiceManager {

    private static TtsVoiceManager instance;

    /**
     * Creates the single instance on the first call and returns it on every later call.
     */
    public static TtsVoiceManager getInstance() {
        if (instance == null) {
            instance = new TtsVoiceManager();
        }
        return instance;
    }

    public JSONArray voiceList;
    public List<TextToSpeech.EngineInfo> engines = new ArrayList<TextToSpeech.EngineInfo>();
    public String picoLabel;
    public boolean picoFallback;
    public int engineIndex;
    /**
     * Read by SynthesizeAllTtsSoundsService to decide whether its toasts are shown.
     */
    public boolean debugEnabled = false;
    /**
     * Written only through replaceItems; being copy-on-write, the loop in getItemNames iterates
     * over a snapshot.
     */
    private List<TtsItem> cachedItems = new CopyOnWriteArrayList<>();

    public TtsVoiceManager() {

    }

    /**
     * Source of items; while it is unset, configureLocale leaves the current list as it is.
     */
    VoiceLoader voiceProvider;

    /**
     * With ignoreDeviceLanguage false, reads "voice_language" as "lang" or "lang-country". A part
     * longer than two letters is looked up through LanguageCodes or CountryCodes; a shorter part
     * is used directly, the language lowercased and the country uppercased. For example, "en-us"
     * gives Locale("en", "US"). A long language code with an unknown country falls back to the
     * language alone, and an unknown long language gives no locale.
     */
    public void configureLocale(Context context, boolean ignoreDeviceLanguage) {
        if (!ignoreDeviceLanguage) {
            Resources resources = null;
            Configuration conf = context.getResources().getConfiguration();
            // Copy of the device locale, taken before conf.locale is overwritten, so it can be put
            // back after loading.
            Locale deviceLocale = new Locale(conf.locale.getLanguage(), conf.locale.getCountry(), conf.locale.getVariant());
            String lang = PrefsHelper.getString(context, "voice_language", "");
            Locale voiceLocale = null;
            if (!lang.equals("")) {
                String[] ls = lang.split("-");
                if (ls.length == 1) {
                    if (ls[0].length() > 2) {
                        String language = LanguageCodes.getCode(ls[0].toLowerCase());
                        if (language != null) {
                            voiceLocale = new Locale(language);
                        }
                    } else {
                        if (!ls[0].equals("")) {
                            voiceLocale = new Locale(ls[0].toLowerCase());
                        }
                    }
                } else if (ls.length > 1) {
                    if (ls[0].length() > 2) {
                        String language = LanguageCodes.getCode(ls[0].toLowerCase());
                        String country = CountryCodes.getCode(ls[1].toUpperCase());
                        if (country == null) {
                            if (language != null) {
                                voiceLocale = new Locale(language);
                            }
                        } else {
                            if (language != null) {
                                voiceLocale = new Locale(language, country);
                            }
                        }

                    } else {
                        // An empty second part, as in "en--US", yields a language-only locale.
                        if (ls[1].equals("")) {
                            if (!ls[0].equals("")) {
                                voiceLocale = new Locale(ls[0].toLowerCase());
                            }
                        } else {
                            if (!ls[0].equals("")) {
                                voiceLocale = new Locale(ls[0].toLowerCase(), ls[1].toUpperCase());
                            }
                        }
                    }
                }

            }
            if (voiceLocale != null) {
                // Applies the voice locale to the app resources before the provider reads them.
                conf.locale = voiceLocale;
                try {
                    context.getResources().updateConfiguration(conf, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            resources = context.getResources();

            if (voiceProvider != null) {
                List<TtsItem> items = voiceProvider.loadVoices(context, ignoreDeviceLanguage, resources);
                replaceItems(items);
            }

            // Restored even when voiceLocale was null or no provider is set, so the app's visible locale
            // returns to the device one.
            conf.locale = deviceLocale;
            try {
                context.getResources().updateConfiguration(conf, null);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        } else {
            // Items are loaded under whatever locale the resources currently have.
            if (voiceProvider != null) {
                Resources resources = context.getResources();
                List<TtsItem> items = voiceProvider.loadVoices(context, ignoreDeviceLanguage, resources);
                replaceItems(items);
            }
        }
    }

    /**
     * A null or empty result keeps the previous list. Duplicates are removed through a HashSet, so
     * the stored order is not the provider's order, and what counts as a duplicate depends on
     * TtsItem's equals and hashCode.
     */
    private synchronized void replaceItems(List<TtsItem> items) {
        if (items != null && items.size() > 0) {
            Set<TtsItem> set = new HashSet<>();
            set.addAll(items);

            cachedItems.clear();
            cachedItems.addAll(set);
        }
    }

    /**
     * Returns a new list, so callers such as removeCachedItems can delete entries without touching
     * the stored items.
     */
    public synchronized List<TtsItem> getItems() {
        ArrayList<TtsItem> result = new ArrayList<>(cachedItems);
        Collections.copy(result, cachedItems);
        return result;
    }

    /**
     * Type-1 items become their lowercased text passed through FileNameEncoder; other types keep
     * their raw text.
     */
    public synchronized List<String> getItemNames() {
        List<String> result = new ArrayList<>();
        if (cachedItems != null) {
            for (TtsItem item : cachedItems) {
                if (item.getType() == 1) {
                    result.add(FileNameEncoder.encode(item.getText().toLowerCase()));
                } else {
                    result.add(item.getText());
                }
            }
        }
        return result;
    }

    public void setVoiceProvider(VoiceLoader voiceProvider) {
        this.voiceProvider = voiceProvider;
    }

    /**
     * The flags are stored in preferences under fixed keys and read as false until set.
     */
    public boolean canUseTts(Context context) {
        return PrefsHelper.getBoolean(context, "tts_can_use", false);
    }

    public void setCanUseTts(Context context, boolean canUse) {
        PrefsHelper.putBoolean(context, "tts_can_use", canUse);
    }

    public boolean canGenSoundsUse(Context context) {
        return PrefsHelper.getBoolean(context,
                "gen_tts_sounds_can_use", false);
    }

    public void setCanGenSoundsUse(Context context, boolean canUse) {
        PrefsHelper.putBoolean(context, "gen_tts_sounds_can_use", canUse);
    }
}
