/*
 * Serializable plan for one day, holding its index, rest seconds, title and exercises.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DayPlan implements Serializable {
    public int dayIndex;
    public int restSeconds;
    public String title;
    public ArrayList<ExerciseItem> exercises;
}
