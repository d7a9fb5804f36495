/*
 * Process-wide holder of mutable switches for ads, sound, voice, reminders, music, vibration and
 * notifications, plus a map of ItemList values keyed by integer. getInstance creates the single
 * object lazily without locking.
 */
package com.cylalor.thirtydaylib.config;

import com.cylalor.thirtydaylib.model.ItemList;

import java.util.HashMap;

public class AppSettings {

    private static AppSettings instance;
    public boolean adsOn = true;
    public String testVoiceText = "Did you hear the test voice?";
    public boolean soundOff = false;
    public boolean voiceEnabled = false;

    public boolean reminderOn = false;
    public boolean musicOn = true;

    public boolean vibrateOn = true;
    public boolean notifyOn = true;

    public boolean currentActivity = false;
    public long lastTime = 0;

    // 动作设置
    public HashMap<Integer, ItemList> workouts = new HashMap<>();

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }


}
