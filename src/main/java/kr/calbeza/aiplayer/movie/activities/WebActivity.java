/*
 * Shows one web page in an AdvancedWebView under a title bar with a close button. Callers build
 * the Intent with createIntent, passing a title, a URL and an optional request body. onCreate
 * issues a POST when that body is non-empty and a plain GET otherwise, and shows a fading progress
 * view while pages load. Resume, pause, destroy and activity results are forwarded to the web
 * view, and back navigates the web history before the activity closes.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import kr.calbeza.aiplayer.movie.R;

public class WebActivity extends AppCompatActivity {
    public static final String EXTRA_NAME_TITLE = "EXTRA_NAME_TITLE";
    public static final String EXTRA_NAME_URL = "EXTRA_NAME_URL";
    public static final String EXTRA_NAME_PARAMS = "EXTRA_NAME_PARAMS";

    private AdvancedWebView webView;

    public static Intent createIntent(Context context, String title, String url) {
        // Passes a null body, which onCreate treats as a GET.
        return createIntent(context, title, url, null);
    }

    public static Intent createIntent(Context context, String title, String url, String params) {
        Intent intent = new Intent(context, WebActivity.class);

        intent.putExtra(EXTRA_NAME_TITLE, title);
        intent.putExtra(EXTRA_NAME_URL, url);
        // A null params value is stored as a null extra, and onCreate treats null and empty alike
        // through TextUtils.isEmpty.
        intent.putExtra(EXTRA_NAME_PARAMS, params);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // 페이지 타이틀 설정
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra(EXTRA_NAME_TITLE));

        // 닫기 버튼 리스너 지정
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 액티비티 종료
                finish();
            }
        });

        // WebView 참조 획득
        webView = findViewById(R.id.web_webview);

        // WebView 설정
        webView.setWebChromeClient(new WebChromeClient());
        // The progress view fades in at each page start and fades out at each page finish,
        // including redirects and in-page navigations that fire these callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The animation starts before the visibility change, so a view that was GONE fades
                // in as it appears.
                findViewById(R.id.web_progress).startAnimation(AnimationUtils.loadAnimation(WebActivity.this, android.R.anim.fade_in));
                findViewById(R.id.web_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                findViewById(R.id.web_progress).startAnimation(AnimationUtils.loadAnimation(WebActivity.this, android.R.anim.fade_out));
                findViewById(R.id.web_progress).setVisibility(View.GONE);
            }
        });

        // 페이지 표시
        final String params = getIntent().getStringExtra(EXTRA_NAME_PARAMS);
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_NAME_URL));
        } else {
            // WebView.postUrl sends the bytes unchanged as an application/x-www-form-urlencoded
            // body, so params must already be encoded, for example "a=1&b=2". The bytes come from
            // the platform default charset.
            webView.postUrl(getIntent().getStringExtra(EXTRA_NAME_URL), params.getBytes());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The web view resumes after the activity, and in onPause and onDestroy it is paused or
        // destroyed before the super call, mirroring this order.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results of activities that the web view itself started, such as file choosers, reach it
        // only through this forwarding.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // AdvancedWebView.onBackPressed returns false when it consumed the press by going back in
        // history. Only when there is no history left does the activity close.
        if (webView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
