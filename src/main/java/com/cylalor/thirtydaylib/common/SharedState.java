/*
 * Holds two process-wide strings, empty by default, behind a lazily created, unsynchronized single
 * instance.
 */
package com.cylalor.thirtydaylib.common;

public class SharedState {
    public String message = "";
    public String detail = "";
    public static SharedState instance;

    public static SharedState getInstance() {
        if (instance == null) {
            instance = new SharedState();
        }
        return instance;
    }
}
