/*
 * Callback that Plugin.sendMessage passes its three strings to, once one is registered.
 */
package com.dorlavia.plugin.common;

public interface OnSendMessageListener {
    void onSendMessage(String gameObject, String action, String value);
}
