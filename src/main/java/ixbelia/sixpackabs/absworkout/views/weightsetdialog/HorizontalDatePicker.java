package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.LocalDate;

import ixbelia.sixpackabs.absworkout.R;

/**
 * A scrolling strip with one cell per day of its range. A day up to the max date can be selected,
 * by a tap or by setSelectedDate; the selection is highlighted and reported to the listener.
 */
public class HorizontalDatePicker extends HorizontalScrollView implements DateSelector {
    private final LinearLayout dayCells;
    private LocalDate minDate, maxDate, lastSelectableDate, selectedDate;
    private DateChangeListener listener;

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayCells = new LinearLayout(context);
        addView(dayCells);
    }

    public void setSelectedDateChangeListener(DateChangeListener listener) {
        this.listener = listener;
    }

    public void setDateRange(LocalDate minDate, LocalDate maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        dayCells.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.rp_date_cell_padding);
        for (LocalDate day = minDate; !day.isAfter(maxDate); day = day.plusDays(1)) {
            final LocalDate cellDate = day;
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setText(day.dayOfWeek().getAsShortText() + "\n" + day.getDayOfMonth());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedDate(cellDate);
                }
            });
            dayCells.addView(cell);
        }
        refreshCells();
    }

    public void setMaxDate(LocalDate lastSelectableDate) {
        this.lastSelectableDate = lastSelectableDate;
        refreshCells();
    }

    /**
     * A date outside the selectable days selects the nearest one.
     */
    public void setSelectedDate(LocalDate date) {
        if (minDate == null || date == null) {
            return;
        }
        LocalDate last = lastSelectableDate != null && lastSelectableDate.isBefore(maxDate) ? lastSelectableDate : maxDate;
        if (date.isBefore(minDate)) {
            date = minDate;
        } else if (date.isAfter(last)) {
            date = last;
        }
        LocalDate previousDate = selectedDate;
        selectedDate = date;
        refreshCells();
        final View cell = dayCells.getChildAt(indexOf(date));
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(cell.getLeft() - (getWidth() - cell.getWidth()) / 2, 0);
            }
        });
        if (listener != null) {
            listener.onSelectedDateChanged(previousDate, date);
        }
    }

    private int indexOf(LocalDate date) {
        return (int) ((date.toDate().getTime() - minDate.toDate().getTime() + 12 * 3600 * 1000L) / (24 * 3600 * 1000L));
    }

    private void refreshCells() {
        for (int i = 0; i < dayCells.getChildCount(); i++) {
            TextView cell = (TextView) dayCells.getChildAt(i);
            LocalDate day = minDate.plusDays(i);
            boolean selectable = lastSelectableDate == null || !day.isAfter(lastSelectableDate);
            boolean selected = day.equals(selectedDate);
            cell.setEnabled(selectable);
            cell.setTextColor(selected ? Color.WHITE : selectable ? Color.parseColor("#404040") : Color.parseColor("#BDBDBD"));
            if (selected) {
                cell.setBackgroundResource(R.drawable.rp_bg_unit_selected);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
