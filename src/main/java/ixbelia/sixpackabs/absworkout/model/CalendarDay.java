package ixbelia.sixpackabs.absworkout.model;

import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.WorkoutRecord;

import java.util.List;

/**
 * One cell of the history calendar: its day, the key the workouts are grouped under, whether it
 * is today and the workouts done on it.
 */
public class CalendarDay {
    public long timeMillis;
    public String dateKey;
    public boolean isToday;
    public List<WorkoutRecord> workouts;

    public CalendarDay(long timeMillis) {
        this.timeMillis = timeMillis;
        this.dateKey = WorkoutDao.dayKey(timeMillis);
    }
}
