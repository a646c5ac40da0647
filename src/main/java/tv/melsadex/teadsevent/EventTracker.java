/*
 * Accepts events to report, stores each one on a background task and starts EventService with the
 * new row id so the service can deliver it. When storing fails, the event's URL is instead
 * requested once over HTTP, with no retry. One shared instance keeps the user agent read by the
 * latest sendEvent call and a network client that is created lazily and reused by later direct
 * sends. sendEvent must run before sendEventOneTime for the User-Agent header to hold a value.
 */
package tv.melsadex.teadsevent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.teadsevent.database.EventStore;
import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.utils.ConnectionHelper;
import tv.melsadex.teadsevent.utils.EventConfig;
import tv.melsadex.teadsevent.utils.MelsadexLog;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.model.EventCall;
import tv.melsadex.teadsevent.service.EventService;

public class EventTracker {

    private final static String TAG = "EventTracker";
    private static EventTracker instance;
    private String userAgent;
    private NetworkClient networkClient;

    private EventTracker() {
    }

    /**
     * Creates the shared tracker on the first call; every later call returns that same object.
     */
    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Stores the event and starts the EventService to send it.
     *
     * @param event Event to be sent
     */
    public void sendEvent(Context context, Event event) {

        // A missing context, event or URL ends the call silently, with nothing stored or sent.
        if (context == null || event == null || event.getUrl() == null) {
            return;
        }

        // Refreshed on every call, so a fallback direct send uses the agent from the most recent
        // context.
        userAgent = ConnectionHelper.getUserAgent(context);

        MelsadexLog.verbose(TAG, "sendEvent: " + event.getUrl());
        // Storing runs off the calling thread; the context and event are passed as positional
        // arguments and read back by index, so their order matters.
        new SendEventTask().execute(context, event);

    }


    // Saves the event in the store; sends it directly when it can't be stored
    private class SendEventTask extends AsyncTask {

        /**
         * The row id goes to EventService under "event_id". A closed store or a rejected row
         * raises EventStoreException, and the event is then sent once directly.
         */
        protected Void saveEventInBackground(Object... args) {
            Context context = (Context) args[0];
            Event event = (Event) args[1];
            try {
                long id = SqliteEventStore.getInstance(context).insert(event);

                Intent intent = new Intent(context, EventService.class);
                intent.putExtra("event_id", id);
                context.startService(intent);
            } catch (EventStore.EventStoreException e) {
                e.printStackTrace();
                sendEventOneTime(event);
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object... args) {
            return saveEventInBackground(args);
        }
    }

    /**
     * Sends a single asynchronous request to the event's URL, with no storage and no retry; a
     * failure is only logged.
     */
    public void sendEventOneTime(@Nullable Event event) {
        if (event == null) {
            return;
        }

        // The client is built once and given the EventConfig timeout in milliseconds. If the
        // factory returns null, this call returns early and the next call tries to create the
        // client again.
        if (networkClient == null) {
            networkClient = NetworkFactory.createNetworkClient();

            if (networkClient == null) {
                ConsoleLog.d(TAG, "Unable to instantiate a " + NetworkClient.class.getSimpleName());
                return;
            }

            networkClient.setTimeout(EventConfig.TIMEOUT, TimeUnit.MILLISECONDS);
        }

        final NetworkRequest.Builder builder = NetworkFactory.createNetworkRequestBuilder();

        if (builder == null) {
            return;
        }

        // A URL that the builder rejects is logged and the event is dropped, rather than the
        // exception reaching the caller.
        try {
            builder.url(event.getUrl());
        } catch (Exception e){
            ConsoleLog.e(TAG, "Event Module malformed url", e);
            return;
        }

        final EventCall call = new EventCall(event, networkClient.newCall(builder.header("User-Agent", userAgent).build()));
        call.enqueue(new NetworkCallback() {
            @Override
            public void onFailure(NetworkCall call, Exception e) {
                MelsadexLog.error(TAG, "Unable to send the event: " + call.request().url() + " cause: " + e.getMessage());
            }

            @Override
            public void onResponse(NetworkCall call, NetworkResponse response) {
                // The response content is never read; the body is only closed.
                response.body().close();
            }
        });
    }

}
