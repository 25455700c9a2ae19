/*
 * Drives UnityPlayerActivity under Robolectric and judges ad behaviour only by what it logs: ad
 * loads under the AdMob tag, IronSource lifecycle calls, and the analytics events and game
 * messages read through GameHost. Each test builds a fresh activity with start(), calls its public
 * methods as the game would, and runs the main looper with idle() when work has been posted. The
 * before hook clears InterstitialHelper's three static flags, so no test sees age or gender set by
 * an earlier one.
 */
package com.valdanex.virtualbestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void forgetAgeAndGender() {
        InterstitialHelper.igracPodesioGodineIPol = false;
        InterstitialHelper.igracJeMusko = false;
        InterstitialHelper.igracJeZensko = false;
    }

    /**
     * setup() takes the activity through create, start and resume, after which the tests expect
     * the start-up ad loads.
     */
    private static ActivityController<UnityPlayerActivity> start() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed ones wait until idleFor moves the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The interstitial and video loads so far, as "unit targeting". */
    private static List<String> adLoads() {
        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdMob")) {
            // Cutting the 'load ' prefix leaves entries such as 'YOUR_ADMOB_INTERSTITIAL_UNIT_ID
            // gender=null birthday=null childDirected=null'.
            loads.add(item.msg.substring("load ".length()));
        }
        return loads;
    }

    @Test
    public void startLoadsTheAdsUnlessPremium() {
        start();
        assertEquals(List.of("YOUR_ADMOB_INTERSTITIAL_UNIT_ID gender=null birthday=null childDirected=null",
                "YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID gender=null birthday=null childDirected=null"), adLoads());
        ShadowLog.clear();

        // With the premium preference set before the next start, neither that start nor a pause
        // and resume loads an ad or calls IronSource.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("PREMIUM_APP_PREFS_KEY", true).commit();
        start().pause().resume();
        assertEquals(Collections.emptyList(), adLoads());
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("IronSource"));
    }

    @Test
    public void ageAndGenderReachTheNextRequestAndLaterStarts() {
        UnityPlayerActivity activity = start().get();
        idle();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // In the expected loads, age 13 gives childDirected=true and age 14 false, the birthday is
        // the first of February of the given year, and the gender number passes through as given.
        activity.PodesiGodineIPol(year - 13, 2);
        activity.ChartboostRekama("meni");
        idle();
        activity.PodesiGodineIPol(year - 14, 1);
        String expected = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID gender=1 birthday=" + (year - 14) + "-02-01 childDirected=false";
        // Indices 2 and 3 skip the two start-up loads, leaving the two interstitial requests that
        // carry the age and gender set here, in the order they were set.
        assertEquals(List.of("YOUR_ADMOB_INTERSTITIAL_UNIT_ID gender=2 birthday=" + (year - 13) + "-02-01 childDirected=true", expected),
                adLoads().subList(2, 4));

        ShadowLog.clear();
        // With the flag cleared, a fresh start's first load still carries the last age and gender,
        // so they outlive both the activity and that static.
        InterstitialHelper.igracJeMusko = false;
        start();
        assertEquals(expected, adLoads().get(0));
    }

    @Test
    public void chartboostShowsALoadedAdThenWaitsThirtySeconds() {
        ActivityController<UnityPlayerActivity> controller = start();
        UnityPlayerActivity activity = controller.get();
        activity.ChartboostRekama("shop");
        // A shown ad logs one impression event for its placement and one for all placements;
        // Reklame then tells the game which placement came before.
        assertEquals(List.of("Int_shop_imp", "Int_all_imp"), GameHost.events());
        activity.Reklame("x");
        assertEquals(List.of("ReklamePosleChartboost shop"), GameHost.unityMessages());
        assertEquals(3, adLoads().size());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        idle();
        // Just after the show the stored time is still old, over 80 seconds ago or unset at 0;
        // only after 500 ms more of looper time is it within a second of now, so a delayed task
        // writes it.
        assertTrue(System.currentTimeMillis() - sp.getLong("KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD", 0) > 80000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(System.currentTimeMillis() - sp.getLong("KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD", 0) < 1000);
        // Inside that window a second 'shop' call shows nothing, while Reklame still shows an ad
        // and adds two events.
        activity.ChartboostRekama("shop");
        assertEquals(2, GameHost.events().size());
        activity.Reklame("x");
        assertEquals(4, GameHost.events().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Even with the stored time reset to 0, a destroyed activity shows no ad.
        sp.edit().putLong("KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD", 0).commit();
        controller.pause().stop().destroy();
        activity.ChartboostRekama("shop");
        assertEquals(4, GameHost.events().size());
    }

    @Test
    public void churnAdLoadsAndShowsUnlessPremium() {
        UnityPlayerActivity activity = start().get();
        activity.UcitajReklamuZaChurnUsera("");
        idle();
        assertEquals(List.of("UcitanaChurnRekalama aaaa"), GameHost.unityMessages());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREMIUM_APP_PREFS_KEY", true).commit();
        activity.ChurnReklame("");
        assertEquals(Collections.emptyList(), GameHost.events());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREMIUM_APP_PREFS_KEY", false).commit();
        activity.ChurnReklame("");
        assertEquals(List.of("PrikazanaReklama_"), GameHost.events());
    }

    @Test
    public void rewardedVideoIsCheckedAndPlayed() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is missing only while the activity starts, so the start-up video load fails,
        // and it is back for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UnityPlayerActivity activity = start().get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowLog.clear();
        // The load at start failed offline; the game's next check loads it again.
        activity.ProveraVideoReklama("");
        idle();
        activity.ProveraVideoReklama("");
        activity.PustiVideoReklame("");
        activity.ProveraVideoReklama("");
        activity.PustiVideoReklame("");
        // After one play the check reports no video again, and the second PustiVideoReklame sends
        // no message at all.
        assertEquals(List.of("TipVideoReklame nijeadmobb", "ProverioVideoReklame nema",
                "TipVideoReklame admob", "ProverioVideoReklame ima", "UgasiZvukZaVideoReklame sss",
                "OdgledaoVideoReklame AdMobVideo", "UpaliZvukZaVideoReklame sss", "TipVideoReklame nijeadmobb",
                "ProverioVideoReklame nema"), GameHost.unityMessages());
        // The log was cleared after start, so the first load here is the one the first check set
        // off.
        assertTrue(adLoads().get(0).startsWith("YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID"));
    }

    @Test
    public void pauseAndResumeReachIronSourceOnceAdsStarted() {
        // IronSource gets exactly the start's resume followed by the explicit pause and resume.
        start().pause().resume();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) {
            calls.add(item.msg);
        }
        assertEquals(List.of("onResume", "onPause", "onResume"), calls);
    }
}
