/*
 * Android service that sends stored events as HTTP requests on the background thread provided by
 * LooperService. A start without an event id sends every pending event read from SqliteEventStore.
 * A start with an id either takes the same bulk path, when nothing is in flight, or sends just
 * that event. Each request is wrapped in an EventCall and kept in pendingCalls until its callback
 * runs: success deletes the stored event, and failure goes through handleFailure, which either
 * reschedules the event with a backoff or drops it. When the list empties, an AlarmManager alarm
 * is set for the next due event and the service stops.
 */
package tv.melsadex.teadsevent.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.teadsevent.RemoteLogProvider;
import tv.melsadex.teadsevent.StartServiceReceiver;
import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.utils.ConnectionHelper;
import tv.melsadex.teadsevent.utils.EventConfig;
import tv.melsadex.teadsevent.utils.MelsadexLog;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.model.EventCall;

public class EventService extends LooperService {

    private static final int ALARM_REQUEST_CODE = 1;
    /**
     * In-flight calls, used to drop duplicate sends of one event id; it is also the lock shared by
     * the message thread and the network callbacks.
     */
    private final List<EventCall> pendingCalls = new ArrayList<>();
    /**
     * Created lazily; it stays null if the factory returns null.
     */
    private NetworkClient networkClient;

    public EventService() {
        super("Melsadex.EventService");
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg == null) return;

        //get eventId in intent if it exists
        long eventId = -1;
        // msg.obj carries the start Intent that LooperService placed there; without an "event_id"
        // extra the id stays -1.
        Intent intent = (Intent) msg.obj;
        if (intent != null) {
            eventId = intent.getLongExtra("event_id", -1);
        }

        if (networkClient == null) createNetworkClient();

