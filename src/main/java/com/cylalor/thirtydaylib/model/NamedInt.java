package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * Serializable pair of a name and a count; both fields are final, so an instance never changes
 * after it is built.
 */
public class NamedInt implements Serializable {

    private final String name;
    private final int count;

    public NamedInt(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int getDuration() {
        return count;
    }

    public String getPath() {
        return name;
    }
}
