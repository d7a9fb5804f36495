/*
 * Maps a level index from 0 to 2 to its cover image, name string and icon, and bundles them into a
 * LevelItem.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.content.Context;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.model.LevelItem;

public class LevelHelper {

    public static LevelItem getLevelInfo(Context context, int level){
        // The name is resolved to text here, while the cover and icon stay as resource ids.
        LevelItem item = new LevelItem(level, getLevelCover(level),context.getString(getLevelName(level)), getLevelIcon(level));
        return item;
    }

    public static int getLevelCover(int level){
        switch (level){
            case 0: return R.drawable.cover_level_1;
            case 1: return R.drawable.cover_level_2;
            case 2: return R.drawable.cover_level_3;
            // Any index other than 0, 1 or 2, such as -1 or 3, falls back to the first level's
            // resource; the name and icon lookups do the same.
            default: return R.drawable.cover_level_1;
        }
    }

    public static int getLevelName(int level){
        switch (level){
            case 0: return R.string.beginner;
            case 1: return R.string.intermediate;
            case 2: return R.string.advanced;
            default: return R.string.beginner;
        }
    }

    public static  int getLevelIcon(int level) {
        switch (level){
            case 0: return R.drawable.ic_level_1;
            case 1: return R.drawable.ic_level_2;
            case 2: return R.drawable.ic_level_3;
            default: return R.drawable.ic_level_1;
        }
    }

}
