/*
 * Robolectric tests for Plugin's static entry points: setup, messages to a listener and to Unity,
 * the help desk's Base64 JSON extra, sharing, and refusals when offline or before setService.
 * newGame resets Plugin's static state by reflection and then calls init and setService again.
 * loadedUrl reads the URL from the web view in the newest dialog. PNWViewTest and UnityHostExample
 * use both helpers.
 */
package com.dorlavia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.webkit.WebView;

import com.dorlavia.plugin.common.OnSendMessageListener;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    Activity activity;

    /** Plugin's static fields outlive a test: start each one as Unity's first call would. */
    public static Activity newGame(boolean withService) throws Exception {
        // setUpAndMessagesReachTheGame shows that init keeps an activity it already has. Without
        // this reset, a test would still hold an earlier test's activity and keys.
        for (String name : new String[] {"_activity", "_appID", "_serviceKey", "_secretKey", "_listener"}) {
            Field field = Plugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // _optional is a collection, so it is emptied in place instead of being set to null with
        // the fields above.
        Plugin._optional.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Plugin.init(activity);
        if (withService) {
            Plugin.setService("app1", "service", "secret");
        }
        return activity;
    }

    public static String loadedUrl() {
        // If no dialog has been shown, getLatestDialog is null and this throws, so call it only
        // after an open call has succeeded.
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.dorlavia_webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Before
    public void setUp() throws Exception {
        activity = newGame(true);
    }

    @Test
    public void setUpAndMessagesReachTheGame() {
        // A second init with another activity must leave the first activity in place.
        Plugin.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(activity, Plugin.getActivity());
        assertEquals("secret", Plugin.getSecretKey());

        // Sending before any listener is registered must not throw.
        Plugin.sendMessage("Nobody", "listens", "yet");
        final String[] got = new String[3];
        Plugin.setOnSendMessage(new OnSendMessageListener() {
            @Override
            public void onSendMessage(String gameObject, String action, String value) {
                got[0] = gameObject;
                got[1] = action;
                got[2] = value;
            }
        });
        Plugin.sendMessage("Player", "OnScore", "42");
        // The listener receives the three arguments unchanged and in order.
        assertEquals("Player OnScore 42", String.join(" ", got));

        // The UnityPlayer stub logs each call under the tag UnityPlayer, so the log shows that
        // Plugin addressed the game object DorlaVia.
        Plugin.unitySendMessage("OnReady", "yes");
        assertEquals("UnitySendMessage(DorlaVia, OnReady, yes)",
                ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void helpDeskOptionalTravelsAsBase64Json() throws Exception {
        Plugin.setHelpDeskOptional("level", "7");
        Plugin.openHelpDeskGuestMode();
        // Everything after ?optional= is the Base64 value. Decoding it gives JSON that holds only
        // the one key that was set.
        String optional = loadedUrl().split("\\?optional=")[1];
        JSONObject json = new JSONObject(new String(Base64.decode(optional, Base64.DEFAULT), "UTF-8"));
        assertEquals("7", json.getString("level"));
        assertEquals(1, json.length());

        Plugin.helpDeskClearOptional();
        Plugin.openHelpDeskPlayerMode("u1");
        // After the map is cleared, player mode leaves the optional parameter out entirely instead
        // of sending an empty one.
        assertTrue(!loadedUrl().contains("optional="));
    }

    @Test
    public void shareOpensAChooserForPlainText() {
        Plugin.openShare("Title", "Contents");
        // openShare starts a chooser that wraps the ACTION_SEND intent, not the send intent
        // itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Contents", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutNetworkNothingIsStoredOrOpened() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case Utils.isNetworkState treats as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        Plugin.setHelpDeskOptional("level", "7");
        Plugin.openHelpDeskGuestMode();
        Plugin.openShare("Title", "Contents");
        // When offline, even storing the extra is refused, so the map stays empty.
        assertTrue(Plugin._optional.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first refusal logs this message under Plugin.TAG.
        assertEquals("Check your initialization settings or internet state",
                ShadowLog.getLogsForTag(Plugin.TAG).get(0).msg);
    }

    @Test
    public void beforeSetServiceNothingOpens() throws Exception {
        // A fresh game without setService, so the app ID and keys stay null.
        activity = newGame(false);
        Plugin.openView("https://example.com/");
        Plugin.openHelpDeskPlayerMode("u1");
        assertNull(ShadowDialog.getLatestDialog());
        // Each refused call logs once: one log for the view and one for the player-mode help desk.
        assertEquals(2, ShadowLog.getLogsForTag(Plugin.TAG).size());
    }
}
