/*
 * WebChromeClient that only keeps the activity it is given and overrides no callbacks.
 */
package com.dorlavia.plugin.view;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class PNWViewChromeClient extends WebChromeClient {

    Activity activity;

    public PNWViewChromeClient(Activity activity) {
        this.activity = activity;
    }
}
