/*
 * Answers two network questions from a Context: whether the active network is connected, and which
 * User-Agent string to send.
 */
package tv.melsadex.teadsevent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectionHelper {

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline instead
        // of throwing.
        NetworkInfo activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The system's HTTP agent, or a plain one naming the Android version when it has none.
     */
    public static String getUserAgent(Context context) {
        String userAgent = System.getProperty("http.agent");
        // When the http.agent property is unset, builds a value such as "Android/9
        // (com.example.app)" from the release and the package name.
        return userAgent != null ? userAgent : "Android/" + Build.VERSION.RELEASE + " (" + context.getPackageName() + ")";
    }
}
