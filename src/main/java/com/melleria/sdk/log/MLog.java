/*
 * Each record first passes a priority filter, then may be printed to logcat with the thread name,
 * then goes to every registered exporter with one timestamp per record. A single Settings instance
 * is shared: init ignores its context and, like getSetting, returns it, so changes apply to all
 * later calls. A thread-local flag keeps exporter dispatch from nesting on one thread, and an
 * exporter that throws is reported to logcat without stopping the others.
 */
package com.melleria.sdk.log;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log. It works before {@link #init(Context)}; every record goes to each exporter,
 * whether or not it is printed to logcat.
 */
public class MLog {

    private static final String DEFAULT_TAG = "MelleRiaSdk";
    private static final Settings SETTINGS = new Settings();
    /**
     * Copy-on-write: the loop in log() walks a snapshot, so an exporter added mid-dispatch first
     * sees the next record.
     */
    private static final List<Exporter> EXPORTERS = new CopyOnWriteArrayList<>();
    /**
     * Per thread, so one thread's dispatch does not silence records logged on another.
     */
    private static final ThreadLocal<Boolean> EXPORTING = new ThreadLocal<>();

    public static Settings init(Context context) {
        return SETTINGS;
    }

    public static Settings getSetting() {
        return SETTINGS;
    }

    public static void addExporter(Exporter exporter) {
        // Duplicates by equals and null are skipped, so each exporter receives a record once.
        if (exporter != null && !EXPORTERS.contains(exporter)) {
            EXPORTERS.add(exporter);
        }
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String msg, Throwable t) {
        log(Log.DEBUG, DEFAULT_TAG, msg + "\n" + stackTrace(t));
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, DEFAULT_TAG, stackTrace(t));
    }

    public static void e(String msg, Throwable t) {
        log(Log.ERROR, DEFAULT_TAG, msg + "\n" + stackTrace(t));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg + "\n" + stackTrace(t));
    }

    private static String stackTrace(Throwable t) {
        if (t == null) {
            // A null throwable becomes the text null so the message is still logged.
            return "null";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static void log(int priority, String tag, String msg) {
        // Filters before logcat and exporters alike; e.g. logPriority(Log.WARN) drops d and i, as
        // DEBUG 3 and INFO 4 are below WARN 5.
        if (priority < SETTINGS.logPriority) {
            return;
        }
        if (SETTINGS.printToLogcat) {
            // Simple mode wins over showThreadInfo; otherwise a message logged on main becomes
            // [main] msg.
            String text = SETTINGS.showThreadInfo && !SETTINGS.simpleMode
                    ? "[" + Thread.currentThread().getName() + "] " + msg : msg;
            Log.println(priority, tag, String.valueOf(text));
        }
        // an exporter that logs from inside log() does not reach the exporters again
        if (Boolean.TRUE.equals(EXPORTING.get())) {
            return;
        }
        EXPORTING.set(true);
        try {
            long now = System.currentTimeMillis();
            for (Exporter exporter : EXPORTERS) {
                try {
                    exporter.log(priority, tag, new String[]{tag}, new String[]{msg}, now);
                } catch (Throwable t) {
                    // Goes straight to Log, not log(), so reporting a failure cannot reach
                    // exporters again.
                    Log.e(DEFAULT_TAG, "exporter failed", t);
                }
            }
        } finally {
            // Cleared in finally so this thread reaches exporters again on its next record.
            EXPORTING.set(false);
        }
    }

    public static class Settings {
        private boolean showThreadInfo;
        private int logPriority = Log.VERBOSE;
        private boolean simpleMode;
        private boolean printToLogcat = true;

        public Settings showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Settings logPriority(int logPriority) {
            this.logPriority = logPriority;
            return this;
        }

        public Settings methodCount(int methodCount) {
            return this;
        }

        public Settings simpleMode(boolean simpleMode) {
            this.simpleMode = simpleMode;
            return this;
        }

        public Settings printToLogcat(boolean printToLogcat) {
            this.printToLogcat = printToLogcat;
            return this;
        }
    }
}
