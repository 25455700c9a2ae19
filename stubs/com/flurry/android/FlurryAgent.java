// Stand-in for the Flurry analytics agent, which the registry does not serve: each event is
// recorded in the log under the tag "FlurryAgent".
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
    public static final String TAG = "FlurryAgent";

    public static void logEvent(String name) {
        Log.i(TAG, name);
    }
}
