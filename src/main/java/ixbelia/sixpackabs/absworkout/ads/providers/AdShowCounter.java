/*
 * Records interstitial shows in the shared ad preferences: the time of the latest show and a count
 * for the current day. Both writes use apply. The count is stored as a JSON string holding a
 * yyyy-MM-dd date and a count. The count restarts at 1 whenever the stored date is not today.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AdShowCounter {
    private static AdShowCounter instance;

    public static final String PREF_LAST_SHOW_TIME = "last_interstitial_ad_show_time";

    private int lastShownDay = -1;
    private int maxDailyShows = -1;
    private int minIntervalShows = -1;

    public static synchronized AdShowCounter getInstance() {
        if(instance == null) {
            instance = new AdShowCounter();
        }
        return instance;
    }

    public void recordShown(Context context) {
        com.obrobex.baseadlib.util.AdSettings.getPreferences(context).edit()
                .putLong(PREF_LAST_SHOW_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Example: a stored time equal to today's formatted date with count 2 writes count 3; any
     * other stored date, or no stored string, writes count 1.
     */
    public void incrementDailyCount(Context context) {
        JSONObject adCountObj = new JSONObject();
        String adCountStr = com.obrobex.baseadlib.util.AdSettings.getPreferences(context).getString("interstitialad_show_count","");
        try {
            if (!adCountStr.equals("")) {
                JSONObject savedCount=new JSONObject(adCountStr);
                if(savedCount.getString("time").equals(formatDate(getTodayMillis()))){
                    adCountObj.put("time", savedCount.getString("time"));
                    adCountObj.put("count", savedCount.getInt("count")+1);
                }else{
                    adCountObj.put("time", formatDate(getTodayMillis()));
                    adCountObj.put("count", 1);
                }
            } else {
                adCountObj.put("time", formatDate(getTodayMillis()));
                adCountObj.put("count", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.obrobex.baseadlib.util.AdSettings.getPreferences(context).edit().putString("interstitialad_show_count", adCountObj.toString()).apply();
    }

    /**
     * Midnight at the start of today in the device's default time zone.
     */
    private long getTodayMillis(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),0,0,0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private String formatDate(long dateMillis){
        // Locale.ENGLISH keeps the formatted date the same on every device locale, so stored and
        // current dates compare equal.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        java.util.Date nowDate = new java.util.Date();
        nowDate.setTime(dateMillis);
        return formatter.format(nowDate);
    }
}
