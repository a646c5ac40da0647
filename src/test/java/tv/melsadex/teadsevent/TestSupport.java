/*
 * Gives each test a fresh store and runs EventService to the end as Android would.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.service.EventService;

final class TestSupport {

    /**
     * The store is a singleton bound to the first test's application; each test gets a new one.
     */
    static void resetStore() {
        // Sets the static field by name, so renaming instance in SqliteEventStore breaks every
        // test.
        ReflectionHelpers.setStaticField(SqliteEventStore.class, "instance", null);
    }

    /**
     * Starts EventService from the intent, as Android does, and waits until it stops itself.
     */
    static void runEventService(Intent intent) throws InterruptedException {
        // Flags 0 and start id 1 mimic a first start; the stop may come after startCommand
        // returns, so this polls up to 500 × 10 ms, about 5 s.
        EventService service = Robolectric.buildService(EventService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue("EventService stopped itself", shadowOf(service).isStoppedBySelf());
    }
}
