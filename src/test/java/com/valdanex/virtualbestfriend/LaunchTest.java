/*
 * Drives the game activity through launch, the game-start handshake and a full lifecycle under
 * Robolectric, and checks how the A/B test group is stored and reloaded. The start test reads the
 * messages sent to the game through GameHost, so its expected list holds only what this test
 * triggers. The A/B test reads and writes the same default SharedPreferences key that the
 * application's onCreate reads back into the static UnityPlayerActivity.testA.
 */
package com.valdanex.virtualbestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startShowsUnityViewAndGameStartSendsLanguageSoundAndGroup() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the Unity view is already attached and focused
        // when the assertions run.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).hasFocus());
        // The activity keeps the application in a static field, and the test checks it is the same
        // object Robolectric created.
        assertSame(app, UnityPlayerActivity.instancaGameAppClass);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // At music volume 5 the start reports "UpaliIgru nepali". At volume 2 it reports "pali",
        // so the volume is read again on each start.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.PokrenutUnityZaPaljenjeIgre("");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        activity.PokrenutUnityZaPaljenjeIgre("");
        // The group line depends on whichever group the application drew, so it is built from
        // testA rather than hard-coded.
        String group = "PodesavamABTest " + (UnityPlayerActivity.testA ? "atest" : "btest");
        assertEquals(List.of("ImaPermisiju microphone", "PodesiJezik Engleski", "UpaliIgru nepali", group,
                        "ImaPermisiju microphone", "PodesiJezik Engleski", "UpaliIgru pali", group),
                GameHost.unityMessages());

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        activity.onTrimMemory(15);
        // Pausing twice and running to destroy checks that the lifecycle callbacks tolerate
        // repeated and complete transitions without throwing.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void abGroupIsDrawnOnceAndKeptForLaterStarts() {
        GameAppClass app = (GameAppClass) RuntimeEnvironment.getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The default passed here is the opposite of testA, so the assert can only pass if the
        // drawn group was actually saved under KljucZaABtest.
        assertEquals(UnityPlayerActivity.testA, sp.getBoolean(UnityPlayerActivity.KljucZaABtest, !UnityPlayerActivity.testA));
        for (boolean group : new boolean[]{true, false}) {
            sp.edit().putBoolean(UnityPlayerActivity.KljucZaABtest, group).commit();
            // Calling onCreate again must load the stored value instead of drawing a new group:
            // storing true gives testA true, and storing false gives false.
            app.onCreate();
            assertEquals(group, UnityPlayerActivity.testA);
        }
    }
}
