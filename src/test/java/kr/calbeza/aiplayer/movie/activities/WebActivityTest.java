/*
 * Tests the web screen: it shows the given title, loads a plain address, posts a parameter string
 * instead of loading when one is given, and on back goes back in the page history until there is
 * none, then closes. A custom WebView shadow records postUrl calls, and start fetches that shadow
 * from the screen's WebView.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Applies the recording shadow to every WebView created in this class's tests.
 */
@Config(shadows = WebActivityTest.PostRecordingWebView.class)
public class WebActivityTest extends AppTest {

    private static final String URL = "http://vendor.example/app/notice.php";

    /** ShadowWebView keeps no record of postUrl, so this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Null until postUrl runs, so a null value proves nothing was posted.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private WebActivity activity;

    private PostRecordingWebView start(Intent intent) {
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Shadow.extract returns the shadow the WebView was given, typed as the recording class.
        return Shadow.extract(activity.findViewById(R.id.web_webview));
    }

    @Test
    public void showsTheTitleLoadsTheAddressAndClosesOnItsButton() {
        PostRecordingWebView web = start(WebActivity.createIntent(RuntimeEnvironment.getApplication(), "공지사항", URL));

        assertEquals("공지사항", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        assertEquals(URL, web.getLastLoadedUrl());
        // A plain address is loaded, never posted.
        assertNull(web.postedUrl);

        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paramsArePostedInsteadOfLoaded() {
        PostRecordingWebView web = start(WebActivity.createIntent(RuntimeEnvironment.getApplication(), "결제", URL, "mb_id=kim&item=1"));

        assertEquals(URL, web.postedUrl);
        // The parameter string is posted as its UTF-8 bytes, and nothing is loaded.
        assertArrayEquals("mb_id=kim&item=1".getBytes(StandardCharsets.UTF_8), web.postedData);
        assertNull(web.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageHistoryElseCloses() {
        PostRecordingWebView web = start(WebActivity.createIntent(RuntimeEnvironment.getApplication(), "공지사항", URL));
        web.setCanGoBack(true);

        activity.onBackPressed();
        // With history, back calls goBack once and the screen stays.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.onBackPressed();
        // Without history the goBack count stays at 1 and the screen finishes.
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
