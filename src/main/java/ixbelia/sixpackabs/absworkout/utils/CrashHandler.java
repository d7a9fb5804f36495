/*
 * Records an uncaught crash, then hands it to the default handler that was installed before this
 * one. It keeps a random install id and a crash counter in the "Global" preferences and reports
 * the error with both. It then checks the exception class, message, thread name and stack frames
 * to record ad errors or to turn off features through stored switches.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylalor.thirtydaylib.util.AdManager;
import com.cylalor.thirtydaylib.util.ErrorReporter;
import com.cylalor.thirtydaylib.util.EventLogger;

import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured in the constructor, so an instance must be built before it is installed as the
     * default handler, or it would delegate to itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context appContext;

    public CrashHandler(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The id is generated only when none is stored, so it stays the same across crashes.
        if (getAnrUuid(appContext).equals("")) {
            saveAnrUuid(context, new Random().nextLong() + "");
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Global",
                Context.MODE_PRIVATE);
    }

    public static String getAnrUuid(Context context) {
        return getPrefs(context).getString("anr_uuid", "");
    }

    public static void saveAnrUuid(Context context, String anrUuid) {
        // commit writes synchronously, which matters because the process may end right after the
        // crash handler runs.
        getPrefs(context).edit().putString("anr_uuid", anrUuid).commit();
    }

    public int getAnrTracker(Context context) {
        return getPrefs(context).getInt("anr_tracker", 0);
    }

    public void setAnrTracker(Context context, int anr_tracker) {
        getPrefs(context).edit().putInt("anr_tracker", anr_tracker).commit();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        int anrTime = getAnrTracker(appContext);
        // The first crash stores 1000 and each later one adds 1: 0 becomes 1000, then 1001. The
        // report uses the value read before the update, plus one.
        setAnrTracker(appContext, anrTime >= 1000 ? anrTime + 1 : 1000);
        ErrorReporter.report(appContext, ex, true, "ErrorCount: " + (anrTime + 1) + "\n\n" + CrashHandler.getAnrUuid(appContext));
        StackTraceElement[] arr = ex.getStackTrace();
        String errName = "";
        if (ex.getClass() != null) {
            errName = "" + ex.getClass().getName();
        }
        // Null-pointer and illegal-argument crashes count as ad errors when any frame comes from
        // the listed WebView or ads classes, or matches the given class fragment, method and line.
        if(errName.equals("java.lang.NullPointerException") || errName.equals("java.lang.IllegalArgumentException")){
            for (StackTraceElement element : arr) {
                String className = "" + element.getClassName();
                if(className.contains("zo") && element.getMethodName().equals("a") && element.getLineNumber() == 172){
                    AdManager.recordAdError(appContext);
                }
                if(className.contains("android.webkit.WebViewClassic")){
                    AdManager.recordAdError(appContext);
                }
                if(className.contains("com.google.android.gms.ads")){
                    AdManager.recordAdError(appContext);
                }
                if(className.contains("com.android.webview.chromium")){
                    AdManager.recordAdError(appContext);
                }
            }
        }else if(errName.equals("java.lang.SecurityException")){
            if(("" + ex.getMessage()).contains("READ_GSERVICES")){
                AdManager.recordAdError(appContext);
            }
        }
        if(errName.equals("java.lang.SecurityException")){
            for (StackTraceElement element : arr) {
                String className = "" + element.getClassName();
                if (className.contains("com.google.android.gms.analytics")) {
                    EventLogger.logAppStart(appContext);
                }
            }
        }

        if(("" + ex.getMessage()).contains("Cannot load WebView")){
            AdManager.recordAdError(appContext);
        }
        // A crash on a thread whose name contains AdWorker is also counted as an ad error.
        if (thread.getName() != null && thread.getName().contains("AdWorker")) {
            AdManager.recordAdError(appContext);
        }
        // Frames from matching library packages switch off the corresponding stored feature flag.
        for (StackTraceElement stackTraceElement : arr) {
            String className = "" + stackTraceElement.getClassName();
            if (className.contains("com.crashlytics.android") || className.contains("io.fabric.sdk.android")) {
                // 关闭 crashlytics
                ThirtyDayPrefs.setBoolean(appContext, "enable_fabric", false);
            }
            if(className.contains("mobvista")){
                //关闭 Mobvista
                ThirtyDayPrefs.setBoolean(appContext, "enable_mobvista", false);
            }
        }
        // A message that names JobStatus.getUid() turns off the job switch.
        if(("" + ex.getMessage()).contains("com.android.server.job.controllers.JobStatus.getUid()")){
            ThirtyDayPrefs.setBoolean(appContext,"enable_job",false);
        }
        //exit
        defaultHandler.uncaughtException(thread, ex);
    }

}
