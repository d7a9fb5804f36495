/*
 * Serializable named level that holds a list of IntPair day entries.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LevelPlan implements Serializable {
    public String name;
    public ArrayList<IntPair> days;
}
