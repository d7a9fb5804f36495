package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * One frame of an action's animation: its image path and how long it shows, in ms. Both fields
 * are final, so an instance never changes after it is built.
 */
public class ActionFrame implements Serializable {

    private final String path;
    private final int duration;

    public ActionFrame(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
