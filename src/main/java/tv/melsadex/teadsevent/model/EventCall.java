package tv.melsadex.teadsevent.model;

import android.support.annotation.NonNull;

import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;

/**
 * Wraps a network call together with the Event it sends, so that callbacks can reach the event.
 * Identity is the event id.
 */
public class EventCall implements Comparable<EventCall>, NetworkCall {
    private Event event;
    private NetworkCall call;

    public EventCall(@NonNull Event event, NetworkCall call) {
        this.event = event;
        this.call = call;
    }

    public Event getEvent() {
        return event;
    }

    // NetworkCall methods delegate to the wrapped call

    @Override
    public void enqueue(NetworkCallback callback) {
        call.enqueue(callback);
    }

    @Override
    public NetworkResponse execute() {
        return call.execute();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public NetworkRequest request() {
        return call.request();
    }

    /**
     * Compares the id of this call's event to the id of the given event.
     *
     * @param event the Event to which this call's event is to be compared.
     * @return a negative integer, zero, or a positive integer as this call's event id is
     * less than, equal to, or greater than the given event id.
     * @throws NullPointerException if the specified event is null
     */
    public int compareById(@NonNull Event event) {
        // Compares explicitly instead of subtracting, because narrowing a long difference to int
        // can overflow and flip the sign.
        return (this.event.getId() < event.getId()) ? -1 : ((this.event.getId() == event.getId()) ? 0 : 1);
    }

    /**
     * Two calls are equal when their events share an id. This is what lets EventService skip a
     * second call for an event already in flight.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventCall)) {
            return false;
        }

        EventCall other = (EventCall) o;
        if (other.getEvent() == null) {
            return false;
        }

        return this.event.getId() == other.getEvent().getId();
    }

    @Override
    public int compareTo(EventCall another) {
        return compareById(another.getEvent());
    }
}
