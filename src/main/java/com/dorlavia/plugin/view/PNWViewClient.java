/*
 * Ties a page's load state to a progress bar: the bar is shown when a load starts and hidden when
 * it finishes. Both overrides run the base handler first and then only change visibility, so every
 * new load shows the bar again.
 */
package com.dorlavia.plugin.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class PNWViewClient extends WebViewClient {

    Dialog dialog;
    ProgressBar progressBar;

    public PNWViewClient(Dialog dialog, ProgressBar progressBar) {
        this.dialog = dialog;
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
