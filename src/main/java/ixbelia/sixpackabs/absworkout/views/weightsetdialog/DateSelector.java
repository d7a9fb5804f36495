package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import org.joda.time.LocalDate;

/**
 * The selection of one day in a date strip.
 */
public interface DateSelector {

    interface DateChangeListener {
        void onSelectedDateChanged(LocalDate previousDate, LocalDate newDate);
    }
}
