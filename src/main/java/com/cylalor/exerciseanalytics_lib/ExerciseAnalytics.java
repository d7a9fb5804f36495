/*
 * Builds exercise analytics events and sends each one both to FirebaseTracker under the name
 * "ExerciseAnalytics" and to logcat. Every public method ends in logEvent, which joins the ids
 * with "-" and puts the action in front. For example, logPause(ctx, 30, "5") sends "Pause-5-30".
 */
package com.cylalor.exerciseanalytics_lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrobex.firebase_analytics.FirebaseTracker;

public class ExerciseAnalytics {
    public static void logComplete(Context context,String... ids){
        logEvent(context,"Complete",ids);
    }

    /**
     * Converts the ints to strings and then logs them as Complete. A null array becomes a null
     * String[], which logEvent turns into "Complete-".
     */
    public static void logCompleteByIds(Context context,int... ids){
        logComplete(context,toStringArray(ids));
    }

    /**
     * 记录 Pause 事件，时长附加在 ids 之后
     * @param context
     * @param durationSeconds 时长
     */
    public static void logPause(Context context,long durationSeconds,String... ids) {
        try {
            // Copies the ids into an array one slot longer so the duration comes last. A null ids
            // array throws NullPointerException here, which the catch below swallows, so no event
            // is sent.
            String[] newIds = new String[ids.length+1];
            for(int i=0;i<ids.length;i++){
                newIds[i] = ids[i];
            }
            newIds[ids.length] = durationSeconds+"";

            logEvent(context,"Pause",newIds);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logEvent(Context context,String action,String... ids) {
        String idsStr = "";
        if (ids != null) {
            for (String id: ids) {
                // Each id gets a trailing "-", so ["3","7"] builds "3-7-".
                idsStr+=id+"-";
            }
            // Strips the final "-", giving "3-7". The check skips the substring when ids is empty,
            // since that would fail on "".
            if (!TextUtils.isEmpty(idsStr)) {
                idsStr = idsStr.substring(0,idsStr.length()-1);
            }
        }
        // With no ids the value is just the action plus "-", for example "Complete-".
        FirebaseTracker.logEvent(context,"ExerciseAnalytics",action+"-"+ idsStr);
        Log.e("--ExerciseAnalytics--", action +"---"+ idsStr);

    }

    private static String[] toStringArray(int[] intArr){
        String[] strings = null;
        if (intArr!=null){
            strings = new String[intArr.length];
            for (int i = 0;i<intArr.length;i++){
                strings[i] = intArr[i]+"";
            }
        }
        return strings;
    }
}
