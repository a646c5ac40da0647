/*
 * Exercises SqliteEventStore directly: which stored events count as pending or expired, and how
 * every method answers once the store is closed.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import tv.melsadex.teadsevent.database.EventStore;
import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.model.Event;

@RunWith(RobolectricTestRunner.class)
public class SqliteEventStoreTest {

    private SqliteEventStore store;

    @Before
    public void setUp() {
        TestSupport.resetStore();
        Application app = RuntimeEnvironment.getApplication();
        store = SqliteEventStore.getInstance(app);
    }

    @Test
    public void pendingHoldsOnlyDueUnexpiredEventsAndDeleteExpiredOnlyTheExpired() throws Exception {
        long now = System.currentTimeMillis();
        // Left with its default times, this event is pending right away, so a new Event is due
        // immediately.
        Event due = new Event("due");
        Event later = new Event("later");
        // Due in a minute, so it is not pending now but is not expired either.
        later.setNextSending(new Date(now + 60000));
        Event expired = new Event("expired");
        // A max sending 1 ms in the past makes this event expired: it stays out of the pending
        // list and is the only one deleteExpired removes, hence the count of 1.
        expired.setMaxSending(new Date(now - 1));
        store.insert(due);
        store.insert(later);
        store.insert(expired);

        List<Event> pending = store.getPendingEvents();
        assertEquals(1, pending.size());
        assertEquals("due", pending.get(0).getUrl());

        assertEquals(1, store.deleteExpired());
        assertNull(store.getEventById(expired.getId()));
        assertNotNull(store.getEventById(due.getId()));
        assertNotNull(store.getEventById(later.getId()));
    }

    @Test
    public void closedStoreAnswersNullOrMinusOneAndRefusesInserts() {
        // Closing the shared instance affects no other test, because setUp gives each test a new
        // one.
        store.close();

        assertNull(store.getPendingEvents());
        assertNull(store.getEventById(1));
        assertNull(store.getNextEvent());
        assertEquals(-1, store.updateEvent(new Event("url")));
        assertEquals(-1, store.deleteExpired());
        assertThrows(EventStore.EventStoreException.class, () -> store.insert(new Event("url")));
    }
}
