package com.obvomex.ObvoMex.utils.logs;

/**
 * The release logger that AppDelegate keeps: L hands it every line it logs.
 */
public interface Logger {

    /**
     * @param priority one of android.util.Log's priorities (Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
     * @param tag      the log tag
     * @param message  the formatted message
     * @param throwable the throwable logged with the message, or null
     */
    void log(int priority, String tag, String message, Throwable throwable);
}
