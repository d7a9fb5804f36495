/*
 * Keeps a weight log as one JSON array string under the "data_weight" key in ThirtyDayPrefs, each
 * entry holding date, weight and an optional height. Readers parse the whole array into UserStatus
 * objects and sort them by ascending date with DateComparator; writers parse it, insert or replace
 * the entry for one date, and write the whole string back. Entries without height read as height
 * 0.
 */
package ixbelia.sixpackabs.absworkout.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ixbelia.sixpackabs.absworkout.model.UserStatus;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

public class WeightRepository {
    public static List<UserStatus> getAllWeights(Context context) {
        List<UserStatus> weights = new ArrayList<>();
        // The "[]" default makes a first run return an empty list. Parsing stops at the first
        // malformed entry; the entries read before it are still sorted and returned.
        String json = ThirtyDayPrefs.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                long date = jsonObject.getLong("date");
                double w = jsonObject.getDouble("weight");
                double h = 0;
                if (jsonObject.has("height")) {
                    h = jsonObject.getDouble("height");
                }

                UserStatus s = new UserStatus(h, w, date);
                weights.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(weights, new DateComparator());
        return weights;
    }

    public static List<UserStatus> getWeightsBetween(Context context, long beginTime, long endTime) {
        List<UserStatus> weights = new ArrayList<>();

        String json = ThirtyDayPrefs.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                long date = jsonObject.getLong("date");
                double w = jsonObject.getDouble("weight");
                double h = 0;
                if (jsonObject.has("height")) {
                    h = jsonObject.getDouble("height");
                }

                // Both bounds are inclusive. The check comes after parsing, so a malformed entry
                // outside the range still ends the loop.
                if (date < beginTime || date > endTime) {
                    continue;
                }

                UserStatus s = new UserStatus(h, w, date);
                weights.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(weights, new DateComparator());
        return weights;
    }

    public static boolean saveWeight(Context context, long date, double weight) {
        String json = ThirtyDayPrefs.getString(context, "data_weight", "[]");
        List<UserStatus> weights = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);
            int index = -1;

            // If several entries share the date, index ends on the last of them and only that one
            // is replaced.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                long d = jsonObject.getLong("date");
                double w = jsonObject.getDouble("weight");
                double h = 0;
                if (jsonObject.has("height")) {
                    h = jsonObject.getDouble("height");
                }

                if (d == date) {
                    index = i;
                }

                UserStatus s = new UserStatus(h, w, d);
                weights.add(s);
            }

            double lastHeight = 0;
            if (weights.size() > 0) {
                // Height comes from the last entry in stored array order, not the newest date, and
                // is written with the new weight.
                lastHeight = weights.get(weights.size() - 1).height;
            }

            // Example: stored [{date 1, weight 70, height 175}, {date 2, weight 71, height 176}]
            // and saveWeight(1, 69) finds index 0 and lastHeight 176, removes the first entry,
            // appends {1, 69, 176} and rewrites the array as [{2, 71, 176}, {1, 69, 176}]; a date
            // not yet stored is just appended.
            if (index == -1) {
                JSONObject newItem = new JSONObject().put("date", date).put("weight", weight).put("height", lastHeight);
                array.put(newItem);
            } else {
                // weights mirrors the array position for position, so the array index removes the
                // matching entry; with a List of UserStatus, remove(int) removes by position.
                weights.remove(index);
                UserStatus status = new UserStatus(lastHeight, weight, date);
                weights.add(status);

                array = new JSONArray();
                for (UserStatus s : weights) {
                    JSONObject newItem = new JSONObject().put("date", s.date).put("weight", s.weight).put("height", s.height);
                    array.put(newItem);
                }
            }

            ThirtyDayPrefs.setString(context, "data_weight", array.toString());
            return true;
        } catch (Exception e) {
            // A failure before setString leaves the stored string unchanged and returns false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like saveWeight but stores the given height instead of copying the last one; a replaced
     * entry likewise moves to the end of the array.
     */
    public static boolean saveWeightWithHeight(Context context, long date, double weight, double height) {
        String json = ThirtyDayPrefs.getString(context, "data_weight", "[]");
        List<UserStatus> weights = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);
            int index = -1;

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                long d = jsonObject.getLong("date");
                double w = jsonObject.getDouble("weight");
                double h = 0;
                if (jsonObject.has("height")) {
                    h = jsonObject.getDouble("height");
                }

                if (d == date) {
                    index = i;
                }

                UserStatus s = new UserStatus(h, w, d);
                weights.add(s);
            }

            if (index == -1) {
                JSONObject newItem = new JSONObject().put("date", date).put("weight", weight).put("height", height);
                array.put(newItem);
            } else {
                weights.remove(index);
                UserStatus status = new UserStatus(height, weight, date);
                weights.add(status);

                array = new JSONArray();
                for (UserStatus s : weights) {
                    JSONObject newItem = new JSONObject().put("date", s.date).put("weight", s.weight).put("height", s.height);
                    array.put(newItem);
                }
            }

            ThirtyDayPrefs.setString(context, "data_weight", array.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static double getLatestWeight(Context context) {
        List<UserStatus> list = getAllWeights(context);
        double weight = 0;
        try {
            if (list.size() > 0) {
                // The list is sorted ascending, so the last element has the newest date; 0 is
                // returned when nothing is stored.
                weight = list.get(list.size() - 1).weight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * Needs an exact date match and returns the first entry in array order that has it; with no
     * match or a parse failure it falls back to ThirtyDayPrefs.getLastInputWeight.
     */
    public static double getWeightOn(Context context, long date) {
        String json = ThirtyDayPrefs.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                long d = jsonObject.getLong("date");
                double w = jsonObject.getDouble("weight");
                if (date == d) {
                    return w;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ThirtyDayPrefs.getLastInputWeight(context);
    }

    // Orders entries by ascending date; equal dates give 0
    static class DateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDate((UserStatus) o1, (UserStatus) o2);
        }

        public int compareByDate(UserStatus userStatus1, UserStatus userStatus2) {
            // Comparing with > and < returns -1, 0 or 1 directly, so no long difference has to be
            // narrowed to int.
            return userStatus1.date > userStatus2.date ? 1 : (userStatus1.date < userStatus2.date ? -1 : 0);
        }
    }
}
