// Stand-in for the IronSource mediation SDK (an ad service): it only logs the lifecycle calls that
// reach it, under the tag "IronSource".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public final class IronSource {
    public static final String TAG = "IronSource";

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}
