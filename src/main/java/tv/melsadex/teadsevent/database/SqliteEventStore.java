/*
 * Stores events in the events table through one shared instance that holds an open writable
 * database, and reads them back as Event objects. Every statement runs under one lock. Each read
 * and write method first checks whether the database is open, and when it is not, it returns null
 * or -1, does nothing, or throws. getInstance reopens a closed database, so a close followed by
 * getInstance resumes normal use.
 */
package tv.melsadex.teadsevent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.melsadex.teadsevent.utils.Stopwatch;
import tv.melsadex.teadsevent.model.Event;

public class SqliteEventStore implements EventStore {

    private final static String TABLE_EVENTS = "events";
    private static SqliteEventStore instance;
    /**
     * Serializes all statements issued through this instance's database handle.
     */
    private final Object dbLock = new Object();
    private EventsDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Creates the instance on the first call and reopens the database on any call that finds it
     * closed; database can still be null when the helper cannot open the file.
     */
    public static SqliteEventStore getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteEventStore(context);
        }

        if (instance.database == null) {
            instance.open();
        }

        return instance;
    }

    private SqliteEventStore(Context context) {
        dbHelper = new EventsDbHelper(context);
    }

    @Override
    public long insert(Event event) throws EventStoreException {
        long insertId = -1;
        if (database == null) {
            throw new EventStoreException();
        }

        ContentValues values = new ContentValues();
        values.put("creationDate", event.getCreationDate().getTime());
        values.put("retryCount", event.getFailureCount());
        values.put("maxSending", event.getMaxSending().getTime());
        values.put("nextSending", event.getNextSending().getTime());
        Date lastSending = event.getLastSending();

        // With no lastSending, the column keeps its default of 0.
        if (lastSending != null) {
            values.put("lastSending", lastSending.getTime());
        }

        values.put("url", event.getUrl());

        // The null check is repeated inside the lock before the write.
        synchronized (dbLock) {
            if (database == null) {
                throw new EventStoreException();
            }

            Stopwatch stopwatch = Stopwatch.start();
            // SQLite returns -1 for a row it could not write; that value is stamped on the event
            // before the check below throws.
            insertId = database.insert(TABLE_EVENTS, null, values);
            stopwatch.report("syncStoreEvent took ");

            event.setId(insertId);
        }

        // A row that can't be written is refused like a closed store, so the caller can fall back.
        if (insertId == -1) {
            throw new EventStoreException();
        }

        return insertId;
    }

    @Nullable
    @Override
    public List<Event> getPendingEvents() {
        if (database == null) {
            return null;
        }

        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            Stopwatch stopwatch = Stopwatch.start();
            synchronized (dbLock) {
                long now = new Date().getTime();
                cursor = database.rawQuery("select * from " + TABLE_EVENTS + " where nextSending < ? AND maxSending > ?",
                        new String[]{Long.toString(now), Long.toString(now)});
                // On an empty result moveToFirst leaves isAfterLast true, so the loop adds nothing
                // and an empty list is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    events.add(cursorToEvent(cursor));
                    cursor.moveToNext();
                }
            }
            stopwatch.report("syncGetPendingEvents took ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    @Nullable
    @Override
    public Event getEventById(long id) {
        if (database == null) {
            return null;
        }

        Event event = null;
        Cursor cursor = null;
        try {
            Stopwatch stopwatch = Stopwatch.start();
            synchronized (dbLock) {
                cursor = database.rawQuery("select * from " + TABLE_EVENTS + " where _id = ?",
                        new String[]{Long.toString(id)});

                cursor.moveToFirst();

                // isFirst is false when no row matched the id, which leaves event null.
                if (cursor.isFirst()) {
                    event = cursorToEvent(cursor);
                }
            }
            stopwatch.report("syncGetEventById took ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return event;
    }

    @Nullable
    @Override
    public Event getNextEvent() {
        if (database == null) {
            return null;
        }

        Event event = null;
        Cursor cursor = null;
        try {
            Stopwatch stopwatch = Stopwatch.start();
            synchronized (dbLock) {
                cursor = database.rawQuery("select * from " + TABLE_EVENTS + " ORDER BY nextSending ASC LIMIT 1",
                        new String[]{});
                cursor.moveToFirst();

                if (cursor.isFirst()) {
                    event = cursorToEvent(cursor);
                }
            }
            stopwatch.report("syncGetNextEvent took ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return event;
    }

    @Override
    public long updateEvent(Event event) {
        if (database == null) {
            return -1;
        }

        if (event.getId() == -1) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("creationDate", event.getCreationDate().getTime());
        values.put("retryCount", event.getFailureCount());
        values.put("maxSending", event.getMaxSending().getTime());
        values.put("nextSending", event.getNextSending().getTime());
        values.put("lastSending", event.getLastSending().getTime());
        values.put("url", event.getUrl());

        long updateCount = 0;
        synchronized (dbLock) {
            updateCount = database.update(TABLE_EVENTS, values, " _id=?", new String[]{
                    Long.toString(event.getId())
            });
        }

        return updateCount;
    }

    @Override
    public int deleteExpired() {
        if (database == null) {
            return -1;
        }
        Date expirationDate = new Date();

        StringBuilder builder = new StringBuilder();
        builder.append("maxSending < ");
        builder.append(expirationDate.getTime());

        int deletedCount;
        synchronized (dbLock) {
            deletedCount = database.delete(TABLE_EVENTS, builder.toString(), new String[]{});
        }

        return deletedCount;
    }

    @Override
    public void deleteEvent(Event event) {
        if (event == null || database == null) {
            return;
        }

        synchronized (dbLock) {
            database.delete(TABLE_EVENTS, " _id = ?", new String[]{
                    Long.toString(event.getId())});
        }
    }

    /**
     * May leave database null if the helper cannot open the file.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * After this, every method on the instance short-circuits until getInstance or open reopens
     * the database.
     */
    public void close() {
        dbHelper.close();
        database = null;
    }

    /**
     * Reads columns by name. A lastSending stored as the default 0 comes back as a Date at epoch
     * zero, not as null.
     */
    private Event cursorToEvent(Cursor cursor) {
        Event event = new Event();
        event.setCreationDate(new Date(cursor.getLong(cursor.getColumnIndex("creationDate"))));
        event.setFailureCount(cursor.getInt(cursor.getColumnIndex("retryCount")));
        event.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        event.setLastSending(new Date(cursor.getLong(cursor.getColumnIndex("lastSending"))));
        event.setMaxSending(new Date(cursor.getLong(cursor.getColumnIndex("maxSending"))));
        event.setNextSending(new Date(cursor.getLong(cursor.getColumnIndex("nextSending"))));
        event.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        return event;
    }
}
