// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer); the engine itself is not
// part of this project. It is a plain View that the activity shows; UnitySendMessage logs each
// message to the game under the tag "Unity->" as "object method argument".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View {
    public static final String TAG = "Unity->";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x85, 0x8e, 0xcc));
        setFocusable(true);
    }

    public static void UnitySendMessage(String object, String method, String argument) {
        Log.i(TAG, object + " " + method + " " + argument);
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void lowMemory() {
    }
}
