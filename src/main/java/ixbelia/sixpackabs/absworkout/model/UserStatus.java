package ixbelia.sixpackabs.absworkout.model;

/**
 * One day's body record: height in cm, weight in lb and the day's start in millis.
 */
public class UserStatus {
    public double height;
    public double weight;
    public long date;

    public UserStatus(double height, double weight, long date) {
        this.height = height;
        this.weight = weight;
        this.date = date;
    }
}
