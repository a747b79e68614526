/*
 * Checks the crash handling that Application.onCreate installs. A crash on any thread writes a
 * report under FileUtils.getCrashLogDir() when the "avg_session" preferences hold a game id, and
 * every throwable is still handed on to the handler that was the default before. Each test sets
 * the files root first and restores the JVM-wide default handler afterwards.
 */
package com.netease.avg.qv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.avg.sdk.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /**
     * Captured when the test instance is built, before a test replaces it, so the After method can
     * put the process-wide handler back.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void freshRoot() {
        FileUtils.sRootPath = RuntimeEnvironment.getApplication().getFilesDir().getPath() + File.separator;
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static void crashOnThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void crashLeavesOneReportPerTenSecondsAndPassesEveryCrashOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        // Installed before onCreate, so the handler the app sets up finds this one as the previous
        // default and hands crashes into passedOn.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        Application application = (Application) RuntimeEnvironment.getApplication();
        application.onCreate();
        application.getSharedPreferences("avg_session", Context.MODE_PRIVATE).edit()
                .putInt("game_id", 7).putBoolean("crash_report", true).commit();
        File crashDir = new File(FileUtils.getCrashLogDir());

        // join() returns only after the thread has died, so the uncaught-exception handling has
        // finished before the directory is listed.
        crashOnThread("first crash");
        File[] reports = crashDir.listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report, report.contains("\"gameId\":7"));
        assertTrue(report, report.contains("IllegalStateException: first crash"));
        assertTrue(report, report.contains("ApplicationTest"));

        crashOnThread("second crash");
        // The second crash comes right after the first and writes no second report, yet both
        // crashes reach passedOn.
        assertEquals(1, crashDir.listFiles().length);
        assertEquals(2, passedOn.size());
        assertEquals("second crash", passedOn.get(1).getMessage());
    }

    @Test
    public void crashWithoutGameIdIsNotSaved() throws Exception {
        Application application = (Application) RuntimeEnvironment.getApplication();
        // A no-op previous handler, so a crash passed on by the app's handler ends here.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        application.onCreate();
        crashOnThread("no game");
        File[] reports = new File(FileUtils.getCrashLogDir()).listFiles();
        // Without game_id nothing is written; the directory may not exist at all, in which case
        // listFiles returns null.
        assertTrue(reports == null || reports.length == 0);
    }
}
