package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * Serializable settings holder; the strings start empty, timeout starts at 1000 and enabled starts
 * false.
 */
public class SettingsData implements Serializable {
    public String name = "";
    public String url = "";
    public String note = "";
    public int index;
    public int timeout = 1000;
    public boolean enabled = false;
}
