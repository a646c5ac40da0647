/*
 * Tests EventTracker's entry points: a storable event is persisted and handed to EventService by
 * id, and the service sends and deletes it; when the store can't open, sendEvent sends once
 * directly without the service; an event with no URL is neither stored nor started.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.service.EventService;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds, because the start may show up after
     * sendEvent returns; returns null if no start came.
     */
    private Intent awaitStartedService() throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(10);
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    @Test
    public void sendEventStoresItAndTheStartedServiceSendsAndDeletesIt() throws Exception {
        try (LoopbackServer server = new LoopbackServer(200, 1)) {
            EventTracker.getInstance().sendEvent(app, new Event(server.url("/track")));

            Intent intent = awaitStartedService();
            assertNotNull(intent);
            assertEquals(EventService.class.getName(), intent.getComponent().getClassName());
            // The start intent carries the stored event's id under "event_id", and -1 is only the
            // fallback for a missing extra.
            long id = intent.getLongExtra("event_id", -1);
            assertNotNull(SqliteEventStore.getInstance(app).getEventById(id));

            TestSupport.runEventService(intent);
            assertTrue(server.requested.await(5, TimeUnit.SECONDS));
            // A null entry would mean the request went out without a User-Agent header.
            assertNotNull(server.userAgents.get(0));
            assertNull(SqliteEventStore.getInstance(app).getEventById(id));
        }
    }

    @Test
    public void unstorableEventIsSentOnceDirectlyAndAMalformedUrlIsNotSent() throws Exception {
        // A folder where the database file goes keeps the store from opening.
        assertTrue(app.getDatabasePath("melsadex").mkdirs());
        try (LoopbackServer server = new LoopbackServer(200, 1)) {
            // This call sends nothing because its URL is malformed, so the single recorded request
            // belongs to the next event.
            EventTracker.getInstance().sendEventOneTime(new Event("not a url"));
            EventTracker.getInstance().sendEvent(app, new Event(server.url("/once")));

            assertTrue(server.requested.await(5, TimeUnit.SECONDS));
            assertEquals(1, server.userAgents.size());
            // With the store unopenable, no service start is made and the direct send is the only
            // delivery.
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void eventWithoutUrlIsDropped() {
        EventTracker.getInstance().sendEvent(app, new Event());

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(SqliteEventStore.getInstance(app).getNextEvent());
    }
}
