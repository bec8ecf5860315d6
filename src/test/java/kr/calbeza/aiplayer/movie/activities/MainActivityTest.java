/*
 * Tests the main screen: it starts on the category list, its menu button toggles the navigation
 * drawer, drawer items open links in a browser or log out, a title tap pops one pushed fragment,
 * and back at the root asks before closing. The click helper lets the drawer motion run to its end
 * so the drawer state can be asserted right after.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.App;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.fragments.CategoryListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /**
     * Clicks, then lets the drawer finish sliding. Robolectric draws no frames, so the scroll
     * steps that a frame would run are run here.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // Advances the looper clock one second so the drawer's timed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll then moves the drawer's scroller, and the second idle runs what that
        // posted.
        drawer().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnTheCategoryList() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryListFragment);
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void menuOpensAndClosesTheDrawer() {
        click(R.id.menu);
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));

        click(R.id.menu);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerLinksOpenTheirAddressInABrowser() {
        click(R.id.menu);
        click(R.id.teacher);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(App.LINK_TEACHER, intent.getDataString());
        // Choosing a link also closes the drawer.
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        click(R.id.subtitle);
        assertEquals(App.LINK_SUBTITLE, shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.about);
        assertEquals(App.LINK_INTRO, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutClearsTheUserAndStartsOver() {
        UserDAO.setId("kim");
        UserDAO.setPassword("secret");

        // The id and password set above must be cleared, the screen finished and SplashActivity
        // started.
        click(R.id.logout);

        assertFalse(UserDAO.isLogin());
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleTapPopsAPushedFragmentOnly() {
        // At the root a title tap does nothing: the screen stays and no dialog appears.
        click(R.id.title);
        assertFalse(activity.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Pushes a plain fragment on the back stack so the next title tap has something to pop.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new Fragment()).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        click(R.id.title);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backAtTheRootAsksBeforeClosing() {
        // At the root back only shows a dialog; its positive button closes the screen.
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
