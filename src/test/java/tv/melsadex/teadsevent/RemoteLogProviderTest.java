/*
 * Checks that RemoteLogProvider keeps one logger: a second call with a different Context, here a
 * wrapper of the application, returns the same instance.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogProviderTest {

    @Test
    public void laterCallsHandBackTheSameLogger() {
        Application app = RuntimeEnvironment.getApplication();

        assertSame(RemoteLogProvider.getRemoteLog(app), RemoteLogProvider.getRemoteLog(new ContextWrapper(app)));
    }
}
