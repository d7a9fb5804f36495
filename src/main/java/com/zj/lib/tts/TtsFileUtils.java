package com.zj.lib.tts;

import android.content.Context;

import java.io.File;

/**
 * Where the synthesized clips live: one folder per language, under the app's own storage, holding
 * name.stts files. The app may write there without a storage permission.
 */
public class TtsFileUtils {
    private static String cacheDirName = "tts";

    public static void setCacheDirName(String name) {
        if (name != null && name.length() > 0) {
            cacheDirName = name;
        }
    }

    /**
     * The folder of one language, made if it is missing, for example ".../files/tts/en".
     */
    public static String getPath(Context context, String language) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(new File(root, cacheDirName), language);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder of the stored voice language, the one the synthesis service writes for it.
     */
    public static String getCacheDirPath(Context context) {
        String voiceLanguage = PrefsHelper.getString(context, "voice_language", "");
        return getPath(context, LocaleUtil.localeToString(LocaleUtil.getLocale(context, voiceLanguage)));
    }

    /**
     * The lowercased text, encoded for a coach tip (type 1), with "/" turned into "_" otherwise.
     */
    public static String fileName(TtsItem item) {
        String name = item.getText().toLowerCase();
        return item.getType() == 1 ? FileNameEncoder.encode(name) : name.replace("/", "_");
    }

    public static String getCacheKey(TtsItem item) {
        return fileName(item);
    }

    public static String getCacheFilePath(Context context, TtsItem item) {
        return getCacheDirPath(context) + "/" + fileName(item) + ".stts";
    }

    /**
     * The file name without its folder and without ".stts".
     */
    public static String getCacheName(String absolutePath) {
        String name = new File(absolutePath).getName();
        return name.endsWith(".stts") ? name.substring(0, name.length() - ".stts".length()) : name;
    }

    public static String getParentLanguage(String parentDirPath) {
        return new File(parentDirPath).getName();
    }

    /**
     * True when the folder of the stored voice language holds any clip.
     */
    public static boolean hasVoiceData(Context context) {
        File[] files = SoundPlayer.getInstance(context).listCacheFiles(context);
        return files != null && files.length > 0;
    }
}
