// Stand-in for the maker's remote log service, which is not rebuilt: it writes each event to
// android.util.Log and makes no network call, and its config URL is not read.
package tv.melsadex.logger;

import android.content.Context;
import android.util.Log;

public class RemoteLog {

    private Context context;
    private final String name;

    public RemoteLog(Context context, String configUrl, String name) {
        this.context = context;
        this.name = name;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param keyValues keys and values in turn
     */
    public void sendEvent(String event, Object[] keyValues) {
        StringBuilder message = new StringBuilder(event);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            message.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.i(name, message.toString());
    }
}
