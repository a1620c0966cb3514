package fr.brisario.app.winclient.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Helpers for the screens that show web pages.
 */
public class HTMLUtils {

    /**
     * Shows the progress bar while a page loads and hides it when the page is done.
     */
    public static class myWebClient extends WebViewClient {

        private final ProgressBar progressBar;

        public myWebClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
