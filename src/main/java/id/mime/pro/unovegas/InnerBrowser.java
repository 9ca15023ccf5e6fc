/*
 * Shows a single page, given by the url intent extra, in a full-screen WebView with JavaScript and
 * DOM storage turned on. setUpWebView holds the settings reused by another screen.
 * WebChromeClientCustom handles a page's request for full-screen content such as video:
 * onShowCustomView lays the content over the window and saves the system UI and orientation state,
 * and onHideCustomView removes it and restores that state. While the content is shown, each change
 * of system UI visibility runs updateControls, which hides the bars again.
 */
package id.mime.pro.unovegas;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class InnerBrowser extends Activity {

    /**
     * The immersive flags hide the status and navigation bars. The LAYOUT flags keep the content
     * laid out as if the bars were gone, so it does not resize when they reappear.
     */
    private static final int FULL_SCREEN_SETTING = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_browser);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String url = getIntent().getStringExtra("url");

        myWebView = findViewById(R.id.webview);
        setUpWebView(myWebView);

        WebChromeClientCustom mWebChromeClient = new WebChromeClientCustom();
        myWebView.setWebChromeClient(mWebChromeClient);

        myWebView.loadUrl(url);

    }

    /**
     * The web view settings that this browser and the main screen share.
     */
    static void setUpWebView(WebView webView) {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(Constant.USER_AGENT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Wide viewport together with overview mode applies the page's viewport tag and zooms out
        // until the page width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    private class WebChromeClientCustom extends WebChromeClient {
        private View mCustomView;
        private int mOriginalSystemUiVisibility;
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            // The saved orientation is restored here, but the call at the end of the method then
            // sets user orientation, and that setting is the one that stays.
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
            InnerBrowser.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        public void updateControls() {
            // Assumes mCustomView is set; this method is only reached through the listener
            // attached to that view.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCustomView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            mCustomView.setLayoutParams(layoutParams);
            InnerBrowser.this.getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            // A second request while content is shown closes the current one and turns down the
            // new one by reporting it hidden at once.
            if (this.mCustomView != null) {
                onHideCustomView();
                customViewCallback.onCustomViewHidden();
                return;
            }
            this.mCustomView = view;

            mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            mOriginalOrientation = InnerBrowser.this.getRequestedOrientation();
            this.mCustomViewCallback = customViewCallback;

            ((FrameLayout) getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
            InnerBrowser.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // In plain immersive mode a swipe brings the bars back and they stay, so this listener
            // reapplies the flags on every visibility change.
            mCustomView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    updateControls();
                }
            });
        }
    }
}
