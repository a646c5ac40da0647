/*
 * Hands out one shared RemoteLog for the "event" channel, built from a fixed configuration path on
 * first use; later calls only swap in the caller's context.
 */
package tv.melsadex.teadsevent;

import android.content.Context;

import tv.melsadex.logger.RemoteLog;

public class RemoteLogProvider {
    private static RemoteLog remoteLog;

    public static RemoteLog getRemoteLog(Context context) {
        if (remoteLog == null) {
            String cdnPath = "https://cdn.sdk-vendor.example/media/sdk/1.0.1/sumologic.json";
            remoteLog = new RemoteLog(context, cdnPath, "event");
        } else {
            remoteLog.setContext(context);
        }
        return remoteLog;
    }
}
