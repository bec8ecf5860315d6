// Stand-in for the Android-AdvancedWebView library (im.delight.android.webview): only the members
// this app calls, handing the work on to the Android platform. Not the library's code.
package im.delight.android.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView with hooks for the host activity's lifecycle, result and back key.
 */
public class AdvancedWebView extends WebView {

    /**
     * Creates the view in code.
     */
    public AdvancedWebView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call from the activity's onResume; resumes the WebView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Call from the activity's onPause; pauses the WebView.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Call from the activity's onDestroy; removes the WebView from its parent and destroys it.
     */
    public void onDestroy() {
        // WebView.destroy expects the view to be out of the view hierarchy first.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * Call from the activity's onActivityResult. Does nothing: this stand-in starts no
     * activities (no file chooser), so no result is meant for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Nothing to hand on.
    }

    /**
     * Call from the activity's onBackPressed.
     *
     * @return false if the press went back in the page history, true if the activity should
     *         handle it
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }
}
