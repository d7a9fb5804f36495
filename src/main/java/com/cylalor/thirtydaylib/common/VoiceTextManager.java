/*
 * Builds the phrases to hand to the text-to-speech engine, plus a lookup from each phrase the app
 * would speak to the phrase actually spoken. In normal mode the phrases are the app's localized
 * strings, and each one maps to itself. In test mode each localized string maps to a fixed English
 * phrase at the same list position, and those English phrases are returned. Both modes reset the
 * shared static textMap and statusMessage, and toTtsItems lower-cases and deduplicates the
 * returned items.
 */
package com.cylalor.thirtydaylib.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zj.lib.tts.TtsItem;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class VoiceTextManager {

    public static VoiceTextManager instance;

    /**
     * Creates the single instance lazily under the class lock. textMap and statusMessage are
     * static, so every caller shares them whichever instance it holds.
     */
    public static synchronized VoiceTextManager getInstance() {
        if (instance == null) {
            instance = new VoiceTextManager();
        }
        return instance;
    }

    /**
     * The key is a phrase from getDefaultTexts and the value is the phrase to speak for it. Only
     * loadVoiceTexts fills it, and it clears the map first, so the map reflects only the latest
     * completed call.
     */
    public static HashMap<String, String> textMap = new HashMap<>();
    /**
     * Empty until loadVoiceTexts runs. After that it holds the localized result tip, or a fixed
     * English question in test mode.
     */
    public static String statusMessage = "";

    /**
     * The order is fixed: ten single phrases, then the rep-count list, the rest-sound array and
     * the exercise names. Test mode pairs this list with its own array by index, so adding,
     * removing or reordering an entry here shifts every later pairing.
     */
    private ArrayList<String> getDefaultTexts(Context context, Resources resources) {
        ArrayList<String> defaultTexts = new ArrayList<>();
        defaultTexts.add(resources.getString(R.string.td_each_side));
        defaultTexts.add(resources.getString(R.string.td_do_the_exercise));
        defaultTexts.add(resources.getString(R.string.td_tts_have_a_rest));
        defaultTexts.add(resources.getString(R.string.td_have_a_rest));
        defaultTexts.add(resources.getString(R.string.td_the_next));
        defaultTexts.add(resources.getString(R.string.td_ready_to_go));
        // These two read the context's resources while the others use the resources argument. If a
        // caller passes resources for another locale, these two still come in the context's
        // language.
        defaultTexts.add(context.getString(R.string.td_seconds));
        defaultTexts.add(context.getString(R.string.td_congratulations));
        defaultTexts.add(resources.getString(R.string.td_v_half_time));
        defaultTexts.add(resources.getString(R.string.td_start));
        defaultTexts.addAll(ThirtyDayUtils.getRepCountList(context));
        defaultTexts.addAll(Arrays.asList(resources.getStringArray(R.array.td_rest_sound)));
        defaultTexts.addAll(ThirtyDayUtils.getExerciseNameList(context));
        return defaultTexts;
    }

    /**
     * Returns lower-cased, deduplicated TTS items for allText, and as a side effect rebuilds
     * textMap and statusMessage. With test false, allText is the default list. With test true,
     * allText holds only the hard-coded test phrases and never the defaults.
     */
    public ArrayList<TtsItem> loadVoiceTexts(Context context, boolean test, Resources resources) {
        ArrayList<String> allText = new ArrayList<>();

        // Logs the mode flag at error level on every call.
        Log.e("-defaultText-", "+" + test);
        if (!test) {
            // Only in this branch are the localized strings themselves returned for synthesis.
            allText.addAll(getDefaultTexts(context, resources));

            // Cleared before refilling so pairs from an earlier test-mode call don't survive.
            textMap.clear();
            // Identity mapping; equal strings collapse into one key, so the map can have fewer
            // entries than allText.
            for (int i = 0; i < allText.size(); i++) {
                textMap.put(allText.get(i), allText.get(i));
            }

            statusMessage = resources.getString(R.string.td_test_result_tip);
        } else {
            // Exceptions are printed and swallowed. If getDefaultTexts throws, allText stays
            // empty, an empty list is returned, and textMap and statusMessage keep their old
            // values.
            try {
                // Used only as the source of keys for the index pairing below.
                ArrayList<String> oldText = getDefaultTexts(context, resources);
                // Entry i of this array is paired with entry i of the default list. The array
                // repeats some strings, and repeats become a single item after toTtsItems.
                String[] texts = new String[]{

                        "Each Side",
                        "do the exercise",
                        "Press next when you are ready",
                        "Take a rest",
                        "the next",
                        "Ready to go",
                        "seconds",
                        "Congratulations",
                        "Half the time",
                        "Start",

                        "180",
                        "90",
                        "37",
                        "18",
                        "23",
                        "11",
                        "54",
                        "27",
                        "17",
                        "8",
                        "55",
                        "27",
                        "64",
                        "32",
                        "84",
                        "42",
                        "30",
                        "15",
                        "145",
                        "72",
                        "120",
                        "60",
                        "3",
                        "1",
                        "86",
                        "43",
                        "9",
                        "4",
                        "24",
                        "12",
                        "40",
                        "20",
                        "96",
                        "48",
                        "102",
                        "51",
                        "63",
                        "31",
                        "68",
                        "34",
                        "45",
                        "22",
                        "115",
                        "57",
                        "80",
                        "40",
                        "28",
                        "14",
                        "128",
                        "64",
                        "15",
                        "7",
                        "56",
                        "28",
                        "26",
                        "13",
                        "200",
                        "100",
                        "25",
                        "12",
                        "58",
                        "29",
                        "60",
                        "30",
                        "14",
                        "7",
                        "46",
                        "23",
                        "170",
                        "85",
                        "160",
                        "80",
                        "20",
                        "10",
                        "155",
                        "77",
                        "130",
                        "65",
                        "22",
                        "11",
                        "5",
                        "2",
                        "78",
                        "39",
                        "135",
                        "67",
                        "4",
                        "2",
                        "34",
                        "17",
                        "76",
                        "38",
                        "39",
                        "19",
                        "85",
                        "42",
                        "35",
                        "17",
                        "150",
                        "75",
                        "165",
                        "82",
                        "11",
                        "5",
                        "72",
                        "36",
                        "53",
                        "26",
                        "36",
                        "18",
                        "125",
                        "62",
                        "82",
                        "41",
                        "95",
                        "47",
                        "42",
                        "21",
                        "90",
                        "45",
                        "52",
                        "26",
                        "21",
                        "10",
                        "7",
                        "3",
                        "29",
                        "14",
                        "13",
                        "6",
                        "19",
                        "9",
                        "47",
                        "23",
                        "43",
                        "21",
                        "48",
                        "24",
                        "27",
                        "13",
                        "70",
                        "35",
                        "92",
                        "46",
                        "105",
                        "52",
                        "32",
                        "16",
                        "38",
                        "19",
                        "31",
                        "15",
                        "12",
                        "6",
                        "66",
                        "33",
                        "140",
                        "70",
                        "110",
                        "55",
                        "33",
                        "16",
                        "230",
                        "115",
                        "62",
                        "31",
                        "50",
                        "25",
                        "6",
                        "3",
                        "220",
                        "110",
                        "108",
                        "54",
                        "98",
                        "49",
                        "112",
                        "56",
                        "16",
                        "8",
                        "75",
                        "37",
                        "8",
                        "4",
                        "44",
                        "22",
                        "65",
                        "32",
                        "18",
                        "9",
                        "100",
                        "50",
                        "74",
                        "37",
                        "10",
                        "5",

                        "1",
                        "2",
                        "3",
                        "4",
                        "5",

                        "ABDOMINAL CRUNCHES",
                        "LEG RAISES",
                        "Heel Touch",
                        "PLANK",
                        "REVERSE CRUNCHES",
                        "SIDE PLANK",
                        "LONG ARM CRUNCHES",
                        "RUSSIAN TWIST",
                        "BICYCLE CRUNCHES",
                        "COBRAS",
                        "BIRD DOG",
                        "BRIDGE",
                        "MOUNTAIN CLIMBER",
                        "CROSS ARM CRUNCHES",
                        "ONE LEG BRIDGE",

                        "JUMPING JACKS",
                        "STRAIGHT-ARM PLANK",
                        "WALL PUSH-UPS",
                        "TRICEPS DIPS",
                        "STEP-UP ONTO CHAIR",
                        "PUSH-UPS",
                        "SQUATS",
                        "SIDE LUNGES",
                        "PUSH-UP & ROTATION",
                        "LUNGES",
                        "WIDE ARM PUSH-UPS",
                        "BURPEES",
                        "CURTSY LUNGES",
                        "INCLINE PUSH-UPS",
                        "SIDE PLANK RIGHT",
                        "DIAMOND PUSH-UPS",
                        "SPLIT SQUAT RIGHT",
                        "SPLIT SQUAT LEFT",
                        "HIGH STEPPING",
                        "KNEE PUSH-UPS",
                        "SIDE PLANK LEFT",
                        "WALL SIT",
                        "LEFT LUNGE KNEE HOPS",
                        "RIGHT LUNGE KNEE HOPS",
                        "DECLINE PUSH-UPS",
                        "JUMPING SQUATS",
                        "ONE LEG PUSH-UPS",
                        "STAGGERED PUSH-UPS",
                        "BACKWARD LUNGE WITH FRONT KICK RIGHT",
                        "BACKWARD LUNGE WITH FRONT KICK LEFT",
                        "SPIDERMAN PUSH-UPS",
                        "HINDU PUSH-UPS",

                        "DONKEY KICKS RIGHT",
                        "BUTT BRIDGE",
                        "DONKEY KICKS LEFT",
                        "FIRE HYDRANT RIGHT",
                        "FIRE HYDRANT LEFT",
                        "FROGGY GLUTE LIFTS",
                        "REVERSE FLUTTER KICKS",
                        "STANDING GLUTE KICKBACKS",
                        "PLIE SQUATS",
                        "SUMO SQUAT CALF RAISES",
                        "GLUTE KICK BACK",
                        "SIDE-LYING LEG LIFT",
                        "SUMO SQUAT & LEG RAISES",
                        "HIP BRIDGE & LEG LIFT",
                        "ARM CIRCLES",
                        "PUNCHES",
                        "FLOOR TRICEP DIPS",
                        "ARM RAISES",
                        "CHEST PRESS PULSE",
                        "DIAGONAL PLANK",
                        "REVERSE PUSH-UPS",
                        "PLANK TAPS",
                        "BOX PUSH-UPS",
                        "SIDE-LYING LEG LIFT RIGHT",
                        "ROUNDHOUSE SQUAT KICKS",
                        "SQUAT THRUST WITH TWIST",
                        "SINGLE RIGHT LEG CALF RAISES",
                        "SINGLE LEFT LEG CALF RAISES",
                        "BULGARIAN SPLIT SQUAT LEFT",
                        "BOTTOM LEG LIFT RIGHT",
                        "SUMO SQUAT CALF RAISES",
                        "BOTTOM LEG LIFT LEFT",
                        "TIP TOE SQUATS",
                        "SIDE LEG CIRCLES LEFT",
                        "SCISSORS",
                        "SIDE-LYING LEG LIFT LEFT",
                        "SIDE LEG CIRCLES RIGHT",
                        "LUNGE TWIST",
                        "BULGARIAN SPLIT SQUAT RIGHT",
                        "SKATER JUMP",
                        "SIDE HOP",
                        "BACKWARD LUNGE",
                        "SUPERMAN",
                        "PLANK LEG UP",
                        "GLUTE KICK BACK LEFT",
                        "GLUTE KICK BACK RIGHT",
                        "HIP BRIDGE & LEG LIFT LEFT",
                        "HIP BRIDGE & LEG LIFT RIGHT"
                };

                // allText starts empty in this branch, so after this loop allText.get(i) equals
                // texts[i].
                for (String text : texts) {
                    allText.add(text);
                }

                // pair each default text with the test text at the same position
                textMap.clear();
                // The loop is bounded by texts.length, so oldText needs at least that many
                // entries. A shorter default list makes get throw partway; the catch below takes
                // it, leaving only the earlier pairs and the old statusMessage. When a default
                // text repeats, the pair with the higher index wins.
                for (int i = 0; i < texts.length; i++) {
                    textMap.put(oldText.get(i), allText.get(i));
                }

                // A fixed English string, not a localized resource as in the normal branch.
                statusMessage = "Did you hear the test voice?";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both branches end here. In test mode the English phrases, not the defaults, become the
        // items to synthesize.
        return toTtsItems(allText);
    }

    /**
     * Lower-cases every non-null text and uses a HashMap to drop duplicates that differ only in
     * case. For example, "Start", "start" and null give a single item, "start". Items come in
     * HashMap iteration order, not input order, and an empty or all-null list gives an empty
     * result.
     */
    public static ArrayList<TtsItem> toTtsItems(ArrayList<String> texts) {
        ArrayList<TtsItem> result = new ArrayList<>();
        // Keys and values are the same; only the key set is read.
        HashMap<String, String> uniqueTexts = new HashMap<>();
        for (String text : texts) {
            // Null entries are skipped before toLowerCase is called on them.
            if (text != null) {
                // toLowerCase() uses the default locale, so the same text can lower-case
                // differently on devices set to other locales.
                uniqueTexts.put(text.toLowerCase(), text.toLowerCase());
            }
        }

        Iterator<String> it = uniqueTexts.keySet().iterator();
        while (it.hasNext()) {
            result.add(new TtsItem(it.next()));
        }

        return result;
    }
}
