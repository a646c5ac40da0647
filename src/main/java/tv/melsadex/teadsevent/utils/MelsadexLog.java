/*
 * Writes to the Android log only when the static level's number is at or below the message's
 * level. With the default of error (5), verbose (1) and debug (2) calls are dropped and only error
 * calls print.
 */
package tv.melsadex.teadsevent.utils;

import android.util.Log;

public class MelsadexLog {

    /**
     * Setting none (6) silences all three methods, since no message level reaches 6.
     */
    private static LogLevel level = LogLevel.error;

    public enum LogLevel {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
        none(6);

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static void verbose(String tag, String msg) {
        if (level.getValue() <= LogLevel.verbose.getValue()) {
            Log.v(buildTag(tag), msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (level.getValue() <= LogLevel.debug.getValue()) {
            Log.d(buildTag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level.getValue() <= LogLevel.error.getValue()) {
            Log.e(buildTag(tag), msg);
        }
    }

    /**
     * Every tag gets the "melsadex#" prefix; a null tag yields the prefix alone.
     */
    private static String buildTag(String tag) {
        String name = "melsadex#";
        if (tag != null) {
            name += tag;
        }
        return name;
    }
}
