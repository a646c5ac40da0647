/*
 * Asserts nothing and only prints: after driving the service, it reports how many starts arrived,
 * whether the service stopped itself, the next event left in the store and the time of the next
 * alarm.
 */
package tv.melsadex.teadsevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import tv.melsadex.teadsevent.database.SqliteEventStore;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.service.EventService;
import tv.melsadex.teadsevent.utils.EventConfig;

/**
 * The README's example, left out of the normal test run:
 * mvn -q test -Dtest=SendEventExample -Durls=URL1,URL2,...
 * Tracks each URL as an app does, then does Android's part: hands each service start that the
 * tracker made to one EventService and waits until the service stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SendEventExample {

    @Test
    public void trackUrls() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // An unset property splits into one empty string, so one event with an empty URL is
        // tracked and urls.length is 1.
        String[] urls = System.getProperty("urls", "").split(",");
        for (String url : urls) {
            EventTracker.getInstance().sendEvent(app, new Event(url));
        }

        ServiceController<EventService> service = Robolectric.buildService(EventService.class).create();
        int starts = 0;
        // Each iteration either takes one start or sleeps 10 ms, so after 500 iterations, at most
        // about five seconds of sleeping, the loop gives up even if fewer starts than URLs
        // arrived.
        for (int i = 0; i < 500 && starts < urls.length; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(10);
            } else {
                // Every start goes to the same created service, with start ids 1, 2, and so on, as
                // Android numbers successive starts.
                service.withIntent(intent).startCommand(0, ++starts);
            }
        }
        // Waits in 10 ms steps for up to TIMEOUT plus 5 s, 15,000 ms in all; if the service still
        // hasn't stopped, that is only reported below.
        for (long waited = 0; waited < EventConfig.TIMEOUT + 5000 && !shadowOf(service.get()).isStoppedBySelf(); waited += 10) {
            Thread.sleep(10);
        }

        System.out.println("Tracked " + urls.length + " URL(s); service started " + starts
                + " time(s), stopped itself: " + shadowOf(service.get()).isStoppedBySelf());
        Event next = SqliteEventStore.getInstance(app).getNextEvent();
        System.out.println(next == null ? "No event stored." : "Next event stored: " + next);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        System.out.println(alarm == null ? "No alarm set." : "Alarm set for " + new Date(alarm.triggerAtTime));
    }
}
