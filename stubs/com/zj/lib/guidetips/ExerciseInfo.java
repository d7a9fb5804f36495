/*
 * Stand-in for the guide-tips library com.zj.lib.guidetips (not served): one exercise of the
 * exercise data file, as ExercisesUtils reads it.
 */
package com.zj.lib.guidetips;

import java.util.ArrayList;
import java.util.List;

public class ExerciseInfo {
    public int index;
    public String name;
    public String description;
    public String videoUrl;
    /** "s" for a timed exercise, "x" for one counted in repetitions. */
    public String unit;
    /** True for an exercise done on each side. */
    public boolean enabled;
    public int timeout;
    public List<GuideTip> tips = new ArrayList<>();

    public boolean hasTips() {
        return !tips.isEmpty();
    }
}
