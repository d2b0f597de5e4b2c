/*
 * Holds process-wide static state for a Unity-hosted Android plugin: the host Activity, three
 * service credentials, an optional message listener and a map of key/value extras. Callers must
 * call init and setService first, because every open and set method checks that state plus network
 * reachability through Utils and otherwise only logs an error. The open methods post work to the
 * Activity's UI thread, where a PNWView dialog is built, loaded and shown. helpDeskOptional
 * serializes the extras into the help-desk URL.
 */
package com.dorlavia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorlavia.plugin.common.OnSendMessageListener;
import com.dorlavia.plugin.common.Utils;
import com.dorlavia.plugin.view.PNWView;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin {

    static final String TAG = "DorlaViaPlugin";
    private static Activity _activity;

    private static String _appID;
    private static String _serviceKey;
    private static String _secretKey;

    private static OnSendMessageListener _listener;

    /**
     * Extras accumulate across calls until helpDeskClearOptional runs; putting a key that is
     * already present overwrites its earlier value.
     */
    static HashMap<String, String> _optional = new HashMap<String, String>();

    /**
     * True only when init and setService have both supplied non-null values; an empty string still
     * passes.
     */
    static final boolean CheckServie() {
        return (_activity != null && _appID != null && _serviceKey != null && _secretKey != null);
    }

    // InitPlugin
    public static void init(Activity activity) {
        // The stored Activity is replaced only when none is held or the held one is finishing or
        // destroyed, so a second call while a live Activity is stored is ignored.
        if (_activity == null || _activity.isFinishing() || _activity.isDestroyed()) {
            _activity = activity;
        }
    }

    public static Activity getActivity() {
        return _activity;
    }

    // Service
    public static void setService(String appID, String serviceKey, String secretKey) {
        _appID = appID;
        _serviceKey = serviceKey;
        _secretKey = secretKey;
    }

    public static String getAppID() {
        return _appID;
    }

    public static String getServiceKey() {
        return _serviceKey;
    }

    public static String getSecretKey() {
        return _secretKey;
    }

    // Message
    public static void setOnSendMessage(OnSendMessageListener listener) {
        _listener = listener;
    }

    public static void sendMessage(String gameObject, String action, String value)
    {
        // With no listener registered the message is dropped without notice.
        if(_listener != null)
            _listener.onSendMessage(gameObject, action, value);
    }

    public static void unitySendMessage(String action, String value) {
        try {
            // Always targets the same fixed GameObject name, and any exception from the Unity
            // bridge is swallowed.
            UnityPlayer.UnitySendMessage("DorlaVia", action, value);
        }catch(Exception e){  }
    }

    // HelpDesk
    public static void helpDeskClearOptional() {
        _optional.clear();
    }
    public static void setHelpDeskOptional(String key, String value) {
        // A pair is stored only when the service is configured and the network is up; otherwise it
        // is discarded and a line is logged.
        if(CheckServie() && Utils.isNetworkState(_activity)) {
            _optional.put(key, value);
        }else{
            Log.e(TAG, "Check your initialization settings or internet state");
        }
    }
    static String helpDeskOptional() {
        JSONObject optional = new JSONObject();
        // Returns null for an empty map so the PNWView URL builders leave the optional parameter
        // off entirely.
        if (_optional.size() == 0)
            return null;

        Iterator<String> iteratorKey = _optional.keySet().iterator();
        while (iteratorKey.hasNext()) {
            String key = iteratorKey.next();
            String value = _optional.get(key);
            try {
                optional.put(key, value);
            }
            catch (JSONException e) {}
        }
        // Example: a single extra level=3 becomes the JSON text {"level":"3"}, which is then
        // passed through Utils.base64encode before going into the query string.
        return Utils.base64encode(optional.toString());
    }

    public static void openHelpDeskGuestMode() {
        if(CheckServie() && Utils.isNetworkState(_activity)) {
            // The dialog must be created on the UI thread, so it is built inside this Runnable,
            // and each call makes a fresh PNWView.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PNWView webView = new PNWView(_activity);
                    // The extras are read when the Runnable runs, not when this method was called,
                    // so changes made in between are included.
                    webView.openHelpDeskGuestMode(Plugin.helpDeskOptional());

                    // A newly constructed dialog is not yet showing, so this normally leads
                    // straight to show.
                    if(!webView.isShowing()) {
                        webView.show();
                    }
                }
            });
        }else{
            Log.e(TAG, "Check your initialization settings or internet state");
        }
    }

    public static void openHelpDeskPlayerMode(final String userNo) {
        if(CheckServie() && Utils.isNetworkState(_activity)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PNWView webView = new PNWView(_activity);
                    // userNo is passed through unchanged to build the player URL and its authKey.
                    webView.openHelpDeskPlayerMode(userNo, Plugin.helpDeskOptional());

                    if(!webView.isShowing()) {
                        webView.show();
                    }
                }
            });
        }else{
            Log.e(TAG, "Check your initialization settings or internet state");
        }
    }

    public static void openView(final String url) {
        if(CheckServie() && Utils.isNetworkState(_activity)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PNWView webView = new PNWView(_activity);
                    webView.openView(url);

                    if (!webView.isShowing()) {
                        webView.show();
                    }
                }
            });
        }else {
            Log.e(TAG, "Check your initialization settings or internet state");
        }
    }
    public static void openShare(final String title, final String contents) {
        if(CheckServie() && Utils.isNetworkState(_activity)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Intent sIntent = new Intent();
                    sIntent.setAction(Intent.ACTION_SEND);
                    sIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sIntent.putExtra(Intent.EXTRA_TEXT, contents);
                    sIntent.setType("text/plain");

                    // A null chooser title leaves the system's default heading; the chooser is
                    // launched from the stored Activity.
                    Intent chooser = Intent.createChooser(sIntent,  null);
                    _activity.startActivity(chooser);
                }
            });
        }else {
            Log.e(TAG, "Check your initialization settings or internet state");
        }
    }
}
