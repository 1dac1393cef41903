package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

import com.obvomex.ObvoMex.AppDelegate;

import java.util.IllegalFormatException;

/**
 * The app's log. The first argument is a format TAG like "AppDelegate: %s" (the message goes in its place)
 * or a plain tag like "SocketIOService" (the message is written after it).
 * Lines go to android.util.Log and to the release logger that AppDelegate keeps, if any.
 */
public final class L {
    private static final String LOG_TAG = "ObvoMex";

    private L() {
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, message(format, args), null);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, message(format, args), null);
    }

    public static void w(String format, Object... args) {
        log(Log.WARN, message(format, args), null);
    }

    public static void w(Throwable throwable) {
        log(Log.WARN, String.valueOf(throwable), throwable);
    }

    public static void w(String tag, Throwable throwable) {
        log(Log.WARN, message(tag, String.valueOf(throwable)), throwable);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, message(format, args), null);
    }

    public static void e(Throwable throwable) {
        log(Log.ERROR, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, Throwable throwable) {
        log(Log.ERROR, message(tag, String.valueOf(throwable)), throwable);
    }

    private static String message(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        if (format != null && format.indexOf('%') >= 0) {
            try {
                return String.format(format, args);
            } catch (IllegalFormatException e) {
                // not a format: write the arguments after it
            }
        }
        StringBuilder builder = new StringBuilder(String.valueOf(format)).append(':');
        for (Object arg : args) {
            builder.append(' ').append(arg);
        }
        return builder.toString();
    }

    private static void log(int priority, String message, Throwable throwable) {
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(priority, LOG_TAG, text);
        Logger releaseLogger = AppDelegate.getInstance().getReleaseLogger();
        if (releaseLogger != null) {
            releaseLogger.log(priority, LOG_TAG, message, throwable);
        }
    }
}
