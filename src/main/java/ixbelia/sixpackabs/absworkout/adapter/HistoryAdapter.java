/*
 * Shows workout history in three row kinds chosen by each item's getIndex value: 0 is a calendar
 * row, 1 a weekly summary built from a TimeRange, and any other value a single WorkoutRecord.
 * onBindViewHolder casts each item to the model that matches its holder, so an item's index and
 * its class must agree. formatDuration turns millisecond durations into clock text, and formatDate
 * formats dates with a cached locale pattern. A workout's finish time uses a format built on each
 * bind that adds a time pattern.
 */
package ixbelia.sixpackabs.absworkout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.BaseItem;
import com.cylalor.thirtydaylib.model.TimeRange;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.holder.CalendarViewHolder;
import ixbelia.sixpackabs.absworkout.adapter.holder.WeekViewHolder;
import ixbelia.sixpackabs.absworkout.adapter.holder.WorkoutViewHolder;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the list passed to the constructor. That list is kept and not copied, so later
     * changes to it show up after a notify call.
     */
    private ArrayList<BaseItem> items = new ArrayList<>();
    private Context context;
    /**
     * Built once per adapter from the locale current at its first use.
     */
    public SimpleDateFormat dateFormat;

    public HistoryAdapter(Context context, ArrayList<BaseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        RecyclerView.ViewHolder holder = null;
        // The cases must match the items' getIndex values: 0 and 1 have their own layouts, and
        // every other index gets the workout detail layout.
        switch (itemType) {
            case 0: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.history_item_calendar, viewGroup, false);
                holder = new CalendarViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_history_workout, viewGroup, false);
                holder = new WeekViewHolder(view);
                break;
            }
            default: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_history_workout_detail, viewGroup, false);
                holder = new WorkoutViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseItem data = items.get(position);
        // Null items are skipped, and the recycled holder keeps its old content.
        if (data == null) {
            return;
        }
        if (viewHolder instanceof CalendarViewHolder) {
            ((CalendarViewHolder) viewHolder).setup(context);
        } else if (viewHolder instanceof WeekViewHolder) {
            WeekViewHolder holder = (WeekViewHolder) viewHolder;
            // Week rows require the item to be a TimeRange; any other class throws
            // ClassCastException here.
            TimeRange range = (TimeRange) data;
            ThirtyDayUtils.setTextSafe(holder.weekText,
                    dateRange(range.getStart(), range.getEnd()));
            // A count of 2 or more picks the plural string, while 1 and 0 pick the singular.
            String workoutString = range.getCount() > 1 ? context.getResources().getString(R.string.workouts) : context.getResources().getString(R.string.workout);
            // Produces text such as "3 workouts 25:40", with range.getCurrent() treated as
            // milliseconds by formatDuration.
            ThirtyDayUtils.setTextSafe(holder.workoutInfo, range.getCount() + " " + workoutString
                    + " " + formatDuration(range.getCurrent()));
        } else if (viewHolder instanceof WorkoutViewHolder) {
            WorkoutViewHolder holder = (WorkoutViewHolder) viewHolder;
            WorkoutRecord workoutRecord = (WorkoutRecord) data;
            // dayLabel shows the stored day index plus one, so a stored day of 0 reads as day 1 in
            // R.string.dayx.
            holder.title.setText(ExerciseResources.getLevelName(context, workoutRecord.getLevel()) + " "
                    + dayLabel(workoutRecord.getDay()));
            holder.time.setText(String.valueOf(formatDuration(workoutRecord.getDuration())));
            holder.calories.setVisibility(View.VISIBLE);
            // Calories come from the record's duration and tag value and are rounded to a whole
            // number before the kcal unit is added.
            holder.calories.setText(kcalLabel(workoutRecord.getDuration(), workoutRecord.getTagValue()));
            Configuration configuration = context.getResources().getConfiguration();
            long time = workoutRecord.getEndTime();
            Locale locale = configuration.locale;
            String timePattern = "h:mma";
            final String language = locale.getLanguage();
            // German gets a 24-hour pattern such as 18:05. Every other language gets the 12-hour
            // pattern with a marker, such as 6:05PM.
            if (language != null && TextUtils.equals(language.toLowerCase(), "de")) {
                timePattern = "HH:mm";
            }
            // This format is rebuilt on every bind, unlike the cached dateFormat, so it follows
            // the configuration locale at bind time; the date and the time sit on two lines.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateTimeFormat = new SimpleDateFormat(LocaleHelper.getDateFormat(locale) + "\n" + timePattern, locale);
            String dateStr = dateTimeFormat.format(new Date(time));
            holder.date.setText(dateStr);
        }
    }

    private String dayLabel(int day) {
        return context.getResources().getString(R.string.dayx, "" + (day+1));
    }

    private String kcalLabel(long duration, int tagValue) {
        return Math.round(CalorieCalculator.calculateCaloriesForDuration(context, duration, tagValue))
                + " " + context.getString(R.string.kcal);
    }

    /**
     * Both ends are moved to the start of their day by TimeUtils.startOfDay before formatting, and
     * the results are joined as "start - end".
     */
    private String dateRange(long startDate, long endDate) {
        return String.format("%s - %s",
                formatDate(TimeUtils.startOfDay(startDate)),
                formatDate(TimeUtils.startOfDay(endDate)));
    }

    /**
     * Turns milliseconds into clock text. Hours appear only when non-zero and are not padded,
     * while minutes and seconds always have two digits. For example, 3,725,000 ms is 3725 s, which
     * is 1 hour with 125 s left and gives 1:02:05, and 65,000 ms gives 01:05. Leftover
     * milliseconds are dropped by integer division.
     */
    private String formatDuration(long duration) {
        duration /= 1000; // as second
        long hours = duration / 3600;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours);
            builder.append(":");
            duration %= 3600;
        }
        long minutes = duration / 60;
        long seconds = duration % 60;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return builder.append(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)).toString();
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if (dateFormat == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            dateFormat = new SimpleDateFormat(LocaleHelper.getDateFormat(locale), locale);
        }
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own index is the view type, so only rows with the same index share recycled
        // holders.
        return items.get(position).getIndex();
    }
}