        synchronized (pendingCalls) {

            // A plain start while calls are still in flight does nothing, since the last callback
            // to finish schedules the next launch itself.
            if (eventId == -1 && pendingCalls.size() > 0) {
                return;
            }

            if (eventId == -1) { // new alarm
                // stopSelfResult with the start id stops the service only if no newer start
                // request has arrived since.
                if (!sendPendingEvents()) {
                    this.stopSelfResult(msg.arg1);
                }
                return;
            }

            // With nothing in flight, a start carrying an id takes the bulk path rather than
            // sending just that event.
            if (pendingCalls.size() == 0) {
                if (!sendPendingEvents()) {
                    this.stopSelfResult(msg.arg1);
                }
                return;
            }

            // Otherwise only the requested event is loaded and sent; addCall drops it if a call
            // for the same id is already pending.
            Event event = SqliteEventStore.getInstance(this).getEventById(eventId);
            if (event == null) {
                SqliteEventStore.getInstance(this).close();
                this.stopSelfResult(msg.arg1);
            }
            sendEvent(event);
        }
    }

    /**
     * Sends every pending event, or plans the next launch when none is pending
     *
     * @return false if no event has been sent
     */
    private boolean sendPendingEvents() {

        // When offline, returning false makes the caller stop the service without setting an
        // alarm.
        if (!ConnectionHelper.isNetworkAvailable(this)) {
            return false;
        }

        List<Event> events = SqliteEventStore.getInstance(this).getPendingEvents();
        if (events == null || events.size() == 0) {

            // No pending event, so plan next launch
            scheduleNextLaunch();
            return false;
        }
        // Each send adds a call to pendingCalls; returning true keeps the service running until
        // those callbacks empty the list.
        for (Event event : events) {
            sendEvent(event);
        }

        return true;
    }


    /**
     * Send an event
     *
     * @param event the event to be sent; nothing is done if it is null or has no url
     */
    private void sendEvent(Event event) {

        if (!ConnectionHelper.isNetworkAvailable(this)) return;

        if (event == null)
            return;

        if (event.getUrl() == null)
            return;

        if (networkClient == null) createNetworkClient();

        NetworkRequest.Builder builder = NetworkFactory.createNetworkRequestBuilder();
        // A missing builder counts as a failed attempt, so the event still backs off instead of
        // being retried immediately.
        if (builder == null) {
            handleFailure(event);
            return;
        }
        try {
            // A URL the builder rejects with IllegalArgumentException also counts as a failure and
            // is logged.
            builder.url(event.getUrl());
        }catch (IllegalArgumentException e){
            handleFailure(event);
            ConsoleLog.e("EventService", "Event Module malformed url", e);
            return;
        }


        NetworkRequest request = builder
                .header("User-Agent", ConnectionHelper.getUserAgent(this))
                .build();


        addCall(new EventCall(event, networkClient.newCall(request)));
    }

    private void addCall(@NonNull final EventCall call) {
        // contains relies on EventCall.equals, which compares event ids only.
        if (pendingCalls.contains(call)) return;

        pendingCalls.add(call);
        // The callbacks may run on another thread; removeCall synchronizes on pendingCalls before
        // changing it.
        call.enqueue(new NetworkCallback() {

            @Override
            public void onFailure(NetworkCall networkCall, Exception e) {
                MelsadexLog.error("EventService", "sendCall failure: " + call.getEvent().getUrl()
                        + " cause: " + e.getMessage());

                handleFailure(call.getEvent());
                removeCall(call);
            }

            @Override
            public void onResponse(NetworkCall networkCall, NetworkResponse response) {
                // A completed but unsuccessful response is handled like a transport failure: the
                // event stays stored with a new schedule.
                if (!response.isSuccessful()) {
                    handleFailure(call.getEvent());
                } else {

                    SqliteEventStore.getInstance(EventService.this).deleteEvent(call.getEvent());
                    // Log
                    try{
                        // tryCount reports the attempts including this one: an event that had
                        // failed twice reports 3.
                        RemoteLogProvider.getRemoteLog(EventService.this).sendEvent("RemoveEvent",
                                new Object[]{"eventModuleVersion", "2.1.2",
                                "osVersion", String.valueOf(Build.VERSION.SDK_INT),
                                "tryCount", String.valueOf(call.getEvent().getFailureCount() + 1)});
                    }catch (Exception e){
                        ConsoleLog.d("EventService", "Sumologic exception");
                    }
                }


                // The body is closed on both the success and the failure branch before the call is
                // released.
                response.body().close();
                removeCall(call);

            }
        });
    }

    /**
     * Create the network client and set its timeout
     */
    private void createNetworkClient() {
        networkClient = NetworkFactory.createNetworkClient();

        if (networkClient != null) {
            networkClient.setTimeout(EventConfig.TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * reschedule event depending on the failure count and update the event in the sqLiteDataBase
     *
     * @param event the event that does fail to send
     */
    private void handleFailure(@NonNull Event event) {

        // Example: an event with count 0 fails, its count becomes 1, its last sending becomes now
        // and its next sending becomes now + FAILURE_DELAY_1. Counts above 5 match no case, so the
        // next sending keeps its old value.
        Date now = new Date();

        event.setFailureCount(event.getFailureCount() + 1);
        event.setLastSending(now);
        switch (event.getFailureCount()) {
            case 1:
                event.setNextSending(new Date(now.getTime() + EventConfig.FAILURE_DELAY_1));
                break;
            case 2:
                event.setNextSending(new Date(now.getTime() + EventConfig.FAILURE_DELAY_2));
                break;
            case 3:
                event.setNextSending(new Date(now.getTime() + EventConfig.FAILURE_DELAY_3));
                break;
            case 4:
                event.setNextSending(new Date(now.getTime() + EventConfig.FAILURE_DELAY_4));
                break;
            case 5:
                event.setNextSending(new Date(now.getTime() + EventConfig.FAILURE_DELAY_5));
                break;
        }
        // Once the count passes MAX_FAILURE_COUNT, the event is deleted and a tryCount of -1 is
        // logged; otherwise the new count and times are written back to the store.
        if (event.getFailureCount() > EventConfig.MAX_FAILURE_COUNT) {
            SqliteEventStore.getInstance(this).deleteEvent(event);
            // Log
            try{
                RemoteLogProvider.getRemoteLog(EventService.this).sendEvent("RemoveEvent",
                        new Object[]{"eventModuleVersion", "2.1.2",
                        "osVersion", String.valueOf(Build.VERSION.SDK_INT),
                        "tryCount", "-1"});
            }catch (Exception e){
                ConsoleLog.w("EventService", "Sumologic exception");
            }
        } else {
            SqliteEventStore.getInstance(this).updateEvent(event);
        }
    }

    private void removeCall(EventCall call) {
        if (call == null) return;
        if (pendingCalls == null) return;
        synchronized (pendingCalls) {
            pendingCalls.remove(call);
            // The last call to finish schedules the next alarm and then stops the service.
            if (pendingCalls.isEmpty()) {
                scheduleNextLaunch();
                this.stopSelf();
            }
        }
    }

    /**
     * if there is event to be send, it is schedule the alarm at the right time
     */
    private void scheduleNextLaunch() {
        //delete expired Events
        SqliteEventStore.getInstance(this).deleteExpired();

        // read database to retrieve the next event to be send
        Event nextEvent = SqliteEventStore.getInstance(this).getNextEvent();

        // When the store returns no next event, no alarm is set here, and any alarm set earlier is
        // left as it was.
        if (nextEvent == null) /* no event to be planed */ {
            MelsadexLog.debug("EventService", "No event to plan next launch");
            return;
        }

        // schedule alarm with pendingIntent that is provided
        Intent startServiceIntent = new Intent(this, StartServiceReceiver.class);
        // The fixed request code and identical intent, together with FLAG_UPDATE_CURRENT, reuse
        // one PendingIntent, so set() replaces an alarm that is already pending instead of adding
        // a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_REQUEST_CODE, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a next-sending time
        // already in the past fires straight away.
        am.set(AlarmManager.RTC_WAKEUP, nextEvent.getNextSending().getTime(), pendingIntent);

        SqliteEventStore.getInstance(this).close();
        MelsadexLog.debug("EventService", "Next launch plan for " + nextEvent.getNextSending().toString());
    }
}
