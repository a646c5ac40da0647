/*
 * Starts EventService with no extras whenever a broadcast arrives while ConnectionHelper reports
 * the device connected; when it is not connected, the broadcast is ignored.
 */
package tv.melsadex.teadsevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.melsadex.teadsevent.utils.ConnectionHelper;
import tv.melsadex.teadsevent.service.EventService;

public class StartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionHelper.isConnected(context)) {
            context.startService(new Intent(context, EventService.class));
        }
    }
}
