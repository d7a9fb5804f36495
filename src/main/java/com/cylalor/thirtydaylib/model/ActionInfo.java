package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * One exercise as the workout reads it: name, unit ("s" timed, "x" counted), description, id,
 * frame interval in ms (1000 unless set) and whether it is done on each side.
 */
public class ActionInfo implements Serializable {
    public String name = "";
    public String unit = "";
    public String note = "";
    public int index;
    public int timeout = 1000;
    public boolean eachSide = false;
}
