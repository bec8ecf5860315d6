/*
 * Tests the splash screen's two outcomes: without a stored user it opens login after a fixed
 * delay, and with one it checks the stored credentials with the server and opens main or login by
 * the reply. An accepted user also produces a "login" entry in the server's study log.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.data.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void withoutStoredUserOpensLoginAfterTheDelay() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing has started at 2400 ms but login has by 2500 ms, so the delay falls between the
        // two.
        ShadowLooper.idleMainLooper(2400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserThatTheServerAcceptsOpensMainAndLogsTheLogin() {
        server.register("kim", "secret");
        server.markPaid("kim");
        UserDAO.setId("kim");
        UserDAO.setPassword("secret");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Runs past the delay, then waits for the server's reply, which finishes the activity.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> !server.studyLogs().isEmpty());
        assertEquals("kim", server.studyLogs().get(0).get("id"));
        assertEquals("login", server.studyLogs().get(0).get("status"));
    }

    @Test
    public void storedUserThatTheServerRefusesOpensLogin() {
        // Registered but not marked paid, so the server refuses and login opens.
        server.register("lee", "secret");
        UserDAO.setId("lee");
        UserDAO.setPassword("secret");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFor(() -> activity.isFinishing());

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
