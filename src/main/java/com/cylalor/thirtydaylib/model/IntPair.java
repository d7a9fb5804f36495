/*
 * Serializable holder of two public mutable ints, with no behaviour.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

public class IntPair implements Serializable {
    public int first;
    public int second;
}
