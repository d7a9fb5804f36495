/*
 * Saves and reads workout history rows in the workout table, which is opened through
 * WorkoutDbHelper. Each method opens its own helper and database and closes the cursor, database
 * and helper in finally. Each cursor row becomes a WorkoutRecord whose type is the row's _id.
 * Errors are logged through EventLogger and leave an empty or default result. Column temp4 holds
 * the end time and drives ordering, range filters and day or week grouping. loadWorkoutPage builds
 * a paged list that mixes week header TimeRange items with the records under them.
 */
package com.cylalor.thirtydaylib.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylalor.thirtydaylib.model.BaseItem;
import com.cylalor.thirtydaylib.model.TimeRange;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class WorkoutDao {
    public static boolean saveWorkout(Context context, WorkoutRecord workoutRecord) {
        SQLiteDatabase db = null;
        WorkoutDbHelper workoutDbHelper = null;
        long result;
        try {
            workoutDbHelper = new WorkoutDbHelper(context);
            db = workoutDbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", workoutRecord.getDate());
            contentValues.put("during", workoutRecord.getDuration());
            contentValues.put("category", workoutRecord.getCategory());
            contentValues.put("level", workoutRecord.getLevel());
            contentValues.put("day", workoutRecord.getDay());
            contentValues.put("temp4", workoutRecord.getEndTime());
            contentValues.put("temp5", workoutRecord.getCurrentExercise());
            contentValues.put("temp6", workoutRecord.getTotalExercise());
            contentValues.put("temp1", workoutRecord.getTag());
            // Title and subtitle are written to temp2 and temp3, but none of the read methods here
            // loads them back.
            contentValues.put("temp2", workoutRecord.getTitle());
            contentValues.put("temp3", workoutRecord.getSubtitle());
            // An existing row id means the record is updated instead of inserted
            if (workoutRecord.getType() != -1) {
                // The row is matched by putting the type value straight into the where clause as
                // its _id.
                result = db.update("workout", contentValues, "_id=" + workoutRecord.getType(), null);
            } else {
                result = db.insert("workout", null, contentValues);
            }
        } catch (Exception e) {
            EventLogger.logError(context, "DataBaseUtils-1", e, false);
            e.printStackTrace();
            result = -1;
        } finally {
            if (db != null) {
                db.close();
            }
            if (workoutDbHelper != null) {
                workoutDbHelper.close();
            }
        }
        // Success means the result is not -1. Insert returns -1 on failure and the catch also sets
        // -1, while update returns the number of changed rows, so an update that matches no row
        // still returns true.
        return result != -1;
    }

    public static List<WorkoutRecord> loadWorkouts(Context context, boolean longAsc) {
        SQLiteDatabase db = null;
        List<WorkoutRecord> records = new ArrayList<>();
        Cursor cursor = null;
        WorkoutDbHelper workoutDbHelper = null;
        try {
            workoutDbHelper = new WorkoutDbHelper(context);
            db = workoutDbHelper.getReadableDatabase();
            // Rows are ordered by end time, not by the date column; passing true gives the oldest
            // first.
            String orderBy = longAsc ? "temp4 asc" : "temp4 desc";
            cursor = db.query("workout", null, null, null, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The row's _id becomes the record's type, which saveWorkout uses to choose an
                    // update over an insert.
                    int type = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String tag = cursor.getString(cursor.getColumnIndex("temp1"));
                    records.add(new WorkoutRecord(type, uid, date, endTime, duration, category, level, day, currentExercise, totalExercise, tag));
                }
            }
        } catch (Exception e) {
            EventLogger.logError(context, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (workoutDbHelper != null) {
                workoutDbHelper.close();
            }
        }
        return records;
    }

    public static WorkoutRecord loadLatestWorkout(Context context) {
        List<WorkoutRecord> workouts = loadWorkouts(context, false);
        // With newest-first ordering, the first element has the latest end time. An empty table
        // gives a newly built WorkoutRecord rather than null.
        return (workouts == null || workouts.size() <= 0) ? new WorkoutRecord() : workouts.get(0);
    }

    public static List<WorkoutRecord> loadWorkoutsInRange(Context context, long startTime, long endTime) {
        SQLiteDatabase db = null;
        List<WorkoutRecord> records = new ArrayList<>();
        Cursor cursor = null;
        WorkoutDbHelper workoutDbHelper = null;
        try {
            workoutDbHelper = new WorkoutDbHelper(context);
            db = workoutDbHelper.getReadableDatabase();
            // Both bounds are inclusive and filter on end time, but rows come back sorted by the
            // date column, newest first.
            cursor = db.query("workout", null, "temp4 >= " + startTime + " and temp4 <= " + endTime, null, null, null, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTimeTmp = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String tag = cursor.getString(cursor.getColumnIndex("temp1"));
                    records.add(new WorkoutRecord(type, uid, date, endTimeTmp, duration, category, level, day, currentExercise, totalExercise, tag));
                }
            }
        } catch (Exception e) {
            EventLogger.logError(context, "DataBaseUtils-4", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (workoutDbHelper != null) {
                workoutDbHelper.close();
            }
        }
        return records;
    }

    public static HashMap<String, ArrayList<WorkoutRecord>> groupWorkoutsByDay(Context context, long startTime, long endTime) {
        HashMap<String, ArrayList<WorkoutRecord>> workoutsByDay = new HashMap<>();
        List<WorkoutRecord> records = loadWorkoutsInRange(context, startTime, endTime);
        for (WorkoutRecord workoutRecord : records) {
            // Records that share a dayKey collect in one list, in the order loadWorkoutsInRange
            // returned them.
            String dayKey = dayKey(workoutRecord.getEndTime());
            ArrayList<WorkoutRecord> workoutRecordList = workoutsByDay.get(dayKey);
            if (workoutRecordList == null) {
                workoutRecordList = new ArrayList<>();
            }
            workoutRecordList.add(workoutRecord);
            workoutsByDay.put(dayKey, workoutRecordList);
        }
        return workoutsByDay;
    }

    /**
     * The key uses the default time zone's calendar fields without padding, and Calendar.MONTH
     * counts from 0, so the 7th day of a year's first month gives "Y-0-7". These keys don't sort
     * by date as text; for example "Y-10-1" sorts before "Y-2-1".
     */
    public static String dayKey(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        return calendar.get(Calendar.YEAR) + "-" + month + "-" + day;
    }

    public static TimeRange loadWorkoutStats(Context context, long startTime, long endTime) {
        TimeRange stats = new TimeRange();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        WorkoutDbHelper workoutDbHelper = null;
        try {
            workoutDbHelper = new WorkoutDbHelper(context);
            db = workoutDbHelper.getReadableDatabase();
            // An aggregate query without GROUP BY returns exactly one row, so the count first set
            // from getCount() is 1 and is then replaced by c. When no row matches, c is 0 and d is
            // SQL NULL.
            cursor = db.rawQuery("select count(*) as c,sum(during) as d from workout as total where temp4 >= " + startTime + " and temp4 <= " + endTime, null);
            stats.setCount(cursor.getCount());
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int count = cursor.getInt(cursor.getColumnIndex("c"));
                // The summed duration is read as an int and stored as the range's current value.
                int totalDuration = cursor.getInt(cursor.getColumnIndex("d"));
                stats.setCount(count);
                stats.setCurrent(totalDuration);
            }
        } catch (Exception e) {
            EventLogger.logError(context, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (workoutDbHelper != null) {
                workoutDbHelper.close();
            }
        }
        return stats;
    }

    /**
     * page goes straight into OFFSET, so it is a row offset, not a page number: limit 20 with page
     * 40 returns rows 41 to 60 by end time descending. lastRange is the previous page's last
     * header, which lets a week that spans two pages keep one header.
     */
    public static List<BaseItem> loadWorkoutPage(Context context, TimeRange lastRange, int page, int limit) {
        SQLiteDatabase db = null;
        List<BaseItem> items = new ArrayList<>();
        Cursor cursor = null;
        WorkoutDbHelper workoutDbHelper = null;
        try {
            workoutDbHelper = new WorkoutDbHelper(context);
            db = workoutDbHelper.getReadableDatabase();
            cursor = db.query("workout", null, null, null, null, null, "temp4 desc limit " + limit + " offset " + page);
            if (cursor != null) {
                TimeRange currentRange = lastRange;
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String tag = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord workoutRecord = new WorkoutRecord(type, uid, date, endTime, duration, category, level, day, currentExercise, totalExercise, tag);
                    // Record items get index 2 and week headers get index 1 below, which tells the
                    // two kinds apart in the returned list.
                    workoutRecord.setIndex(2);
                    // Bounds of the week that contains this record
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endTime);
                    // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this steps back to
                    // Sunday; a Wednesday (4) moves by -3 days.
                    calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long startOfWeekMillis = calendar.getTimeInMillis();
                    // The calendar now sits on Sunday, where DAY_OF_WEEK is 1, so this moves 6
                    // days ahead to Saturday, and the range ends at that day's last millisecond.
                    calendar.add(Calendar.DAY_OF_MONTH, 7 - calendar.get(Calendar.DAY_OF_WEEK));
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    long endOfWeekMillis = calendar.getTimeInMillis();
                    // A new week starts a new header entry with that week's totals
                    if (currentRange == null || !currentRange.isInRange(endTime)) {
                        currentRange = new TimeRange(startOfWeekMillis, endOfWeekMillis);
                        TimeRange weekStats = loadWorkoutStats(context, startOfWeekMillis, endOfWeekMillis);
                        currentRange.setIndex(1);
                        if (weekStats != null) {
                            currentRange.setCurrent(weekStats.getCurrent());
                            currentRange.setCount(weekStats.getCount());
                        }
                        items.add(currentRange);
                    }
                    items.add(workoutRecord);
                }
            }
        } catch (Exception e) {
            EventLogger.logError(context, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (workoutDbHelper != null) {
                workoutDbHelper.close();
            }
        }
        return items;
    }
}
