/*
 * Builds and serves the image frame lists keyed by exercise id, and maps a level number to its
 * icon, cover drawable and name. The frame data is JSON kept as text in preferences and seeded
 * from the uri_map.json asset. cacheAllImageUri parses that text into the workouts map held by
 * AppSettings. getImageGroup runs that parse whenever a lookup misses, so callers need no separate
 * load step. getGuideTips returns the exercise map from ExercisesUtils with one entry's
 * description blanked.
 */
package com.cylalor.thirtydaylib.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.ItemList;
import com.cylalor.thirtydaylib.model.ActionFrame;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseResources {
    public static void cacheAllImageUri(Context context) {
        Log.e("--cacheAllImageUri--", "--cacheAllImageUri--");
        try {
            // Stored text from before version 2 is cleared once and the version raised to 2, so
            // the next step reloads it from the asset.
            if (PrefsHelper.getInt(context, "uri_map_version", 0) < 2) {
                PrefsHelper.setString(context, "all_image_uri", "");
                PrefsHelper.setInt(context, "uri_map_version", 2);
            }
            String allImageUri = PrefsHelper.getString(context, "all_image_uri", "");
            // An empty copy is filled from the asset first, so this call already parses it.
            if (TextUtils.isEmpty(allImageUri)) {
                allImageUri = ThirtyDayUtils.readAssetText(context, "uri_map.json");
                PrefsHelper.setString(context, "all_image_uri", allImageUri);
            }
            if (!TextUtils.isEmpty(allImageUri)) {
                // The expected shape is an array of objects, each with an int id and a uris array
                // of objects holding a uri string and an int speed. A missing key or a wrong type
                // throws and jumps to the catch, and any entries already put in the map stay
                // there.
                JSONArray entries = new JSONArray(allImageUri);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    int id = entry.getInt("id");
                    JSONArray uriArray = entry.getJSONArray("uris");
                    ArrayList<ActionFrame> frames = new ArrayList<>();
                    for (int j = 0; j < uriArray.length(); j++) {
                        JSONObject uriObject = uriArray.getJSONObject(j);
                        String uri = uriObject.getString("uri");
                        int speed = uriObject.getInt("speed");
                        frames.add(new ActionFrame(uri, speed));
                    }
                    // A later entry with the same id replaces an earlier one, and ids already in
                    // the map but absent from the text are kept.
                    AppSettings.getInstance().workouts.put(id, new ItemList(frames));
                }
                Log.e("--cacheAll-allUriJson", AppSettings.getInstance().workouts.size() + "-");
                // The method returns here only when the parse leaves the map non-empty; an empty
                // array falls through and the stored copy is rewritten.
                if (AppSettings.getInstance().workouts.size() > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A stored copy that filled no entry is replaced by the asset text; the map stays empty
            // until the next call parses it, which getImageGroup makes when a lookup misses.
            PrefsHelper.setString(context, "all_image_uri", ThirtyDayUtils.readAssetText(context, "uri_map.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("--cacheAllImageUri--", "--end--" + AppSettings.getInstance().workouts.size());
    }


    /**
     * Levels 0, 1 and 2 pick their own icon, and any other value, such as -1 or 3, gets the level
     * 0 icon; levelCoverImage and getLevelName use the same fallback.
     */
    public static int levelIcon(int level) {
        switch (level) {
            case 0:
                return R.drawable.ic_level_1;
            case 1:
                return R.drawable.ic_level_2;
            case 2:
                return R.drawable.ic_level_3;
            default:
                return R.drawable.ic_level_1;
        }
    }


    public static int levelCoverImage(int level) {
        switch (level) {
            case 0:
                return R.drawable.cover_level_1;
            case 1:
                return R.drawable.cover_level_2;
            case 2:
                return R.drawable.cover_level_3;
            default:
                return R.drawable.cover_level_1;
        }
    }

    /**
     * Returns null when the id is still absent after the reparse, and every such miss parses the
     * whole stored JSON again.
     */
    public static ItemList getImageGroup(Context context, int type) {
        ItemList frames = AppSettings.getInstance().workouts.get(type);
        if (frames == null) {
            cacheAllImageUri(context);
            frames = AppSettings.getInstance().workouts.get(type);
        }
        return frames;
    }

    /**
     * Keys are the first value of each pair, so pairs that share it give one entry. Null pairs and
     * ids with no frames are left out, and a null list gives an empty map.
     */
    public static Map<Integer, ItemList> getImageGroups(Context context, ArrayList<IntPair> segList) {
        Map<Integer, ItemList> imageGroups = new HashMap<>();
        if (segList != null) {
            for (int i = 0; i < segList.size(); i++) {
                IntPair segment = segList.get(i);
                if (segment != null) {
                    ItemList frames = getImageGroup(context, segment.first);
                    if (frames != null) {
                        imageGroups.put(segment.first, frames);
                    }
                }
            }
        }
        return imageGroups;
    }


    public static String getLevelName(Context context, int level) {
        switch (level) {
            case 0:
                return context.getString(R.string.beginner);
            case 1:
                return context.getString(R.string.intermediate);
            case 2:
                return context.getString(R.string.advanced);
            default:
                return context.getString(R.string.beginner);
        }
    }

    /**
     * Returns a new empty map when ExercisesUtils has none. Otherwise it returns that same map
     * object after clearing, in place, the description of the entry under key 243, so the change
     * also shows through exerciseMap.
     */
    public static Map<Integer, com.zj.lib.guidetips.ExerciseInfo> getGuideTips(Context context) {
        Map<Integer, com.zj.lib.guidetips.ExerciseInfo> exercises = ExercisesUtils.getInstance(context).exerciseMap;
        if (exercises == null) {
            return new HashMap<>();
        }
        com.zj.lib.guidetips.ExerciseInfo exercise = exercises.get(243);
        if (exercise != null) {
            exercise.description = "";
        }
        return exercises;
    }


}
