/*
 * Runs Plugin the way the game's C# side would and prints the results instead of asserting them.
 * It prints the listener's callback, the player-mode help desk URL with the optional extra, the
 * plain view URL, and the share chooser's contents. It then prints every message the UnityPlayer
 * stub logged.
 */
package com.dorlavia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlavia.plugin.common.OnSendMessageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Does Unity's part: loads the plug-in, calls Plugin as the game's C# side would, prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Plugin.init(activity);
        // setService follows init here, as it does in newGame. Without it, the open calls below
        // would show no dialog and only log.
        Plugin.setService("app1", "service-key", "secret-key");
        Plugin.setOnSendMessage(new OnSendMessageListener() {
            @Override
            public void onSendMessage(String gameObject, String action, String value) {
                System.out.println("listener got: " + gameObject + ", " + action + ", " + value);
            }
        });
        Plugin.sendMessage("GameManager", "OnCoins", "100");
        Plugin.setHelpDeskOptional("level", "7");

        Plugin.openHelpDeskPlayerMode("player42");
        System.out.println("help desk loaded: " + PluginTest.loadedUrl());
        // Closing dismisses the dialog and sends OnWebViewCloseCallback to Unity, which the loop
        // at the end prints.
        ShadowDialog.getLatestDialog().findViewById(R.id.dorlavia_webview_btn_close).performClick();

        Plugin.openView("https://example.com/notice");
        // loadedUrl reads the newest dialog, which is now the one openView showed.
        System.out.println("view loaded: " + PluginTest.loadedUrl());

        Plugin.openShare("Share title", "Share contents");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("share: " + chooser.getAction() + " around " + send.getAction() + " " + send.getType()
                + ", subject=" + send.getStringExtra(Intent.EXTRA_SUBJECT)
                + ", text=" + send.getStringExtra(Intent.EXTRA_TEXT));

        // This includes the close callback sent when the help desk dialog was dismissed above.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("Unity got: " + item.msg);
        }
    }
}
