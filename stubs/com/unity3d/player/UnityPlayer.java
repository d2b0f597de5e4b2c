// Stand-in for Unity's own UnityPlayer, which Unity supplies at run time and no registry serves.
// It only logs what the plug-in sends to the game; it is left out of the built jar.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // This stub only logs; Unity delivers the message to the game object.
        Log.i(TAG, String.format("UnitySendMessage(%s, %s, %s)", gameObject, methodName, message));
    }
}
