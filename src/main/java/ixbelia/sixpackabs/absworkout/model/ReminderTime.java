package ixbelia.sixpackabs.absworkout.model;

import java.util.Locale;

/**
 * A reminder time offered in the result page's reminder dialog, and whether it is the chosen one.
 */
public class ReminderTime {
    public int hour;
    public int minute;
    public boolean selected;

    public ReminderTime() {
    }

    public ReminderTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public ReminderTime(int hour, int minute, boolean selected) {
        this(hour, minute);
        this.selected = selected;
    }

    /**
     * "HH:mm"; for storing (true) the digits are always ASCII, for showing (false) they follow the
     * device language.
     */
    public String formatTime(boolean forStoring) {
        Locale locale = forStoring ? Locale.ENGLISH : Locale.getDefault();
        return String.format(locale, "%02d:%02d", hour, minute);
    }
}
