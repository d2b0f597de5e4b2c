/*
 * Static helpers: one reports whether a connected network is active, the other turns text into
 * single-line Base64 of its UTF-8 bytes.
 */
package com.dorlavia.plugin.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utils {

    public static boolean isNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, so that case counts as offline instead of throwing.
        return info != null && info.isConnected();
    }

    public static String base64encode(String text) {
        // NO_WRAP keeps line breaks out of the output, so the result can sit in a URL query value.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
