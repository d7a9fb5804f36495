/*
 * Checks how CrashHandler deals with two crashes. Each crash must be written to crash.log in the
 * app's storage folder with its error count and its message. getAnrTracker must end at 1001, and
 * both throwables must reach the default handler that was in place when the CrashHandler was
 * built.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.app.Application;

import com.cylalor.thirtydaylib.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsCountedWrittenForTheFeedbackMailAndPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Throwable> passedOn = new ArrayList<>();
        // Installed before CrashHandler is constructed; the list records each throwable passed on
        // to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        CrashHandler handler = new CrashHandler(app);

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom one"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom two"));

        String log = new String(Files.readAllBytes(
                new File(StorageUtils.getStorageDir(app), "crash.log").toPath()), "UTF-8");
        assertTrue(log.contains("ErrorCount: 1\n") && log.contains("boom one"));
        // The second crash is logged with count 1001, not 2, and getAnrTracker returns the same
        // value.
        assertTrue(log.contains("ErrorCount: 1001\n") && log.contains("boom two"));
        assertEquals(1001, handler.getAnrTracker(app));
        assertEquals(2, passedOn.size());
    }
}
