/*
 * Base model that gives subclasses such as TimeRange and WorkoutRecord an integer index.
 */
package com.cylalor.thirtydaylib.model;

public class BaseItem {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
