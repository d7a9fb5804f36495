/*
 * Keeps a weight log stored in preferences as a JSON array of objects with date and weight fields,
 * and turns it into pairs sorted by date. getLatestWeight builds on getWeightData and takes the
 * last pair after sorting, so the nested comparator decides which entry counts as latest.
 */
package com.cylalor.thirtydaylib.config;

import android.content.Context;
import android.support.v4.util.Pair;

import com.cylalor.thirtydaylib.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeightHistory {

    public static List<Pair<Long, Double>> getWeightData(Context context) {
        List<Pair<Long, Double>> weightData = new ArrayList<>();
        String weightDataStr = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(weightDataStr);
            for (int i = 0; i < array.length(); i++) {
                // Parsing stops at the first entry that lacks a numeric date or weight: pairs read
                // before it are kept and the rest are dropped.
                JSONObject object = array.getJSONObject(i);
                long date = object.getLong("date");
                double weight = object.getDouble("weight");
                weightData.add(new Pair<>(date, weight));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorts oldest first, and Collections.sort is stable, so entries that share a date keep
        // their stored order.
        Collections.sort(weightData, new DateComparator());
        return weightData;
    }

    public static double getLatestWeight(Context context) {
        List<Pair<Long, Double>> weightData = getWeightData(context);
        // An empty log gives 0, which callers cannot tell apart from a recorded weight of 0.
        double weight = 0;
        try {
            if (weightData.size() > 0) {
                Pair<Long, Double> latest = weightData.get(weightData.size() - 1);
                weight = latest.second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }


    static class DateComparator implements Comparator<Pair<Long, Double>> {

        @Override
        public int compare(Pair<Long, Double> a, Pair<Long, Double> b) {
            return compareByDate(a, b);
        }

        /**
         * Oldest first; equal dates compare as 0.
         */
        public int compareByDate(Pair<Long, Double> a, Pair<Long, Double> b) {
            if (a.first.equals(b.first)) {
                return 0;
            } else if (a.first >= b.first) {
                return 1;
            } else {
                return -1;
            }
        }
    }

}
