/*
 * Takes a line of game calls separated by semicolons and replays them on one activity: each call
 * is split into words, matched by name to a public method of UnityPlayerActivity, given arguments
 * converted from the words, and invoked. After each call it waits for the billing helper to
 * finish, fires alarms already due and drains the main looper, so the work one call set off has
 * run before the next. print then dumps what reached the game and the analytics, plus dialogs,
 * toasts, started activities and notifications, all read from Robolectric's shadows and logs.
 */
package com.valdanex.virtualbestfriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the program under Robolectric. This class does the host's part: Android's (it
 * makes the billing stand-in the bound Play billing service, creates the app and the activity and
 * takes it to resumed, runs the main looper, fires due alarms) and Unity's (it makes the calls
 * that the game's scripts make, by method name). Run it with
 * {@code mvn test -Dtest=GameStart -Dcalls="KupiConsumableInApp PaketDijamanti1; RazneFunkcije RateUS Engleski"};
 * without {@code -Dcalls} it makes the start-up calls. It prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so a bind made while it starts up finds the
        // service.
        GameHost.bindBillingStandIn(app);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // By default the two start-up calls run, each with x as its argument.
        String calls = System.getProperty("calls", "PokrenutUnityZaPaljenjeIgre x; UcitanaGlavnaScena x");
        for (String call : calls.split(";")) {
            // Runs of spaces count as one separator; words[0] is the method name and the rest are
            // argument words.
            String[] words = call.trim().split(" +");
            System.out.println("Unity calls: " + call.trim());
            invoke(activity, words);
            // settle idles the looper for up to 300 rounds with 10 ms sleeps, about 3 seconds,
            // while the billing helper still has an operation running, since its results come back
            // from worker threads.
            GameHost.settle(activity);
            // Only alarms whose trigger time has passed are fired; later ones stay scheduled and
            // fire after a later call only if the clock has reached them by then.
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                    alarms.fireAlarm(alarm);
                }
            }
            // Work that the fired alarms posted runs in this idle.
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(app);
    }

    /**
     * The first public method found, inherited ones included, whose name matches and whose
     * parameter count is at most the number of argument words is called. Extra words go to the
     * last parameter: for 'RazneFunkcije RateUS Engleski' a one-parameter method gets 'RateUS
     * Engleski', a two-parameter one 'RateUS' and 'Engleski'.
     */
    private static void invoke(UnityPlayerActivity activity, String[] words) throws Exception {
        for (Method method : UnityPlayerActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length <= words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    boolean last = i == types.length - 1;
                    args[i] = argument(types[i], last ? String.join(" ", Arrays.copyOfRange(words, i + 1, words.length)) : words[i + 1]);
                }
                Object answer = method.invoke(activity, args);
                // A void method's reflective call returns null, so only real answers are printed.
                if (answer != null) {
                    System.out.println("  answers " + answer);
                }
                return;
            }
        }
        // Also reached when the name matches but every such method needs more words than were
        // given.
        throw new IllegalArgumentException("UnityPlayerActivity has no method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    /** An argument as the game's scripts pass it; a Play games client is connected when the word says true. */
    private static Object argument(Class<?> type, final String word) {
        // int and long words are parsed and throw NumberFormatException on anything else; any
        // other parameter type gets the word itself as a String.
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == GoogleApiClient.class) {
            return new GoogleApiClient() {
                @Override
                public boolean isConnected() {
                    // Boolean.parseBoolean is true only for 'true' in any letter case, so every
                    // other word gives a disconnected client.
                    return Boolean.parseBoolean(word);
                }
            };
        }
        return word;
    }

    private static void print(Application app) {
        System.out.println("== messages to Unity");
        // Messages are printed as logged, including the part before the first space that
        // GameHost.unityMessages removes.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("  " + item.msg);
        }
        System.out.println("== analytics events");
        for (String event : GameHost.events()) {
            System.out.println("  " + event);
        }
        System.out.println("== dialogs and toasts shown");
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each dialog is listed with its title and whether it was still showing at the end.
            System.out.println("  " + dialog.getClass().getSimpleName() + " \"" + shadowOf(dialog).getTitle() + "\"" + (dialog.isShowing() ? " (showing)" : " (closed)"));
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toasts " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("== activities started");
        List<String> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // Reading drains the started intents, and inserting each at the front reverses the
            // order getNextStartedActivity hands them out in.
            started.add(0, "  " + intent.getAction() + " " + intent.getData() + " " + intent.getPackage());
        }
        started.forEach(System.out::println);
        System.out.println("== notifications posted");
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Only each notification's body text is printed.
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
