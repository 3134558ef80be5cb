/*
 * Tests the app.log Logger facade by reading what reached android.util.Log through ShadowLog for
 * the tag "T". Verbose, debug and info always reach Log. Warn and error are logged only once debug
 * is enabled on the base Logger. The @After reset turns debug off again, so the setting does not
 * leak into other tests. The second test covers CrashLogger reporting through the exception
 * handler.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void reset() {
        com.vellevex.base.util.Logger.setDebugEnabled(false);
    }

    /**
     * Collects the priority of each line logged with tag "T", in the order written.
     */
    private static List<Integer> levels() {
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            levels.add(item.type);
        }
        return levels;
    }

    @Test
    public void eachLevelReachesItsLogCallAndWarnErrorOnlyInDebug() {
        Logger.verbose("T", "v");
        Logger.debug("T", "d");
        Logger.info("T", "i");
        Logger.warn("T", "w");
        Logger.error("T", "e", null);
        // With debug off, warn and error (even with a null throwable) logged nothing.
        assertEquals("[" + Log.VERBOSE + ", " + Log.DEBUG + ", " + Log.INFO + "]", levels().toString());
        com.vellevex.base.util.Logger.setDebugEnabled(true);
        Logger.error("T", "e", new RuntimeException());
        assertEquals(4, levels().size());
        // The fourth entry is the error written after debug was enabled.
        assertEquals(Log.ERROR, (int) levels().get(3));
    }

    @Test
    public void crashReportsReachTheHandlerSetLast() {
        final List<Throwable> reported = new ArrayList<>();
        com.vellevex.base.util.Logger.setExceptionHandler(new ThrowableListener() {
            @Override
            public void onThrowable(Throwable throwable) {
                reported.add(throwable);
            }
        });
        // Passing null does not drop the handler set before it: the report below still reaches the
        // list.
        com.vellevex.base.util.Logger.setExceptionHandler(null);
        RuntimeException problem = new RuntimeException();
        CrashLogger.report(problem);
        assertSame(problem, reported.get(0));
    }
}
