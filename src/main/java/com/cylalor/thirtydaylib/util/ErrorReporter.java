package com.cylalor.thirtydaylib.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReporter {

    /**
     * Appends the error, with the message and its stack trace, to crash.log in the storage
     * folder, where the feedback mail attaches it, and hands the text to the crash log.
     */
    public static void report(Context context, Throwable error, boolean fatal, String message) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String text = (fatal ? "FATAL " : "") + message + "\n" + trace + "\n";
        CrashLogger.getInstance().logCrashMessage(text);
        try (FileWriter out = new FileWriter(new File(StorageUtils.getStorageDir(context), "crash.log"), true)) {
            out.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
