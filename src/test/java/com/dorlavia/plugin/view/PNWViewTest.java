/*
 * Tests the web view dialog that Plugin's open calls show: the help desk URL in guest and player
 * mode, a plain URL, the close button, and the progress bar that PNWViewClient drives. Each test
 * starts from newGame(true), so the app ID is app1 and the keys are set.
 */
package com.dorlavia.plugin.view;

import static com.dorlavia.plugin.PluginTest.loadedUrl;
import static com.dorlavia.plugin.PluginTest.newGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PNWViewTest {

    @Before
    public void setUp() throws Exception {
        newGame(true);
    }

    @Test
    public void guestModeLoadsTheAppsHelpDesk() {
        Plugin.openHelpDeskGuestMode();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // In guest mode the URL is the help desk base plus the app ID, with no query.
        assertEquals("https://help.dorlavia.com/app1", loadedUrl());
    }

    @Test
    public void playerModeLoadsWithUserAndAuthKey() {
        Plugin.setHelpDeskOptional("k", "v");
        Plugin.openHelpDeskPlayerMode("user7");
        // authKey is the Base64 of the app ID followed by the user ID: app1 and user7 give the
        // encoding of app1user7. The basic java.util encoder adds no line breaks, which matches
        // NO_WRAP.
        String authKey = Base64.getEncoder().encodeToString("app1user7".getBytes(StandardCharsets.UTF_8));
        // The query order is fixed: userId, then authKey, then optional as the Base64 of the
        // stored map's JSON.
        assertEquals("https://help.dorlavia.com/app1?userId=user7&authKey=" + authKey + "&optional="
                + Base64.getEncoder().encodeToString("{\"k\":\"v\"}".getBytes(StandardCharsets.UTF_8)), loadedUrl());
    }

    @Test
    public void openViewLoadsTheGivenUrl() {
        Plugin.openView("https://example.com/page");
        assertEquals("https://example.com/page", loadedUrl());
    }

    @Test
    public void closeButtonTellsUnityAndDismisses() {
        Plugin.openView("https://example.com/page");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing must both dismiss the dialog and tell Unity.
        dialog.findViewById(R.id.dorlavia_webview_btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("UnitySendMessage(DorlaVia, OnWebViewCloseCallback, DorlaVia WebView Close)",
                ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void progressBarShowsUntilThePageHasLoaded() {
        Plugin.openView("https://example.com/page");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View progressBar = dialog.findViewById(R.id.dorlavia_webview_progressbar);
        // The bar is visible right after opening, before any page callback has run.
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        WebView webView = dialog.findViewById(R.id.dorlavia_webview);
        // Robolectric's WebView calls the client's page callbacks only once this is switched on.
        // That is why a second load is needed to reach onPageFinished.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://example.com/next");
        // Idling the main looper lets the pending page callbacks run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progressBar.getVisibility());
    }
}
