/*
 * Stand-in for the guide-tips library com.zj.lib.guidetips (not served): one spoken tip of an
 * exercise in the exercise data file.
 */
package com.zj.lib.guidetips;

public class GuideTip {
    private final int id;
    private final String text;

    public GuideTip(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /** Coach tips, spoken during the exercise, have ids from 1000 up; the others are rest tips. */
    public static boolean isCoachTip(int id) {
        return id >= 1000;
    }
}
