package kr.calbeza.aiplayer.movie;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import stubs.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs for each test class, and the app, which
 * Robolectric starts for each test, is pointed at it through the api.base setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("api.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * App.onCreate starts the clean-up of unused content folders: it ends before a test writes
     * its own files.
     */
    @Before
    public void joinStartUpCleanUp() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (ContentFileUtils.DELETE_PAST_THREAD.equals(thread.getName())) {
                thread.join();
            }
        }
    }

    /**
     * Runs the main looper, where the app's API callbacks arrive, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
