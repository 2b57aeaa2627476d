package stubs.dispatch;

import android.app.Application;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the dispatch stand-in inside Robolectric, because the wire annotations use
 * android.renderscript.Element, which a plain JVM cannot load. Skipped unless dispatch.port is
 * set. Run it in-process so that standard input reaches the stand-in:
 * java -Ddispatch.port=5000 -cp target/test-classes:target/classes:(test class path)
 * org.junit.runner.JUnitCore stubs.dispatch.DispatchStandInLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchStandInLauncher {
    @Test
    public void run() throws Exception {
        Assume.assumeTrue(System.getProperty("dispatch.port") != null);
        DispatchStandIn.main(new String[0]);
    }
}
