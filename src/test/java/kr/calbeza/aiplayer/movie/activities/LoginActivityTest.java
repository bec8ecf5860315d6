/*
 * Tests the login screen against the test server: accounts are registered and optionally marked
 * paid, credentials are typed and login clicked, and the outcome is read from the toast, the next
 * started activity and UserDAO. A successful login opens MainActivity, stores the credentials and
 * makes a study log reach the server. Refusals show the server's reason and store nothing. Empty
 * fields, the web links and the hint views are covered too.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.data.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Built afresh for each test, since JUnit makes a new instance per test method.
     */
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    private void login(String id, String password) {
        ((EditText) activity.findViewById(R.id.id)).setText(id);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    /**
     * The reply arrives later, so wait until a toast exists; callers reset the toast record
     * between logins so an older toast is not taken as the answer.
     */
    private String toastAfterReply() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void paidAccountOpensMainAndIsStored() {
        server.register("park", "pw1");
        server.markPaid("park");

        login("park", "pw1");

        assertEquals(string(R.string.msg_success), toastAfterReply());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("park", UserDAO.getId());
        assertEquals("pw1", UserDAO.getPassword());
        // The login also sends a study log to the server, awaited until the list is not empty.
        waitFor(() -> !server.studyLogs().isEmpty());
    }

    @Test
    public void refusedLoginsShowTheServersReasonAndStayHere() {
        server.register("choi", "pw2");

        login("choi", "pw2");
        // Registered but unpaid accounts are refused with the not-paid message.
        assertEquals(string(R.string.error_not_payed), toastAfterReply());

        ShadowToast.reset();
        login("choi", "wrong");
        assertEquals(string(R.string.error_pw_incorrect), toastAfterReply());

        ShadowToast.reset();
        login("nobody", "pw2");
        assertEquals(string(R.string.error_id_not_exist), toastAfterReply());

        // None of the three attempts opened a screen or stored a login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UserDAO.isLogin());
    }

    @Test
    public void emptyFieldsSendTheGuestAccount() {
        server.register("guest", "<GUEST_PASSWORD>");

        // Both fields empty is not treated as missing input: the screen sends the guest login,
        // answered here as unpaid.
        login("", "");

        // The guest account is known to the server and not paid for.
        assertEquals(string(R.string.error_not_payed), toastAfterReply());
    }

    @Test
    public void oneEmptyFieldAsksForItAndSendsNothing() {
        // With only one field filled the matching prompt shows at once and no dialog is ever
        // created.
        login("kang", "");
        assertEquals(string(R.string.msg_password_input), ShadowToast.getTextOfLatestToast());

        login("", "pw");
        assertEquals(string(R.string.msg_id_input), ShadowToast.getTextOfLatestToast());

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void linksOpenTheirPagesInABrowser() {
        activity.findViewById(R.id.link_join).performClick();
        assertEquals("http://shop.example/bbs/register.php", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.link_find).performClick();
        assertEquals("http://shop.example/bbs/password_lost.php", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.link_pay).performClick();
        assertEquals("http://shop.example/shop/item.php?it_id=1561086951", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFocusedFieldHidesBothHints() {
        // Focusing either field hides both hints; they return once focus moves to the login
        // button.
        activity.findViewById(R.id.password).requestFocus();

        assertEquals(View.GONE, activity.findViewById(R.id.login_id_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_password_holder).getVisibility());

        activity.findViewById(R.id.password).clearFocus();
        activity.findViewById(R.id.login).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_id_holder).getVisibility());
    }
}
