/*
 * Opens a mail composer prefilled with a support address, a subject built from the app name, and a
 * body ending in a device summary: app version, model, OS release, screen size, locale and time
 * zone. When the storage permission is granted and a crash.log exists in the directory from
 * StorageUtils, that file is attached through EXTRA_STREAM. Both senders first target a mail
 * package chosen through AppChecker. On ActivityNotFoundException they resend the same intent with
 * no package, so the system can pick a handler. Failures go to EventLogger.logError and are
 * printed, never thrown to the caller.
 */
package com.cylalor.thirtydaylib.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cylalor.thirtydaylib.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class EmailUtils {


    /**
     * The body starts with two blank lines for the user to type above, followed by the feedback
     * text resource and the device summary. The version string also carries the version property
     * from the config.properties asset when one exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void sendFeedbackEmail(Context context) {
        boolean hasPermission = hasStoragePermission(context);
        ArrayList<Uri> uris = new ArrayList<>();
        if (hasPermission) {
            String storageDir = StorageUtils.getStorageDir(context);
            // A missing log leaves uris empty; permission alone decides whether EXTRA_STREAM is
            // set below.
            File log = new File(storageDir + "/crash.log");
            if (log != null && log.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(context,
                            "ixbelia.sixpackabs.absworkout.fileprovider", log);
                    uris.add(fileUri);
                } else {
                    uris.add(Uri.fromFile(log));
                }
            }
        }

        String appName = "";
        try {
            Properties properties = new Properties();
            try {
                // A missing or unreadable asset is printed and ignored, leaving properties empty
                // so the suffix below stays empty.
                InputStream ins = context.getAssets().open("config.properties");
                properties.load(ins);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String publish_flag = "";
            if (properties.containsKey("version")) {
                publish_flag = properties.getProperty("version");
            }
            // Version name plus the optional suffix, e.g. versionName 2.1 and version property b
            // give v2.1b; if the package lookup fails, appName stays empty.
            appName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName + publish_flag;
        } catch (PackageManager.NameNotFoundException e) {
            EventLogger.logError(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n\n");
        stringBuffer.append(context.getString(R.string.td_feedback_mail_text));

        stringBuffer.append("(App " + appName);
        stringBuffer.append(", Model " + android.os.Build.MODEL);
        stringBuffer.append(", OS v" + android.os.Build.VERSION.RELEASE);
        stringBuffer.append(", Screen ");
        // Screen size in pixels as width x height, e.g. 1080x1920, read from the current display
        // metrics.
        stringBuffer.append((context.getResources().getDisplayMetrics().widthPixels + "x" +
                context.getResources().getDisplayMetrics().heightPixels));
        stringBuffer.append(", ");
        Locale currentLocale = context.getResources().getConfiguration().locale;
        stringBuffer.append(currentLocale.getLanguage() + " _ " + currentLocale.getCountry());
        stringBuffer.append(", ");
        // Short standard-time name of the default time zone; daylight saving is ignored because
        // the first argument is false.
        stringBuffer.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        stringBuffer.append(")");

        System.out.println(stringBuffer.toString());
        // The subject resource is a format pattern whose placeholder receives the app name.
        String title = String.format(context.getString(R.string.td_feedback_email_title),
                context.getString(R.string.app_name));
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("application/octet-stream");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
            if (hasPermission)
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // Gmail is preferred, then the stock email app; if neither is reported installed, the
            // intent stays unbound and the system resolves it.
            if (AppChecker.getInstance().isGmailInstalled(context)) {
                sendIntent.setPackage("com.google.android.gm");
            } else if (AppChecker.getInstance().isEmailAppInstalled(context)) {//email app
                sendIntent.setPackage("com.android.email");
            }
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // The targeted package could not take the intent, so the retry rebuilds it without
            // setPackage and any matching app may handle it.
            EventLogger.logError(context, "EmailUtils-2", e, false);
            try {
                e.printStackTrace();
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("application/octet-stream");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
                if (hasPermission)
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                context.startActivity(sendIntent);
            } catch (ActivityNotFoundException e1) {
                // Reaching here means no app handles the send at all; the failure is logged and
                // dropped.
                EventLogger.logError(context, "EmailUtils-3", e, false);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same flow as sendFeedbackEmail, but the caller's text comes first in the body and the
     * version string carries no config.properties suffix. The device summary also gets extra fixed
     * fields before it closes with "):".
     */
    public static void sendFeedbackEmailWithText(Context context, String emailText) {
        boolean hasPermission = hasStoragePermission(context);
        ArrayList<Uri> uris = new ArrayList<>();
        if (hasPermission) {
            String storageDir = StorageUtils.getStorageDir(context);
            File log = new File(storageDir + "/crash.log");
            if (log != null && log.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(context,
                            "ixbelia.sixpackabs.absworkout.fileprovider",
                            log);
                    uris.add(fileUri);
                } else {
                    uris.add(Uri.fromFile(log));
                }
            }
        }

        String appName = "";
        try {
            appName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            EventLogger.logError(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(emailText);
        stringBuffer.append("\n\n");
        stringBuffer.append(context.getString(R.string.td_feedback_mail_text));
        stringBuffer.append("(App " + appName);
        stringBuffer.append(", Model " + android.os.Build.MODEL);
        stringBuffer.append(", OS v" + android.os.Build.VERSION.RELEASE);
        stringBuffer.append(", Screen ");
        stringBuffer.append((context.getResources().getDisplayMetrics().widthPixels + "x" +
                context.getResources().getDisplayMetrics().heightPixels));
        stringBuffer.append(", ");
        Locale currentLocale = context.getResources().getConfiguration().locale;
        stringBuffer.append(currentLocale.getLanguage() + " _ " + currentLocale.getCountry());
        stringBuffer.append(", ");
        stringBuffer.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        stringBuffer.append(", ");
        stringBuffer.append("engine " + " " + " / " + " ");
        stringBuffer.append(", ");
        stringBuffer.append(", ");
        stringBuffer.append("):");

        System.out.println(stringBuffer.toString());
        String title = String.format(context.getString(R.string.td_feedback_email_title),
                context.getString(R.string.app_name));
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("application/octet-stream");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
            if (hasPermission)
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            if (AppChecker.getInstance().isGmailInstalled(context)) {
                sendIntent.setPackage("com.google.android.gm");
            } else if (AppChecker.getInstance().isEmailAppInstalled(context)) {//email app
                sendIntent.setPackage("com.android.email");
            }
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            EventLogger.logError(context, "EmailUtils-2", e, false);
            try {
                e.printStackTrace();
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("application/octet-stream");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
                if (hasPermission)
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                context.startActivity(sendIntent);
            } catch (ActivityNotFoundException e1) {
                EventLogger.logError(context, "EmailUtils-3", e, false);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Called once per send: true only when WRITE_EXTERNAL_STORAGE is granted, and only then is the
     * crash log looked up and EXTRA_STREAM set.
     */
    public static boolean hasStoragePermission(Context context) {
        // -100 stands for "no context", which never equals PERMISSION_GRANTED
        return (context != null ? android.support.v4.content.ContextCompat.checkSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE") : -100) == PackageManager.PERMISSION_GRANTED;
    }


}
