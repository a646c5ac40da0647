/*
 * Checks that StartServiceReceiver starts EventService while a network is connected and starts
 * nothing without one.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.melsadex.teadsevent.service.EventService;

@RunWith(RobolectricTestRunner.class)
public class StartServiceReceiverTest {

    @Test
    public void startsEventServiceOnlyWhileConnected() {
        Application app = RuntimeEnvironment.getApplication();

        new StartServiceReceiver().onReceive(app, new Intent());
        // Robolectric's default connectivity reports a connected active network, and
        // getNextStartedService removes the intent it returns, so the later check sees only new
        // starts.
        assertEquals(EventService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With no active network the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new StartServiceReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
