package com.valdanex.virtualbestfriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part, shared by the tests and the start: makes the billing stand-in the bound Play
 * billing service, runs the main looper, and reads what reached the game and the analytics.
 */
final class GameHost {
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    static PlayBillingStandIn bindBillingStandIn(Application app) throws Exception {
        PlayBillingStandIn store = new PlayBillingStandIn(app);
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND).setPackage("com.android.vending"), service, store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BILLING_BIND));
        return store;
    }

    /**
     * FileProvider keeps the roots of its paths in a static cache, which outlives a test's app in
     * Robolectric's shared sandbox; each test's app has folders of its own.
     */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the activity's billing helper has no operation left running. */
    static void settle(UnityPlayerActivity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.mHelper == null || !activity.mHelper.ismAsyncInProgress()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** Every message to the game so far, as "method argument". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        return messages;
    }

    /** The names of the analytics events logged so far. */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            names.add(item.msg.substring(0, item.msg.indexOf(" Bundle[")));
        }
        return names;
    }
}
