/*
 * Declares how events waiting to be sent are persisted: a caller inserts an event, reads back the
 * pending list, one event by id or the next one, and later updates or deletes it.
 */
package tv.melsadex.teadsevent.database;

import android.support.annotation.Nullable;

import java.util.List;

import tv.melsadex.teadsevent.model.Event;

/**
 * Persistent store of the events waiting to be sent. A store that is closed or can't be opened
 * answers null or -1, and refuses an insert with an EventStoreException.
 */
public interface EventStore {

    long insert(Event event) throws EventStoreException;

    @Nullable
    List<Event> getPendingEvents();

    @Nullable
    Event getEventById(long id);

    @Nullable
    Event getNextEvent();

    long updateEvent(Event event);

    int deleteExpired();

    void deleteEvent(Event event);

    /**
     * Thrown when an event can't be stored.
     */
    class EventStoreException extends Exception {
    }
}
