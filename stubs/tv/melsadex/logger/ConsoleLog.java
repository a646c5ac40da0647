// Stand-in for the maker's logger module, which no registry serves: writes to android.util.Log.
package tv.melsadex.logger;

import android.util.Log;

public class ConsoleLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
