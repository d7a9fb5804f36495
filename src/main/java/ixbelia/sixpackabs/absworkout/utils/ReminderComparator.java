/*
 * Raw comparator for ReminderItem objects; compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package ixbelia.sixpackabs.absworkout.utils;

import java.util.Comparator;

import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderItem;

/**
 * Orders reminders by hour, then minute. Equal times compare as 0.
 */
public class ReminderComparator implements Comparator{

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareReminders((ReminderItem)lhs, (ReminderItem)rhs);
    }

    /**
     * Hours decide first and minutes only break ties: 7:45 against 7:30 gives 1, and 6:59 against
     * 7:00 gives -1.
     */
    public int compareReminders(ReminderItem source, ReminderItem dest){
        if(source.hour > dest.hour){
            return 1;
        }else if(source.hour == dest.hour){
            if(source.minute > dest.minute){
                return 1;
            }else if(source.minute == dest.minute){
                return 0;
            }else {
                return -1;
            }
        }else{
            return -1;
        }
    }

}
