/*
 * Serializable exercise entry identified by a code, with a lock flag and optional texts.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

public class ExerciseItem implements Serializable {
    public String code;
    public String subtitle;
    public String description;
    public boolean locked;

    /**
     * Starts at -1, because the constructor sets only code and locked.
     */
    public int sortOrder = -1;

    public ExerciseItem(String code, boolean locked) {
        this.code = code;
        this.locked = locked;
    }

}
