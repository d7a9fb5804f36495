/*
 * Shows one month as a grid of day cells inside a RecyclerView item, with buttons that step back
 * or forward a month. setup labels the weekday headers, posts a render with no workout data, and
 * after 300 ms posts refresh, which loads workout records and renders the month again with them.
 * currentTime is the month cursor shared by the buttons, refresh and both render methods.
 * workoutsByDate is null until the first loadWorkouts, so renderMonth must only run after it, as
 * refresh ensures. Both render methods clear calendarView and rebuild every row, so calling them
 * again replaces the old grid.
 */
package ixbelia.sixpackabs.absworkout.adapter.holder;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.listener.DebouncedClickListener;
import ixbelia.sixpackabs.absworkout.model.CalendarDay;
import ixbelia.sixpackabs.absworkout.views.CalendarDayView;

public class CalendarViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Formats the title as four-digit year, slash, two-digit month, with English locale digits.
	 */
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
	// column offset subtracted from the first day's week index
	private final int weekStart = 0;

	/**
	 * Any instant inside the month being shown; only its year and month matter to rendering.
	 */
	private long currentTime;

	public LinearLayout calendarView;
	public TextView monthTitle;
	public TextView firstOfWeek;
	public TextView secondOfWeek;
	public TextView thirdOfWeek;
	public TextView fourthOfWeek;
	public TextView fifthOfWeek;
	public TextView sixthOfWeek;
	public TextView seventhOfWeek;
	public ImageView prevButton;
	public ImageView nextButton;
	/**
	 * Maps a day key, in the format produced by WorkoutDao.dayKey, to the workouts recorded on
	 * that day.
	 */
	private HashMap<String, ArrayList<WorkoutRecord>> workoutsByDate;
	private Handler handler = new Handler();

	public CalendarViewHolder(View itemView) {
		super(itemView);
		calendarView = itemView.findViewById(R.id.calendar_view);
		monthTitle = itemView.findViewById(R.id.calendar_top_month);
		firstOfWeek = itemView.findViewById(R.id.first_of_week);
		secondOfWeek = itemView.findViewById(R.id.second_of_week);
		thirdOfWeek = itemView.findViewById(R.id.third_of_week);
		fourthOfWeek = itemView.findViewById(R.id.fourth_of_week);
		fifthOfWeek = itemView.findViewById(R.id.fifth_of_week);
		sixthOfWeek = itemView.findViewById(R.id.sixth_of_week);
		seventhOfWeek = itemView.findViewById(R.id.seventh_of_week);
		prevButton = itemView.findViewById(R.id.calendar_prev_img);
		nextButton = itemView.findViewById(R.id.calendar_next_img);
	}

	/**
	 * The weekday array must hold at least seven strings, in the same column order the grid uses.
	 */
	public void setup(final Context context) {

		String[] weekTexts = context.getResources().getStringArray(R.array.week_abbr);
		firstOfWeek.setText(weekTexts[0]);
		secondOfWeek.setText(weekTexts[1]);
		thirdOfWeek.setText(weekTexts[2]);
		fourthOfWeek.setText(weekTexts[3]);
		fifthOfWeek.setText(weekTexts[4]);
		sixthOfWeek.setText(weekTexts[5]);
		seventhOfWeek.setText(weekTexts[6]);

		currentTime = System.currentTimeMillis();
		// The data-backed refresh runs 300 ms later, while the plain render posted below runs on
		// the next message, so an empty grid shows first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh(context);
			}
		}, 300);

		handler.post(new Runnable() {
			@Override
			public void run() {
				renderMonthPlain(context, currentTime);
			}
		});

		monthTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(context, "LWHistoryActivity", "点击当前月份", "");
			 FirebaseTracker.logEvent(context, "LWHistoryActivity-点击当前月份");
			}
		});

		prevButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				EventLogger.logEvent(context, "LWHistoryActivity", "点击上一月", "");
			  FirebaseTracker.logEvent(context, "LWHistoryActivity-点击上一月");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentTime);
				// Calendar.add clamps the day, so from March 31 one month back lands on February
				// 28 or 29; only the month matters to rendering.
				calendar.add(Calendar.MONTH, -1);
				currentTime = calendar.getTimeInMillis();
				refresh(context);
			}
		});

        nextButton.setOnClickListener(new DebouncedClickListener() {

          @Override
          public void onDebouncedClick(View v) {
            EventLogger.logEvent(context, "LWHistoryActivity", "点击下一月", "");
            FirebaseTracker.logEvent(context, "LWHistoryActivity-点击下一月");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            calendar.add(Calendar.MONTH, 1);
            currentTime = calendar.getTimeInMillis();
            refresh(context);
          }
        });
    }

	/**
	 * Loads on the calling thread, then posts the render so it runs on a later message.
	 */
	private void refresh(final Context context) {
		loadWorkouts(context, currentTime);
		handler.post(new Runnable() {
			@Override
			public void run() {
				renderMonth(context, currentTime);
			}
		});
	}


	/**
	 * For a time in May: the day is set to May 1, two months back gives March 1, four forward
	 * gives July 1, so records from March 1 up to July 1 are grouped. Time of day is kept from
	 * forTime. The window also covers the overflow days shown from the neighbouring months.
	 */
	private void loadWorkouts(Context context, long forTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(forTime);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -2);
		long startTime = calendar.getTimeInMillis();
		calendar.add(Calendar.MONTH, 4);
		long endTime = calendar.getTimeInMillis();

		workoutsByDate = WorkoutDao.groupWorkoutsByDay(context, startTime, endTime);
	}


	/**
	 * Sunday is column 0 when weekStart is 0, since DAY_OF_WEEK runs from 1 (Sunday) to 7.
	 * Example: a 31-day month starting on Wednesday gives DAY_OF_WEEK 4, startOffset 3, totalSize
	 * 34 and 5 rows; position 0 is three days before the 1st.
	 */
	private void renderMonth(Context context, long forTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(forTime);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// Title text comes from the first of the month after TimeUtils.adjustTime, unlike the
		// plain render, which formats the date directly.
		monthTitle.setText(monthFormat.format(TimeUtils.adjustTime(calendar.getTime().getTime())));

		long firstDayInMonthMillis = calendar.getTimeInMillis();
		// Zero-based month index, passed to each day view with its day so the cell can compare the
		// two.
		int month = calendar.get(Calendar.MONTH);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek < 0) {
			dayOfWeek = 7;
		}
		int startOffset = dayOfWeek - weekStart;

		int daysInMonth = TimeUtils.getDaysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

		int totalSize = daysInMonth + startOffset;

		int totalRows = (totalSize % 7 == 0) ? (totalSize / 7) : ((totalSize / 7) + 1);

		calendarView.removeAllViews();

		// Cells are square and as wide as the first weekday header, so a header not yet laid out
		// gives width 0.
		int dayViewWidth = firstOfWeek.getWidth();
		int dayViewHeight = dayViewWidth;

		for (int i = 0; i < totalRows; i++) {
			LinearLayout rowView = new LinearLayout(context);
			rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rowView.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < 7; j++) {
				int position = i * 7 + j;
				long timeMillis = 0;
				if (position < startOffset) {
					// Cells before the 1st step back whole 24-hour days from the first-of-month
					// instant, and later cells step forward the same way.
					timeMillis = firstDayInMonthMillis - (startOffset - position) * 24L * 60 * 60 * 1000;
				} else {
					timeMillis = firstDayInMonthMillis + (position - startOffset) * 24L * 60 * 60 * 1000;
				}
				CalendarDay calendarDay = new CalendarDay(timeMillis);
				// Today is found by comparing day keys, so any time within the current day
				// matches.
				calendarDay.isToday = calendarDay.dateKey.equals(WorkoutDao.dayKey(System.currentTimeMillis()));
				// Days with no entry keep whatever workouts value CalendarDay starts with.
				if (workoutsByDate.containsKey(calendarDay.dateKey)) {
					calendarDay.workouts = workoutsByDate.get(calendarDay.dateKey);
				}
				CalendarDayView dayView = new CalendarDayView(context, dayViewWidth, dayViewHeight, month);
				dayView.setData(calendarDay);

				rowView.addView(dayView);
			}

			calendarView.addView(rowView);
		}
	}

	/**
	 * Builds the same grid as renderMonth but attaches no workouts, so it can run before
	 * workoutsByDate is loaded.
	 */
	private void renderMonthPlain(Context context, long forTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(forTime);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		monthTitle.setText(monthFormat.format(calendar.getTime()));

		long firstDayInMonthMillis = calendar.getTimeInMillis();
		int month = calendar.get(Calendar.MONTH);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek < 0) {
			dayOfWeek = 7;
		}
		int startOffset = dayOfWeek - weekStart;

		int daysInMonth = TimeUtils.getDaysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

		int totalSize = daysInMonth + startOffset;

		int totalRows = (totalSize % 7 == 0) ? (totalSize / 7) : ((totalSize / 7) + 1);

		calendarView.removeAllViews();

		int dayViewWidth = firstOfWeek.getWidth();
		int dayViewHeight = dayViewWidth;

		for (int i = 0; i < totalRows; i++) {
			LinearLayout rowView = new LinearLayout(context);
			rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rowView.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < 7; j++) {
				int position = i * 7 + j;
				long timeMillis = 0;
				if (position < startOffset) {
					timeMillis = firstDayInMonthMillis - (startOffset - position) * 24L * 60 * 60 * 1000;
				} else {
					timeMillis = firstDayInMonthMillis + (position - startOffset) * 24L * 60 * 60 * 1000;
				}
				CalendarDay calendarDay = new CalendarDay(timeMillis);
				calendarDay.isToday = calendarDay.dateKey.equals(WorkoutDao.dayKey(System.currentTimeMillis()));
				CalendarDayView dayView = new CalendarDayView(context, dayViewWidth, dayViewHeight, month);
				dayView.setData(calendarDay);

				rowView.addView(dayView);
			}

			calendarView.addView(rowView);
		}
	}
}
