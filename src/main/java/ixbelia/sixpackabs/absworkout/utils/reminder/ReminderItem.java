/*
 * Holds one reminder: a time of day, a seven-slot weekday repeat mask and an enabled flag. It
 * converts to and from the JSON objects the adapter stores as a list. isScheduledAt checks whether
 * a given instant falls in this reminder's minute on one of its repeat days.
 */
package ixbelia.sixpackabs.absworkout.utils.reminder;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderItem {
    /**
     * Set to -1 until a time is set. Loading from JSON replaces it, with 0 when the key is
     * missing.
     */
    public int hour = -1;
    public int minute = -1;
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one as used in isScheduledAt.
     */
    public boolean[] repeat = new boolean[7];
    public boolean isSelected;

    public ReminderItem() {
    }

    public ReminderItem(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    public void fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                hour = jsonObject.optInt("hour");
                minute = jsonObject.optInt("minute");
                isSelected = jsonObject.optBoolean("isSelected");
                // A missing repeat array leaves the days as they were, which is all false for a
                // new item. A non-boolean entry throws JSONException, which ends the loop with the
                // earlier days already copied.
                JSONArray jr = jsonObject.optJSONArray("repeat");
                if(jr!=null){
                    for (int i =0; i < jr.length(); i ++) {
                        repeat[i] = jr.getBoolean(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hour", hour);
            jsonObject.put("minute", minute);
            jsonObject.put("isSelected", isSelected);
            JSONArray jr = new JSONArray();
            for (boolean is : repeat) {
                jr.put(is);
            }
            jsonObject.put("repeat", jr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Compares only hour and minute, so any second within the matching minute counts. For example,
     * a 07:30 reminder with repeat[1] set matches Monday 07:30:45.
     */
    public boolean isScheduledAt(Context context, long timeMillis) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day runs from 0 to 6 and
            // indexes repeat directly.
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // 当前星期
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // 当前小时
            int currentMinute = calendar.get(Calendar.MINUTE);
            // 当前分钟

            return this.hour == currentHour && this.minute == currentMinute
                    && this.repeat[day];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when the lookup throws, so a failure counts as not scheduled.
        return false;
    }

}
