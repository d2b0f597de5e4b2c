/*
 * Shows a full-screen, title-less dialog that hosts a WebView, which Plugin uses to open help-desk
 * pages or arbitrary URLs. The constructor runs setLayout, then setWebSettings, and then wires the
 * close button. setWebSettings finds the WebView and progress bar in the inflated layout. Each
 * open method only builds a URL and loads it, and showing the dialog is left to the caller.
 * Closing through the button notifies Unity before dismissing.
 */
package com.dorlavia.plugin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.R;
import com.dorlavia.plugin.common.Utils;

public class PNWView extends Dialog {

    /**
     * Base address for the help desk; the app ID is appended as a path segment.
     */
    static final String HELP_DESK_URL = "https://help.dorlavia.com";

    // WebView
    Activity activity;
    View view;
    WebView webView;

    String _callbackCode = "unknown";

    /**
     * Runs at click time, after construction has finished, so the dialog field assigned below is
     * already set.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Plugin.unitySendMessage("OnWebViewCloseCallback", "DorlaVia WebView Close");
            dialog.dismiss();
        }
    };

    Dialog dialog = this;

    public PNWView(Activity activity) {
        super(activity);
        this.activity = activity;

        // setLayout must come first, because window features must be requested before content is
        // set and the findViewById calls below only find views after setContentView has run.
        setLayout();
        setWebSettings();

        findViewById(R.id.dorlavia_webview_btn_close).setOnClickListener(closeClickListener);
    }

    // WebSettings
    void setWebSettings() {
        ProgressBar progressBar = findViewById(R.id.dorlavia_webview_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.dorlavia_webview);
        // The progress bar is made visible here and handed, together with this dialog, to
        // PNWViewClient.
        webView.setWebViewClient(new PNWViewClient(dialog, progressBar));
        webView.setWebChromeClient(new PNWViewChromeClient(activity));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        WebSettings _webSettings = webView.getSettings();

        // JavaScript and DOM storage are enabled, while multiple windows and script-opened windows
        // are disabled.
        _webSettings.setJavaScriptEnabled(true);
        _webSettings.setSupportMultipleWindows(false);
        _webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        _webSettings.setLoadWithOverviewMode(true);
        _webSettings.setUseWideViewPort(true);
        _webSettings.setSupportZoom(false);
        _webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // LOAD_NO_CACHE makes every load come from the network rather than the cache.
        _webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webSettings.setDomStorageEnabled(true);
        // Fixing text zoom at 100 keeps the system font scale from resizing page text.
        _webSettings.setTextZoom(100);
    }

    public void openHelpDeskGuestMode(String optional) {
        StringBuilder urlString = new StringBuilder();
        // Example: an app ID of abc yields the base address followed by /abc.
        urlString.append(String.format("%s/%s", HELP_DESK_URL, Plugin.getAppID()));

        if(optional != null) {
            // The extras start the query string with ? here because guest mode has no other
            // parameters.
            urlString.append(String.format("?optional=%s", optional));
        }

        webView.loadUrl(urlString.toString());
    }

    public void openHelpDeskPlayerMode(String userNo, String optional) {
        // Example: an app ID of abc and userNo 42 give Utils.base64encode of the string abc42.
        String authkey = Utils.base64encode(String.format("%s%s", Plugin.getAppID(), userNo));

        StringBuilder urlString = new StringBuilder();
        urlString.append(String.format("%s/%s", HELP_DESK_URL, Plugin.getAppID()));
        urlString.append(String.format("?userId=%s", userNo));
        urlString.append(String.format("&authKey=%s", authkey));

        if(optional != null) {
            // The extras are appended with & because the query already began with userId.
            urlString.append(String.format("&optional=%s", optional));
        }

        webView.loadUrl(urlString.toString());
    }

    public void openView(String url) {
        webView.loadUrl(url);
    }

    // Layout
    void setLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with layout as root attaches the XML content to the LinearLayout and returns
        // that root, so view is the LinearLayout itself.
        view = inflater.inflate(R.layout.dorlavia_webview, layout);

        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.WHITE);

        Window window = getWindow();
        // requestFeature has to run before the setContentView call at the end of this method, or
        // Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setStatusBarColor(Color.WHITE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds go to windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // FLAG_NOT_TOUCHABLE set here is cleared again further down, so the window ends up
        // accepting touches.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Combined immersive flags hide the status and navigation bars and let the layout extend
        // beneath them.
        int flag =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.getDecorView().setSystemUiVisibility(flag);

        // The display cutout mode field exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Makes the dialog window fill the screen in both dimensions.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
