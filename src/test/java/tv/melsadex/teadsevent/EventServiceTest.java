/*
 * Runs EventService once against a loopback server that answers 500, then checks the outcome:
 * failed events get a higher failure count and a later next sending, an event at the cap is
 * dropped, and a wake-up alarm targets StartServiceReceiver.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.service.EventService;
import tv.melsadex.teadsevent.utils.EventConfig;

@RunWith(RobolectricTestRunner.class)
public class EventServiceTest {

    private Application app;

    @Before
    public void setUp() {
        // Clearing the singleton first makes the store bind to this test's application and
        // database.
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Seeds the store with an event that already carries the given failure count; insert sets the
     * id that later lookups use.
     */
    private Event store(String url, int failureCount) throws Exception {
        Event event = new Event(url);
        event.setFailureCount(failureCount);
        SqliteEventStore.getInstance(app).insert(event);
        return event;
    }

    @Test
    public void failuresAreRescheduledOrDroppedAndTheAlarmTargetsTheReceiver() throws Exception {
        // Expects two requests, because only the 500 and exhausted events use this server and the
        // malformed URL is never requested.
        try (LoopbackServer server = new LoopbackServer(500, 2)) {
            Event answered500 = store(server.url("/error"), 0);
            Event unreachable = store("http://127.0.0.1:1/down", 1);
            Event malformed = store("not a url", 0);
            // At MAX_FAILURE_COUNT the event is still tried once, then deleted when that try
            // fails.
            Event exhausted = store(server.url("/exhausted"), EventConfig.MAX_FAILURE_COUNT);

            long before = System.currentTimeMillis();
            // An alarm's start carries no event id.
            TestSupport.runEventService(new Intent(app, EventService.class));
            long after = System.currentTimeMillis();

            assertEquals(2, server.userAgents.size());
            SqliteEventStore store = SqliteEventStore.getInstance(app);
            Event first = store.getEventById(answered500.getId());
            assertEquals(1, first.getFailureCount());
            long next = first.getNextSending().getTime();
            // With failure count 1, the retry lands FAILURE_DELAY_1 (60 s) after a failure that
            // happened between before and after.
            assertTrue(next >= before + EventConfig.FAILURE_DELAY_1 && next <= after + EventConfig.FAILURE_DELAY_1);
            Event second = store.getEventById(unreachable.getId());
            assertEquals(2, second.getFailureCount());
            // A second failure selects FAILURE_DELAY_2, five minutes.
            assertTrue(second.getNextSending().getTime() >= before + EventConfig.FAILURE_DELAY_2);
            // A malformed URL counts as a failure even though no request is made.
            assertEquals(1, store.getEventById(malformed.getId()).getFailureCount());
            assertNull(store.getEventById(exhausted.getId()));

            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // The alarm fires at the earliest pending retry, and the unreachable event's
            // five-minute retry is later than both one-minute ones.
            assertEquals(Math.min(next, store.getEventById(malformed.getId()).getNextSending().getTime()), alarm.triggerAtTime);
            assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
            assertEquals(StartServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }
}
