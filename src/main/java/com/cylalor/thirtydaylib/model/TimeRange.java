/*
 * A long range whose ends are both inclusive. It also carries a count and a current value that
 * callers set separately from the bounds.
 */
package com.cylalor.thirtydaylib.model;

public class TimeRange extends BaseItem {
    private long start;
    private long end;

    private int count = 0;
    private long current = 0;

    public TimeRange() {

    }

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    /**
     * For start 10 and end 20, the values 10 and 20 are in range and 21 is not.
     */
    public boolean isInRange(long value) {
        return value >= start && value <= end;
    }

    public long getCurrent() {
        return current;
    }

    public int getCount() {
        return count;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
